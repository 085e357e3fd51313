/*
 * Runnable that starts the invitation-sender request for one event id. It reports through an
 * InvitationSenderCallback bound to the caller's lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class InvitationSenderTask implements Runnable {
	
	private final int eventId;
	private final MutexLock requestLock;
	
	InvitationSenderTask(int eventId, MutexLock requestLock) {
		this.eventId = eventId;
		this.requestLock = requestLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestInvitationSender(new InvitationSenderCallback(requestLock), eventId);
	}
}
