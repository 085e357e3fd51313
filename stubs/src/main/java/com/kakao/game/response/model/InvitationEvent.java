/*
 * Stand-in for the Kakao SDK's invitation event (not the real Kakao SDK), read from a record of the
 * stand-in's "invitationEvents" data: id, enabled, startsAt, endsAt, maxSenderRewardsCount,
 * senderReward, receiverReward, invitationUrl, totalReceiversCount.
 */
package com.kakao.game.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

/**
 * Holds one invitation event, read once from a data map through KakaoStub helpers into final
 * fields; id and the two counts are read as long and cast to int, which keeps only the low 32
 * bits.
 */
public class InvitationEvent {
	private final int id;
	private final boolean enabled;
	private final String startsAt;
	private final String endsAt;
	private final int maxSenderRewardsCount;
	private final String senderReward;
	private final String receiverReward;
	private final String invitationUrl;
	private final int totalReceiversCount;

	public InvitationEvent(Map<String, Object> event) {
		this.id = (int) KakaoStub.longValue(event, "id");
		this.enabled = KakaoStub.bool(event, "enabled");
		this.startsAt = KakaoStub.string(event, "startsAt");
		this.endsAt = KakaoStub.string(event, "endsAt");
		this.maxSenderRewardsCount = (int) KakaoStub.longValue(event, "maxSenderRewardsCount");
		this.senderReward = KakaoStub.string(event, "senderReward");
		this.receiverReward = KakaoStub.string(event, "receiverReward");
		this.invitationUrl = KakaoStub.string(event, "invitationUrl");
		this.totalReceiversCount = (int) KakaoStub.longValue(event, "totalReceiversCount");
	}

	public int getId() {
		return id;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public String getStartsAt() {
		return startsAt;
	}

	public String getEndsAt() {
		return endsAt;
	}

	public int getMaxSenderRewardsCount() {
		return maxSenderRewardsCount;
	}

	public String getSenderReward() {
		return senderReward;
	}

	public String getReceiverReward() {
		return receiverReward;
	}

	public String getInvitationUrl() {
		return invitationUrl;
	}

	public int getTotalReceiversCount() {
		return totalReceiversCount;
	}

	@Override
	public String toString() {
		return "InvitationEvent{id=" + id + ", enabled=" + enabled + ", startsAt='" + startsAt + "', endsAt='"
				+ endsAt + "', maxSenderRewardsCount=" + maxSenderRewardsCount + ", senderReward='" + senderReward
				+ "', receiverReward='" + receiverReward + "', invitationUrl='" + invitationUrl
				+ "', totalReceiversCount=" + totalReceiversCount + "}";
	}
}
