package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.web.WebDialogManager;

/**
 * 인앱 웹 뷰 등 부가 기능을 제공합니다.
 */
public class NZUtility {
	private static final String TAG = "NZUtility";

	private NZUtility() {
	}

	/**
	 * 보관할 것이 없으므로 로그만 남깁니다.
	 */
	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}

	/**
	 * URL 을 인앱 웹 뷰(WebDialog)로 엽니다. 웹 뷰가 닫히면 페이지가 고른 딥링크 URL (없으면 null) 을 UI 스레드에서 전달합니다.
	 * market:, tel: 등의 URL 은 시스템에 넘기고 "" 을, 플랫폼 딥링크는 게임에 전달할 URL 을 바로 전달합니다.
	 * 결과는 어느 경우에나 전달됩니다.
	 *
	 * @param activity Activity
	 * @param url 열 URL
	 * @param callback 결과 (content: 딥링크 URL)
	 */
	public static void showInAppWebView(Activity activity, String url, final NZResultCallback<String> callback) {
		NZLog.d(TAG, "showInAppWebView: " + url);

		if (activity == null) {
			NZLog.e(TAG, "activity is null");
			UiThreadManager.callbackOnUiThread(NZResult.<String>getResult(4000, "activity is null"), callback);
			return;
		}
		if (TextUtils.isEmpty(url)) {
			NZLog.e(TAG, "url is null");
			UiThreadManager.callbackOnUiThread(NZResult.<String>getResult(4000, "url is null"), callback);
			return;
		}

		WebDialogManager.show(activity, url, new NZResultCallback<String>() {
			@Override
			public void onResult(NZResult<String> result) {
				NZLog.d(TAG, "showInAppWebView result: " + result);
				UiThreadManager.callbackOnUiThread(result, callback);
			}
		});
	}
}
