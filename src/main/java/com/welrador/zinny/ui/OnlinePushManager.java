/*
 * On the first call to initialize, registers a listener with NZSession that shows each online push
 * message as a long toast on the UI thread. Later calls only replace the stored application
 * context, so each message is shown once. initialize is synchronized, so two threads cannot both
 * register a listener.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZSession;
import com.welrador.zinny.common.UiThreadManager;

import java.util.Map;

/**
 * 플랫폼 세션으로 온 온라인 푸시의 메시지를 토스트로 보여줍니다. 메시지는 푸시 content 의 "message" 이며,
 * 없으면 content 전체를 보여줍니다.
 */
public class OnlinePushManager {
	private static final String TAG = "OnlinePushManager";

	/**
	 * Application context, so the activity itself is not kept and toasts can still be shown
	 * through this context after that activity is gone.
	 */
	private static Context context;
	private static boolean registered = false;

	public static synchronized void initialize(Activity activity) {
		NZLog.d(TAG, "initialize");
		context = activity.getApplicationContext();

		if (registered) {
			return;
		}
		registered = true;

		NZSession.registerOnlinePushListener(new NZSession.NZOnlinePushListener() {
			public void onMessage(Map<String, Object> message) {
				showMessage(message);
			}
		});
	}

	private static void showMessage(Map<String, Object> message) {
		NZLog.i(TAG, "onlinePush: " + message);
		if (message == null) {
			return;
		}

		Object text = message.get("message");
		// For {"message": "Hi"} the toast shows "Hi"; for {"a": 1} it shows the whole map text
		// "{a=1}".
		final String toastMessage = text != null ? text.toString() : message.toString();
		if (TextUtils.isEmpty(toastMessage)) {
			return;
		}

		// The listener's thread is not known here, and a Toast has to be shown on the UI thread.
		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
}
