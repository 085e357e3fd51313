/*
 * Stand-in for the Kakao SDK's registered friend paging (not the real Kakao SDK): one page (offset,
 * limit) of the stand-in's "friends.registered" data.
 */
package com.kakao.game;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.network.callback.ResponseCallback;

public class RegisteredFriendContext {
	final int offset;
	final int limit;

	private RegisteredFriendContext(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public static RegisteredFriendContext createContext(int offset, int limit) {
		return new RegisteredFriendContext(offset, limit);
	}

	public void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback) {
		GameAPI.requestRegisteredFriends(callback, this);
	}

	@Override
	public String toString() {
		return "RegisteredFriendContext{offset=" + offset + ", limit=" + limit + "}";
	}
}
