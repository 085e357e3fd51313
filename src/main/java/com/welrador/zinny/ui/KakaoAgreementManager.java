/*
 * Shows a full-screen web page of terms for the user to accept, and blocks the calling thread
 * until the page reports the accepted terms or the user chooses to quit. showAgreement locks the
 * screen to its current portrait or landscape sense and builds the dialog on the UI thread. It
 * then waits on a MutexLock shared with the dialog. Either AgreementHandler stores a success
 * result with the agreements as JSON, or the ending popup stores code 9900. The caller then saves
 * the agreements, or ends the app on 9900 or 9001, and finally restores the original orientation.
 */
package com.welrador.zinny.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.DateUtil;
import com.welrador.zinny.util.DisplayUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.StringUtil;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.web.WebViewContainer;
import com.welrador.zinny.web.protocol.WebAppProtocolHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KakaoAgreementManager {
	private static final String TAG = "KakaoAgreementManager";
	private static final String KEY_AGREEMENT_URL = "agreementUrl";
	public static final String TYPE_NEW = "new";
	public static final String TYPE_UPDATE = "update";
	public static final String TYPE_CONNECT = "connect";
	/**
	 * Filled by AgreementHandler with every plusFriendId value of the accepted URL, and stays null
	 * until a page has reported acceptance.
	 */
	private static List<String> plusFriendIds;

	public static List<String> getPlusFriendIds() {
		return plusFriendIds;
	}
	
	/**
	 * Must be called off the UI thread, because the dialog is posted with runOnUiThread while this
	 * thread waits on agreementLock; the dialog can only hand back a result if the UI thread is
	 * free.
	 */
	public static NZResult<Void> showAgreement(final Activity activity, final String idpCode, final String type) {
		NZLog.i(TAG, "showAgreement: " + idpCode + " : " + type);
		final InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
		String agreementUrl = (String) infodesk.getPublisherData().get(KEY_AGREEMENT_URL);
		if(TextUtils.isEmpty(agreementUrl)) {
			// The dialog reads the same publisher key again in initWebView, so this check is what
			// keeps it from loading an empty URL.
			return NZResult.getResult(3000, "agreement url is not registered in infodesk");
		}
		
		// Saved before the lock is taken, so the finally block can put back the app's own
		// orientation on success, failure or exception.
		final int appScreenOrientation = activity.getRequestedOrientation();
		final boolean screenPortrait;
		try {
			NZLog.d(TAG, "appScreenOrientation: " + appScreenOrientation);
			// The sensor variant chosen below still lets the device flip 180 degrees, but stops it
			// from switching between portrait and landscape while the page is open.
			screenPortrait = DisplayUtil.isScreenPortrait(activity);
			final MutexLock<NZResult<String>> agreementLock = MutexLock.createLock();
			activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					if(screenPortrait) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
					KakaoAgreementDialog dialog = new KakaoAgreementDialog(activity, idpCode, type ,agreementLock);
					dialog.show();
				}
			});
			// The result is read only after a dialog callback has called setContent and then
			// unlock.
			agreementLock.lock();
			NZResult<String> lockResult = agreementLock.getContent();
			if(lockResult.isSuccess()) {
				String agreementsStr = lockResult.getContent();
				AgreementManager.setAgreements(agreementsStr);
				return NZResult.getSuccessResult();
			} else {
				// 9900 is what the ending popup's OK button stores, so confirming quit there ends
				// the whole app here.
				if(lockResult.getCode() == 9900) {
					AppUtil.terminateApp(activity);
				} else if(lockResult.getCode() == 9001) {
					AppUtil.terminateApp(activity);
				}
				// Any other failure code is passed back to the caller unchanged, and the app keeps
				// running.
				return NZResult.getResult(lockResult);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		} finally {
			activity.setRequestedOrientation(appScreenOrientation);
		}
	}
	
	/**
	 * Private constructor, so it is only built by showAgreement, which also owns agreementLock.
	 */
	public static class KakaoAgreementDialog extends Dialog {
		private final Activity activity;
		private final String idpCode;
		private final String type;

		private final MutexLock<NZResult<String>> agreementLock;
		private View mainView;
		private TextView titleView;
		private WebView webView;
		private View backView;
		
		private KakaoAgreementDialog(Activity activity, String idpCode, String type, MutexLock<NZResult<String>> agreementLock) {
			super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			this.activity = activity;
			this.idpCode = idpCode;
			this.type = type;
			this.agreementLock = agreementLock;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			mainView = ResourceUtil.getLayout(activity, R.layout.zinny_sdk_agreement_kakao);
			setContentView(mainView);
			
			webView = (WebView) mainView.findViewById(R.id.zinny_sdk_agreement_kakao_webview);
			
			// Only the back key's ACTION_UP is consumed. It walks back through the web history,
			// and on the first page it asks whether to quit instead of closing the dialog.
			setOnKeyListener(new DialogInterface.OnKeyListener() {
				boolean consume;
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					consume = true;
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						if(webView != null && webView.canGoBack()) {
							webView.goBack();
						} else {
							showEndingPopup();
						}
					} else {
						consume = false;
					}
					return consume;
				}
			});
			
			initTopbar();
			initWebView();
		}
		
		private void initTopbar() {
			this.titleView = (TextView) mainView.findViewById(R.id.zinny_sdk_agreement_kakao_topbar_title);
			this.backView = mainView.findViewById(R.id.zzinny_sdk_agreement_kakao_topbar_back);
			this.backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When there is no history, the button only hides itself; onPageFinished shows
					// it again once a later page can go back.
					if(webView.canGoBack()) {
						webView.goBack();
					} else {
						backView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		
		private void initWebView() {
			// Both objects are built only for what their constructors do, and no reference to
			// either is kept.
			new WebViewContainerImpl(activity, webView);
			new AgreementHandler();
			
			final InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
			String agreementUrl = (String) infodesk.getPublisherData().get(KEY_AGREEMENT_URL);
			WebViewContainer.initCookies(getContext(), agreementUrl);
			// LinkedHashMap keeps idpCode ahead of type, in the order the two are put.
			Map<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("idpCode", idpCode);
			paramMap.put("type", type);
			
			String url = StringUtil.makeRequestUrl(agreementUrl, paramMap);
			NZLog.i(TAG, "agreement url: " + url);
			webView.loadUrl(url);
		}
		
	    private void showEndingPopup() {
			final AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
			String message = ResourceUtil.getString(activity, R.string.zinny_sdk_app_finish);
			builder.setMessage(message);
			
			String posButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_ok);
			// OK stores 9900, frees the waiting caller and closes the agreement dialog as well as
			// this popup.
			builder.setPositiveButton(posButtonName, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					final NZResult<String> result = NZResult.getResult(9900);
					agreementLock.setContent(result);
					agreementLock.unlock();
					dismiss();
				}
			});
			String negButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_cancel);
			// Cancel closes only the popup, so the agreement page stays open and the caller keeps
			// waiting.
			builder.setNegativeButton(negButtonName, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog dialog = builder.create();
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				}
			});
		}
		
	    private void showPushToastView(int strResId) {
	    	// The current date is formatted with a pattern from resources and placed into the
	    	// chosen message.
	    	String dateFormat = ResourceUtil.getString(activity, R.string.zinny_sdk_kakao_agreement_push_data_foramt);
	    	String dateString = DateUtil.currentDateToString(dateFormat);
	    	final String toastMessage = ResourceUtil.getString(activity, strResId, dateString);
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final Toast toast = Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					// Made inside the UI runnable, so the Handler is bound to the main looper.
					// After 1000 ms it cancels the toast, sooner than LENGTH_SHORT would.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					}, 1000);
				}
			});
		}
	    
		private class WebViewContainerImpl extends WebViewContainer {

			public WebViewContainerImpl(Activity activity, WebView webView) {
				super(activity, webView);
			}

			@Override
			protected void onReceivedTitle(WebView view, String title) {
				// Only fills an empty title, so the early title is not overwritten before
				// onPageFinished sets the final one.
				if(titleView != null && TextUtils.isEmpty(titleView.getText())) {
					titleView.setText(view.getTitle());
				}
			}

			@Override
			protected void onPageFinished(WebView view, String url) {
				if(backView != null) {
					// Shows the top-bar back button exactly when the loaded page has history to
					// return to.
					if(view.canGoBack()) {
						backView.setVisibility(View.VISIBLE);
					} else {
						backView.setVisibility(View.INVISIBLE);
					}
				}
				if(titleView != null) {
					titleView.setText(view.getTitle());
				}
			}
			
        }
		
		/**
		 * Registered under "AgreementOk"; the page calls it once the user has accepted.
		 */
		public final class AgreementHandler extends WebAppProtocolHandler {
			private static final String PLUS_FRIEND_ID_NAME = "plusFriendId";

			protected AgreementHandler() {
				super("AgreementOk");
			}

			@SuppressLint("NewApi")
			@Override
			protected String handleInternal(WebView webView, Uri uri) {
				NZLog.i(TAG, "AgreementHandler.handleInternal: " + uri);
				
				plusFriendIds = uri.getQueryParameters(PLUS_FRIEND_ID_NAME);
				
				JSONObject agreements = new JSONObject();
				agreements.put("version", AgreementManager.getTermsVersion());
				if (Build.VERSION.SDK_INT >= 11) {
					//HONEYCOMB
					Set<String> names = uri.getQueryParameterNames();
					for (String name : names) {
						if(PLUS_FRIEND_ID_NAME.equalsIgnoreCase(name)) {
				    		continue;
				    	}
				    	agreements.put(name, uri.getQueryParameter(name));
					}
				} else {
					// Before API 11, only these five fixed keys are read; a missing one comes back
					// from getQueryParameter as null.
					agreements.put("E001", uri.getQueryParameter("E001"));
					agreements.put("E002", uri.getQueryParameter("E002"));
					agreements.put("N002", uri.getQueryParameter("N002"));
					agreements.put("N003", uri.getQueryParameter("N003"));
					agreements.put("E003", uri.getQueryParameter("E003"));
				}
				
				boolean playerPushChecked = "y".equalsIgnoreCase(uri.getQueryParameter("N002"));
				boolean nightPushCheck = "y".equalsIgnoreCase(uri.getQueryParameter("N003"));
				
				// Both y gives all_on, only N002 gives player_on, only N003 gives night_on, and
				// neither gives no toast.
				if(playerPushChecked){
					if(nightPushCheck) {
						showPushToastView(R.string.zinny_sdk_kakao_agreement_push_all_on);
			    	} else {
			    		showPushToastView(R.string.zinny_sdk_kakao_agreement_push_player_on);
			    	}
				} else{
					if(nightPushCheck) {
						showPushToastView(R.string.zinny_sdk_kakao_agreement_push_night_on);
			    	}
				}
				
				String agreementsStr = agreements.toJSONString();
				final NZResult<String> result = NZResult.getSuccessResult(agreementsStr);
				// Content is set before unlock, so showAgreement never reads an empty result once
				// it wakes.
				agreementLock.setContent(result);
				agreementLock.unlock();
				dismiss();
				return null;
			}
		}
	}
}
