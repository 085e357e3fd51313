package com.welrador.zinny.gameserver;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZGameServer;
import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.websocket.WebSocketClient;
import com.welrador.zinny.util.json.JSONValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 게임서버 세션 서비스. 설정의 게임서버 주소로 소켓 세션을 열고, 요청/응답과 게임서버 메시지를 전달한다.
 */
public class GameSessionService {
	private static final String TAG = "GameSessionService";

	/** 접속 대기 시간 */
	private static final long CONNECT_TIMEOUT = 10 * 1000;

	/** 게임서버 주소 (NZConfiguration) */
	private static volatile String gameServerUrl;

	/** Set by NZGameServer.initialize, which runs before initialize here. */
	private static volatile GameServerMessageListener gameServerMessageListener;

	private static final Set<NZGameServer.NZGameServerConnectionListener> connectionListeners =
			new LinkedHashSet<NZGameServer.NZGameServerConnectionListener>();

	/** The current session, or null. Guarded by GameSessionService.class. */
	private static WebSocketClient webSocketClient;

	/** Lets only one connect attempt run at a time; callbacks never take it. */
	private static final Object connectSync = new Object();

	private GameSessionService() {

	}

	/**
	 * 게임서버 주소를 설정에서 읽는다. 이미 등록된 메시지 리스너는 유지된다.
	 *
	 * @param activity Activity
	 * @param configuration 설정
	 */
	public static void initialize(Activity activity, NZConfiguration configuration) {
		gameServerUrl = configuration != null ? configuration.getGameServerUrl() : null;
		NZLog.d(TAG, "initialize: " + gameServerUrl);
	}

	/**
	 * 게임서버에서 온 메시지(응답이 아닌 메시지)를 받을 대상을 정한다.
	 *
	 * @param listener 메시지를 받을 대상
	 */
	public static void setGameServerMessageListener(GameServerMessageListener listener) {
		gameServerMessageListener = listener;
	}

	/**
	 * @return 게임서버가 설정되어 있는지 여부
	 */
	public static boolean useGameServer() {
		return !TextUtils.isEmpty(gameServerUrl);
	}

	/**
	 * 게임서버에 접속한다. 접속 결과는 접속 상태 리스너에도 CONNECTED 또는 CONNECTION_FAILED 로 전달된다.
	 * 이미 접속되어 있으면 바로 성공한다.
	 *
	 * @return 3001: 게임서버 설정 없음, 3002: 로그인되지 않음, 9003: 접속 실패
	 */
	public static NZResult<Void> requestConnect() {
		NZLog.d(TAG, "requestConnect: " + gameServerUrl);

		if (!useGameServer()) {
			return NZResult.getResult(3001, "configuration is not defined");
		}

		if (!CoreManager.getInstance().isAuthorized()) {
			return NZResult.getResult(3002);
		}

		synchronized (connectSync) {
			if (isConnected()) {
				return NZResult.getSuccessResult();
			}

			// The game server learns the player from the handshake.
			Map<String, String> httpHeaders = new LinkedHashMap<String, String>();
			NZLocalPlayer localPlayer = NZLocalPlayer.getCurrentPlayer();
			if (localPlayer != null && localPlayer.getPlayerId() != null) {
				httpHeaders.put("playerId", localPlayer.getPlayerId());
			}
			String accessToken = CoreManager.getInstance().getAccessToken();
			if (accessToken != null) {
				httpHeaders.put("accessToken", accessToken);
			}

			SessionListener listener = new SessionListener();
			WebSocketClient client = new WebSocketClient(URI.create(gameServerUrl), listener, httpHeaders);
			listener.client = client;

			WebSocketClient oldClient;
			synchronized (GameSessionService.class) {
				oldClient = webSocketClient;
				webSocketClient = client;
			}
			if (oldClient != null) {
				oldClient.close();
			}

			NZResult<Void> result;
			if (client.connect(CONNECT_TIMEOUT)) {
				NZLog.i(TAG, "connected: " + gameServerUrl);
				result = NZResult.getSuccessResult();
				notifyConnectionState(NZGameServer.NZGameServerConnectionState.CONNECTED, result);
			} else {
				NZLog.w(TAG, "connection failed: " + gameServerUrl + " : " + listener.error);
				synchronized (GameSessionService.class) {
					if (webSocketClient == client) {
						webSocketClient = null;
					}
				}
				client.close();
				result = NZResult.getResult(9003, "connection failed: " + (listener.error != null ? listener.error : gameServerUrl));
				notifyConnectionState(NZGameServer.NZGameServerConnectionState.CONNECTION_FAILED, result);
			}
			return result;
		}
	}

	/**
	 * 게임서버에 요청을 보내고 응답을 기다린다. 요청의 timeout 만큼 기다린다.
	 *
	 * @param request 요청
	 * @return 게임서버의 응답. 접속되어 있지 않으면 9003, 시간 초과는 9002.
	 */
	public static ServerResult requestSession(ServerRequest request) {
		NZLog.d(TAG, "requestSession: " + request.getUri());

		WebSocketClient client;
		synchronized (GameSessionService.class) {
			client = webSocketClient;
		}

		if (client == null || !client.isConnected()) {
			return new ServerResult(request, 9003, "not connected", null);
		}

		ServerResult result = client.request(request);
		NZLog.d(TAG, "requestSession result: " + result);
		return result;
	}

	/**
	 * 게임서버 접속을 끊는다. 접속 중이었으면 DISCONNECTED 를 전달한다.
	 */
	public static void disconnect() {
		NZLog.d(TAG, "disconnect");

		WebSocketClient client;
		synchronized (GameSessionService.class) {
			client = webSocketClient;
			webSocketClient = null;
		}

		if (client != null) {
			boolean wasConnected = client.isConnected();
			client.close();
			if (wasConnected) {
				notifyConnectionState(NZGameServer.NZGameServerConnectionState.DISCONNECTED, NZResult.<Void>getSuccessResult());
			}
		}
	}

	/**
	 * @return 게임서버 접속 여부
	 */
	public static boolean isConnected() {
		WebSocketClient client;
		synchronized (GameSessionService.class) {
			client = webSocketClient;
		}
		return client != null && client.isConnected();
	}

	/**
	 * 접속 상태를 받을 대상을 등록한다. 같은 대상은 한 번만 등록된다.
	 */
	public static void registerGameServerConnectionListener(NZGameServer.NZGameServerConnectionListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (connectionListeners) {
			connectionListeners.add(listener);
		}
	}

	/**
	 * 접속 상태를 받을 대상의 등록을 취소한다.
	 */
	public static void unregisterGameServerConnectionListener(NZGameServer.NZGameServerConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.remove(listener);
		}
	}

	private static void notifyConnectionState(NZGameServer.NZGameServerConnectionState state, NZResult<Void> result) {
		NZLog.d(TAG, "notifyConnectionState: " + state + " : " + result);

		List<NZGameServer.NZGameServerConnectionListener> listeners;
		synchronized (connectionListeners) {
			listeners = new ArrayList<NZGameServer.NZGameServerConnectionListener>(connectionListeners);
		}
		for (NZGameServer.NZGameServerConnectionListener l : listeners) {
			try {
				l.onConnectionStateChanged(state, result);
			} catch (Exception e) {
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * 응답이 아닌 메시지: [uri, {txNo: 0}, {status, desc, content}]
	 */
	@SuppressWarnings("unchecked")
	private static void handleMessage(String message) {
		Object parsed = JSONValue.parse(message);
		if (!(parsed instanceof List) || ((List<Object>) parsed).size() < 3) {
			NZLog.w(TAG, "unknown message: " + message);
			return;
		}
		List<Object> array = (List<Object>) parsed;
		String uri = String.valueOf(array.get(0));
		Object body = array.get(2);
		Map<String, Object> content = null;
		if (body instanceof Map) {
			Object value = ((Map<String, Object>) body).get("content");
			if (value instanceof Map) {
				content = (Map<String, Object>) value;
			}
		}

		GameServerMessageListener listener = gameServerMessageListener;
		if (listener != null) {
			listener.onMessage(uri, content);
		} else {
			NZLog.w(TAG, "no message listener: " + uri);
		}
	}

	/**
	 * One per connect attempt, so callbacks of an older session change nothing.
	 */
	private static class SessionListener implements WebSocketClient.Listener {
		private volatile WebSocketClient client;
		private volatile boolean connected;
		private volatile String error;

		@Override
		public void onConnect() {
			NZLog.i(TAG, "onConnect");
			connected = true;
		}

		@Override
		public void onMessage(String content) {
			NZLog.d(TAG, "onMessage: " + content);
			try {
				handleMessage(content);
			} catch (Exception e) {
				NZLog.e(TAG, e.toString(), e);
			}
		}

		@Override
		public void onMessage(byte[] data) {
			NZLog.d(TAG, "onMessage: " + data);
		}

		@Override
		public void onDisconnect(int code, String reason) {
			NZLog.i(TAG, "onDisconnect: " + code + " : " + reason);
			if (error == null) {
				error = code + " " + reason;
			}

			boolean current;
			synchronized (GameSessionService.class) {
				current = client != null && webSocketClient == client;
				if (current && connected) {
					webSocketClient = null;
				}
			}
			// Closed by the server or the network, after a connect had succeeded.
			if (current && connected) {
				notifyConnectionState(NZGameServer.NZGameServerConnectionState.DISCONNECTED,
						NZResult.<Void>getResult(9003, "disconnected: " + code + " " + reason));
			}
		}

		@Override
		public void onError(Exception e) {
			NZLog.e(TAG, "onError: " + e, e);
			error = e.toString();
		}
	}

	/**
	 * 게임서버 메시지를 받을 대상
	 */
	public interface GameServerMessageListener {
		/**
		 * @param pushId 메시지 URI
		 * @param content 메시지 내용
		 */
		void onMessage(String pushId, Map<String, Object> content);
	}
}
