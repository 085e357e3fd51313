package com.welrador.zinny;

import android.content.Context;

import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 리더보드 데이터 타입(랭킹 응답, 랭킹 정보, 정렬 순서)을 정의한다.
 */
public class NZLeaderboard {
	private static final String TAG = "NZLeaderboard";

	/**
	 * Holds only static members and nested types, and is never instantiated.
	 */
	private NZLeaderboard() {

	}

	/**
	 * The leaderboard module has no broker and no state of its own; this only marks its start.
	 */
	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}

	/**
	 * 리더보드 정렬 순서
	 */
	public enum NZRankingSortOrder {
		/**
		 * 낮은 점수가 높은 순위
		 */
		ASCENDING,
		/**
		 * 높은 점수가 높은 순위
		 */
		DESCENDING,
	}

	/**
	 * 리더보드 조회 결과
	 */
	public static class NZRankingResponse {
		private final List<NZRankingInfo> rankingInfos = new ArrayList<NZRankingInfo>();
		private final NZRankingSortOrder sortOrder;
		private final int totalPlayerCount;
		private final int seasonSeq;

		/**
		 * Reads the content of a LeaderboardService reply:
		 * {rankingInfos: [{playerId, score}], sortOrder: "ASCENDING"|"DESCENDING", totalPlayerCount, seasonSeq}.
		 * A missing or unknown sortOrder means DESCENDING.
		 *
		 * @param content 리더보드 조회 응답
		 */
		@SuppressWarnings("unchecked")
		public NZRankingResponse(JSONObject content) {
			Object infos = content.get("rankingInfos");
			if (infos instanceof List) {
				for (Object info : (List<Object>) infos) {
					if (info instanceof Map) {
						rankingInfos.add(new NZRankingInfo((Map<String, Object>) info));
					}
				}
			}

			NZRankingSortOrder order = NZRankingSortOrder.DESCENDING;
			Object sortOrderValue = content.get("sortOrder");
			if (sortOrderValue != null) {
				for (NZRankingSortOrder value : NZRankingSortOrder.values()) {
					if (value.name().equalsIgnoreCase(sortOrderValue.toString())) {
						order = value;
					}
				}
			}
			this.sortOrder = order;

			this.totalPlayerCount = JSONUtil.getInt(content, "totalPlayerCount", 0);
			this.seasonSeq = JSONUtil.getInt(content, "seasonSeq", 0);
		}

		/**
		 * @return 조회한 유저들의 랭킹 정보 리스트 (변경 가능한 리스트)
		 */
		public List<NZRankingInfo> getRankingInfos() {
			return rankingInfos;
		}

		/**
		 * @return 리더보드 정렬 순서
		 */
		public NZRankingSortOrder getSortOrder() {
			return sortOrder;
		}

		/**
		 * @return 리더보드에 점수가 있는 전체 유저 수
		 */
		public int getTotalPlayerCount() {
			return totalPlayerCount;
		}

		/**
		 * @return 시즌 번호
		 */
		public int getSeasonSeq() {
			return seasonSeq;
		}

		@Override
		public String toString() {
			return "NZRankingResponse{rankingInfos=" + rankingInfos + ", sortOrder=" + sortOrder
					+ ", totalPlayerCount=" + totalPlayerCount + ", seasonSeq=" + seasonSeq + "}";
		}
	}

	/**
	 * 유저 한 명의 랭킹 정보. JSON 으로 {playerId, score, rank} 가 된다.
	 */
	public static class NZRankingInfo extends NZObject {
		private static final long serialVersionUID = 1L;

		private static final String KEY_PLAYER_ID = "playerId";
		private static final String KEY_SCORE = "score";
		private static final String KEY_RANK = "rank";

		/**
		 * @param info {playerId, score} of one player; a missing score is 0 (no score)
		 */
		public NZRankingInfo(Map<String, Object> info) {
			put(KEY_PLAYER_ID, info.get(KEY_PLAYER_ID));
			Object score = info.get(KEY_SCORE);
			put(KEY_SCORE, score instanceof Number ? ((Number) score).longValue() : 0L);
			put(KEY_RANK, 0);
		}

		/**
		 * @return 유저 아이디
		 */
		public String getPlayerId() {
			Object playerId = get(KEY_PLAYER_ID);
			return playerId == null ? null : playerId.toString();
		}

		/**
		 * @return 점수 (0 은 점수 없음)
		 */
		public long getScore() {
			return (Long) get(KEY_SCORE);
		}

		/**
		 * @return 순위 (0 은 순위 없음)
		 */
		public int getRank() {
			return (Integer) get(KEY_RANK);
		}

		/**
		 * 순위를 정한다. {@link #getRank()} 가 같은 값을 돌려준다.
		 *
		 * @param rank 순위
		 */
		public void setRanking(int rank) {
			put(KEY_RANK, rank);
		}
	}
}
