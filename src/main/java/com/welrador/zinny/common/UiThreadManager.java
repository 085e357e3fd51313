/*
 * Runs code on the Android main thread and delivers results to callbacks there.
 */
package com.welrador.zinny.common;

import android.os.Handler;
import android.os.Looper;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;

/**
 * 메인(UI) 스레드에서 실행합니다.
 */
public class UiThreadManager {

	public static void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs at once, so the call finishes before returning;
		// from any other thread it is posted to the main looper and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * 결과를 UI 스레드에서 callback 으로 전달합니다.
	 */
	public static <T> void callbackOnUiThread(final NZResult<T> result, final NZResultCallback<T> callback) {
		// With no callback the result is dropped and nothing is posted.
		if (callback == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
