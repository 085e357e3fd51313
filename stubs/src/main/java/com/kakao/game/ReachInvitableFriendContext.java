/*
 * Stand-in for the Kakao SDK's invitable friend paging of reach games (not the real Kakao SDK):
 * one page (offset, limit) of the stand-in's "friends.reachInvitable" data, or of
 * "friends.invitable" when there is none.
 */
package com.kakao.game;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.network.callback.ResponseCallback;

public class ReachInvitableFriendContext {
	final int offset;
	final int limit;

	private ReachInvitableFriendContext(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public static ReachInvitableFriendContext createContext(int offset, int limit) {
		return new ReachInvitableFriendContext(offset, limit);
	}

	public void requestInvitableFriends(ResponseCallback<FriendsResponse> callback) {
		GameAPI.requestReachInvitableFriends(callback, this);
	}

	@Override
	public String toString() {
		return "ReachInvitableFriendContext{offset=" + offset + ", limit=" + limit + "}";
	}
}
