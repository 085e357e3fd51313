/*
 * Tests push options: each option switched off reads back as off, and "player" and "night" show up
 * as terms N002 and N003. An option that was never set reads as enabled, the bridge forms give the
 * same answers, enablePush needs a login, and setBadgeNumber sends a broadcast to the launcher.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NZPushTest extends SdkTestBase {

	@Test
	public void disabledOptionsReadBackAsDisabled() {
		// "event" is no NZPush constant, yet it is stored and read back like the two named
		// options.
		for (String option : new String[] {NZPush.PUSH_OPTION_PLAYER, NZPush.PUSH_OPTION_NIGHT, "event"}) {
			assertEquals(200, host.call(() -> NZPush.enablePush(option, false)).getCode());
			assertFalse(option, host.call(() -> NZPush.isEnablePush(option)));
		}
		// "player" and "night" are kept as the terms N002 and N003.
		Map<?, ?> agreements = (Map<?, ?>) host.call(NZTerms::getAgreement).getContent().get("agreements");
		assertEquals(false, agreements.get("N002"));
		assertEquals(false, agreements.get("N003"));
		// An option that was never set reads as enabled.
		assertTrue(host.call(() -> NZPush.isEnablePush("never-set")));

		assertEquals("[200,\"\",{},\"\"]", host.request("[\"Zinny://Push.enablePush\",{\"pushOption\":\"night\",\"enable\":true}]"));
		assertEquals("[200,\"\",{\"enable\":true},\"\"]", host.request("[\"Zinny://Push.isEnablePush\",{\"pushOption\":\"night\"}]"));
	}

	@Test
	public void enablePushNeedsLogin() {
		host.call(NZAuth::logout);
		// After logout, enablePush returns 3002.
		assertEquals(3002, host.call(() -> NZPush.enablePush("event", false)).getCode());
	}

	@Test
	public void badgeNumberIsBroadcastToTheLauncher() {
		NZPush.setBadgeNumber(3);
		host.request("[\"Zinny://Push.setBadgeNumber\",{\"badgeNumber\":5}]");
		// The shadow application records broadcasts in the order they are sent: the direct call
		// first, then the bridge call.
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", intents.get(0).getAction());
		// -1 as the default shows whether the badge_count extra is missing.
		assertEquals(3, intents.get(0).getIntExtra("badge_count", -1));
		assertEquals(5, intents.get(1).getIntExtra("badge_count", -1));
	}
}
