/*
 * Covers the first Kakao login of a Kakao game and the friend leaderboards of the player it
 * creates. setUp marks the infodesk as a Kakao game with a social push receiver count of 2, and
 * answers the Kakao agreement dialog with an OK link naming two plus friends. Work done after
 * login on other threads, adding plus friends and sending the social push, is checked through the
 * Kakao stub's data and the platform server's request log. Rankings are compared as "kakao
 * id:player id:rank" strings from both the Java call and the JSON request.
 */
package com.welrador.zinny.idp.kakao;

import static com.welrador.zinny.idp.kakao.KakaoSession.infodesk;
import static com.welrador.zinny.idp.kakao.KakaoSession.ok;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.idp.kakao.NZKakaoFriendLeaderboard.NZKakaoFriendRankingInfo;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.ui.KakaoAgreementManager.KakaoAgreementDialog;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoStub;

/** A Kakao game's first Kakao login, and the friend leaderboards of the player it makes (200001). */
@RunWith(RobolectricTestRunner.class)
public class KakaoFirstLoginLeaderboardTest {
	/**
	 * Log lines for the social push start with this prefix, and the JSON body follows it.
	 */
	private static final String PUSH = "push_instance://v2/push/sendByPlayerIds ";
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = KakaoSession.start(() -> {
			infodesk("kakaoGame", true);
			infodesk("sdk.socialPushReceiverCount", 2);
			// The agreement page's link, handed to the dialog's WebView as the page opens it.
			KakaoSession.host.dialogAnswer = (host, dialog) -> {
				// Any other dialog gets the default answer.
				if (!(dialog instanceof KakaoAgreementDialog)) {
					return Host.POSITIVE.answer(host, dialog);
				}
				WebView webView = dialog.findViewById(R.id.zinny_sdk_agreement_kakao_webview);
				// The answer is whatever shouldOverrideUrlLoading returns; if it returns false,
				// Host leaves the dialog open and tries again on the next pump. The link agrees to
				// E001, E002 and N002 and names pf-1 and pf-2.
				return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
						"zinny://AgreementOk?E001=y&E002=y&N002=y&plusFriendId=pf-1&plusFriendId=pf-2");
			};
		});
	}

	/** The Kakao stand-in's plus friends, read under its lock (the SDK adds them on a pool thread). */
	private static List<?> plusFriends() {
		synchronized (KakaoStub.class) {
			// The list is copied so the test reads a snapshot that the pool thread cannot change.
			return new ArrayList<>((List<?>) KakaoStub.getData().get("plusFriends"));
		}
	}

	@Test
	public void firstLoginAddsThePlusFriendsAndSendsTheSocialPush() {
		// Both conditions are polled because the push and the plus friends come from separate work
		// off the test thread.
		KakaoSession.host.waitFor(() -> push() != null && plusFriends().contains("pf-2"));
		String push = push();
		// The plus friends are added in the order the link names them.
		assertEquals(List.of("pf-1", "pf-2"), plusFriends());
		Map<?, ?> body = (Map<?, ?>) JSONValue.parse(push);
		// The text is the user's Kakao nickname followed by a fixed phrase.
		assertEquals("민지님이 게임을 시작했어요!", body.get("contentText"));
		// socialPushReceiverCount (2) of the three friends that are players, drawn at random.
		List<?> playerIds = (List<?>) body.get("playerIds");
		// The set size rules out duplicates and containsAll rules out non-players; which two are
		// drawn is random, so the exact pair is not checked.
		assertEquals(2, new HashSet<>(playerIds).size());
		assertTrue(String.valueOf(playerIds), List.of("100001", "100002", "100003").containsAll(playerIds));
	}

	@Test
	public void friendRankingsJoinFriendsAndOwnRankingsWithKakaoProfiles() {
		// Registered friends that are players (1001..1003) and the user (1000): "kakao id:player id:rank".
		NZKakaoFriendLeaderboard.NZKakaoFriendRankingResponse rankings = ok(() -> NZKakaoFriendLeaderboard.loadFriendRankings("stage_best"));
		List<String> ranks = new ArrayList<>();
		for (NZKakaoFriendRankingInfo info : rankings.getFriendRankingInfos()) {
			ranks.add(info.getFriendInfo().getId() + ":" + info.getFriendInfo().getPlayerId() + ":" + info.getRankingInfo().getRank());
		}
		// Two friends share rank 2 and the user's rank is 4.
		assertEquals(List.of("1001:100001:1", "1002:100002:2", "1003:100003:2", "1000:200001:4"), ranks);
		// The JSON request must give the same list, read by ranks.
		assertEquals(ranks, ranks(requestOk("KakaoFriendLeaderboard.loadFriendRankings", "{'leaderboardId': 'stage_best'}")));
		assertEquals(11, ok(() -> NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings("stage_best")).getSeasonSeq());
		Map<String, Object> last = requestOk("KakaoFriendLeaderboard.loadFriendLastSeasonRankings", "{'leaderboardId': 'stage_best'}");
		// Last season has its own order.
		assertEquals(List.of("1002:100002:1", "1000:200001:1", "1001:100001:3", "1003:100003:0"), ranks(last));
	}

	/**
	 * Builds the same strings from a JSON reply; Long ids print like the Java getters' values.
	 */
	private static List<String> ranks(Map<String, Object> content) {
		List<String> ranks = new ArrayList<>();
		for (Object info : (List<?>) content.get("friendRankingInfos")) {
			Map<?, ?> friend = (Map<?, ?>) ((Map<?, ?>) info).get("friendInfo");
			ranks.add(friend.get("id") + ":" + friend.get("playerId") + ":" + ((Map<?, ?>) ((Map<?, ?>) info).get("rankingInfo")).get("rank"));
		}
		return ranks;
	}

	/** The body of the social push the platform stand-in received, or null. */
	private String push() {
		// Returns the first matching entry, so null until the SDK has sent it.
		for (String request : host.platform.getLog()) {
			if (request.startsWith(PUSH)) {
				return request.substring(PUSH.length());
			}
		}
		return null;
	}
}
