package com.welrador.zinny;

import android.content.Context;

/**
 * SDK 모듈. 시작할 때 초기화만 한다.
 */
public class NZInvitation {

	private static final String TAG = "NZInvitation";

	private NZInvitation() {
	}

	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}
}
