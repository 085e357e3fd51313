package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class NZKakaoGameAPI$25 implements Runnable {
	
	private final int eventId;
	private final MutexLock requestLock;
	
	NZKakaoGameAPI$25(int eventId, MutexLock requestLock) {
		this.eventId = eventId;
		this.requestLock = requestLock;
	}
	
	@Override
	public void run() {
		// eventId is forwarded as is. run returns before the sender reaches requestLock.
		GameAPI.requestInvitationSender(new NZKakaoGameAPI$25$1(requestLock), eventId);
	}
}
