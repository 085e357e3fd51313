package com.welrador.zinny.player;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 다른 플레이어를 조회한다.
 */
public class PlayerService {

	private static final String TAG = "PlayerService";

	private static final String URI_GET_LIST_WITH_IDP_ID = "player_instance://v2/player/getListWithIdpId";

	private PlayerService() {
	}

	/**
	 * IdP 계정 id 들로 플레이어를 찾는다.
	 *
	 * @param idpCode IdP 코드 (ex: kakao2)
	 * @param idpIds IdP 계정 id 목록
	 * @param fieldKeys 함께 받을 플레이어 필드, 없으면 null
	 * @return idpId -> Player. 플레이어가 없는 id 는 빠진다.
	 */
	@SuppressWarnings("unchecked")
	public static NZResult<Map<String, Player>> getListWithIdpId(String idpCode, List<String> idpIds, List<String> fieldKeys) {
		NZLog.d(TAG, "getListWithIdpId: " + idpCode + " : " + idpIds);

		try {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("idpCode", idpCode);
			body.put("idpIds", idpIds);
			if (fieldKeys != null) {
				body.put("fieldKeys", fieldKeys);
			}

			NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_GET_LIST_WITH_IDP_ID, null, body, 0);
			if (!result.isSuccess()) {
				return NZResult.getResult(result);
			}

			Map<String, Player> players = new LinkedHashMap<String, Player>();
			Object list = result.getContent().get("players");
			if (list instanceof Map) {
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) list).entrySet()) {
					players.put(entry.getKey(), new Player((Map<String, Object>) entry.getValue()));
				}
			}
			return NZResult.getSuccessResult(players);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
