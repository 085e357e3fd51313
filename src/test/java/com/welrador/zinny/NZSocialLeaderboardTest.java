/*
 * Ranks a list of friends on two leaderboards, for the current and the last season, through
 * synchronous calls, callbacks and bridge requests. ranks() flattens each result to "playerId
 * score rank" so the runs compare as strings. The expected lists show the rules: equal scores
 * share a rank and the next rank skips, and zero scores come last with rank 0. time_attack ranks
 * its lower scores first. An empty id or player list returns 4000, and a game server request
 * returns 3001 because this configuration has none.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NZSocialLeaderboardTest extends SdkTestBase {

	/**
	 * Seven ids; 200001 is the only one outside the 1000xx range.
	 */
	private static final List<String> FRIENDS = Arrays.asList("100001", "100002", "100003", "200001", "100005", "100006", "100007");

	@Test
	public void currentSeasonRanksTiesTogetherAndZeroScoresAtZero() {
		NZResult<NZLeaderboard.NZRankingResponse> result = host.call(() -> NZSocialLeaderboard.loadSocialRankings("stage_best", FRIENDS));
		// 800 is rank 1, 500 rank 2, and the two 300s share rank 3, so 100 gets rank 5; 100005 and
		// 100007 score 0 and get rank 0.
		assertEquals("[100006 800 1, 100001 500 2, 100002 300 3, 100003 300 3, 200001 100 5, 100005 0 0, 100007 0 0]", ranks(result));
		assertEquals(12, result.getContent().getSeasonSeq());
		// totalPlayerCount is 6 here for the seven ids sent, so it is not the length of the list.
		assertEquals(6, result.getContent().getTotalPlayerCount());
		// Ascending, a zero score among the others: it still goes last.
		assertEquals("[100005 60 1, 100001 95 2, 100003 95 2, 100002 120 4, 200001 0 0]", ranks(host.call(() ->
				NZSocialLeaderboard.loadSocialRankings("time_attack", Arrays.asList("100001", "200001", "100002", "100003", "100005")))));

		// The bridge asks about three ids: 60 is rank 1 and the two 95s share rank 2.
		assertEquals("[200,\"\",{\"rankingInfos\":[{\"playerId\":\"100005\",\"score\":60,\"rank\":1},{\"playerId\":\"100001\",\"score\":95,\"rank\":2},"
				+ "{\"playerId\":\"100003\",\"score\":95,\"rank\":2}],\"totalPlayerCount\":5,\"seasonSeq\":3},\"\"]",
				host.request("[\"Zinny://SocialLeaderboard.loadSocialRankings\",{\"leaderboardId\":\"time_attack\",\"playerIds\":[\"100001\",\"100003\",\"100005\"]}]"));

		// The callback form must give the same ranking as the synchronous call.
		assertEquals(ranks(result), ranks(host.<NZLeaderboard.NZRankingResponse>await(callback -> NZSocialLeaderboard.loadSocialRankings("stage_best", FRIENDS, callback))));
	}

	@Test
	public void lastSeasonRanks() {
		NZResult<NZLeaderboard.NZRankingResponse> result = host.await(callback -> NZSocialLeaderboard.loadSocialLastSeasonRankings("stage_best", FRIENDS, callback));
		// Last season the two 450s share rank 1, so 200 gets rank 3.
		assertEquals("[100002 450 1, 200001 450 1, 100001 200 3, 100006 90 4, 100003 0 0, 100005 0 0, 100007 0 0]", ranks(result));
		// seasonSeq is 11 for last season against 12 for the current one.
		assertEquals(11, result.getContent().getSeasonSeq());

		// On time_attack last season, 88 ranks above 130, lower first.
		assertEquals("[200,\"\",{\"rankingInfos\":[{\"playerId\":\"100002\",\"score\":88,\"rank\":1},{\"playerId\":\"100001\",\"score\":130,\"rank\":2}],"
				+ "\"totalPlayerCount\":3,\"seasonSeq\":2},\"\"]",
				host.request("[\"Zinny://SocialLeaderboard.loadSocialLastSeasonRankings\",{\"leaderboardId\":\"time_attack\",\"playerIds\":[\"100001\",\"100002\"]}]"));
		assertEquals(ranks(result), ranks(host.call(() -> NZSocialLeaderboard.loadSocialLastSeasonRankings("stage_best", FRIENDS))));
	}

	@Test
	public void emptyLeaderboardIdOrPlayerListIs4000() {
		assertEquals(4000, host.call(() -> NZSocialLeaderboard.loadSocialRankings("", FRIENDS)).getCode());
		assertEquals(4000, host.call(() -> NZSocialLeaderboard.loadSocialLastSeasonRankings("stage_best", Collections.<String>emptyList())).getCode());
		// Only the leading code is compared, so the rest of the reply may be anything.
		assertEquals("[4000", host.request("[\"Zinny://SocialLeaderboard.loadSocialRankings\",{\"leaderboardId\":\"stage_best\",\"playerIds\":[]}]").substring(0, 5));
	}

	/** This game has no game server in its configuration. */
	@Test
	public void gameServerRequestWithoutGameServerIs3001() {
		// Without gameServerUrl in this configuration, a request returns 3001.
		assertEquals(3001, host.call(() -> NZGameServer.request("game://mail", null, null, 0)).getCode());
	}

	/** "[playerId score rank, ...]" in the order of the response. */
	private static String ranks(NZResult<NZLeaderboard.NZRankingResponse> result) {
		// The list keeps the response's order, so the order is part of each check.
		return result.getContent().getRankingInfos().stream().map(info -> info.getPlayerId() + " " + info.getScore() + " " + info.getRank())
				.collect(Collectors.toList()).toString();
	}
}
