/*
 * Stand-in for the Kakao SDK's invitation event answer (not the real Kakao SDK).
 */
package com.kakao.game.response;

import com.kakao.game.response.model.InvitationEvent;

public class InvitationEventResponse {
	private final InvitationEvent invitationEvent;

	public InvitationEventResponse(InvitationEvent invitationEvent) {
		this.invitationEvent = invitationEvent;
	}

	public InvitationEvent getInvitationEvent() {
		return invitationEvent;
	}

	@Override
	public String toString() {
		return "InvitationEventResponse{invitationEvent=" + invitationEvent + "}";
	}
}
