package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.ReachInvitableFriendContext;
import com.welrador.zinny.util.MutexLock;

/**
 * The field invitableFriendContext holds a ReachInvitableFriendContext, the type this request
 * takes. run only starts the request, and the callback releases requestFriendsLock.
 */
class NZKakaoGameAPI$2 implements Runnable {
	
	private final ReachInvitableFriendContext invitableFriendContext;
	private final MutexLock requestFriendsLock;
	
	NZKakaoGameAPI$2(ReachInvitableFriendContext invitableFriendContext, MutexLock requestFriendsLock) {
		this.invitableFriendContext = invitableFriendContext;
		this.requestFriendsLock = requestFriendsLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestReachInvitableFriends(new NZKakaoGameAPI$2$1(requestFriendsLock), invitableFriendContext);
	}
}
