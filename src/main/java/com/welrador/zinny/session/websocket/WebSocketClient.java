package com.welrador.zinny.session.websocket;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.json.JSONValue;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 웹소켓 세션입니다. 연결은 Java-WebSocket 클라이언트가 맡고, 여기서는 요청과 응답을 txNo 로 짝지어 줍니다.
 * 기다리는 요청에 대한 응답이 아닌 메시지는 모두 {@link Listener#onMessage(String)} 로 넘깁니다.
 * 콜백은 소켓 스레드에서 불립니다.
 */
public class WebSocketClient {

	private static final String TAG = "WebSocketClient";

	/**
	 * 세션 상태와 메시지를 받습니다.
	 */
	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> httpHeaders;

	/**
	 * Java-WebSocket 클라이언트는 한 번만 연결할 수 있으므로, 닫힌 뒤 connect 하면 새로 만듭니다.
	 */
	private volatile Connection connection;

	/**
	 * 응답을 기다리는 요청: txNo -> 응답 body ({status, desc, content}). 연결이 끊기면 content 없이 풀립니다.
	 */
	private final Map<Integer, MutexLock<Map<String, Object>>> pendingRequests = new ConcurrentHashMap<Integer, MutexLock<Map<String, Object>>>();

	/**
	 * @param uri 서버 주소 (ex: ws://127.0.0.1:8080)
	 * @param listener 상태와 메시지를 받을 대상
	 * @param httpHeaders 연결할 때 보낼 HTTP 헤더, 없으면 null
	 */
	public WebSocketClient(URI uri, Listener listener, Map<String, String> httpHeaders) {
		this.uri = uri;
		this.listener = listener;
		this.httpHeaders = httpHeaders;
	}

	/**
	 * 연결을 시작하고 바로 돌아옵니다. 결과는 {@link Listener#onConnect()} 또는 onDisconnect/onError 로 옵니다.
	 * 이미 연결되었거나 연결 중이면 아무것도 하지 않습니다. 닫히는 중인 연결은 두고 새로 연결합니다.
	 */
	public synchronized void connect() {
		NZLog.d(TAG, "connect: " + uri);
		if (connection != null
				&& (connection.getReadyState() == ReadyState.OPEN || connection.getReadyState() == ReadyState.NOT_YET_CONNECTED)) {
			return;
		}
		connection = new Connection(uri, httpHeaders);
		connection.connect();
	}

	/**
	 * 연결하고, 연결되거나 실패하거나 timeoutMs 가 지날 때까지 기다린다.
	 *
	 * @return 연결되었는지 여부
	 */
	public boolean connect(long timeoutMs) {
		Connection current;
		synchronized (this) {
			NZLog.d(TAG, "connect: " + uri + " : " + timeoutMs);
			connection = current = new Connection(uri, httpHeaders);
		}
		try {
			return current.connectBlocking(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public boolean isConnected() {
		Connection current = connection;
		return current != null && current.isOpen();
	}

	/**
	 * @return 보냈는지 여부. 연결이 닫혀 있으면 보내지 않는다.
	 */
	public boolean send(String message) {
		NZLog.v(TAG, "send: " + message);
		Connection current = connection;
		if (current == null || !current.isOpen()) {
			NZLog.e(TAG, "send: not connected");
			return false;
		}
		current.send(message);
		return true;
	}

	public void close() {
		NZLog.d(TAG, "close");
		Connection current = connection;
		// A closed connection is no longer current: its late onClose must not reach a next connect's wait.
		connection = null;
		releasePendingRequests();
		if (current != null) {
			current.close();
		}
	}

	/**
	 * 요청을 보내고 같은 txNo 의 응답이 오거나 요청의 timeout 이 지날 때까지 기다립니다.
	 *
	 * @return 응답의 결과. 연결되지 않았거나 끊기면 9003, 시간이 지나면 9002
	 */
	public ServerResult request(ServerRequest request) {
		int txNo = request.getTransactionNo();
		MutexLock<Map<String, Object>> lock = MutexLock.createLock();
		pendingRequests.put(txNo, lock);
		boolean answered;
		try {
			if (!send(request.toJSONString())) {
				return new ServerResult(request, 9003, "not connected", null);
			}
			answered = lock.lock(request.getTimeout());
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return new ServerResult(request, 9003, e.toString(), null);
		} finally {
			pendingRequests.remove(txNo);
		}

		if (!answered) {
			NZLog.w(TAG, "request timeout: " + request.getUri() + " : " + txNo);
			return new ServerResult(request, 9002, "timeout", null);
		}

		Map<String, Object> reply = lock.getContent();
		if (reply == null) {
			return new ServerResult(request, 9003, "disconnected", null);
		}

		Object status = reply.get("status");
		Object desc = reply.get("desc");
		ServerResult result = new ServerResult(request,
				status instanceof Number ? ((Number) status).intValue() : 0,
				desc == null ? "" : desc.toString(),
				reply.get("content"));
		if (reply.get("message") != null) {
			result.setMessage(reply.get("message").toString());
		}
		return result;
	}

	/**
	 * "[uri, {txNo}, {status, desc, content}]" 가 기다리는 요청의 응답이면 넘겨주고, 아니면 listener 로 보냅니다.
	 */
	@SuppressWarnings("unchecked")
	private void handleMessage(String message) {
		Object parsed = JSONValue.parse(message);
		if (parsed instanceof List) {
			List<Object> array = (List<Object>) parsed;
			if (array.size() >= 3 && array.get(1) instanceof Map && array.get(2) instanceof Map) {
				Object txNo = ((Map<String, Object>) array.get(1)).get("txNo");
				if (txNo instanceof Number) {
					MutexLock<Map<String, Object>> lock = pendingRequests.remove(((Number) txNo).intValue());
					if (lock != null) {
						lock.unlock((Map<String, Object>) array.get(2));
						return;
					}
				}
			}
		}
		listener.onMessage(message);
	}

	/**
	 * 끊긴 연결에서 기다리던 요청을 모두 풉니다.
	 */
	private void releasePendingRequests() {
		for (Integer txNo : pendingRequests.keySet()) {
			MutexLock<Map<String, Object>> lock = pendingRequests.remove(txNo);
			if (lock != null) {
				lock.unlock();
			}
		}
	}

	/**
	 * 연결 하나. 지금의 연결이 아닌 옛 연결의 콜백은 버립니다.
	 */
	private class Connection extends org.java_websocket.client.WebSocketClient {

		Connection(URI uri, Map<String, String> httpHeaders) {
			super(uri, httpHeaders);
		}

		private boolean isCurrent() {
			return this == WebSocketClient.this.connection;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			NZLog.i(TAG, "onOpen: " + getURI());
			if (isCurrent()) {
				listener.onConnect();
			}
		}

		@Override
		public void onMessage(String message) {
			NZLog.v(TAG, "onMessage: " + message);
			if (isCurrent()) {
				handleMessage(message);
			}
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (isCurrent()) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			NZLog.i(TAG, "onClose: " + code + " : " + reason + " : " + remote);
			if (isCurrent()) {
				releasePendingRequests();
				listener.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception ex) {
			NZLog.e(TAG, "onError: " + ex, ex);
			if (isCurrent()) {
				listener.onError(ex);
			}
		}
	}
}
