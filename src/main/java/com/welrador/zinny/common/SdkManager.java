/*
 * Holds one process-wide SDK version string, "0.0.0" until set, and reports test mode when the app
 * is built debuggable.
 */
package com.welrador.zinny.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * SDK 버전과 실행 모드를 관리합니다.
 */
public class SdkManager {

	private static String sdkVersion = "0.0.0";

	public static void setSdkVersion(String version) {
		sdkVersion = version;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * 게임이 디버그 빌드이면 테스트 모드입니다.
	 */
	public static boolean isTestMode(Context context) {
		// A null context counts as not test mode.
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
