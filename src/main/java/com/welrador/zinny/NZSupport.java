/*
 * Opens customer service, notice and event pages in an in-app web view, building each URL from the
 * publisher data in the infodesk held by CoreManager. The public show methods look up or extend a
 * URL and pass it to showView. showView checks the activity, the infodesk and the sdk csUrl entry,
 * sets cookies for both the csUrl domain and the target URL, then calls
 * NZUtility.showInAppWebView. Errors go to the optional callback through UiThreadManager.
 * initialize registers broker handlers that call these methods with a callback, wait on a
 * MutexLock for the result and return it under deepLinkUrl.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.web.WebViewContainer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NZSupport
 * 고객 센터와 관련한 기능을 제공하는 클래스
 *
 */
public class NZSupport {
	/**
	 * Key under which the infodesk sdk section holds the customer service domain; showView
	 * requires it even when it shows notice or event pages.
	 */
	private static final String DOMAIN_KEY = "csUrl";
	private static final String TAG = "NZSupport";

	/**
	 * Only registers the broker handlers; the context argument is not used.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
	}

	/**
	 * 웹 뷰를 이용하여 고객센터를 보여준다.
	 *
	 * @param activity Activity
	 */
	public static void showCSView(Activity activity) {
		// Passes a null callback; showView checks for null before it reports any of its own
		// failures.
		showCSView(activity, null);
	}

	/**
	 * 웹 뷰를 이용하여 고객센터를 보여준다.
	 *
	 * @param activity Activity
	 * @param callback NZResultCallback
	 */
	public static void showCSView(Activity activity, NZResultCallback<String> callback) {
		// If the infodesk or its publisher data is missing, the exception is logged and the
		// callback, if given, gets 4001.
		try {
			// An exception thrown inside showView is also caught below and reported as 4001.
			String csUrl = CoreManager.getInstance().getInfodesk().getPublisherData().getCustomerServiceUrl();
			showView(activity, csUrl, callback);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			UiThreadManager.callbackOnUiThread(NZResult.<String>getResult(4001, e.toString()), callback);
		}
	}

	/**
	 * 웹 뷰를 이용하여 퍼블리셔 공지사항을 보여준다.
	 *
	 * @param activity Activity
	 */
	public static void showNoticeView(Activity activity, NZResultCallback<String> callback) {
		// Follows the same flow as showCSView but uses the publisher notice URL; any exception,
		// including one from a missing infodesk, is reported as 4001.
		try {
			String noticeUrl = CoreManager.getInstance().getInfodesk().getPublisherData().getNoticeUrl();
			showView(activity, noticeUrl, callback);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			UiThreadManager.callbackOnUiThread(NZResult.<String>getResult(4001, e.toString()), callback);
		}
	}

	/**
	 * Delegates to the keyed overload with a null callback.
	 */
	public static void showNoticeView(Activity activity, String noticeKey) {
		showNoticeView(activity, noticeKey, null);
	}

	/**
	 * 지정된 noticeKey에 해당하는 웹 뷰를 이용하여 퍼블리셔 공지사항을 보여준다.
	 *
	 * @param activity Activity
	 * @param noticeKey String
	 * @param callback NZResultCallback
	 */
	public static void showNoticeView(Activity activity, String noticeKey, NZResultCallback<String> callback) {
		try {
			String noticeUrl = null;

			// A null or empty key shows the notice URL as it is; otherwise the key is appended
			// unencoded after /detail/, so notice URL N and key 42 give N/detail/42.
			if (TextUtils.isEmpty(noticeKey)) {
				noticeUrl = CoreManager.getInstance().getInfodesk().getPublisherData().getNoticeUrl();
				showView(activity, noticeUrl, callback);
			} else {
				noticeUrl = CoreManager.getInstance().getInfodesk().getPublisherData().getNoticeUrl() + "/detail/" + noticeKey;
				showView(activity, noticeUrl, callback);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			UiThreadManager.callbackOnUiThread(NZResult.<String>getResult(4001, e.toString()), callback);
		}
	}

	public static void showEventView(Activity activity, String eventKey) {
		showEventView(activity, eventKey, null);
	}

	/**
	 * 지정된 eventKey에 해당하는 이벤트의 웹 뷰를 이용하여 이벤트를 보여준다.
	 *
	 * @param activity Activity
	 * @param eventKey String
	 * @param callback NZResultCallback
	 */
	public static void showEventView(Activity activity, String eventKey, NZResultCallback<String> callback) {
		try {
			String eventUrl = null;
			// A null or empty key shows the event winner URL itself; otherwise the key is added as
			// an eventKey query parameter, so base E and key 7 give E?eventKey=7.
			if (TextUtils.isEmpty(eventKey)) {
				eventUrl = CoreManager.getInstance().getInfodesk().getPublisherData().getEventWinnerUrl();
				showView(activity, eventUrl, callback);
			} else {
				eventUrl = CoreManager.getInstance().getInfodesk().getPublisherData().getEventWinnerUrl() + "?eventKey=" + eventKey;
				showView(activity, eventUrl, callback);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			UiThreadManager.callbackOnUiThread(NZResult.<String>getResult(4001, e.toString()), callback);
		}
	}

	/**
	 * 주어진 URL을 이용하여 InApp 웹 뷰를 보여준다.
	 *
	 * @param activity Activity
	 * @param url String
	 * @param callback NZResultCallback
	 */
	static void showView(Activity activity, String url, NZResultCallback<String> callback) {
		NZLog.d(TAG, "showView: " + url);
		// The checks run in this order: activity, infodesk, csUrl. The first one that fails
		// reports 4000 or 3001 through the callback, only if a callback was given, and nothing is
		// shown.
		if (activity == null) {
			NZLog.e(TAG, "Activity is null");
			if (callback != null) {
				NZResult<String> result = NZResult.getResult(4000, "activity is null");
				UiThreadManager.callbackOnUiThread(result, callback);
			}
			return;
		}

		InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
		if (infodesk == null) {
			NZLog.e(TAG, "Not Initialized");
			if (callback != null) {
				NZResult<String> result = NZResult.getResult(3001, "infodesk is null");
				UiThreadManager.callbackOnUiThread(result, callback);
			}
			return;
		}

		// The domain comes from the infodesk sdk section, not from the publisher data that
		// supplied the target URL.
		String domainUrl = infodesk.getSdk().getString(DOMAIN_KEY);
		if (TextUtils.isEmpty(domainUrl)) {
			NZLog.e(TAG, "domainUrl(csUrl) is not defined");
			if (callback != null) {
				NZResult<String> result = NZResult.getResult(3001, "csUrl is null in infodesk sdk");
				UiThreadManager.callbackOnUiThread(result, callback);
			}
			return;
		}

		// Cookies are set for the csUrl domain and for the target URL, which can be different
		// hosts when a notice or event page is shown.
		WebViewContainer.initCookies(activity, domainUrl);
		WebViewContainer.initCookies(activity, url);

		// The callback is passed on, so on this path the result comes from the web view call.
		NZUtility.showInAppWebView(activity, url, callback);
	}

	/**
	 * 웹 뷰를 이용하여 퍼블리셔 공지사항을 보여준다.
	 *
	 * @deprecated
	 * @param activity Activity
	 */
	@Deprecated
	public static void showNoticeView(Activity activity) {
		// The cast selects the callback overload; a bare null would match both the String and the
		// NZResultCallback overloads.
		showNoticeView(activity, (NZResultCallback<String>) null);
	}

	private static void initInterfaceBroker() {

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Support.showCSView", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// The lock carries the callback's result back to this handler.
				final MutexLock<NZResult<String>> lock = MutexLock.createLock();
				NZSupport.showCSView(activity, new NZResultCallback<String>() {
					@Override
					public void onResult(NZResult<String> result) {
						lock.setContent(result);
						lock.unlock();
					}
				});
				// Called after the show method, so the content is read only after the callback has
				// stored it and unlocked; the error paths in the show methods here also report
				// through the callback.
				lock.lock();
				NZResult<String> result = lock.getContent();

				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				// On success, the string delivered to the callback is returned under deepLinkUrl.
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("deepLinkUrl", result.getContent());

				return NZResult.getSuccessResult(content);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Support.showNoticeView", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String noticeKey = (String) request.getParameter("noticeKey");

				final MutexLock<NZResult<String>> lock = MutexLock.createLock();
				// An empty key calls the callback-only overload, which shows the notice list URL;
				// otherwise the keyed overload builds the detail URL.
				if (TextUtils.isEmpty(noticeKey)) {
					NZSupport.showNoticeView(activity, new NZResultCallback<String>() {
						@Override
						public void onResult(NZResult<String> result) {
							lock.setContent(result);
							lock.unlock();
						}
					});
				} else {
					NZSupport.showNoticeView(activity, noticeKey, new NZResultCallback<String>() {
						@Override
						public void onResult(NZResult<String> result) {
							lock.setContent(result);
							lock.unlock();
						}
					});
				}
				lock.lock();
				NZResult<String> result = lock.getContent();

				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("deepLinkUrl", result.getContent());

				return NZResult.getSuccessResult(content);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Support.showEventView", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				final MutexLock<NZResult<String>> lock = MutexLock.createLock();
				// eventKey is passed on unchanged; showEventView does the null or empty check.
				String eventKey = (String) request.getParameter("eventKey");
				NZSupport.showEventView(activity, eventKey, new NZResultCallback<String>() {
					@Override
					public void onResult(NZResult<String> result) {
						lock.setContent(result);
						lock.unlock();
					}
				});
				lock.lock();
				NZResult<String> result = lock.getContent();

				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("deepLinkUrl", result.getContent());

				return NZResult.getSuccessResult(content);
			}
		});
	}
}
