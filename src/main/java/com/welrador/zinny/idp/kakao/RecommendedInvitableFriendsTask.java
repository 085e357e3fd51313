/*
 * Runnable that, when run, asks GameAPI for recommended invitable friends for the stored context.
 * It hands the shared lock to a fresh RecommendedInvitableFriendsCallback, which reports the
 * outcome through that lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.welrador.zinny.util.MutexLock;

class RecommendedInvitableFriendsTask implements Runnable {
	
	private final InvitableFriendContext invitableFriendContext;
	private final MutexLock requestFriendsLock;
	
	RecommendedInvitableFriendsTask(InvitableFriendContext invitableFriendContext, MutexLock requestFriendsLock) {
		this.invitableFriendContext = invitableFriendContext;
		this.requestFriendsLock = requestFriendsLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestRecommendedInvitableFriends(
				new RecommendedInvitableFriendsCallback(requestFriendsLock), invitableFriendContext
		);
	}
}
