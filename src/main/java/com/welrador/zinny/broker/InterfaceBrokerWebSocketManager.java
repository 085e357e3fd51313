/*
 * Serves the same broker requests over a WebSocket. connect opens the client and blocks until a
 * listener callback releases connectLock or 10 seconds pass. Each incoming text frame is parsed
 * into a ServerResponse and handled on the thread pool by InterfaceBrokerHandler. The reply goes
 * back on the same socket as [uri, {txNo}, {status, desc, content}]. Only connectLock is shared
 * between connect and the callbacks. sendResponse carries the broker manager's pushed messages.
 */
package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.server.ServerResponse;
import com.welrador.zinny.session.websocket.WebSocketClient;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.json.JSONArray;
import com.welrador.zinny.util.json.JSONObject;

import java.net.URI;
import java.util.Random;

/**
 * 유니티 3D 소켓통신 매니저
 */
class InterfaceBrokerWebSocketManager implements WebSocketClient.Listener {
	private final static String TAG = "InterfaceBrokerWebSocketManager";
	
	private static final Random requestIdGenerator = new Random(System.currentTimeMillis());
	
	private final Activity activity;
	private final WebSocketClient webSocket;
	/**
	 * Non-null only while connect is waiting. Callbacks copy it to a local first, so a concurrent
	 * reset to null between their check and unlock cannot throw.
	 */
	private MutexLock<Void> connectLock;
	
	/**
	 * 매니저를 생성합니다.
	 * @param activity Activity
	 * @param uri 웹소켓 주소
	 */
	InterfaceBrokerWebSocketManager(Activity activity, String uri) {
		this.activity = activity;
		this.webSocket = new WebSocketClient(URI.create(uri), this, null);
	}
	
	// ##########################################################
	// Custom
	// ##########################################################
	
	/**
	 * 요청에 대한 답변을 합니다.
	 * @param response 답변 내용
	 */
	void sendResponse(String response) {
		NZLog.i(TAG, "sendResponse: " + response);
		this.webSocket.send(response);
	}
	
	// ##########################################################
	// Connect
	// ##########################################################
	
	/**
	 * WebSocket 로 통신을 시작합니다.
	 * @return 연결 여부
	 */
	synchronized boolean connect() {
		// An already open socket counts as success, with no reconnect.
		boolean success = true;
		
		if (!this.webSocket.isConnected()) {
			// The lock is created before connect so that even a fast onConnect finds one to
			// release.
			this.connectLock = MutexLock.createLock();
			
			// connect
			this.webSocket.connect();
			
			// wait
			this.connectLock.lock(10 * 1000);
			// Reset after the wait, so later callbacks release nothing.
			this.connectLock = null;
			
			// The result depends only on the socket's state after the wait. A timeout, an error or
			// a disconnect gives false unless the socket is open.
			success = this.webSocket.isConnected();
		}
		
		return success;
	}

	// ##########################################################
	// Request
	// ##########################################################
	
	/**
	 * 요청을 처리합니다.
	 * @param request 요청 데이터
	 */
	private void handleRequest(final ServerResponse request) {
		/**
		 * Socket 에서의 과도한 처리를 막기 위해서 스레드 풀에서 처리하도록
		 * 합니다.
		 */
		if (request != null) {
			// Each request runs on the thread pool, so slow handlers do not block the socket's
			// callback thread or later frames.
			ThreadPoolManager.run(new Runnable() {
				@Override
				public void run() {
					try {
						// Socket Data
						// ex:[Command,[TransactionNo,Body]]

						// Request Data
						String uri = request.getRequestUri();
						int txNo = request.getTransactionNo();
						JSONObject body = request.getBody();

						// ex: [Command,Body]
						JSONArray requestArray = new JSONArray();
						requestArray.add(uri);
						requestArray.add(body);
						
						String requestString = requestArray.toJSONString();

						// 데이터 요청
						// ex: [StatusCode,{Content}]
						NZResult<?> result = InterfaceBrokerHandler.request(activity, requestString);

						// Header 생성
						JSONObject header = new JSONObject();
						header.put("txNo", txNo);

						// Body 생성
						JSONObject responseBody = new JSONObject();
						responseBody.put("status", result.getCode());
						responseBody.put("desc", result.getDescription());
						// Unlike the message channel, this reply has no "message" field.
						responseBody.put("content", result.getContent());

						JSONArray responseArray = new JSONArray();
						responseArray.add(uri);
						responseArray.add(header);
						responseArray.add(responseBody);

						String response = responseArray.toJSONString();

						// 회신
						InterfaceBrokerWebSocketManager.this.webSocket.send(response);
					} catch (Exception e) {
						NZLog.e(TAG, e.toString(), e);
					}
 				}
			});
		}
	}
	
	// ##########################################################
	// WebSocket
	// ##########################################################
	
	@Override
	public void onConnect() {
		NZLog.i(TAG, "onConnect");
		
		MutexLock<Void> connectLock = this.connectLock;
		if (connectLock != null) {
			connectLock.unlock();
		}
	}

	@Override
	public void onMessage(String content) {
		NZLog.i(TAG, "onMessage: " + content);
		
		// A null parse result is dropped by handleRequest without any reply.
		ServerResponse request = ServerResponse.getResponse(content);
		
		handleRequest(request);
	}

	@Override
	public void onMessage(byte[] data) {
		// Binary frames are only logged. Concatenating a byte[] prints its type and hash, not its
		// contents.
		NZLog.i(TAG, "onMessage: " + data);
	}

	@Override
	public void onDisconnect(int code, String reason) {
		NZLog.i(TAG, "onDisconnect: "  + code + " : "+ reason);
		
		// A disconnect also ends a pending connect wait early, so connect returns false at once
		// instead of waiting out the 10 seconds.
		MutexLock<Void> connectLock = this.connectLock;
		if (connectLock != null) {
			connectLock.unlock();
		}
	}

	@Override
	public void onError(Exception error) {
		NZLog.e(TAG, "onError: " + error, error);
		
		// An error likewise releases the waiting connect, which then returns false unless the
		// socket is open.
		MutexLock<Void> connectLock = this.connectLock;
		if (connectLock != null) {
			connectLock.unlock();
		}
	}

}
