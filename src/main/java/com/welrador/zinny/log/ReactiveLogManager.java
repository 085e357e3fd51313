package com.welrador.zinny.log;

import com.welrador.zinny.NZLog;

/**
 * 반응형 로그(푸시 반응 등)를 관리합니다.
 */
public class ReactiveLogManager {
	private static final String TAG = "ReactiveLogManager";

	/**
	 * 플레이어가 푸시 수신을 거부했음을 남깁니다.
	 */
	public static void disablePush() {
		NZLog.i(TAG, "disablePush");
	}
}
