package com.welrador.zinny.common;

import android.os.AsyncTask;

/**
 * AsyncTask 를 스레드 풀에서 실행합니다. onPostExecute 는 메인 스레드에서 불립니다.
 */
public class AsyncTaskManager {

	@SuppressWarnings("unchecked")
	public static <P, R> AsyncTask<P, ?, R> execute(final AsyncTask<P, ?, R> task) {
		final Runnable start = new Runnable() {
			@Override
			public void run() {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
		// AsyncTask 는 메인 스레드에서 시작해야 합니다.
		UiThreadManager.runOnUiThread(start);
		return task;
	}
}
