/*
 * Wraps a platform player map and reads its playerId entry.
 */
package com.welrador.zinny.player;

import com.welrador.zinny.NZObject;

import java.util.Map;

/**
 * 플랫폼 플레이어 정보: playerId 와 요청한 필드.
 */
public class Player extends NZObject {
	private static final long serialVersionUID = 1L;

	public static final String KEY_PLAYER_ID = "playerId";

	public Player(Map<String, Object> map) {
		super(map);
	}

	public String getPlayerId() {
		// Reads the "playerId" key through NZObject's getString.
		return getString(KEY_PLAYER_ID);
	}
}
