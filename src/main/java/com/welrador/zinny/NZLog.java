/*
 * Thin wrappers over android.util.Log that prefix each tag with "Zinny.". For example, tag
 * NZSession logs as Zinny.NZSession.
 */
package com.welrador.zinny;

import android.util.Log;

/**
 * Zinny SDK 로그입니다. android.util.Log 에 "Zinny." 태그로 남깁니다.
 */
public class NZLog {

	private static final String PREFIX = "Zinny.";

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so callers may pass null.
		Log.v(PREFIX + tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(PREFIX + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(PREFIX + tag, String.valueOf(msg), tr);
	}
}
