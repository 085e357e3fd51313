package com.welrador.zinny;

import android.content.Context;

import com.welrador.zinny.player.LocalPlayerService;

import java.util.Map;

/**
 * 로그인한 플레이어입니다. playerId 와 조회를 설정한 필드 (ex: regTime) 를 담습니다.
 */
public class NZLocalPlayer extends NZObject {
	private static final long serialVersionUID = 1L;

	private static final String TAG = "NZLocalPlayer";

	public static final String KEY_PLAYER_ID = "playerId";

	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}

	public NZLocalPlayer(Map<String, Object> map) {
		super(map);
	}

	/**
	 * @return 로그인한 플레이어, 로그인하지 않았으면 null
	 */
	public static NZLocalPlayer getCurrentPlayer() {
		return LocalPlayerService.getLocalPlayer();
	}

	public String getPlayerId() {
		return getString(KEY_PLAYER_ID);
	}
}
