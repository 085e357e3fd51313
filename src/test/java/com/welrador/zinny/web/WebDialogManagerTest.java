package com.welrador.zinny.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.MutexLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WebDialogManagerTest {

	private static final String URL = "https://game.example.com/event";

	private final Host host = new Host();
	/** What each page showed: its URL and its top bar colour, or "hidden". */
	private final List<String> pages = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		host.start();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void showAnswersTheDeepLinkThePageChose() {
		page("zinny://deeplink?url=game%3A%2F%2Fshop%2F42");
		NZResult<String> result = host.call(() -> WebDialogManager.show(host.activity, URL));
		assertEquals(200, result.getCode());
		assertEquals("game://shop/42", result.getContent());
		assertEquals("[" + URL + " " + 0xFF333333 + "]", pages.toString());
	}

	@Test
	public void closingAnswersNoDeepLink() {
		page(null);
		assertNull(await(callback -> WebDialogManager.show(host.activity, URL, callback)).getContent());
		assertEquals(200, await(callback -> WebDialogManager.showWithCustomTopbarColor(host.activity, URL, 0xFF112233, callback)).getCode());
		assertEquals(200, await(callback -> WebDialogManager.showWithoutTopbar(host.activity, URL, callback)).getCode());
		assertEquals("[" + URL + " " + 0xFF333333 + ", " + URL + " " + 0xFF112233 + ", " + URL + " hidden]", pages.toString());
	}

	@Test
	public void customSchemeGoesToTheSystem() {
		List<NZResult<String>> results = new ArrayList<NZResult<String>>();
		WebDialogManager.show(host.activity, "market://details?id=com.example.game", results::add);
		assertEquals("", results.get(0).getContent());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.game", intent.getDataString());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void platformDeepLinkOpensNoPage() {
		assertEquals("game://mail", await(callback -> WebDialogManager.show(host.activity, "zinny://deeplink?url=game%3A%2F%2Fmail", callback)).getContent());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	private NZResult<String> await(Consumer<NZResultCallback<String>> show) {
		MutexLock<NZResult<String>> lock = MutexLock.createLock();
		show.accept(lock::unlock);
		return host.call(() -> {
			lock.lock();
			return lock.getContent();
		});
	}

	/** Plays the web dialog's page: notes what it shows, then opens the link, or presses Close when there is none. */
	private void page(String link) {
		host.dialogAnswer = (h, dialog) -> {
			View root = dialog.getWindow().getDecorView();
			WebView web = root.findViewWithTag("webview");
			View topbar = root.findViewWithTag("topbar");
			pages.add(shadowOf(web).getLastLoadedUrl() + " "
					+ (topbar.getVisibility() == View.VISIBLE ? ((ColorDrawable) topbar.getBackground()).getColor() : "hidden"));
			if (link == null) {
				root.findViewWithTag("close").performClick();
			} else {
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			}
			return true;
		};
	}
}
