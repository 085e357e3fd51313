/*
 * Asks the PackageManager about this app's own package to check that a meta-data key or an
 * activity class is declared. Each check returns success, 3001 when the item is absent, or 4001 on
 * any exception. getAppName reads the app's label.
 */
package com.welrador.zinny.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

/**
 * 게임의 AndroidManifest.xml 설정을 확인합니다.
 */
public class AndroidManifestUtil {

	private static final String TAG = "AndroidManifestUtil";

	/**
	 * application 의 meta-data 가 선언되어 있는지 확인합니다.
	 *
	 * @return 선언되어 있으면 성공, 없으면 3001
	 */
	public static NZResult<Void> checkMetaData(Activity activity, String metaDataName) {
		try {
			// Without GET_META_DATA the returned metaData would be null.
			ApplicationInfo applicationInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			// Only the key's presence is checked, so a key declared with any value passes.
			if (metaData == null || !metaData.containsKey(metaDataName)) {
				NZLog.e(TAG, "meta-data is not declared in AndroidManifest.xml: " + metaDataName);
				return NZResult.getResult(3001, "meta-data is not declared in AndroidManifest.xml: " + metaDataName);
			}
			return NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * activity 가 선언되어 있는지 확인합니다.
	 *
	 * @param activityClassName activity 의 클래스 이름 (패키지 포함)
	 * @return 선언되어 있으면 성공, 없으면 3001
	 */
	public static NZResult<Void> checkActivity(Activity activity, String activityClassName) {
		try {
			// Without GET_ACTIVITIES the activities array would be null.
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			// A null array, as when no activities are declared, falls through to 3001.
			if (packageInfo.activities != null) {
				for (ActivityInfo activityInfo : packageInfo.activities) {
					// The match is exact and case-sensitive on the full class name; a null name
					// throws here and gives 4001.
					if (activityClassName.equals(activityInfo.name)) {
						return NZResult.getSuccessResult();
					}
				}
			}
			NZLog.e(TAG, "activity is not declared in AndroidManifest.xml: " + activityClassName);
			return NZResult.getResult(3001, "activity is not declared in AndroidManifest.xml: " + activityClassName);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * @return application 의 label (앱 이름)
	 */
	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// loadLabel falls back to the package name when no label is set.
		return applicationInfo.loadLabel(context.getPackageManager()).toString();
	}
}
