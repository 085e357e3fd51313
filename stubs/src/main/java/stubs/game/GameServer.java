/*
 * Stand-in for a game's own server (not the real one; the game ships its own): a plain WebSocket
 * server on a free loopback port. It answers every request [uri, [txNo, body, header]] with
 * [uri, {"txNo": n}, {"status": 200, "desc": "", "content": {"uri", "body", "header", "playerId"}}],
 * an echo of the request plus the player id the SDK gave in the handshake, and can push a message
 * [uri, {"txNo": 0}, {"status": 200, "desc": "", "content"}] to every connection.
 */
package stubs.game;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.platform.PlatformServer;

public class GameServer extends WebSocketServer {

	/** The player id of each connection, from the handshake header "playerId" ("" when none). */
	private final Map<WebSocket, String> players = new ConcurrentHashMap<WebSocket, String>();
	private final CountDownLatch started = new CountDownLatch(1);

	public GameServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
		// Pings flush a reply left queued, as in PlatformServer.
		setConnectionLostTimeout(4);
	}

	/** Starts a server on a free loopback port. */
	public static GameServer startServer() throws InterruptedException {
		GameServer server = new GameServer(0);
		server.start();
		server.started.await(10, TimeUnit.SECONDS);
		return server;
	}

	/** ws://127.0.0.1:port */
	public String getUrl() {
		return "ws://127.0.0.1:" + getPort();
	}


	/** Number of open connections. */
	public int getConnectionCount() {
		return players.size();
	}

	/** Sends a message to every connection. */
	public void push(String uri, Map<String, Object> content) {
		String frame = PlatformServer.frame(uri, 0, PlatformServer.Reply.ok(content));
		for (WebSocket conn : players.keySet()) {
			if (conn.isOpen()) {
				conn.send(frame);
			}
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String playerId = handshake.getFieldValue("playerId");
		players.put(conn, playerId == null ? "" : playerId);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		players.remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		PlatformServer.Call call = PlatformServer.Call.parse(null, message);
		if (call == null) {
			return;
		}
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("uri", call.uri);
		content.put("body", call.body);
		content.put("header", call.header);
		content.put("playerId", players.get(conn));
		conn.send(PlatformServer.frame(call.uri, call.txNo, PlatformServer.Reply.ok(content)));
	}
}
