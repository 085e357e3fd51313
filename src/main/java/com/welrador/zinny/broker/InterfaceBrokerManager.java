package com.welrador.zinny.broker;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZGameServer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZSession;
import com.welrador.zinny.NZSystem;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.util.json.JSONArray;
import com.welrador.zinny.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 유니티 3D 통신 매니저
 */
public class InterfaceBrokerManager {
	private static final String TAG = "InterfaceBrokerManager";
	
	/**
	 * Seeded with the current time. The txNo it gives a pushed message is any int, which may be
	 * negative or repeat, and matches no request.
	 */
	private static final Random requestIdGenerator = new Random(System.currentTimeMillis());
	
	/**
	 * Created by the first initialize call that passes the parameter checks, then reused. Later
	 * calls with a different activity or url keep the first ones. While it is null, sendMessage
	 * skips the socket.
	 */
	private static InterfaceBrokerWebSocketManager manager;

	/**
	 * 초기화 메소드를 정적 블록에서 실행합니다.
	 */
	static {
		// Runs once, when the class is first used. Every handler and listener is therefore in
		// place before request, request2 or initialize does any work.
		InterfaceBrokerManager.initialize();
	}
	
	/**
	 * 초기화합니다.
	 */
	private static void initialize() {
		// Each of these three calls only registers handlers or listeners; none of them sends
		// anything.
		initCoreAPIs();
		initSystemAPIs();
		initNotis();
	}
	
	// ##########################################################
	// WebSocket
	// ##########################################################
	
	/**
	 * "WebSocket" 을 통해서 통신을 초기화합니다.
	 * 
	 * @param activity Activity
	 * @param url uri (ex: localhost:3000)
	 * @return 연결 성공 여부
	 */
	public synchronized static boolean initialize(Activity activity, String url) {
		// Synchronized, so two concurrent callers cannot both find manager null and build two
		// managers. A bad argument or any exception returns false and leaves manager as it was.
		try {
			// parameter check
			if (activity == null) {
				NZLog.e(TAG, "[initialize] activity is null");
				return false;
			} else if (TextUtils.isEmpty(url)) {
				NZLog.e(TAG, "[initialize] url is null");
				return false;
			}
			
			NZLog.i(TAG, "Local Socket Url: " + url);
			
			// On a repeat call the existing manager is kept, and only connect is tried again.
			if (manager == null) {
				manager = new InterfaceBrokerWebSocketManager(activity, url);
			}
			
			// Returns true at once if the socket is already open. Otherwise it blocks this thread
			// for up to 10 seconds while the socket connects.
			boolean isSuccess = manager.connect();
			NZLog.i(TAG, "InterfaceBrokerWebSocketManager: " + isSuccess);
			
			return isSuccess;
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return false;
		}
	}
	
	// ##########################################################
	// Message
	// ##########################################################
	
	public static void request2(Activity activity, String content) {
		// Asynchronous: the work is handed to the thread pool and this returns at once. The reply
		// arrives later through the message channel's sendResponse. Only failures in the handoff
		// itself are caught here.
		try {
			NZLog.i(TAG, "request2: " + content);
			InterfaceBrokerMessageManager.handleRequest(activity, content);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * Pushes an SDK event to the host. Status is always 200 and desc always empty, because the
	 * content carries the event.
	 */
	public static void sendMessage(String command, Map<String, Object> content) {
		// header
		JSONObject header = new JSONObject();
		header.put("txNo", requestIdGenerator.nextInt());
		
		// body
		JSONObject body = new JSONObject();
		body.put("status", 200);
		body.put("desc", "");
		body.put("content", content);

		// params
		JSONArray paramArray = new JSONArray();
		// Elements go in the order command, header, body, the same frame the request handlers use
		// for replies.
		paramArray.add(command);
		paramArray.add(header);
		paramArray.add(body);
		
		String params = paramArray.toJSONString();
		
		// send
		InterfaceBrokerMessageManager.sendResponse(params);
		// The WebSocket copy is sent only after initialize has created the manager. Without it the
		// push reaches the message channel alone.
		if (manager != null) {
			manager.sendResponse(params);
		}
	}
	
	/**
	 * 데이터를 유니티로부터 요청받습니다.
	 * @param activity Activity
	 * @param params 파라미터
	 */
	public static String request(Activity activity, String params) {
		// Synchronous path. The handler's NZResult is flattened to [code, description, content,
		// message], with each null slot filled. For example, a result with null description,
		// content and message gives [code, "", {}, ""].
		try {
			NZLog.i(TAG, "request: " + params);
			NZResult<?> result = InterfaceBrokerHandler.request(activity, params);
			
			// 응답 생성
			JSONArray resultArray = new JSONArray();
			resultArray.add(result.getCode());
			if (result.getDescription() != null) {
				resultArray.add(result.getDescription());
			} else {
				resultArray.add("");
			}
			if (result.getContent() != null) {
				resultArray.add(result.getContent());
			} else {
				resultArray.add(new JSONObject());
			}
			if (result.getMessage() != null) {
				resultArray.add(result.getMessage());
			} else {
				resultArray.add("");
			}

			String resultString = resultArray.toJSONString();
			
			NZLog.i(TAG, "result: " + resultString);
			
			return resultString;
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			// 응답 생성 (error)
			JSONArray resultArray = new JSONArray();
			// Any exception gives a three-element array: 4001, the exception text and an empty
			// object. It has no fourth message slot.
			resultArray.add(4001);
			resultArray.add(e.toString());
			resultArray.add(new JSONObject());
			String resultString = resultArray.toJSONString();

			return resultString;
		}
	}

	// ##########################################################
	// Core
	// ##########################################################

	/**
	 * Core 관련 유니티 통신 기능을 초기화합니다.
	 */
	private static void initCoreAPIs() {
		// Zinny://Application.setConfiguration
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.setConfiguration", new InterfaceBrokerHandler.InterfaceBroker() {
			// The cast is unchecked. A non-map "configuration" value throws ClassCastException,
			// while a missing one passes null to the NZConfiguration constructor.
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// set configuration
				Map<String, Object> configurationMap = (Map<String, Object>)request.getParameter("configuration");
				NZConfiguration configuration = new NZConfiguration(configurationMap);
				CoreManager.getInstance().setConfiguration(configuration);

				return NZResult.getSuccessResult();
			}
		});

		// Zinny://Application.initialize
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.initialize", new InterfaceBrokerHandler.InterfaceBroker() {
			// Always reports success; NZApplication.initialize returns nothing to check.
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZApplication.initialize(activity);
				return NZResult.getSuccessResult();
			}
		});

		// Zinny://Application.start
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Application.start", new InterfaceBrokerHandler.InterfaceBroker() {
			// Both branches return the same two keys, so the host can read isAuthorized and
			// isTestMode whatever the outcome.
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Boolean> result = NZApplication.start(activity);
				
				final NZResult<?> response;
				if (result.isSuccess()) {
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					// On success, isAuthorized is the Boolean that NZApplication.start put in its
					// result.
					content.put("isAuthorized", result.getContent());
					content.put("isTestMode", SdkManager.isTestMode(activity));

					response = NZResult.getSuccessResult(content);
				} else {
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					content.put("isAuthorized", false);
					content.put("isTestMode", SdkManager.isTestMode(activity));

					// On failure, start's code and description are kept, isAuthorized is forced to
					// false, and isTestMode is still reported.
					response = NZResult.getResult(result.getCode(), result.getDescription(), content);
				}
				return response;
			}
		});
	}

	// ##########################################################
	// System
	// ##########################################################
	
	/**
	 * System 관련 유니티 통신 기능을 초기화합니다.
	 */
	private static void initSystemAPIs() {
		// Zinny://System.getDeviceId
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getDeviceId", new InterfaceBrokerHandler.InterfaceBroker() {
			// Each System getter handler reads one value from NZSystem and returns it as a one-key
			// map with a success result. None of them reads request parameters.
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String deviceId = NZSystem.getDeviceId();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("deviceId", deviceId);

				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});
		
		// Zinny://System.getNetworkType
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getNetworkType", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String networkType = NZSystem.getNetworkType();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("networkType", networkType);

				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});
		
		// Zinny://System.isNetworkConnected
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.isNetworkConnected", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				boolean networkConnected = NZSystem.isNetworkConnected();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("networkConnected", networkConnected);

				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});

		// Zinny://System.getCountryCode
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getCountryCode", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String countryCode = NZSystem.getCountryCode();

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("countryCode", countryCode);
				
				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});

		// Zinny://System.getLanguageCode
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getLanguageCode", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String languageCode = NZSystem.getLanguageCode();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("languageCode", languageCode);
				
				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});

		// Zinny://System.getDeviceModel
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getDeviceModel", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String deviceModel = NZSystem.getDeviceModel();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("deviceModel", deviceModel);

				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});

		// Zinny://System.getOSName
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getOSName", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String osName = NZSystem.getOSName();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("osName", osName);

				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});

		// Zinny://System.getAdvertisingId
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.getAdvertisingId", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String advertisingId;
				try {
					// getAdvertisingIdInfo blocks while it queries Google Play services. It throws
					// when called on the main thread or when the service is unavailable.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
					advertisingId = adInfo.getId();
				} catch (Exception e) {
					// Any failure becomes an empty id that is still returned as success, so the
					// host cannot tell a failure from a blank id by status.
					advertisingId = "";
					NZLog.e(TAG, e.toString(), e);
				}
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("advertisingId", advertisingId);
				
				NZResult<?> result = NZResult.getSuccessResult(content);
				return result;
			}
		});
		
		// Zinny://System.updateLanguageCode
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://System.updateLanguageCode", new InterfaceBrokerHandler.InterfaceBroker() {
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// A missing parameter is passed on as null. A value that is not a String throws
				// ClassCastException.
				String languageCode = (String)request.getParameter("languageCode");
				// The NZResult is returned unchanged, so a failure code from NZSystem reaches the
				// host as is.
				NZResult<Void> result = NZSystem.updateLanguageCode(languageCode);

				return result;
			}
		});
	}
	
	// ##########################################################
	// Notis
	// ##########################################################
	
	/**
	 * Notis 관련 초기화를 합니다.
	 */
	private static void initNotis() {
		// NZSession Noti
		NZSession.registerOnlinePushListener(new NZSession.NZOnlinePushListener() {
			public void onMessage(Map<String, Object> message) {
				String uri = "Noti://Session.notifyOnlinePushMessage";
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("message", message);

				InterfaceBrokerManager.sendMessage(uri, content);
			}
		});
		
		// NZGameServer Noti
		NZGameServer.registerGameServerMessageListener(new NZGameServer.NZGameServerMessageListener() {
			@Override
			public void onMessage(String messageUri, Map<String, Object> message) {
				// Game-server pushes are sent under one fixed URI, with the server's own
				// messageUri placed in the content so the host can tell them apart.
				String uri = "Noti://GameServer.notifyGameServerMessage";
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("uri", messageUri);
				content.put("message", message);
				
				InterfaceBrokerManager.sendMessage(uri, content);
			}
		});

		// NZGameServer connection
		NZGameServer.registerGameServerConnectionListener(new NZGameServer.NZGameServerConnectionListener() {
			@Override
			public void onConnectionStateChanged(NZGameServer.NZGameServerConnectionState connectionState,
					NZResult<Void> connectionResult) {
				// connectionState must be non-null because name() is called on it; the state
				// travels as its enum constant name.
				String uri = "Noti://GameServer.notifyConnectionState";
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("connectionState", connectionState.name());
				content.put("connectionResult", connectionResult);
				
				InterfaceBrokerManager.sendMessage(uri, content);
			}
		});
	}
}
