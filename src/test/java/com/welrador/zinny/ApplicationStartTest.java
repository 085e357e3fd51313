package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One scenario (the SDK keeps its start in static state): a first start through the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Rule
	public final Host host = new Host();

	/** [code, desc, content, message] */
	private List<?> request(String uri, Object params) {
		return (List<?>) JSONValue.parse(host.request(JSONValue.toJSONString(Arrays.asList(uri, params))));
	}

	private Object review() {
		List<?> reply = request("Zinny://Review.getReviewServerAddress", Collections.emptyMap());
		assertEquals(200L, reply.get(0));
		return ((Map<?, ?>) reply.get(2)).get("reviewServerAddress");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void firstStartShowsTermsThenReviewPushAndResumeFollowThePlatform() {
		assertEquals(200L, request("Zinny://Application.setConfiguration",
				Collections.singletonMap("configuration", host.configuration())).get(0));
		assertEquals(200L, request("Zinny://Application.initialize", Collections.emptyMap()).get(0));
		List<?> start = request("Zinny://Application.start", Collections.emptyMap());
		assertEquals(200L, start.get(0));
		assertEquals(false, ((Map<?, ?>) start.get(2)).get("isAuthorized"));
		assertEquals(false, ((Map<?, ?>) start.get(2)).get("isTestMode"));
		// Not logged in and not a Kakao game: the terms agreement was shown (and the host agreed).
		assertEquals(host.activity.getString(R.string.zinny_sdk_terms_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, host.platform.getLog().stream().filter(l -> l.startsWith("infodesk_instance://")).count());

		// The infodesk's reviewAppVer_google is the app version: the market's address.
		assertEquals("ws://review-google.example.com:9000", review());

		// A platform push reaches the Unity stand-in.
		host.platform.push(null, "push_instance://v2/push/online", Collections.singletonMap("text", "hello"));
		host.waitFor(() -> !host.unityMessages.isEmpty());
		String noti = host.unityMessages.get(0);
		assertTrue(noti, noti.startsWith("NZSdk.OnResponse "));
		List<?> push = (List<?>) JSONValue.parse(noti.substring("NZSdk.OnResponse ".length()));
		assertEquals("Noti://Session.notifyOnlinePushMessage", push.get(0));
		Map<?, ?> body = (Map<?, ?>) push.get(2);
		assertEquals(200L, body.get("status"));
		assertEquals("hello", ((Map<?, ?>) ((Map<?, ?>) body.get("content")).get("message")).get("text"));

		// A resume right after start does nothing; after a pause it loads the infodesk again.
		Map<String, Object> appOption = (Map<String, Object>) ((Map<String, Object>) host.platform.section("infodesk")).get("appOption");
		appOption.remove("reviewServerAddr_google");
		assertEquals(200L, request("Zinny://Application.resume", Collections.emptyMap()).get(0));
		assertEquals("ws://review-google.example.com:9000", review());
		assertEquals(200L, request("Zinny://Application.pause", Collections.emptyMap()).get(0));
		assertEquals(200L, request("Zinny://Application.resume", Collections.emptyMap()).get(0));
		assertEquals("ws://review.example.com:9000", review());

		// Through the Java API: another version under review gives no address.
		appOption.put("reviewAppVer_google", "2.0.0");
		assertTrue(host.call(NZApplication::pause).isSuccess());
		assertTrue(host.call(() -> NZApplication.resume(host.activity)).isSuccess());
		assertNull(NZReview.getReviewServerAddress());
		assertNull(review());
	}
}
