package com.welrador.zinny.player;

import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 로그인한 플레이어 (로컬 플레이어) 를 다룬다.
 */
public class LocalPlayerService {

	private static final String TAG = "LocalPlayerService";

	private static final String URI_GET_LOCAL_PLAYER = "player_instance://v2/player/getLocalPlayer";
	private static final String URI_CANCEL_FOR_REMOVE = "player_instance://v2/player/cancelForRemove";

	/**
	 * 로컬 플레이어 조회 설정.
	 */
	public static class Settings {
		private static List<String> localPlayerFieldKeyList = new ArrayList<String>();

		/**
		 * 로컬 플레이어를 조회할 때 함께 받을 필드 (ex: regTime).
		 */
		public static void setLocalPlayerFieldKeyList(List<String> fieldKeyList) {
			localPlayerFieldKeyList = new ArrayList<String>(fieldKeyList);
		}

		public static List<String> getLocalPlayerFieldKeyList() {
			return localPlayerFieldKeyList;
		}
	}

	private static volatile NZLocalPlayer localPlayer;

	private LocalPlayerService() {
	}

	/**
	 * @return 로그인한 플레이어, 없으면 null
	 */
	public static NZLocalPlayer getLocalPlayer() {
		return localPlayer;
	}

	/**
	 * 로그인 뒤 로컬 플레이어를 설정한 필드와 함께 불러온다. 실패하면 로컬 플레이어는 없다.
	 */
	public static NZResult<NZLocalPlayer> requestLocalPlayer() {
		NZLog.d(TAG, "requestLocalPlayer");
		localPlayer = null;

		try {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("fieldKeys", Settings.getLocalPlayerFieldKeyList());

			NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_GET_LOCAL_PLAYER, null, body, 0);
			if (!result.isSuccess()) {
				return NZResult.getResult(result);
			}

			NZLocalPlayer player = new NZLocalPlayer(result.getContent());
			localPlayer = player;
			return NZResult.getSuccessResult(player);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 로그아웃하면 로컬 플레이어를 지운다.
	 */
	public static void clearLocalPlayer() {
		localPlayer = null;
	}

	/**
	 * 플레이어의 삭제 예정을 취소한다. 로그인이 463 으로 막힌 상태에서 부르므로 로그인하지 않아도 된다.
	 */
	public static NZResult<Void> cancelForRemove(String playerId) {
		NZLog.i(TAG, "cancelForRemove: " + playerId);

		try {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("playerId", playerId);

			NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_CANCEL_FOR_REMOVE, null, body, 0);
			if (!result.isSuccess()) {
				return NZResult.getResult(result);
			}
			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
