/*
 * Drives the System broker the way Unity does, through InterfaceBrokerManager.request and, for the
 * last test, request2, which answers through UnityPlayer. Host is a JUnit rule here, so each test
 * gets a fresh activity and platform server, with no login or configuration. Network state comes
 * from Robolectric's ConnectivityManager shadow.
 */
package com.welrador.zinny.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterfaceBrokerManagerTest {

	@Rule
	public final Host host = new Host();


	private Object content(String method, String key) {
		List<?> reply = host.reply("Zinny://System." + method, "{}");
		assertEquals(method, 200L, reply.get(0));
		return ((Map<?, ?>) reply.get(2)).get(key);
	}

	@Test
	public void systemRequestsAnswerTheDevice() {
		// The device's network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The broker reads the network from this shadowed service, so setting its active network
		// info sets what the replies report.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setActiveNetworkInfo(wifi);

		String deviceId = (String) content("getDeviceId", "deviceId");
		assertFalse(deviceId.isEmpty());
		// A second call must give the same id.
		assertEquals(deviceId, content("getDeviceId", "deviceId"));
		assertEquals("WIFI", content("getNetworkType", "networkType"));
		assertEquals(true, content("isNetworkConnected", "networkConnected"));
		assertEquals(Locale.getDefault().getCountry(), content("getCountryCode", "countryCode"));
		assertEquals(Locale.getDefault().getLanguage(), content("getLanguageCode", "languageCode"));
		assertEquals(Build.MODEL, content("getDeviceModel", "deviceModel"));
		assertEquals("Android", content("getOSName", "osName"));
		// No Google Play services here: the code's own catch answers "".
		assertEquals("", content("getAdvertisingId", "advertisingId"));

		// With no active network the type is NONE and the device counts as not connected.
		connectivity.setActiveNetworkInfo(null);
		assertEquals("NONE", content("getNetworkType", "networkType"));
		assertEquals(false, content("isNetworkConnected", "networkConnected"));
	}

	@Test
	public void updateLanguageCodeIsReportedAndAnEmptyCodeRefused() {
		assertEquals(200L, host.reply("Zinny://System.updateLanguageCode", "{\"languageCode\": \"ko\"}").get(0));
		// The updated code replaces the locale's language in later getLanguageCode replies.
		assertEquals("ko", content("getLanguageCode", "languageCode"));

		// An empty code is refused with 4000 and leaves the earlier ko in place.
		assertEquals(4000L, host.reply("Zinny://System.updateLanguageCode", "{\"languageCode\": \"\"}").get(0));
		assertEquals("ko", content("getLanguageCode", "languageCode"));
	}

	@Test
	public void badRequestsGetErrorReplies() {
		// An unknown method answers 4004; text that is not JSON, and params that are not an
		// object, answer 4000.
		assertEquals(4004L, host.reply("Zinny://System.noSuchMethod", "{}").get(0));
		// Sent raw because reply would wrap it in a JSON array.
		assertEquals(4000L, ((List<?>) JSONValue.parse(host.request("not json"))).get(0));
		assertEquals(4000L, host.reply("Zinny://System.getOSName", "5").get(0));
		// A broker that throws (a number where the code casts to String) answers 4001.
		assertEquals(4001L, host.reply("Zinny://System.updateLanguageCode", "{\"languageCode\": 5}").get(0));
	}

	@Test
	public void request2RepliesThroughUnitySendMessage() {
		// request2 takes [uri, [txNo, params]] and returns nothing directly; waitFor pumps the
		// main looper until the Unity message arrives.
		InterfaceBrokerManager.request2(host.activity, "[\"Zinny://System.getOSName\", [7, {}]]");
		host.waitFor(() -> !host.unityMessages.isEmpty());
		String message = host.unityMessages.get(0);

		String prefix = "NZSdk.OnResponse ";
		assertTrue(message, message.startsWith(prefix));
		// The message after the prefix is [uri, {txNo}, body], and the body holds status, desc,
		// content and message.
		List<?> reply = (List<?>) JSONValue.parse(message.substring(prefix.length()));
		assertEquals("Zinny://System.getOSName", reply.get(0));
		assertEquals(7L, ((Map<?, ?>) reply.get(1)).get("txNo"));
		Map<?, ?> body = (Map<?, ?>) reply.get(2);
		assertEquals(200L, body.get("status"));
		assertEquals("Android", ((Map<?, ?>) body.get("content")).get("osName"));
		assertTrue(body.containsKey("desc") && body.containsKey("message"));
	}
}
