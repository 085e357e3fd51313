package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.welrador.zinny.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** One scenario (the SDK keeps its start in static state): a game's start with a login saved by an earlier run. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationAutoLoginTest {

	@Rule
	public final Host host = new Host();

	private long logins(String idpId) {
		return host.platform.getLog().stream()
				.filter(l -> l.startsWith("auth_instance://v2/auth/login ") && l.contains("\"" + idpId + "\"")).count();
	}

	@Test
	public void savedLoginStartsAuthorizedAndResumeLogsInAgain() {
		// The game's manifest names the platform stand-in; an earlier run saved a device login.
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.applicationInfo.metaData.putString("zinny.platformServerUrl", host.platform.getUrl());
		host.activity.getSharedPreferences("zinny_core", Context.MODE_PRIVATE).edit()
				.putString("idpAccount", "{\"idpCode\": \"zd3\", \"idpId\": \"saved-device\"}").commit();

		assertTrue(host.call(() -> NZApplication.initialize(host.activity)).isSuccess());
		NZResult<Boolean> start = host.call(() -> NZApplication.start(host.activity));
		assertTrue(start.isSuccess());
		assertEquals(true, start.getContent());
		assertEquals(1, logins("saved-device"));

		// After a pause, resume logs in again with the saved account, or with the one it is given.
		assertTrue(host.call(NZApplication::pause).isSuccess());
		assertTrue(host.call(() -> NZApplication.resume(host.activity)).isSuccess());
		assertEquals(2, logins("saved-device"));

		Map<String, Object> other = new LinkedHashMap<String, Object>();
		other.put("idpCode", "zd3");
		other.put("idpId", "other-device");
		assertTrue(host.call(NZApplication::pause).isSuccess());
		assertTrue(host.call(() -> NZApplication.resume(host.activity, new NZIdpAccount(other))).isSuccess());
		assertEquals(1, logins("other-device"));
		assertTrue(NZAuth.isAuthorized());
	}
}
