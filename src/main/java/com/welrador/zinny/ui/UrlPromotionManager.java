package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

/**
 * URL 프로모션: 게임을 실행한 인텐트의 data 가 플랫폼 딥링크("zinny://deeplink?url=...")이면 DeepLinkManager 에 넘깁니다.
 * 같은 링크는 한 번만 넘깁니다.
 */
public class UrlPromotionManager {
	private static final String TAG = "UrlPromotionManager";

	private static String handledUrl;

	public static void initialize(Activity activity, NZConfiguration configuration) {
		NZLog.d(TAG, "initialize: " + getIntentUrl(activity));
	}

	/**
	 * Activity 의 인텐트에 아직 넘기지 않은 플랫폼 딥링크가 있으면 DeepLinkManager 에 넘깁니다.
	 *
	 * @param activity Activity
	 */
	public static synchronized void checkUrlPromotion(Activity activity) {
		String url = getIntentUrl(activity);
		NZLog.d(TAG, "checkUrlPromotion: " + url);

		if (url == null || url.equals(handledUrl) || !DeepLinkManager.isPlatformDeepLink(activity, url)) {
			return;
		}
		handledUrl = url;

		NZResult<String> result = DeepLinkManager.handlePlatformDeepLink(activity, url);
		NZLog.i(TAG, "handlePlatformDeepLink: " + result);
	}

	private static String getIntentUrl(Activity activity) {
		Intent intent = activity != null ? activity.getIntent() : null;
		return intent != null ? intent.getDataString() : null;
	}
}
