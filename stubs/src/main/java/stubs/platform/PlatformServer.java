/*
 * Stand-in for the platform server (a game service's server, not rebuilt here): a small WebSocket
 * server on loopback. Its state lives in memory, seeded from the JSON files of a folder, one file a
 * section (infodesk.json -> section "infodesk"). Handlers of each service register their URIs.
 *
 * Wire format: a request is [uri, [txNo, body, header]]; the reply is
 * [uri, {"txNo": n}, {"status", "desc", "content"}]; a push is the same with txNo 0.
 */
package stubs.platform;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlatformServer extends WebSocketServer {

	/** One service method. */
	public interface Handler {
		Reply handle(Call call);
	}

	/** A connection: who is logged in on it. */
	public static class Client {
		public final WebSocket socket;
		public volatile String playerId;
		public volatile String accessToken;

		Client(WebSocket socket) {
			this.socket = socket;
		}
	}

	/** One request. */
	public static class Call {
		public final Client client;
		public final String uri;
		public final int txNo;
		public final Map<String, Object> body;
		public final Map<String, Object> header;

		Call(Client client, String uri, int txNo, Map<String, Object> body, Map<String, Object> header) {
			this.client = client;
			this.uri = uri;
			this.txNo = txNo;
			this.body = body;
			this.header = header;
		}

		/** Reads a request frame [uri, [txNo, body, header]]; null when it is none. */
		@SuppressWarnings("unchecked")
		public static Call parse(Client client, String message) {
			Object parsed = JSONValue.parse(message);
			if (!(parsed instanceof List) || ((List<Object>) parsed).size() < 2
					|| !(((List<Object>) parsed).get(1) instanceof List)) {
				return null;
			}
			List<Object> request = (List<Object>) parsed;
			List<Object> payload = (List<Object>) request.get(1);
			Map<String, Object> body = payload.size() > 1 && payload.get(1) instanceof Map
					? (Map<String, Object>) payload.get(1) : new LinkedHashMap<String, Object>();
			Map<String, Object> header = payload.size() > 2 && payload.get(2) instanceof Map
					? (Map<String, Object>) payload.get(2) : new LinkedHashMap<String, Object>();
			return new Call(client, String.valueOf(request.get(0)), ((Number) payload.get(0)).intValue(), body, header);
		}

		public String getString(String key) {
			Object value = body.get(key);
			return value == null ? null : value.toString();
		}
	}

	/** A reply: status 200 is success. */
	public static class Reply {
		public final int status;
		public final String desc;
		public final Object content;

		public Reply(int status, String desc, Object content) {
			this.status = status;
			this.desc = desc;
			this.content = content;
		}

		public static Reply ok(Object content) {
			return new Reply(200, "", content);
		}

		public static Reply error(int status, String desc) {
			return new Reply(status, desc, null);
		}

		public static Reply error(int status, String desc, Object content) {
			return new Reply(status, desc, content);
		}
	}

	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final Map<WebSocket, Client> clients = new ConcurrentHashMap<WebSocket, Client>();
	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	private final List<String> log = new ArrayList<String>();
	private final CountDownLatch started = new CountDownLatch(1);

	public PlatformServer(int port, File seedFolder) throws IOException {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
		// A ping every 4 s. Java-WebSocket's selector can now and then drop the write interest of a
		// reply sent from a worker thread, leaving it queued until the next write; the ping is one.
		setConnectionLostTimeout(4);
		File[] files = seedFolder == null ? null : seedFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".json")) {
					String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					data.put(file.getName().substring(0, file.getName().length() - 5), JSONValue.parse(text));
				}
			}
		}
		AuthHandlers.register(this);
		InfodeskHandlers.register(this);
		PlayerHandlers.register(this);
		TermsHandlers.register(this);
		CouponHandlers.register(this);
		PushHandlers.register(this);
		LeaderboardHandlers.register(this);
	}

	/** Starts a server on a free loopback port, seeded from the folder. */
	public static PlatformServer start(File seedFolder) throws IOException, InterruptedException {
		PlatformServer server = new PlatformServer(0, seedFolder);
		server.start();
		server.started.await(10, TimeUnit.SECONDS);
		return server;
	}

	/** ws://127.0.0.1:port */
	public String getUrl() {
		return "ws://127.0.0.1:" + getPort();
	}

	public void register(String uri, Handler handler) {
		handlers.put(uri, handler);
	}

	/** A seed section (the parsed JSON of its file), or null. Handlers keep their state in it. */
	public Object section(String name) {
		return data.get(name);
	}

	/** Every request received so far, as "uri body". */
	public synchronized List<String> getLog() {
		return new ArrayList<String>(log);
	}

	/** Sends a push to every connection where the player is logged in. */
	public void push(String playerId, String uri, Object content) {
		for (Client client : clients.values()) {
			if (playerId == null || playerId.equals(client.playerId)) {
				client.socket.send(frame(uri, 0, Reply.ok(content)));
			}
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		clients.put(conn, new Client(conn));
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		clients.remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Call call = Call.parse(clients.get(conn), message);
		if (call == null) {
			return;
		}
		synchronized (this) {
			log.add(call.uri + " " + JSONValue.toJSONString(call.body));
		}

		Handler handler = handlers.get(call.uri);
		Reply reply;
		if (handler == null) {
			reply = Reply.error(404, "unknown uri: " + call.uri);
		} else {
			try {
				reply = handler.handle(call);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Reply.error(500, e.toString());
			}
		}
		conn.send(frame(call.uri, call.txNo, reply));
	}

	/** A reply frame [uri, {"txNo": n}, {"status", "desc", "content"}]. */
	@SuppressWarnings("unchecked")
	public static String frame(String uri, int txNo, Reply reply) {
		JSONObject header = new JSONObject();
		header.put("txNo", txNo);
		JSONObject body = new JSONObject();
		body.put("status", reply.status);
		body.put("desc", reply.desc);
		body.put("content", reply.content);
		JSONArray frame = new JSONArray();
		frame.add(uri);
		frame.add(header);
		frame.add(body);
		return frame.toJSONString();
	}
}
