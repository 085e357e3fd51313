package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class NZSupportTest {

	private static Host host;
	/** The URL of each page shown, and its cookies. */
	private final List<String> pages = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		if (host == null) {
			host = new Host().start();
			host.request("[\"Zinny://Application.setConfiguration\",{\"configuration\":" + JSONValue.toJSONString(host.configuration()) + "}]");
		}
		host.activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(200, host.call(() -> {
			NZApplication.initialize(host.activity);
			return NZAuth.login(host.activity, "zd3");
		}).getCode());
	}

	@Test
	public void csViewOpensWithPlatformCookies() {
		page(null);
		NZResult<String> closed = await(callback -> NZSupport.showCSView(host.activity, callback));
		assertEquals(200, closed.getCode());
		assertNull(closed.getContent());
		assertTrue(pages.get(0), pages.get(0).startsWith("https://cs.example.com/cs accessToken=" + NZAuth.getAccessToken() + "; idpCode=zd3; market=google; appVersion=1.0.0;"));

		page("zinny://deeplink?url=game%3A%2F%2Finbox");
		assertEquals("[200,\"\",{\"deepLinkUrl\":\"game:\\/\\/inbox\"},\"\"]", host.request("[\"Zinny://Support.showCSView\",{}]"));
	}

	@Test
	public void noticeAndEventViewsOpenTheirPages() {
		page(null);
		await(callback -> NZSupport.showNoticeView(host.activity, "n7", callback));
		await(callback -> NZSupport.showEventView(host.activity, "e3", callback));
		host.request("[\"Zinny://Support.showNoticeView\",{}]");
		assertEquals("[200,\"\",{\"deepLinkUrl\":null},\"\"]", host.request("[\"Zinny://Support.showEventView\",{\"eventKey\":\"e4\"}]"));
		List<String> urls = new ArrayList<String>();
		for (String page : pages) {
			urls.add(page.substring(0, page.indexOf(' ')));
		}
		assertEquals("[https://cs.example.com/notice/detail/n7, https://cs.example.com/event?eventKey=e3, "
				+ "https://cs.example.com/notice, https://cs.example.com/event?eventKey=e4]", urls.toString());
	}

	@Test
	public void withoutCsUrlNothingOpens() {
		Map<String, Object> sdk = CoreManager.getInstance().getInfodesk().getSdk();
		Object csUrl = sdk.remove("csUrl");
		try {
			assertEquals(3001, await(callback -> NZSupport.showEventView(host.activity, "e3", callback)).getCode());
			assertTrue(host.request("[\"Zinny://Support.showCSView\",{}]").startsWith("[3001,"));
			assertTrue(pages.isEmpty());
		} finally {
			sdk.put("csUrl", csUrl);
		}
	}

	private NZResult<String> await(Consumer<NZResultCallback<String>> show) {
		MutexLock<NZResult<String>> lock = MutexLock.createLock();
		show.accept(lock::unlock);
		return host.call(() -> {
			lock.lock();
			return lock.getContent();
		});
	}

	/** Plays the in-app web view's page: notes its URL and cookies, then opens the link, or presses Close when there is none. */
	private void page(String link) {
		host.dialogAnswer = (h, dialog) -> {
			View root = dialog.getWindow().getDecorView();
			WebView web = root.findViewWithTag("webview");
			String url = shadowOf(web).getLastLoadedUrl();
			pages.add(url + " " + CookieManager.getInstance().getCookie(url));
			if (link == null) {
				root.findViewWithTag("close").performClick();
			} else {
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			}
			return true;
		};
	}
}
