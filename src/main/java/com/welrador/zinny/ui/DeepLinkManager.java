package com.welrador.zinny.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.web.protocol.WebAppProtocolHandler;

/**
 * 플랫폼 딥링크를 처리합니다.<br>
 * 플랫폼 딥링크 형식은 "zinny://deeplink?url=&lt;게임에 전달할 URL (URL 인코딩)&gt;" 입니다.
 * 웹 페이지나 실행 인텐트가 이 링크를 열면, 게임에 전달할 URL 이 결과의 content 로 게임에 전달됩니다
 * (WebDialogManager, NZSupport 의 deepLinkUrl).
 */
public class DeepLinkManager {
	private static final String TAG = "DeepLinkManager";

	public static final String SCHEME = WebAppProtocolHandler.SCHEME;
	private static final String HOST = "deeplink";
	private static final String PARAM_URL = "url";

	/**
	 * 플랫폼 딥링크인지 확인합니다.
	 *
	 * @param activity Activity
	 * @param url URL
	 * @return "zinny://deeplink" 링크이면 true
	 */
	public static boolean isPlatformDeepLink(Activity activity, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return SCHEME.equalsIgnoreCase(uri.getScheme()) && HOST.equalsIgnoreCase(uri.getHost());
	}

	/**
	 * 플랫폼 딥링크에서 게임에 전달할 URL 을 꺼냅니다.
	 *
	 * @param activity Activity
	 * @param url 플랫폼 딥링크
	 * @return content: 게임에 전달할 URL. 플랫폼 딥링크가 아니거나 url 파라미터가 없으면 4000
	 */
	public static NZResult<String> handlePlatformDeepLink(Activity activity, String url) {
		NZLog.i(TAG, "handlePlatformDeepLink: " + url);

		if (!isPlatformDeepLink(activity, url)) {
			return NZResult.getResult(4000, "not a platform deep link: " + url);
		}

		String deepLinkUrl = Uri.parse(url).getQueryParameter(PARAM_URL);
		if (TextUtils.isEmpty(deepLinkUrl)) {
			return NZResult.getResult(4000, "url is null in deep link: " + url);
		}

		NZLog.i(TAG, "deepLinkUrl: " + deepLinkUrl);
		return NZResult.getSuccessResult(deepLinkUrl);
	}
}
