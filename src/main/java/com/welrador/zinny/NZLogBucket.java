package com.welrador.zinny;

import android.content.Context;

/**
 * SDK 모듈. 시작할 때 초기화만 한다.
 */
public class NZLogBucket {

	private static final String TAG = "NZLogBucket";

	private NZLogBucket() {
	}

	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}
}
