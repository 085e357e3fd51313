/*
 * Opens a URL for an activity by routing it to a custom-scheme handler, a platform deep-link
 * handler or an in-app web dialog, and reports an NZResult<String> to a callback. The public
 * overloads all funnel into the private show, passing a topbar flag and a color where 0 keeps the
 * dialog's own color. The blocking variant wraps the callback in a MutexLock so a synchronous
 * caller receives the same result.
 */
package com.welrador.zinny.web;

import android.app.Activity;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.ui.DeepLinkManager;
import com.welrador.zinny.util.MutexLock;

public class WebDialogManager {
	private static final String TAG = "WebDialogManager";
	
	// Blocks the calling thread until the result is delivered.
	public static NZResult<String> show(Activity activity, String webUrl) {
		// The callback stores the result before unlocking, so the caller reads the content only
		// after it has been set.
		final MutexLock<NZResult<String>> showLock = MutexLock.createLock();
		show(activity, webUrl, new NZResultCallback<String>() {
			@Override
			public void onResult(NZResult<String> result) {
				showLock.setContent(result);
				showLock.unlock();
			}
		});
		// For null inputs, custom schemes and deep links, the callback has already run inside show
		// before this line is reached.
		showLock.lock();
		NZResult<String> result = showLock.getContent();
		return result;
	}
	
	public static void show(Activity activity, String webUrl, NZResultCallback<String> callback) {
		NZLog.d(TAG, "show: " + webUrl);
		// Passing 0 as the color means setTopbarBgColor is skipped, so the dialog keeps its
		// default topbar color.
		show(activity, webUrl, true, 0, callback);
	}
	
	public static void showWithCustomTopbarColor(Activity activity, String webUrl, int topbarBgColor,
			NZResultCallback<String> callback) {
		show(activity, webUrl, true, topbarBgColor, callback);
	}
	
	public static void showWithoutTopbar(Activity activity, String webUrl, NZResultCallback<String> callback) {
		show(activity, webUrl, false, 0, callback);
	}
	
	private static void show(final Activity activity, final String webUrl, final boolean showTopbar, final int topbarBgColor,
			final NZResultCallback<String> callback) {
		NZLog.d(TAG, "show: " + webUrl + " : " + showTopbar + " : " + topbarBgColor);
		
		// A null activity or URL opens nothing and gives the callback 4000.
		if (activity == null) {
			NZLog.e(TAG, "activity is null");
			if (callback != null) {
				callback.onResult(NZResult.<String>getResult(4000, "activity is null"));
			}
			return;
		}
		
		if (webUrl == null) {
			NZLog.e(TAG, "webUrl is null");
			if (callback != null) {
				callback.onResult(NZResult.<String>getResult(4000, "webUrl is null"));
			}
			return;
		}
		
		// A handled custom scheme opens no dialog and reports success with an empty string.
		if (WebViewContainer.handleCustomScheme(activity, webUrl)) {
			NZLog.d(TAG, "handleCustomScheme: " + webUrl);
			NZResult<String> result = NZResult.getSuccessResult("");
			if (callback != null) {
				callback.onResult(result);
			}
			return;
		}
		
		if (DeepLinkManager.isPlatformDeepLink(activity, webUrl)) {
			// The deep-link handler's own result is passed through, so this path can report a
			// failure.
			NZResult<String> result = DeepLinkManager.handlePlatformDeepLink(activity, webUrl);
			NZLog.i(TAG, "DeepLinkManager.handlePlatformDeepLink: " + result);
			
			if (callback != null) {
				callback.onResult(result);
			}
		} else {
			// The dialog is built and shown on the UI thread, so this path's callback fires later,
			// when the dialog is dismissed.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final WebDialog webDialog = new WebDialog(activity, webUrl);
					if (showTopbar) {
						if (topbarBgColor != 0) {
							webDialog.setTopbarBgColor(topbarBgColor);
						}
					} else {
						webDialog.hideTopbar();
					}
					webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (callback != null) {
								// The deep link is read at dismissal, so it holds whatever the
								// dialog captured while open, and every dismissal is reported as
								// success.
								String deepLink = webDialog.getDeepLinkUrl();
								NZResult<String> result = NZResult.getSuccessResult(deepLink);
								callback.onResult(result);
							}
						}
					});
					webDialog.show();
				}
			});
		}
	}
}
