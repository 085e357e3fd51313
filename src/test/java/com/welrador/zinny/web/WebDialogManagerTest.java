/*
 * Checks what WebDialogManager answers and opens for a URL: the deep link the page chose, none
 * when the page is closed, 4000 without an activity or URL, and a system intent for a custom
 * scheme. page and pages come from SdkTestBase. Going by the assertions, pages gets one entry per
 * shown page: the URL with the top-bar colour, or "hidden" when there is no top bar.
 */
package com.welrador.zinny.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebDialogManagerTest extends SdkTestBase {

	private static final String URL = "https://game.example.com/event";

	@Test
	public void showAnswersTheDeepLinkThePageChose() {
		page("zinny://deeplink?url=game%3A%2F%2Fshop%2F42");
		NZResult<String> result = host.call(() -> WebDialogManager.show(host.activity, URL));
		assertEquals(200, result.getCode());
		assertEquals("game://shop/42", result.getContent());
		// The colour is joined as a signed int, so the default 0xFF333333, used when show gets no
		// colour, appears as -13421773.
		assertEquals("[" + URL + " " + 0xFF333333 + "]", pages.toString());
	}

	@Test
	public void closingAnswersNoDeepLink() {
		// page(null) leaves the page with no deep link: the content is null, but the code is still
		// 200.
		page(null);
		assertNull(host.<String>await(callback -> WebDialogManager.show(host.activity, URL, callback)).getContent());
		assertEquals(200, host.<String>await(callback -> WebDialogManager.showWithCustomTopbarColor(host.activity, URL, 0xFF112233, callback)).getCode());
		assertEquals(200, host.<String>await(callback -> WebDialogManager.showWithoutTopbar(host.activity, URL, callback)).getCode());
		assertEquals("[" + URL + " " + 0xFF333333 + ", " + URL + " " + 0xFF112233 + ", " + URL + " hidden]", pages.toString());
	}

	@Test
	public void withoutActivityOrUrlNothingOpensAndTheCallIs4000() {
		// Either argument being null gives 4000, and pages stays empty.
		assertEquals(4000, host.call(() -> WebDialogManager.show(host.activity, null)).getCode());
		assertEquals(4000, host.call(() -> WebDialogManager.show(null, URL)).getCode());
		assertEquals(0, pages.size());
	}

	@Test
	public void customSchemeGoesToTheSystem() {
		List<NZResult<String>> results = new ArrayList<NZResult<String>>();
		// An activity of this test's application, which records what it starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebDialogManager.show(activity, "market://details?id=com.example.game", results::add);
		// A custom scheme answers an empty string, not null, and starts an ACTION_VIEW intent
		// instead of showing a dialog.
		assertEquals("", results.get(0).getContent());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.game", intent.getDataString());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void platformDeepLinkOpensNoPage() {
		assertEquals("game://mail", host.<String>await(callback -> WebDialogManager.show(host.activity, "zinny://deeplink?url=game%3A%2F%2Fmail", callback)).getContent());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}
}
