/*
 * Stand-in for the Kakao SDK's user profile (not the real Kakao SDK), read from the stand-in's
 * "me" data: id, uuid, serviceUserId, nickname, profileImage, msgBlocked.
 */
package com.kakao.usermgmt.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

/**
 * Copies six entries of a user map into final fields through KakaoStub helpers; the map key
 * profileImage feeds profileImagePath.
 */
public class UserProfile {
	private final long id;
	private final long serviceUserId;
	private final String uuid;
	private final String nickname;
	private final String profileImagePath;
	private final boolean msgBlocked;

	public UserProfile(Map<String, Object> me) {
		this.id = KakaoStub.longValue(me, "id");
		this.serviceUserId = KakaoStub.longValue(me, "serviceUserId");
		this.uuid = KakaoStub.string(me, "uuid");
		this.nickname = KakaoStub.string(me, "nickname");
		this.profileImagePath = KakaoStub.string(me, "profileImage");
		this.msgBlocked = KakaoStub.bool(me, "msgBlocked");
	}

	public long getId() {
		return id;
	}

	public long getServiceUserId() {
		return serviceUserId;
	}

	public String getUUID() {
		return uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImagePath() {
		return profileImagePath;
	}

	public boolean isMsgBlocked() {
		return msgBlocked;
	}

	@Override
	public String toString() {
		return "UserProfile{id=" + id + ", serviceUserId=" + serviceUserId + ", uuid='" + uuid
				+ "', nickname='" + nickname + "', profileImagePath='" + profileImagePath
				+ "', msgBlocked=" + msgBlocked + "}";
	}
}
