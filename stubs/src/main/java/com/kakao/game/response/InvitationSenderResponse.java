/*
 * Stand-in for the Kakao SDK's invitation sender answer (not the real Kakao SDK); the sender is null
 * when nobody invited the player.
 */
package com.kakao.game.response;

import com.kakao.game.response.model.InvitationSender;

public class InvitationSenderResponse {
	private final InvitationSender invitationSender;

	public InvitationSenderResponse(InvitationSender invitationSender) {
		this.invitationSender = invitationSender;
	}

	public InvitationSender getInvitationSender() {
		return invitationSender;
	}

	@Override
	public String toString() {
		return "InvitationSenderResponse{invitationSender=" + invitationSender + "}";
	}
}
