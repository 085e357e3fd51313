package com.welrador.zinny.auth;

import com.welrador.zinny.NZObject;

import java.util.Map;

/**
 * 플랫폼 로그인 응답입니다. 성공하면 playerId, accessToken, firstLogin 을 담고,
 * 실패하면 461 (제재: restrReason, restrMessage, restrEndTime, restrDay) 또는 463 (삭제 예정: playerId) 의 내용을 담습니다.
 */
public class LoginData extends NZObject {
	private static final long serialVersionUID = 1L;

	public static final String KEY_PLAYER_ID = "playerId";
	public static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_FIRST_LOGIN = "firstLogin";

	public LoginData(Map<String, Object> map) {
		super(map);
	}

	public String getPlayerId() {
		return getString(KEY_PLAYER_ID);
	}

	public String getAccessToken() {
		return getString(KEY_ACCESS_TOKEN);
	}

	public boolean isFirstLogin() {
		return Boolean.TRUE.equals(get(KEY_FIRST_LOGIN));
	}
}
