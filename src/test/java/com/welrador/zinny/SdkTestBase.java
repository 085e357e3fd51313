package com.welrador.zinny;

import static org.junit.Assert.assertEquals;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;

import java.util.List;
import java.util.Map;

/**
 * The host's part for the tests of push, coupons, support, web dialogs, game server and leaderboards: the SDK keeps
 * static state, so a class starts the stand-ins and the SDK once, and each test begins logged in with the device IdP.
 */
public abstract class SdkTestBase {

	protected static Host host;
	/** Each web dialog page shown in this test: its URL and its top bar colour, or "hidden". */
	protected List<String> pages;

	/** The configuration the game hands the SDK, asked once, when the class starts the SDK. */
	protected Map<String, Object> configuration() throws Exception {
		return host.configuration();
	}

	@Before
	public void startSdk() throws Exception {
		if (host == null) {
			host = new Host().start();
			host.request("[\"Zinny://Application.setConfiguration\",{\"configuration\":" + JSONValue.toJSONString(configuration()) + "}]");
			host.call(() -> NZApplication.initialize(host.activity));
		}
		host.dialogAnswer = Host.POSITIVE;
		pages = host.pages;
		pages.clear();
		assertEquals(200, host.call(() -> NZAuth.login(host.activity, "zd3")).getCode());
	}

	/** Plays the page of each web dialog: notes it, then opens the link, or presses Close when there is none. */
	protected void page(String link) {
		host.dialogAnswer = Host.page(link);
	}
}
