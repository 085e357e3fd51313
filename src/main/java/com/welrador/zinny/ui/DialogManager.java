package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.welrador.zinny.util.MutexLock;

/**
 * SDK 의 알림 다이얼로그를 만듭니다.
 */
public class DialogManager {

	/**
	 * SDK 다이얼로그의 AlertDialog.Builder 를 만듭니다. UI 스레드가 아닌 곳에서 만들어도 되며, create/show 는 UI 스레드에서 합니다.
	 *
	 * @param activity Activity
	 * @return AlertDialog.Builder
	 */
	public static AlertDialog.Builder createAlertDialogBuider(Activity activity) {
		return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}

	/**
	 * builder 의 다이얼로그를 UI 스레드에서 띄우고, 버튼이 lock 을 풀 때까지 기다립니다.
	 *
	 * @return lock 에 담긴 결과
	 */
	static <T> T showAndWait(Activity activity, final AlertDialog.Builder builder, MutexLock<T> lock) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = builder.create();
				dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
				dialog.show();
			}
		});
		lock.lock();
		return lock.getContent();
	}
}
