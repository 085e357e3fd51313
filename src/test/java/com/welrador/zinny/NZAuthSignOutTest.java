/*
 * Covers the ways a session ends. logout also logs out Kakao, while unauthorize ends only the
 * platform session and leaves Kakao open. unregister deletes the player and unlinks Kakao, and
 * requestUnregister queues a removal that the next login offers to undo in a dialog. Each step is
 * checked on the NZAuth getters and on what the platform and KakaoStub recorded.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.kakao.auth.Session;
import com.welrador.zinny.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.kakao.KakaoStub;

/** logout, unauthorize, unregister and requestUnregister, and the login after a removal request. */
@RunWith(RobolectricTestRunner.class)
public class NZAuthSignOutTest extends AuthTestBase {

	@Test
	public void logoutEndsBothSessionsUnauthorizeOnlyThePlatformOne() {
		assertSuccess(call(() -> NZAuth.login(activity, "kakao2")));
		assertEquals(200L, request("Auth.logout", "{}").get(0));
		assertFalse(NZAuth.isAuthorized());
		assertNull(NZAuth.getIdpAccount());
		assertEquals(1, KakaoStub.getSent("logout").size());
		assertFalse(Session.getCurrentSession().isOpened());
		// A second logout with no session returns 3002.
		assertEquals(3002, call(() -> NZAuth.logout()).getCode());

		assertSuccess(call(() -> NZAuth.login(activity, "kakao2")));
		assertEquals(200L, request("Auth.unauthorize", "{}").get(0));
		assertFalse(NZAuth.isAuthorized());
		assertNull(NZAuth.getIdpAccount());
		// Both ends reached the platform, so auth/logout now counts two.
		assertEquals(2, platformCalls("auth/logout"));
		assertEquals(1, KakaoStub.getSent("logout").size());
		// The Kakao logout count stays at 1 and the Kakao session is still open, so unauthorize
		// left Kakao alone.
		assertTrue(Session.getCurrentSession().isOpened());
	}

	@Test
	public void unregisterDeletesThePlayerAndUnlinksKakao() {
		assertSuccess(call(() -> NZAuth.login(activity, "kakao2")));
		String playerId = whoami().keySet().iterator().next();

		assertEquals(200L, request("Auth.unregister", "{}").get(0));
		assertFalse(NZAuth.isAuthorized());
		// The player's entry is gone from the platform's players map.
		assertNull(platformSection("players", "players").get(playerId));
		assertEquals(1, KakaoStub.getSent("unlink").size());
	}

	@Test
	public void afterRequestUnregisterTheLoginAsksToRestore() {
		assertSuccess(call(() -> NZAuth.login(activity, "zd3")));
		String playerId = whoami().keySet().iterator().next();
		// requestUnregister also ends the session, as the next line checks.
		assertEquals(200L, request("Auth.requestUnregister", "{}").get(0));
		assertFalse(NZAuth.isAuthorized());

		// "No": the login ends as NZAuth writes it, and the removal stays.
		host.dialogAnswer = (h, dialog) -> Host.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Declining the restore dialog ends the login with 9001.
		assertEquals(9001, call(() -> NZAuth.login(activity, "zd3")).getCode());
		assertFalse(NZAuth.isAuthorized());
		// The removal is still queued for the same player.
		assertEquals("[" + playerId + "]", pendingRemovals());

		// "Restore": the removal is cancelled and the same player logs in.
		host.dialogAnswer = Host.POSITIVE;
		assertSuccess(call(() -> NZAuth.login(activity, "zd3")));
		assertEquals(playerId, whoami().keySet().iterator().next());
		assertEquals("[]", pendingRemovals());
		// Each of the two logins showed one dialog.
		assertEquals(2, host.dialogs.size());
		// The second dialog's text is the unregister string resource.
		assertEquals(activity.getString(com.welrador.zinny.sdk.R.string.zinny_sdk_player_unregister), host.dialogs.get(1));
	}

	private String pendingRemovals() {
		// Double quotes are removed so that the queued ids print as [id] whether or not they are
		// stored quoted.
		return platformSection("players").get("pendingRemovals").toString().replace("\"", "");
	}
}
