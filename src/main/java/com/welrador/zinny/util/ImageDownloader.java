package com.welrador.zinny.util;

import android.app.Activity;

import com.welrador.zinny.NZLog;

/**
 * SDK 화면의 이미지 다운로더. 시작할 때 초기화만 한다.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	public static void initialize(Activity activity) {
		NZLog.d(TAG, "initialize");
	}
}
