/*
 * Stand-in for the Kakao SDK's KakaoTalk profile (not the real Kakao SDK), read from the stand-in's
 * "talkProfile" data: nickname, profileImageUrl, thumbnailUrl, countryISO.
 */
package com.kakao.kakaotalk.response;

import java.util.Map;

import stubs.kakao.KakaoStub;

/**
 * Copies four string entries of a profile map, read through KakaoStub.string, into final fields;
 * the map key nickname feeds nickName.
 */
public class KakaoTalkProfile {
	private final String nickName;
	private final String profileImageUrl;
	private final String thumbnailUrl;
	private final String countryISO;

	public KakaoTalkProfile(Map<String, Object> profile) {
		this.nickName = KakaoStub.string(profile, "nickname");
		this.profileImageUrl = KakaoStub.string(profile, "profileImageUrl");
		this.thumbnailUrl = KakaoStub.string(profile, "thumbnailUrl");
		this.countryISO = KakaoStub.string(profile, "countryISO");
	}

	public String getNickName() {
		return nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getCountryISO() {
		return countryISO;
	}

	@Override
	public String toString() {
		return "KakaoTalkProfile{nickName='" + nickName + "', profileImageUrl='" + profileImageUrl
				+ "', thumbnailUrl='" + thumbnailUrl + "', countryISO='" + countryISO + "'}";
	}
}
