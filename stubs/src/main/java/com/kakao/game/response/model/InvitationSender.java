/*
 * Stand-in for the Kakao SDK's invitation sender (not the real Kakao SDK): the user who invited the
 * player in an event, read from a record of the stand-in's "invitationSenders" data (userId).
 */
package com.kakao.game.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

public class InvitationSender {
	private final long userId;

	public InvitationSender(Map<String, Object> sender) {
		this.userId = KakaoStub.longValue(sender, "userId");
	}

	public long getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "InvitationSender{userId=" + userId + "}";
	}
}
