package com.welrador.zinny.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.welrador.zinny.NZLog;

/**
 * 권한을 확인합니다.
 */
public class PermissionManager {
	private static final String TAG = "PermissionManager";

	/**
	 * SDK 의 매니페스트가 요청하는 권한입니다.
	 */
	private static final String[] PLATFORM_PERMISSIONS = {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE
	};

	/**
	 * SDK 가 쓰는 권한을 확인하고, 없는 권한을 로그로 남깁니다.
	 *
	 * @param activity Activity
	 */
	public static void checkPlatformPermission(Activity activity) {
		for (String permission : PLATFORM_PERMISSIONS) {
			if (!checkPermission(activity, permission)) {
				NZLog.w(TAG, "permission is not granted: " + permission);
			}
		}
	}

	/**
	 * 권한이 있는지 확인합니다.
	 *
	 * @param activity Activity
	 * @param permission 권한 이름 (예: Manifest.permission.RECEIVE_SMS)
	 * @return 권한이 있으면 true
	 */
	public static boolean checkPermission(Activity activity, String permission) {
		boolean granted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		NZLog.d(TAG, "checkPermission: " + permission + " : " + granted);
		return granted;
	}
}
