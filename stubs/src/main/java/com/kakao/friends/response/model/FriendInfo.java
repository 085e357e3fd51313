/*
 * Stand-in for the Kakao SDK's friend (not the real Kakao SDK), read from a friend record of the
 * stand-in's data: id, uuid, serviceUserId, nickname, thumbnail, appRegistered, allowedMsg, talkOs.
 */
package com.kakao.friends.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

public class FriendInfo {
	private final long id;
	private final String uuid;
	private final long serviceUserId;
	private final String profileNickname;
	private final String profileThumbnailImage;
	private final boolean appRegistered;
	private final boolean allowedMsg;
	private final String talkOs;

	public FriendInfo(Map<String, Object> friend) {
		this.id = KakaoStub.longValue(friend, "id");
		this.uuid = KakaoStub.string(friend, "uuid");
		this.serviceUserId = KakaoStub.longValue(friend, "serviceUserId");
		this.profileNickname = KakaoStub.string(friend, "nickname");
		this.profileThumbnailImage = KakaoStub.string(friend, "thumbnail");
		this.appRegistered = KakaoStub.bool(friend, "appRegistered");
		this.allowedMsg = KakaoStub.bool(friend, "allowedMsg");
		this.talkOs = KakaoStub.string(friend, "talkOs");
	}

	public long getId() {
		return id;
	}

	public String getUUID() {
		return uuid;
	}

	public long getServiceUserId() {
		return serviceUserId;
	}

	public String getProfileNickname() {
		return profileNickname;
	}

	public String getProfileThumbnailImage() {
		return profileThumbnailImage;
	}

	public boolean isAppRegistered() {
		return appRegistered;
	}

	public boolean isAllowedMsg() {
		return allowedMsg;
	}

	public String getTalkOs() {
		return talkOs;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + ", uuid='" + uuid + "', serviceUserId=" + serviceUserId
				+ ", profileNickname='" + profileNickname + "', profileThumbnailImage='" + profileThumbnailImage
				+ "', appRegistered=" + appRegistered + ", allowedMsg=" + allowedMsg + ", talkOs='" + talkOs + "'}";
	}
}
