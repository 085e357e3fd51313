/*
 * Runnable that shows the message-block dialog on the given activity. Its callback stores the
 * outcome in the shared lock and releases it.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class MessageBlockDialogTask implements Runnable {
	
	private final Activity activity;
	private final MutexLock resultLock;
	
	MessageBlockDialogTask(Activity activity, MutexLock resultLock) {
		this.activity = activity;
		this.resultLock = resultLock;
	}
	
	@Override
	public void run() {
		GameAPI.showMessageBlockDialog(
				activity, new MessageBlockDialogCallback(resultLock)
		);
	}
}
