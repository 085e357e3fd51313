package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoStub;

/** An activity result for NZAuthActivity, and the agreement to new terms at a start and in authorize. */
@RunWith(RobolectricTestRunner.class)
public class NZAuthStartTest extends AuthTestBase {

	/** The infodesk's terms are at version 2; the seeded players agreed to version 1. */
	@Override
	@SuppressWarnings("unchecked")
	protected void infodesk(Map<String, Object> infodesk) {
		((Map<String, Object>) infodesk.get("terms")).put("version", "2");
	}

	@Test
	public void anActivityResultForNZAuthActivityReachesTheKakaoSession() {
		Activity authActivity = Robolectric.buildActivity(NZAuthActivity.class).setup().get();
		// A listener that leaves during the delivery: the next one still gets the result.
		NZAuthActivity.addResultListener(new NZAuthActivity.NZActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				NZAuthActivity.removeResultListener(this);
			}
		});
		List<Integer> received = new ArrayList<>();
		NZAuthActivity.NZActivityResultListener next = (requestCode, resultCode, data) -> received.add(requestCode);
		NZAuthActivity.addResultListener(next);
		ShadowLog.clear();
		shadowOf(authActivity).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
		NZAuthActivity.removeResultListener(next);
		assertTrue(ShadowLog.getLogsForTag("KakaoStub").toString().contains("Session.handleActivityResult 7 -1"));
		assertEquals(List.of(7), received);

		// Built with no start of its own, as when the system recreates it: a permission result is dropped.
		((NZAuthActivity) authActivity).onRequestPermissionsResult(1, new String[0], new int[0]);
	}

	@Test
	public void aStartShowsNewTermsToALoggedInPlayerAndSavesThem() {
		KakaoStub.me().put("id", 1001L);
		KakaoStub.me().put("signedUp", true);
		assertSuccess(call(() -> NZAuth.login(activity, "kakao2")));

		assertEquals(true, call(() -> NZApplication.start(activity)).getContent());
		assertEquals(1, host.dialogs.size());
		assertEquals("2", platformSection("terms", "agreements", "100001").get("version"));
		assertSuccess(call(() -> NZApplication.start(activity)));
		assertEquals(1, host.dialogs.size());
	}

	@Test
	public void authorizeShowsNewTermsAndSavesThem() {
		assertEquals(200L, request("Auth.authorize", "{\"account\": {\"idpCode\": \"kakao2\", \"idpId\": \"1002\", \"accessToken\": \"t\"}}").get(0));
		assertEquals(1, host.dialogs.size());
		assertEquals("2", platformSection("terms", "agreements", "100002").get("version"));
	}
}
