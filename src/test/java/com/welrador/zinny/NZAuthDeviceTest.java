package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.provider.Settings;

import com.welrador.zinny.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.Map;

import stubs.kakao.KakaoStub;

/** The device IdP "zd3", linking Kakao to a device player, and the getters. */
@RunWith(RobolectricTestRunner.class)
public class NZAuthDeviceTest extends AuthTestBase {

	@Test
	public void deviceLoginWithNoScreenAndTheGettersBeforeAndAfter() {
		assertFalse(NZAuth.isAuthorized());
		assertNull(NZAuth.getIdpAccount());
		assertNull(NZAuth.getZinnyAccessToken());
		// value() takes element 2 of the bridge reply [code, desc, content, message], so each
		// getter is checked through the bridge as well as by its static call.
		assertEquals(false, value("Auth.isAuthorized", "isAuthorized"));
		assertNull(value("Auth.getIdpAccount", "idpAccount"));
		assertNull(value("Auth.getZinnyAccessToken", "zinnyAccessToken"));

		// Bridge codes come back as Long, hence 200L; the device IdP must finish without launching
		// any activity, which the next line checks.
		assertEquals(200L, request("Auth.login", "{\"idpCode\": \"zd3\"}").get(0));
		assertTrue(host.launched.isEmpty());
		// The expected idpId is the device id the SDK derives from the activity, so the check does
		// not depend on any fixed value.
		String deviceId = DeviceUtil.getDeviceId(activity);
		// whoami holds exactly one {playerId: accessToken} entry, so its first value is the
		// session's token.
		String token = (String) whoami().values().iterator().next();
		assertTrue(NZAuth.isAuthorized());
		assertEquals("zd3 " + deviceId, NZAuth.getIdpAccount().getIdpCode() + " " + NZAuth.getIdpAccount().getIdpId());
		assertEquals(token, NZAuth.getZinnyAccessToken());
		assertEquals(true, value("Auth.isAuthorized", "isAuthorized"));
		assertEquals(deviceId, ((Map<?, ?>) value("Auth.getIdpAccount", "idpAccount")).get("idpId"));
		assertEquals(token, value("Auth.getZinnyAccessToken", "zinnyAccessToken"));
	}

	@Test
	public void connectLinksTheKakaoAccountToTheDevicePlayer() {
		assertSuccess(call(() -> NZAuth.login(activity, "zd3")));
		// The player id is the single whoami key; it is kept to show that connect does not switch
		// players.
		String playerId = whoami().keySet().iterator().next();

		assertSuccess(call(() -> NZAuth.connect(activity, "kakao2")));
		// Linking kakao2 goes through an IdP screen, so NZAuthActivity must be the first launched
		// activity.
		assertEquals(NZAuthActivity.class, host.launched.get(0).getClass());
		// With no change to KakaoStub.me(), the Kakao account answers with id 1000, and it becomes
		// the current IdP account.
		assertEquals("kakao2 1000", NZAuth.getIdpAccount().getIdpCode() + " " + NZAuth.getIdpAccount().getIdpId());
		assertEquals(playerId, whoami().keySet().iterator().next());
		// accounts() prints the stored list, so the match is on a map's printed form, such as
		// {idpCode=kakao2, idpId=1000}.
		assertTrue(accounts(playerId).contains("{idpCode=kakao2, idpId=1000}"));
	}

	@Test
	public void connectToTheKakaoAccountOfAnotherPlayerFailsAndLeavesKakao() {
		// The Kakao user id is switched to 1001, which this test expects to belong to another
		// player.
		KakaoStub.me().put("id", 1001L);
		assertSuccess(call(() -> NZAuth.login(activity, "zd3")));
		// The 409 result leaves the zd3 login in place and sends exactly one logout to Kakao.
		assertEquals(409, call(() -> NZAuth.connect(activity, "kakao2")).getCode());
		assertEquals("zd3", NZAuth.getIdpAccount().getIdpCode());
		assertEquals(1, KakaoStub.getSent("logout").size());
	}

	@Test
	public void connectWithAccountFromUnityThenConnectAgainIsRefused() {
		assertSuccess(call(() -> NZAuth.login(activity, "zd3")));
		String playerId = whoami().keySet().iterator().next();

		// connectWithAccount takes an account whose token is already issued, so no screen is
		// needed.
		assertEquals(200L, request("Auth.connectWithAccount",
				"{\"account\": {\"idpCode\": \"kakao2\", \"idpId\": \"1004\", \"accessToken\": \"kakao-token\"}}").get(0));
		assertEquals("1004", NZAuth.getIdpAccount().getIdpId());
		assertTrue(accounts(playerId).contains("{idpCode=kakao2, idpId=1004}"));
		// Logged in with a non-device account now.
		assertEquals(4002, call(() -> NZAuth.connect(activity, "kakao2")).getCode());
		// Even the refused kakao2 connect launches nothing, because the 4002 refusal comes before
		// any IdP screen.
		assertTrue(host.launched.isEmpty());
	}

	@Test
	public void connectNeedsALoginAndAnotherIdpAndLoginNeedsItsArguments() {
		// With no login, connecting to kakao2 returns 3002.
		assertEquals(3002, call(() -> NZAuth.connect(activity, "kakao2")).getCode());
		// Connecting to zd3 returns 4000 even with no login, so this argument is refused before
		// the login is checked.
		assertEquals(4000, call(() -> NZAuth.connect(activity, "zd3")).getCode());
		assertEquals(4000, call(() -> NZAuth.login(null, "zd3")).getCode());
		// An empty idpCode sent through the bridge is also refused with 4000.
		assertEquals(4000L, request("Auth.login", "{\"idpCode\": \"\"}").get(0));
		assertFalse(NZAuth.isAuthorized());
	}

	@Test
	public void aBannedDeviceSeesTheBanThenTheAppEnds() {
		// ANDROID_ID feeds the device id, and the platform is expected to ban this one.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "banned-device");

		assertEquals(9900L, request("Auth.login", "{\"idpCode\": \"zd3\"}").get(0));
		assertFalse(NZAuth.isAuthorized());
		// The date is formatted in the default time zone, as the dialog is expected to show it.
		String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(4102444800000L));
		// (?s) lets .* cross line breaks; the ban dialog must contain both the ban phrase and the
		// date, and the failure message prints every dialog.
		assertTrue(host.dialogs.toString(), host.dialogs.get(0).matches("(?s).*부정 프로그램 사용.*" + until + ".*"));
		assertTrue(activity.isFinishing());
		// ShadowProcess records the kill, so the test goes on after the SDK kills its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private Object value(String method, String key) {
		return ((Map<?, ?>) request(method, "{}").get(2)).get(key);
	}

	private String accounts(String playerId) {
		return String.valueOf(platformSection("players", "players", playerId).get("accounts"));
	}
}
