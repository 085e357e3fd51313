/*
 * Runnable that starts the invitation-states request for one event id. It reports through an
 * InvitationStatesCallback bound to the caller's lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class InvitationStatesTask implements Runnable {
	
	private final int eventId;
	private final MutexLock requestLock;
	
	InvitationStatesTask(int eventId, MutexLock requestLock) {
		this.eventId = eventId;
		this.requestLock = requestLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestInvitationStates(new InvitationStatesCallback(requestLock), eventId);
	}
}
