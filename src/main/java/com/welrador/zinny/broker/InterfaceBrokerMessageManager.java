package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.server.ServerResponse;
import com.welrador.zinny.util.json.JSONArray;
import com.welrador.zinny.util.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 유니티 3D 메시지통신 매니저
 */
class InterfaceBrokerMessageManager {
	private final static String TAG = "InterfaceBrokerMessageManager";
	
	// ##########################################################
	// Message
	// ##########################################################

	/**
	 * 유니티로 부터 요청을 받습니다.
	 * @param content 요청 내용
	 */
	static void handleRequest(final Activity activity, final String content) {
		/**
		 * 스레드에서 실행합니다.
		 */
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread so the caller is not blocked. Replies can therefore arrive
				// out of order and are matched by txNo.
				handleRequestInternal(activity, content);
			}
		});
	}
	
	/**
	 * 요청에 대한 답변을 합니다.
	 * @param response 답변 내용
	 */
	static void sendResponse(String response) {
		NZLog.i(TAG, "sendResponse: " + response);
		
		try {
			// The class is loaded by reflection so there is no compile-time dependency on Unity.
			// Without the Unity player it fails here, and the message is logged and dropped.
			String className = "com.unity3d.player.UnityPlayer";
			String methodName = "UnitySendMessage";

			// 클래스 로드
			Class<?> unityPlayerClass = Class.forName(className);
			NZLog.i(TAG, "clazz: " + unityPlayerClass);

			// 메소드 로드
			Method method = unityPlayerClass.getMethod(methodName, String.class, String.class, String.class);
			NZLog.i(TAG, "method: " + method);
			
			// OnResponse 로 전송
			Object ret = method.invoke(null, "NZSdk", "OnResponse", response);
			NZLog.i(TAG, "ret: " + ret);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * 유니티로 부터 서버 요청을 받습니다.
	 * @param content 요청 내용
	 */
	private static void handleRequestInternal(Activity activity, String content) {
		NZLog.i(TAG, "handleRequestInternal: " + content);
		
		try {
			// Socket Data 
			// ex:[Command,[TransactionNo,Body]]
			ServerResponse request = ServerResponse.getResponse(content);

			// Request Data
			// ex: [Command,Body]
			String uri = request.getRequestUri();
			// Echoed in the reply header so Unity can pair the reply with its request.
			int txNo = request.getTransactionNo();
			JSONObject body = request.getBody();

			JSONArray requestArray = new JSONArray();
			requestArray.add(uri);
			requestArray.add(body);

			String requestString = requestArray.toJSONString();
			
			// 데이터 요청 (InterfaceBroker 통신)
			// ex: [StatusCode,{Content}]
			NZResult<?> result = InterfaceBrokerHandler.request(activity, requestString);

			// Header 생성
			JSONObject header = new JSONObject();
			header.put("txNo", txNo);

			// Body 생성
			JSONObject responseBody = new JSONObject();
			responseBody.put("status", result.getCode());
			responseBody.put("desc", result.getDescription());
			responseBody.put("content", result.getContent());
			responseBody.put("message", result.getMessage());

			// Response Data 생성
			JSONArray responseArray = new JSONArray();
			responseArray.add(uri);
			responseArray.add(header);
			responseArray.add(responseBody);

			String responseString = responseArray.toJSONString();

			// 답변
			sendResponse(responseString);
		} catch (Exception e) {
			// A failure only logs, so Unity receives no reply for this txNo.
			NZLog.e(TAG, e.toString(), e);
		}
	}
}
