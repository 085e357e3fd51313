/*
 * Reports whether the device has an active network that is connected, using the platform
 * connectivity service.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 네트워크 상태를 확인합니다.
 */
public class NetworkUtil {

	/**
	 * @return 연결된 네트워크가 있으면 true
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline rather than throwing.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
