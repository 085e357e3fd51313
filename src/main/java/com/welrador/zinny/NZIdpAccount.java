/*
 * Holds one identity-provider account as a key-value map. The Kakao factory fills it under fixed
 * keys, and the getters read idpCode, idpId and accessToken back as strings, null when absent.
 */
package com.welrador.zinny;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IdP 계정 정보입니다. idpCode ("kakao2", 디바이스는 "zd3"), idpId, accessToken 을 담습니다.
 */
public class NZIdpAccount extends NZObject {
	private static final long serialVersionUID = 1L;

	private static final String KEY_IDP_CODE = "idpCode";
	private static final String KEY_IDP_ID = "idpId";
	public static final String KEY_ACCESS_TOKEN = "accessToken";
	/**
	 * The factory stores serviceUserId and uuid, but no getter here reads them. Callers read them
	 * through these public keys.
	 */
	public static final String KEY_SERVICE_USER_ID = "serviceUserId";
	public static final String KEY_UUID = "uuid";

	public NZIdpAccount(Map<String, Object> map) {
		super(map);
	}

	/**
	 * 카카오 계정을 만든다.
	 */
	public static NZIdpAccount createKakao2Account(String idpId, String accessToken, String serviceUserId, String uuid) {
		// LinkedHashMap keeps insertion order, so iterating the account yields the keys in the
		// order they are put below.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(KEY_IDP_CODE, "kakao2");
		map.put(KEY_IDP_ID, idpId);
		map.put(KEY_ACCESS_TOKEN, accessToken);
		map.put(KEY_SERVICE_USER_ID, serviceUserId);
		map.put(KEY_UUID, uuid);
		return new NZIdpAccount(map);
	}

	public String getIdpCode() {
		return getString(KEY_IDP_CODE);
	}

	public String getIdpId() {
		return getString(KEY_IDP_ID);
	}

	public String getAccessToken() {
		return getString(KEY_ACCESS_TOKEN);
	}
}
