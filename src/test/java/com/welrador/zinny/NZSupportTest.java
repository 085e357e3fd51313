package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.welrador.zinny.core.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NZSupportTest extends SdkTestBase {

	@Test
	public void csViewOpensWithPlatformCookies() {
		// Close is pressed on the page, so the callback gets 200 with null content.
		page(null);
		NZResult<String> closed = host.await(callback -> NZSupport.showCSView(host.activity, callback));
		assertEquals(200, closed.getCode());
		assertNull(closed.getContent());
		// Each entry is the URL plus the top bar colour; 0xFF333333 as a Java int prints as a
		// negative number, so the expected text is built the same way.
		assertEquals("[https://cs.example.com/cs " + 0xFF333333 + "]", pages.toString());
		String cookies = CookieManager.getInstance().getCookie("https://cs.example.com/cs");
		// idpCode comes from the zd3 login in startSdk; market and appVersion come from
		// Host.configuration.
		assertTrue(cookies, cookies.startsWith("accessToken=" + NZAuth.getAccessToken() + "; idpCode=zd3; market=google; appVersion=1.0.0;"));

		page("zinny://deeplink?url=game%3A%2F%2Finbox");
		assertEquals("[200,\"\",{\"deepLinkUrl\":\"game:\\/\\/inbox\"},\"\"]", host.request("[\"Zinny://Support.showCSView\",{}]"));
	}

	@Test
	public void noticeAndEventViewsOpenTheirPages() {
		page(null);
		host.<String>await(callback -> NZSupport.showNoticeView(host.activity, "n7", callback));
		host.<String>await(callback -> NZSupport.showEventView(host.activity, "e3", callback));
		host.request("[\"Zinny://Support.showNoticeView\",{}]");
		assertEquals("[200,\"\",{\"deepLinkUrl\":null},\"\"]", host.request("[\"Zinny://Support.showEventView\",{\"eventKey\":\"e4\"}]"));
		// showNoticeView without noticeKey opens the notice list instead of a detail page.
		assertEquals("[https://cs.example.com/notice/detail/n7, https://cs.example.com/event?eventKey=e3, https://cs.example.com/notice, "
				+ "https://cs.example.com/event?eventKey=e4]", pages.toString().replace(" " + 0xFF333333, ""));
	}

	@Test
	public void withoutCsUrlNothingOpens() {
		// The map is live SDK state, so the removal is seen by the views.
		Map<String, Object> sdk = CoreManager.getInstance().getInfodesk().getSdk();
		Object csUrl = sdk.remove("csUrl");
		try {
			assertEquals(3001, host.<String>await(callback -> NZSupport.showEventView(host.activity, "e3", callback)).getCode());
			assertTrue(host.request("[\"Zinny://Support.showCSView\",{}]").startsWith("[3001,"));
			assertTrue(pages.isEmpty());
		} finally {
			sdk.put("csUrl", csUrl);
		}
	}

	/** Before the infodesk is loaded, each view answers 4001. */
	@Test
	public void withoutInfodeskTheViewsAnswer4001() throws Exception {
		// The private field is blanked by reflection because nothing public unloads the infodesk.
		Field infodesk = CoreManager.class.getDeclaredField("infodesk");
		infodesk.setAccessible(true);
		Object loaded = infodesk.get(CoreManager.getInstance());
		infodesk.set(CoreManager.getInstance(), null);
		try {
			assertEquals(4001, host.<String>await(callback -> NZSupport.showCSView(host.activity, callback)).getCode());
			assertTrue(host.request("[\"Zinny://Support.showNoticeView\",{}]").startsWith("[4001,"));
			assertTrue(host.request("[\"Zinny://Support.showNoticeView\",{\"noticeKey\":\"n7\"}]").startsWith("[4001,"));
			assertTrue(host.request("[\"Zinny://Support.showEventView\",{\"eventKey\":\"e4\"}]").startsWith("[4001,"));
			assertTrue(pages.isEmpty());
		} finally {
			infodesk.set(CoreManager.getInstance(), loaded);
		}
	}
}
