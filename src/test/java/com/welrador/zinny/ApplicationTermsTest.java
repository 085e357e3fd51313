package com.welrador.zinny;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.welrador.zinny.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** One scenario (the SDK keeps its start in static state): the terms at a start without a login. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTermsTest {

	@Rule
	public final Host host = new Host();


	@Test
	@SuppressWarnings("unchecked")
	public void refusedTermsFailStartAndAKakaoGameShowsNone() {
		host.configure();
		assertEquals(200L, host.reply("Zinny://Application.initialize", "{}").get(0));

		host.dialogAnswer = (h, dialog) -> Host.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		List<?> start = host.reply("Zinny://Application.start", "{}");
		assertEquals(9900L, start.get(0));
		assertEquals(false, ((Map<?, ?>) start.get(2)).get("isAuthorized"));
		assertEquals(1, host.dialogs.size());

		// The infodesk now marks a Kakao game (a resume after a pause reloads it): no terms before a login.
		((Map<String, Object>) host.platform.section("infodesk")).put("kakaoGame", true);
		assertEquals(200L, host.reply("Zinny://Application.pause", "{}").get(0));
		assertEquals(200L, host.reply("Zinny://Application.resume", "{}").get(0));
		start = host.reply("Zinny://Application.start", "{}");
		assertEquals(200L, start.get(0));
		assertEquals(false, ((Map<?, ?>) start.get(2)).get("isAuthorized"));
		assertEquals(1, host.dialogs.size());
	}
}
