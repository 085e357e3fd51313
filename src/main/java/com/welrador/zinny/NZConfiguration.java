/*
 * Holds SDK settings as a key-value map and reads the market, app version and the two server
 * addresses from it by fixed keys. Each getter goes through getString, so a missing key gives null
 * and a non-string value gives its toString.
 */
package com.welrador.zinny;

import java.util.Map;

/**
 * 게임의 SDK 설정입니다. 마켓, 앱 버전, 플랫폼 서버와 게임 서버의 주소를 담습니다.
 */
public class NZConfiguration extends NZObject {
	private static final long serialVersionUID = 1L;

	public static final String KEY_MARKET = "market";
	public static final String KEY_APP_VERSION = "appVersion";
	public static final String KEY_PLATFORM_SERVER_URL = "platformServerUrl";
	public static final String KEY_GAME_SERVER_URL = "gameServerUrl";

	/**
	 * The map's entries become the configuration's values as given.
	 */
	public NZConfiguration(Map<String, Object> map) {
		super(map);
	}

	public String getMarket() {
		return getString(KEY_MARKET);
	}

	public String getAppVersion() {
		return getString(KEY_APP_VERSION);
	}

	public String getPlatformServerUrl() {
		return getString(KEY_PLATFORM_SERVER_URL);
	}

	public String getGameServerUrl() {
		return getString(KEY_GAME_SERVER_URL);
	}
}
