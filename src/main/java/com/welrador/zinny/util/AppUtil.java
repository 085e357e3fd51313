/*
 * Closes the activity's tasks, then kills the process; killAppProcess alone skips closing them.
 */
package com.welrador.zinny.util;

import android.app.Activity;
import android.os.Process;

/**
 * 앱을 종료합니다.
 */
public class AppUtil {

	/**
	 * 액티비티를 닫고 앱 프로세스를 끝냅니다.
	 */
	public static void terminateApp(Activity activity) {
		if (activity != null) {
			activity.finishAffinity();
		}
		killAppProcess();
	}

	public static void killAppProcess() {
		// Killing its own pid ends the process at once, so nothing after this call runs.
		Process.killProcess(Process.myPid());
	}
}
