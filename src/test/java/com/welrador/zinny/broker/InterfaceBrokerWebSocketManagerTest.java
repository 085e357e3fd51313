/*
 * Tests the broker's WebSocket link: a local Java-WebSocket server plays the Unity peer,
 * InterfaceBrokerManager.initialize connects to it, and requests and pushes then travel over that
 * socket. The game server URL is unreachable, so a GameServer request and connect both fail with
 * 9003, as a reply and as a pushed connection-state notice.
 */
package com.welrador.zinny.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrador.zinny.NZGameServer;
import com.welrador.zinny.SdkTestBase;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InterfaceBrokerWebSocketManagerTest extends SdkTestBase {

	/** What the peer (the Unity editor's part) received. */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Counted down in onStart, and opened in onOpen, both on the server's thread; unity is
	 * volatile because that thread sets it and the test thread reads it.
	 */
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile WebSocket unity;

	private final CountDownLatch opened = new CountDownLatch(1);

	/** A game server that is not there: nothing listens on loopback port 1. */
	@Override
	protected Map<String, Object> configuration() throws Exception {
		Map<String, Object> configuration = super.configuration();
		configuration.put("gameServerUrl", "ws://127.0.0.1:1");
		return configuration;
	}

	@Test
	public void webSocketPeerGetsRepliesAndPushes() throws Exception {
		// Port 0 lets the system pick a free port; getPort is read only after onStart.
		WebSocketServer peer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				unity = conn;
				opened.countDown();
			}

			public void onMessage(WebSocket conn, String message) {
				received.add(message);
			}

			public void onStart() {
				started.countDown();
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onError(WebSocket conn, Exception ex) {
			}
		};
		peer.start();
		assertTrue(started.await(10, TimeUnit.SECONDS));
		// initialize blocks, so it runs through host.call; opened then confirms the peer saw the
		// connection.
		assertTrue(host.call(() -> InterfaceBrokerManager.initialize(host.activity, "ws://127.0.0.1:" + peer.getPort())));
		assertTrue(opened.await(10, TimeUnit.SECONDS));

		// Same shape as request2: [uri, [txNo, params]].
		unity.send("[\"Zinny://GameServer.request\",[7,{\"uri\":\"game://mail\",\"timeout\":1000}]]");
		String reply = received.poll(10, TimeUnit.SECONDS);
		// Slashes come back as \/, hence the doubled escapes in the pattern; the inner response
		// txNo can be any number.
		assertTrue(reply, reply.matches("\\[\"Zinny:\\\\/\\\\/GameServer.request\",\\{\"txNo\":7},\\{\"status\":9003,\"desc\":\"not connected\",\"content\":\\{\"response\":\\{\"txNo\":\\d+}}}]"));

		StringBuilder heard = new StringBuilder();
		// connect blocks and reports through the listener as well as through its result.
		NZGameServer.registerGameServerConnectionListener((state, result) -> heard.append(state + " " + result.getCode()));
		assertEquals(9003, host.call(NZGameServer::connect).getCode());
		assertEquals("CONNECTION_FAILED 9003", heard.toString());
		String noti = received.poll(10, TimeUnit.SECONDS);
		assertTrue(noti, noti.startsWith("[\"Noti:\\/\\/GameServer.notifyConnectionState\",{\"txNo\":")
				&& noti.contains("{\"status\":200,\"desc\":\"\",\"content\":{\"connectionState\":\"CONNECTION_FAILED\",\"connectionResult\":{\"code\":9003,"));
	}
}
