/*
 * Checks the SDK against a local GameServer that configuration() starts and puts in the
 * configuration as gameServerUrl. The connection and message listeners are registered in
 * configuration() and write into the static heard list. The @Before disconnect then clears heard
 * and host.unityMessages, so each test starts disconnected with nothing heard. The tests cover
 * connect/disconnect events, request replies, server pushes reaching both the listeners and the
 * host's messages, and the failure codes 9003, 4000 and 3002.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.game.GameServer;

@RunWith(RobolectricTestRunner.class)
public class NZGameServerTest extends SdkTestBase {

	private static GameServer game;
	/** What the connection listener and the message listener heard. */
	private static final List<String> heard = new CopyOnWriteArrayList<String>();

	@Override
	protected Map<String, Object> configuration() throws Exception {
		game = GameServer.startServer();
		// Each connection event is recorded as "STATE code", for example "CONNECTED 200".
		NZGameServer.registerGameServerConnectionListener((state, result) -> heard.add(state + " " + result.getCode()));
		NZGameServer.registerGameServerMessageListener((uri, message) -> heard.add(uri + " " + message));
		Map<String, Object> configuration = super.configuration();
		configuration.put("gameServerUrl", game.getUrl());
		return configuration;
	}

	@Before
	public void disconnect() {
		// Disconnecting comes before the clear, so the DISCONNECTED event from a previous test's
		// connection is wiped too.
		NZGameServer.disconnect();
		heard.clear();
		host.unityMessages.clear();
	}

	@Test
	public void connectAndDisconnect() {
		// Connects first through the callback form, then through the synchronous call.
		assertEquals(200, host.<Void>await(NZGameServer::connect).getCode());
		assertTrue(NZGameServer.isConnected());
		NZGameServer.disconnect();
		assertFalse(NZGameServer.isConnected());
		assertEquals(200, host.call(NZGameServer::connect).getCode());
		// The three events arrive in order: connect, disconnect, connect.
		assertEquals("[CONNECTED 200, DISCONNECTED 200, CONNECTED 200]", heard.toString());
		String noti = host.unityMessages.get(0);
		// JSON escapes "/" as "\/", which gives the doubled backslashes in the expected text.
		assertTrue(noti, noti.startsWith("NZSdk.OnResponse [\"Noti:\\/\\/GameServer.notifyConnectionState\"") && noti.contains("\"connectionState\":\"CONNECTED\""));
	}

	@Test
	public void requestsAreAnswered() {
		host.call(NZGameServer::connect);
		// A header {h: 1}, a body {stage: 3} and a 5000 ms timeout; the server sends the body and
		// header back.
		NZResult<Map<String, Object>> result = host.call(() -> NZGameServer.request("game://stage/clear",
				Collections.singletonMap("h", "1"), Collections.singletonMap("stage", 3), 5000));
		assertEquals(200, result.getCode());
		assertEquals("{\"stage\":3} {\"h\":\"1\"}", result.getContent().get("body") + " " + result.getContent().get("header"));
		String reply = host.request("[\"Zinny://GameServer.request\",{\"uri\":\"game://mail\",\"header\":{},\"body\":{\"page\":2},\"timeout\":5000}]");
		// The bridge wraps the server's answer in "response", with the uri escaped.
		assertTrue(reply, reply.startsWith("[200,\"\",{\"response\":{\"uri\":\"game:\\/\\/mail\",\"body\":{\"page\":2},"));

		NZGameServer.disconnect();
		result = host.call(() -> NZGameServer.request("game://mail", null, null, 0));
		// Once disconnected, a request returns 9003, still with an Integer txNo in its content.
		assertEquals(9003, result.getCode());
		assertTrue(result.getContent().get("txNo") instanceof Integer);
		// An empty uri returns 4000 even while disconnected.
		assertEquals(4000, host.call(() -> NZGameServer.request("", null, null, 0)).getCode());
		host.call(NZAuth::logout);
		assertEquals(3002, host.call(() -> NZGameServer.request("game://mail", null, null, 0)).getCode());
		// After logout, both request and connect return 3002.
		assertEquals(3002, host.call(NZGameServer::connect).getCode());
	}

	@Test
	public void serverMessagesReachTheListenersAndUnity() {
		host.call(NZGameServer::connect);
		// The server hears the connection after the SDK does.
		host.waitFor(() -> game.getConnectionCount() == 1);
		game.push("game://gift", Collections.singletonMap("gold", 100));
		// Two entries each: the CONNECTED event plus the pushed message.
		host.waitFor(() -> heard.size() == 2 && host.unityMessages.size() == 2);
		assertEquals("[CONNECTED 200, game://gift {\"gold\":100}]", heard.toString());
		String noti = host.unityMessages.get(1);
		assertTrue(noti, noti.startsWith("NZSdk.OnResponse [\"Noti:\\/\\/GameServer.notifyGameServerMessage\"")
				&& noti.endsWith("{\"status\":200,\"desc\":\"\",\"content\":{\"uri\":\"game:\\/\\/gift\",\"message\":{\"gold\":100}}}]"));
	}
}
