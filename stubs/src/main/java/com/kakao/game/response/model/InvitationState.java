/*
 * Stand-in for the Kakao SDK's invitation state (not the real Kakao SDK): one user the player
 * invited in an event, read from a record of the stand-in's "invitationStates" data (userId).
 */
package com.kakao.game.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

public class InvitationState {
	private final long userId;

	public InvitationState(Map<String, Object> state) {
		this.userId = KakaoStub.longValue(state, "userId");
	}

	public long getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "InvitationState{userId=" + userId + "}";
	}
}
