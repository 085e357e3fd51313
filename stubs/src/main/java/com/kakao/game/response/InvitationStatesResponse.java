/*
 * Stand-in for the Kakao SDK's invitation states answer (not the real Kakao SDK).
 */
package com.kakao.game.response;

import com.kakao.game.response.model.InvitationState;

import java.util.List;

public class InvitationStatesResponse {
	private final List<InvitationState> invitationStates;

	public InvitationStatesResponse(List<InvitationState> invitationStates) {
		this.invitationStates = invitationStates;
	}

	public List<InvitationState> getInvitationStates() {
		return invitationStates;
	}

	@Override
	public String toString() {
		return "InvitationStatesResponse{invitationStates=" + invitationStates + "}";
	}
}
