package com.welrador.zinny;

import android.content.Context;

/**
 * SDK 모듈. 시작할 때 초기화만 한다.
 */
public class NZPlayer {

	private static final String TAG = "NZPlayer";

	private NZPlayer() {
	}

	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}
}
