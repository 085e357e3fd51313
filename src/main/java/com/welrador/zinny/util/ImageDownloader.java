package com.welrador.zinny.util;

import android.app.Activity;

import com.welrador.zinny.NZLog;

import java.io.File;

/**
 * SDK 화면의 이미지를 내려받아 보관합니다.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";
	private static final String CACHE_DIR_NAME = "zinny_images";

	private static File cacheDir;

	/**
	 * 이미지 캐시 폴더(앱 캐시 폴더의 zinny_images)를 준비합니다.
	 *
	 * @param activity Activity
	 */
	public static void initialize(Activity activity) {
		cacheDir = new File(activity.getCacheDir(), CACHE_DIR_NAME);
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			NZLog.w(TAG, "cannot make cache dir: " + cacheDir);
		}
		NZLog.d(TAG, "initialize: " + cacheDir);
	}
}
