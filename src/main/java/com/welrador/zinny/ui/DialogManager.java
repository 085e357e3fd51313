package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;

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
}
