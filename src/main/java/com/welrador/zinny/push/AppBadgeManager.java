package com.welrador.zinny.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrador.zinny.NZLog;

/**
 * 앱 아이콘의 뱃지 숫자를 설정합니다.<br>
 * 런처에 뱃지 브로드캐스트 "android.intent.action.BADGE_COUNT_UPDATE" (extras: badge_count, badge_count_package_name,
 * badge_count_class_name)를 보냅니다. 이 브로드캐스트를 받는 런처가 아이콘에 숫자를 그립니다.
 */
public class AppBadgeManager {
	private static final String TAG = "AppBadgeManager";

	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String EXTRA_BADGE_COUNT = "badge_count";
	private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
	private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";

	/**
	 * 앱 아이콘의 뱃지 숫자를 설정합니다.
	 *
	 * @param context Context
	 * @param badgeNumber 뱃지 숫자 (0 이면 뱃지를 지운다)
	 */
	public static void setAppBadge(Context context, int badgeNumber) {
		NZLog.d(TAG, "setAppBadge: " + badgeNumber);

		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra(EXTRA_BADGE_COUNT, badgeNumber);
		intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, context.getPackageName());
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
		if (launcher != null) {
			intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, launcher.getClassName());
		}
		context.sendBroadcast(intent);
	}
}
