package com.welrador.zinny.idp.kakao;

import static com.welrador.zinny.idp.kakao.KakaoSession.code;
import static com.welrador.zinny.idp.kakao.KakaoSession.infodesk;
import static com.welrador.zinny.idp.kakao.KakaoSession.ok;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestCode;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestOk;
import static com.welrador.zinny.idp.kakao.KakaoSession.sentSince;
import static com.welrador.zinny.idp.kakao.KakaoSession.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.host.Host;
import com.welrador.zinny.idp.kakao.NZKakaoAgeAuthManager.NZKakaoAgeAuthStatus;
import com.welrador.zinny.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoStub;

/**
 * Zinny://KakaoIngameService.* and NZKakaoAgeAuthManager in a reach game (appOption reachKakao,
 * checkAgeAuthOnLogin "true", ageAuthValidDays "30") whose user is not age-authenticated at login.
 */
@RunWith(RobolectricTestRunner.class)
public class KakaoIngameAgeAuthTest {
	private static final List<String> VIEWS = List.of("showIngameWebViewButton", "hideIngameWebViewButton",
			"showIngameWebView", "showPlusFriendView");
	private static final String BYPASS = "BYPASS_AGE_LIMIT", LIMIT = "DONT_BYPASS_AGE_LIMIT";
	private Host host;

	@Before
	public void setUp() throws Exception {
		// KakaoSession.start runs this lambda only before the class's first login; later calls
		// just give a new activity and re-initialize, so the data set here matters only for that
		// login.
		host = KakaoSession.start(() -> {
			infodesk("appOption.reachKakao", "true");
			infodesk("appOption.checkAgeAuthOnLogin", "true");
			infodesk("appOption.ageAuthValidDays", "30");
			ageAuth(LIMIT, "LEVEL_1", null, "");
		});
	}

	@Test
	public void reachLoginRunsCheckAgeAuthAndListsReachFriends() {
		// loginDialogs and loginSent were taken once, right after the first login, so they hold
		// only what that login showed and sent.
		assertTrue(KakaoSession.loginDialogs.contains(host.activity.getString(R.string.zinny_sdk_reach_kakao_age_check_guide)));
		assertTrue(values(KakaoSession.loginSent, "kind").contains("ageAuthDialog"));
		assertEquals(List.of(2101L, 2102L), values(ok(() -> NZKakaoGameAPI.requestInvitableFriends(0, 9)).getFriendInfoList(), "id"));
		assertEquals(List.of(2102L), values(requestOk("KakaoGameAPI.requestInvitableFriends", "{'offset': 1, 'limit': 9}")
				.get("friendInfoList"), "id"));
	}

	@Test
	public void ingameServiceAndNotLoggedIn3002() {
		Map<?, ?> status = (Map<?, ?>) requestOk("KakaoIngameService.requestIngameStatus", "{}").get("ingameStatus");
		assertEquals("https://kakao.stub/game/home", ((Map<?, ?>) status.get("with_game")).get("home_url"));
		assertEquals(true, requestOk("KakaoIngameService.isEnableNewBadge", "{}").get("result"));
		// Record count before the view calls, so sentSince looks only at what these calls sent.
		int mark = KakaoStub.getSent().size();
		for (String view : VIEWS) {
			assertEquals(0L, requestOk("KakaoIngameService." + view, "{}").get("result"));
		}
		assertEquals(VIEWS, values(sentSince(mark, "ingame"), "name"));

		// With no login, every in-game call ends in 3002; the finally block logs in again because
		// the session is shared with the other tests.
		ok(() -> NZAuth.logout());
		try {
			assertEquals(3002, requestCode("KakaoIngameService.requestIngameStatus", "{}"));
			assertEquals(3002, requestCode("KakaoIngameService.isEnableNewBadge", "{}"));
			for (String view : VIEWS) {
				assertEquals(3002, requestCode("KakaoIngameService." + view, "{}"));
			}
		} finally {
			ok(() -> NZAuth.login(host.activity, "kakao2"));
		}
	}

	@Test
	public void checkAgeAuthTellsWhetherToShowTheAuthentication() {
		// Authenticated one day ago with a CI and allowed past the limit: checkAgeAuth has nothing
		// to show, and its content is false.
		ageAuth(BYPASS, "LEVEL_2", 1, "ci-1");
		assertEquals(false, ok(() -> NZKakaoAgeAuthManager.checkAgeAuth(host.activity)));
		ageAuth(BYPASS, "LEVEL_1", null, "");
		assertEquals(true, requestOk("KakaoAgeAuthManager.checkAgeAuth", "{}").get("needToShow"));
		// Under the age limit, not authenticated: the guide, then the authentication, after which nothing is left to show.
		ageAuth(LIMIT, "LEVEL_1", null, "");
		int mark = KakaoStub.getSent().size();
		assertEquals(false, ok(() -> NZKakaoAgeAuthManager.checkAgeAuth(host.activity)));
		assertEquals(1, sentSince(mark, "ageAuthDialog").size());
		assertEquals(host.activity.getString(R.string.zinny_sdk_reach_kakao_age_check_guide), host.dialogs.get(host.dialogs.size() - 1));
	}

	@Test
	public void checkAgeAuthOnLoginAuthenticatesAgainOnlyWhenNeeded() {
		// Traces the login check over four states against ageAuthValidDays 30. The 20-day state
		// and the fresh LEVEL_1 sign-up send no dialog. The 40-day state and the under-limit user
		// send one each, so the count ends at 2.
		int mark = KakaoStub.getSent().size();
		ageAuth(BYPASS, "LEVEL_2", 20, "ci-1");
		ok(() -> NZKakaoAgeAuthManager.checkAgeAuthOnLogin(host.activity));
		ageAuth(BYPASS, "LEVEL_1", null, "");  // the player registered just now
		requestOk("KakaoAgeAuthManager.checkAgeAuthOnLogin", "{}");
		assertEquals(0, sentSince(mark, "ageAuthDialog").size());
		ageAuth(BYPASS, "LEVEL_2", 40, "ci-1");  // older than ageAuthValidDays
		requestOk("KakaoAgeAuthManager.checkAgeAuthOnLogin", "{}");
		ageAuth(LIMIT, "LEVEL_1", null, "");
		ok(() -> NZKakaoAgeAuthManager.checkAgeAuthOnLogin(host.activity));
		assertEquals(2, sentSince(mark, "ageAuthDialog").size());

		// The SDK's app options are changed in place here. With checkAgeAuthOnLogin set to
		// "false", the check sends no dialog; finally restores "true" for the other tests.
		Map<String, Object> appOption = CoreManager.getInstance().getInfodesk().getAppOption();
		appOption.put("checkAgeAuthOnLogin", "false");
		try {
			ok(() -> NZKakaoAgeAuthManager.checkAgeAuthOnLogin(host.activity));
			assertEquals(2, sentSince(mark, "ageAuthDialog").size());
		} finally {
			appOption.put("checkAgeAuthOnLogin", "true");
		}
	}

	@Test
	public void checkAgeAuthOnPurchase() {
		ageAuth(BYPASS, "LEVEL_2", 1, "ci-1");
		// A purchase needs LEVEL_2, a CI and a date within 30 days: one day old gives VERIFIED,
		// and 40 days gives expired. Through the bridge the status comes as a lower-case name.
		assertEquals(NZKakaoAgeAuthStatus.VERIFIED, ok(() -> NZKakaoAgeAuthManager.checkAgeAuthOnPurchase(host.activity)));
		ageAuth(BYPASS, "LEVEL_2", 40, "ci-1");
		assertEquals("expired", requestOk("KakaoAgeAuthManager.checkAgeAuthOnPurchase", "{}").get("ageAuthStatus"));
		ageAuth(BYPASS, "LEVEL_2", 1, "");  // a purchase needs a CI too
		assertEquals(NZKakaoAgeAuthStatus.NONE, ok(() -> NZKakaoAgeAuthManager.checkAgeAuthOnPurchase(host.activity)));
		// Under the limit but never authenticated gives none. An authenticated user still under
		// the limit instead gets 9900, as the age-limit test shows.
		ageAuth(LIMIT, "LEVEL_1", null, "");
		assertEquals("none", requestOk("KakaoAgeAuthManager.checkAgeAuthOnPurchase", "{}").get("ageAuthStatus"));
	}

	@Test
	public void showAgeAuthDialogAndTheCiAndTimeItGives() {
		ageAuth(BYPASS, "LEVEL_1", null, "");
		assertEquals("stub-ci-1000", ok(() -> NZKakaoAgeAuthManager.showAgeAuthDialog(host.activity)));
		assertEquals("stub-ci-1000", NZKakaoAgeAuthManager.getCI());
		assertEquals(KakaoStub.section("ageAuth").get("authenticatedAt"), NZKakaoAgeAuthManager.getAuthenticatedAt());
		ageAuth(BYPASS, "LEVEL_1", null, "ci-2");
		assertEquals("ci-2", requestOk("KakaoAgeAuthManager.showAgeAuthDialog", "{}").get("ci"));
		assertEquals("ci-2", requestOk("KakaoAgeAuthManager.getCI", "{}").get("ci"));
		assertEquals(KakaoStub.section("ageAuth").get("authenticatedAt"),
				requestOk("KakaoAgeAuthManager.getAuthenticatedAt", "{}").get("authenticatedAt"));
	}

	@Test
	public void ageLimitedUserGives9900AndIsUnlinked() {
		// The app ends after the age-limit dialog: these calls get an activity of their own.
		Activity game = host.activity;
		// The game activity is kept in game and put back in finally.
		host.activity = Robolectric.buildActivity(Activity.class).setup().get();
		int mark = KakaoStub.getSent().size();
		try {
			ageAuth(LIMIT, "LEVEL_2", 1, "ci-1");
			assertEquals(9900, code(() -> NZKakaoAgeAuthManager.checkAgeAuth(host.activity)));
			assertEquals(host.activity.getString(R.string.zinny_sdk_reach_kakao_age_limit), host.dialogs.get(host.dialogs.size() - 1));
			relink();
			assertEquals(9900, requestCode("KakaoAgeAuthManager.checkAgeAuthOnPurchase", "{}"));
			assertEquals(2, sentSince(mark, "unlink").size());
		} finally {
			host.activity = game;
			// Relink once more so the remaining tests find a signed-up user with an open session.
			relink();
		}
	}

	/** The stand-in's user signed up again, with an open session. */
	private void relink() {
		KakaoStub.me().put("signedUp", true);
		Session.getCurrentSession().open(AuthType.KAKAO_TALK, host.activity);
	}

	/** The stand-in's age-authentication state, authenticated daysAgo (null: never). */
	private static void ageAuth(String limitStatus, String level, Integer daysAgo, String ci) {
		Map<String, Object> ageAuth = KakaoStub.section("ageAuth");
		ageAuth.put("limitStatus", limitStatus);
		ageAuth.put("authLevel", level);
		ageAuth.put("authenticatedAt", daysAgo == null ? "" : Instant.now().minus(daysAgo, ChronoUnit.DAYS)
				.truncatedTo(ChronoUnit.SECONDS).toString());
		ageAuth.put("ci", ci);
	}
}
