/*
 * Loads social leaderboard scores for a given list of players and assigns ranks to them on the
 * client. Each synchronous loader checks its input and fetches JSON through
 * LeaderboardService.getScores, passing 0 or -1 as the second argument. It wraps the JSON in an
 * NZRankingResponse, then setRankings sorts the entries with ScoreComparator and writes
 * competition-style ranks onto them. The asynchronous overloads run the synchronous ones in an
 * AsyncTask and hand the result to a callback. initialize registers broker handlers that call the
 * synchronous loaders and flatten the response into a map, and every synchronous call is timed and
 * logged through APILogManager.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.leaderboard.LeaderboardService;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * NZSocialLeaderboard
 * 소셜 리더보드와 관련된 기능을 제공하는 클래스
 *
 */
public class NZSocialLeaderboard {
	private static final String TAG = "NZSocialLeaderboard";

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private NZSocialLeaderboard() {

	}

	/**
	 * Only registers the broker handlers; the context argument is not used.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
	}

	/**
	 * 소셜 리더보드 스코어 및 랭킹을 조회한다.
	 * @param leaderboardId 리더보드 ID
	 * @param playerIds 조회 대상 유저 아이디 리스트
	 * @return 리더보드 스코어 및 랭킹 정보
	 */
	public static NZResult<NZLeaderboard.NZRankingResponse> loadSocialRankings(String leaderboardId, List<String> playerIds) {
		NZLog.d(TAG, "loadSocialRankings: " + leaderboardId + " : " + playerIds);

		// Stays null until a branch assigns it; every return path below sets it first, so the
		// finally block logs a concrete result.
		NZResult<NZLeaderboard.NZRankingResponse> result = null;
		// Started before the try so that the finally block can always stop it, even after an early
		// return.
		Stopwatch stopwatch = Stopwatch.start("NZSocialLeaderboard.loadSocialRankings");

		try {
			// A null or empty id returns 4000 without any request being made; the finally block
			// still logs the call.
			if(TextUtils.isEmpty(leaderboardId)) {
				result = NZResult.getResult(4000, "leaderboardId is null: " + leaderboardId);
				return result;
			}

			// A null or empty player list is rejected with 4000 in the same way.
			if(playerIds == null || playerIds.isEmpty()) {
				result = NZResult.getResult(4000, "playerIds is null/empty: " + playerIds);
				return result;
			}

			// Passing 0 as the second argument is the only difference from
			// loadSocialLastSeasonRankings, which passes -1.
			NZResult<JSONObject> loadScoresResult = LeaderboardService.getScores(leaderboardId, 0, playerIds);
			if(!loadScoresResult.isSuccess()) {
				// A failed service result is rewrapped through NZResult.getResult, so its failure
				// reaches the caller under this method's result type.
				result = NZResult.getResult(loadScoresResult);
				return result;
			}

			JSONObject content = loadScoresResult.getContent();
			// A success that carries no content is reported as 2003 instead of being parsed.
			if(content == null) {
				result = NZResult.getResult(2003, "content is null");
				return result;
			}
			NZLeaderboard.NZRankingResponse rankingResponse = new NZLeaderboard.NZRankingResponse(content);

			// Ranks are computed here rather than taken from the server: entries are sorted and
			// numbered low-first only when the response's sort order is ASCENDING, and high-first
			// otherwise.
			setRankings(rankingResponse.getRankingInfos(), rankingResponse.getSortOrder() == NZLeaderboard.NZRankingSortOrder.ASCENDING);

			result = NZResult.getSuccessResult(rankingResponse);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			// Runs on every path, including the early returns, so each call is logged once with
			// its result and duration.
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}

		return result;
	}

	/**
	 * 소셜 리더보드 최신 스코어 및 랭킹을 비동기로 조회한다.
	 * @param leaderboardId 리더보드 ID
	 * @param playerIds 조회 대상 유저 아이디 리스트
	 * @param callback 리더보드 스코어 및 랭킹 정보를 전달받을 콜백
	 */
	public static void loadSocialRankings(final String leaderboardId, final List<String> playerIds, final NZResultCallback<NZLeaderboard.NZRankingResponse> callback) {

		// doInBackground runs the synchronous loader off the UI thread, and AsyncTask runs
		// onPostExecute on the UI thread, so the callback is invoked there.
		AsyncTask<Object, Integer, NZResult<NZLeaderboard.NZRankingResponse>> task = new AsyncTask<Object, Integer, NZResult<NZLeaderboard.NZRankingResponse>>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected NZResult<NZLeaderboard.NZRankingResponse> doInBackground(Object... params) {
				return loadSocialRankings(leaderboardId, playerIds);
			}

			@Override
			protected void onPostExecute(NZResult<NZLeaderboard.NZRankingResponse> result) {
				// A null callback is allowed; the lookup still runs and its result is dropped.
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

	/**
	 * 이전 시즌 소셜 리더보드 스코어 및 랭킹을 조회한다.
	 * @param leaderboardId 리더보드 ID
	 * @param playerIds 조회 대상 유저 아이디 리스트
	 * @return 리더보드 스코어 및 랭킹 정보
	 */
	public static NZResult<NZLeaderboard.NZRankingResponse> loadSocialLastSeasonRankings(String leaderboardId, List<String> playerIds) {
		NZLog.d(TAG, "loadSocialLastSeasonRankings: " + leaderboardId + " : " + playerIds);

		NZResult<NZLeaderboard.NZRankingResponse> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZSocialLeaderboard.loadSocialLastSeasonRankings");

		try {
			if(TextUtils.isEmpty(leaderboardId)) {
				result = NZResult.getResult(4000, "leaderboardId is null: " + leaderboardId);
				return result;
			}

			if(playerIds == null || playerIds.isEmpty()) {
				result = NZResult.getResult(4000, "playerIds is null/empty: " + playerIds);
				return result;
			}

			// Passing -1 here is the only difference from loadSocialRankings; validation, error
			// codes, ranking and logging are the same.
			NZResult<JSONObject> loadScoresResult = LeaderboardService.getScores(leaderboardId, -1, playerIds);
			if(!loadScoresResult.isSuccess()) {
				result = NZResult.getResult(loadScoresResult);
				return result;
			}

			JSONObject content = loadScoresResult.getContent();
			if(content == null) {
				result = NZResult.getResult(2003, "content is null");
				return result;
			}
			NZLeaderboard.NZRankingResponse rankingResponse = new NZLeaderboard.NZRankingResponse(content);

			setRankings(rankingResponse.getRankingInfos(),	rankingResponse.getSortOrder() == NZLeaderboard.NZRankingSortOrder.ASCENDING);

			result = NZResult.getSuccessResult(rankingResponse);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}

		return result;
	}

	/**
	 * 이전 시즌 소셜 리더보드 스코어 및 랭킹을 비동기로 조회한다.
	 * @param leaderboardId 리더보드 ID
	 * @param playerIds 조회 대상 유저 아이디 리스트
	 * @param callback 리더보드 스코어 및 랭킹 정보를 전달받을 콜백
	 */
	public static void loadSocialLastSeasonRankings(final String leaderboardId, final List<String> playerIds, final NZResultCallback<NZLeaderboard.NZRankingResponse> callback) {

		AsyncTask<Object, Integer, NZResult<NZLeaderboard.NZRankingResponse>> task = new AsyncTask<Object, Integer, NZResult<NZLeaderboard.NZRankingResponse>>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected NZResult<NZLeaderboard.NZRankingResponse> doInBackground(Object... params) {
				// Uses the same background and UI-thread split as the current-rankings overload.
				return loadSocialLastSeasonRankings(leaderboardId, playerIds);
			}

			@Override
			protected void onPostExecute(NZResult<NZLeaderboard.NZRankingResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

	private static void initInterfaceBroker() {

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://SocialLeaderboard.loadSocialRankings", new InterfaceBrokerHandler.InterfaceBroker() {
			@SuppressWarnings("unchecked")
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// These casts run before any validation, so a parameter of another type throws
				// ClassCastException from request itself; the List cast is unchecked and does not
				// check the element types.
				String leaderboardId = (String) request.getParameter("leaderboardId");
				List<String> playerIds = (List<String>) request.getParameter("playerIds");

				NZResult<NZLeaderboard.NZRankingResponse> result = NZSocialLeaderboard.loadSocialRankings(leaderboardId, playerIds);
				// A failure is passed back through NZResult.getResult without building the
				// response map.
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				NZLeaderboard.NZRankingResponse response = result.getContent();
				// LinkedHashMap keeps the keys in insertion order: rankingInfos, totalPlayerCount,
				// seasonSeq; the sort order is not copied into the map.
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("rankingInfos",response.getRankingInfos());
				content.put("totalPlayerCount",response.getTotalPlayerCount());
				content.put("seasonSeq",response.getSeasonSeq());

				return NZResult.getSuccessResult(content);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://SocialLeaderboard.loadSocialLastSeasonRankings", new InterfaceBrokerHandler.InterfaceBroker() {
			@SuppressWarnings("unchecked")
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Mirrors the current-rankings handler but calls the last-season loader.
				String leaderboardId = (String) request.getParameter("leaderboardId");
				List<String> playerIds = (List<String>) request.getParameter("playerIds");

				NZResult<NZLeaderboard.NZRankingResponse> result = NZSocialLeaderboard.loadSocialLastSeasonRankings(leaderboardId, playerIds);
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				NZLeaderboard.NZRankingResponse response = result.getContent();
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("rankingInfos",response.getRankingInfos());
				content.put("totalPlayerCount",response.getTotalPlayerCount());
				content.put("seasonSeq",response.getSeasonSeq());

				return NZResult.getSuccessResult(content);
			}
		});
	}

	/**
	 * 랭킹 정보에 따라 랭킹 값을 채워넣어준다.
	 *
	 * @param rankingInfos 랭킹 정보
	 * @param ascending 오름차순 여부
	 */
	private static void setRankings(List<NZLeaderboard.NZRankingInfo> rankingInfos, boolean ascending) {
		// Sorts the list in place; Collections.sort is stable, so entries with equal scores keep
		// the order they had in the response.
		Collections.sort(rankingInfos, new ScoreComparator(ascending));

		// The counter advances for every non-zero entry, so tied entries share a rank and the next
		// distinct score skips ahead: descending scores 100, 80, 80, 50, 0 get ranks 1, 2, 2, 4,
		// 0.
		int ranking = 1;
		NZLeaderboard.NZRankingInfo prevRankingInfo = null;

		for (NZLeaderboard.NZRankingInfo rankingInfo : rankingInfos) {
			// A zero score gets rank 0, does not advance the counter and does not become
			// prevRankingInfo; the comparator puts zeros last, so they follow every ranked entry.
			if (rankingInfo.getScore() == 0) {
				rankingInfo.setRanking(0);
				continue;
			}

			if (prevRankingInfo == null) {
				rankingInfo.setRanking(ranking);
			} else if (prevRankingInfo.getScore() == rankingInfo.getScore()) {
				rankingInfo.setRanking(prevRankingInfo.getRank());
			} else {
				rankingInfo.setRanking(ranking);
			}

			prevRankingInfo = rankingInfo;
			// Also incremented for ties, which leaves the gap after a tied group.
			ranking++;
		}
	}

	/**
	 * Orders entries by score in the requested direction, zero scores last. Equal scores give 0.
	 */
	private static class ScoreComparator implements Comparator<NZLeaderboard.NZRankingInfo> {

		/**
		 * When true, lower scores sort first; when false, higher scores sort first. Zero scores go
		 * last in both cases.
		 */
		private final boolean ascending;

		ScoreComparator(boolean ascending) {
			this.ascending = ascending;
		}

		@Override
		public int compare(NZLeaderboard.NZRankingInfo lhs, NZLeaderboard.NZRankingInfo rhs) {
			// -1 puts lhs first, as when only rhs has a zero score. 1 puts lhs after rhs, as when
			// only lhs has one. Equal scores give 0.
			int result = -1;

			// Equal scores, including two zeros, return 0, so the stable sort keeps their input
			// order.
			if (lhs.getScore() == rhs.getScore()) {
				result = 0;
			} else if (lhs.getScore() == 0) {
				result = 1;
			} else if (rhs.getScore() != 0) {
				if (ascending) {
					if (lhs.getScore() > rhs.getScore()) {
						result = 1;
					}
				} else {
					if (lhs.getScore() < rhs.getScore()) {
						result = 1;
					}
				}
			}

			return result;
		}
	}
}
