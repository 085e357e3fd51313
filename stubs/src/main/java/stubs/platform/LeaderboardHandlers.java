/*
 * Stand-in for the platform server: the LeaderboardHandlers service methods. See PlatformServer.
 *
 * Seed section "leaderboards" (leaderboards.json), read only:
 * {"<leaderboardId>": {"sortOrder": "ASCENDING"|"DESCENDING", "seasonSeq": <current season>,
 *                      "scores": {"<seasonSeq>": {"<playerId>": <score>, ...}, ...}}, ...}
 * Ranks are not computed here: the SDK ranks the scores itself.
 */
package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LeaderboardHandlers {

	static final String GET_SCORES = "leaderboard_instance://v2/leaderboard/getScores";

	static void register(final PlatformServer server) {
		// body {leaderboardId, season: 0 current | -1 last, playerIds: [..]}
		// -> {leaderboardId, seasonSeq, sortOrder, totalPlayerCount, rankingInfos: [{playerId, score}]}
		// in the order of playerIds; a player without a score gets 0.
		server.register(GET_SCORES, new PlatformServer.Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public PlatformServer.Reply handle(PlatformServer.Call call) {
				if (call.client == null || call.client.playerId == null) {
					return PlatformServer.Reply.error(401, "not logged in");
				}

				String leaderboardId = call.getString("leaderboardId");
				Map<String, Object> leaderboards = (Map<String, Object>) server.section("leaderboards");
				Map<String, Object> board = leaderboards == null || leaderboardId == null
						? null : (Map<String, Object>) leaderboards.get(leaderboardId);
				if (board == null) {
					return PlatformServer.Reply.error(404, "unknown leaderboard: " + leaderboardId);
				}

				Object season = call.body.get("season");
				int seasonSeq = ((Number) board.get("seasonSeq")).intValue()
						+ (season instanceof Number ? ((Number) season).intValue() : 0);

				Map<String, Object> seasons = (Map<String, Object>) board.get("scores");
				Map<String, Object> scores = seasons == null
						? null : (Map<String, Object>) seasons.get(String.valueOf(seasonSeq));
				if (scores == null) {
					scores = new LinkedHashMap<String, Object>();
				}

				List<Object> rankingInfos = new ArrayList<Object>();
				Object playerIds = call.body.get("playerIds");
				if (playerIds instanceof List) {
					for (Object playerId : (List<Object>) playerIds) {
						Object score = scores.get(String.valueOf(playerId));
						Map<String, Object> info = new LinkedHashMap<String, Object>();
						info.put("playerId", playerId);
						info.put("score", score instanceof Number ? ((Number) score).longValue() : 0L);
						rankingInfos.add(info);
					}
				}

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("leaderboardId", leaderboardId);
				content.put("seasonSeq", seasonSeq);
				content.put("sortOrder", board.get("sortOrder"));
				content.put("totalPlayerCount", scores.size());
				content.put("rankingInfos", rankingInfos);
				return PlatformServer.Reply.ok(content);
			}
		});
	}
}
