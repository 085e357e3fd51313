/*
 * Runnable that starts the reach-invitable-friends request with the given context. The callback it
 * creates shares the caller's lock, so the response releases whoever is waiting on it.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.ReachInvitableFriendContext;
import com.welrador.zinny.util.MutexLock;

class ReachInvitableFriendsTask implements Runnable {
	
	private final ReachInvitableFriendContext invitableFriendContext;
	private final MutexLock requestFriendsLock;
	
	ReachInvitableFriendsTask(ReachInvitableFriendContext invitableFriendContext, MutexLock requestFriendsLock) {
		this.invitableFriendContext = invitableFriendContext;
		this.requestFriendsLock = requestFriendsLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestReachInvitableFriends(new ReachInvitableFriendsCallback(requestFriendsLock), invitableFriendContext);
	}
}
