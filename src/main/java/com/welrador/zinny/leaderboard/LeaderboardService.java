package com.welrador.zinny.leaderboard;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 플랫폼 서버의 리더보드 API 클라이언트
 */
public class LeaderboardService {
	private static final String TAG = "LeaderboardService";

	private static final String URI_GET_SCORES = "leaderboard_instance://v2/leaderboard/getScores";

	private static final long REQUEST_TIMEOUT = 10 * 1000;

	private LeaderboardService() {

	}

	/**
	 * 유저들의 리더보드 점수를 조회한다. 순위는 서버가 아니라 SDK 가 점수로 계산한다.
	 *
	 * @param leaderboardId 리더보드 ID
	 * @param season 0 은 현재 시즌, -1 은 지난 시즌
	 * @param playerIds 조회 대상 유저 아이디 리스트
	 * @return {rankingInfos: [{playerId, score}], sortOrder, totalPlayerCount, seasonSeq}.
	 *         점수가 없는 유저의 score 는 0 이다.
	 */
	public static NZResult<JSONObject> getScores(String leaderboardId, int season, List<String> playerIds) {
		NZLog.d(TAG, "getScores: " + leaderboardId + " : " + season + " : " + playerIds);

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("leaderboardId", leaderboardId);
		body.put("season", season);
		body.put("playerIds", new ArrayList<String>(playerIds));

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_GET_SCORES, new LinkedHashMap<String, Object>(), body, REQUEST_TIMEOUT);
		NZLog.d(TAG, "getScores result: " + result);

		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		Map<String, Object> content = result.getContent();
		if (content == null) {
			return NZResult.getSuccessResult();
		}
		return NZResult.getSuccessResult(new JSONObject(content));
	}
}
