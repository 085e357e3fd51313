/*
 * Stand-in for the Kakao SDK's invitable friend paging (not the real Kakao SDK): one page (offset,
 * limit) of the stand-in's "friends.invitable" or, extended, "friends.recommended" data.
 */
package com.kakao.game;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.network.callback.ResponseCallback;

public class InvitableFriendContext {
	final int offset;
	final int limit;

	private InvitableFriendContext(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public static InvitableFriendContext createContext(int offset, int limit) {
		return new InvitableFriendContext(offset, limit);
	}

	public void requestInvitableFriends(ResponseCallback<FriendsResponse> callback) {
		GameAPI.requestInvitableFriends(callback, this);
	}

	public void requestExtendedInvitableFriends(ResponseCallback<ExtendedFriendsResponse> callback) {
		GameAPI.requestRecommendedInvitableFriends(callback, this);
	}

	@Override
	public String toString() {
		return "InvitableFriendContext{offset=" + offset + ", limit=" + limit + "}";
	}
}
