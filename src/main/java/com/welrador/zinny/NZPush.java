/*
 * Reads and writes per-option push enable flags and sets the app icon badge, and also exposes
 * these three operations to string-keyed broker requests. The player and night options are saved
 * as terms agreements, while any other option name goes to the push option manager. initialize
 * must run first: it stores the shared context that setBadgeNumber needs and registers the broker
 * handlers. The synchronous enablePush times each call and writes an API log entry on every exit
 * path, and the callback overload runs it as a background task.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.log.ReactiveLogManager;
import com.welrador.zinny.push.AppBadgeManager;
import com.welrador.zinny.push.PushOptionManager;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Zinny SDK Push API 입니다.
 */
public class NZPush {
	
	private static final String TAG = "NZPush";
	/**
	 * Shared by the static methods; null until initialize runs, and setBadgeNumber checks for
	 * that.
	 */
	private static Context context;
	
	static void initialize(Context context) {
		NZPush.context = context;
		initInterfaceBroker();
	}

	/**
	 * 플레이어 푸시 옵션입니다.<br>
	 */
	public static final String PUSH_OPTION_PLAYER = "player";
	/**
	 * 야간 푸시 옵션입니다.<br>
	 */
	public static final String PUSH_OPTION_NIGHT  = "night";
	
	
	//-----------------------------------------------------------------
	// Public Method
	//-----------------------------------------------------------------
	
	/**
	 * 푸시 사용여부를 반환 합니다.
	 * @param pushOption - 푸시타입
	 * @return true - 사용, false - 사용안함
	 */
	public static boolean isEnablePush(String pushOption) {
		NZLog.d(TAG, "isEnablePush: " + pushOption);
		
		// Defaults to true, so an option with no stored entry reads as enabled, and so does any
		// failure in the lookup below.
		boolean result = true;
		
		try {
			Map<String, Boolean> options = PushOptionManager.getPushOptions();
			if(options.containsKey(pushOption)) { 
				// Unboxes the stored Boolean; a null value would throw here, be caught below, and
				// leave the result as true.
				result = options.get(pushOption);
			}
		} catch(Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		
		return result;
	}

	/**
	 * 푸시 사용 여부를 설정 합니다.<br>
	 * 
	 * @param pushOption - 푸시 옵션
	 * @param enable - 사용 여부
	 * @return NZResult 결과값
	 */
	public static NZResult<Void> enablePush(String pushOption, boolean enable) {
		NZLog.d(TAG, "enablePush: " + pushOption + " : " + enable);
		
		Stopwatch sw = Stopwatch.start("NZPush.enablePush");
		NZResult<Void> result = null;
		
		try {
			// 1. 인증 여부를 확인한다.
			if(NZAuth.isAuthorized() == false) {
				// The authorization check comes first, so an unauthorized call never touches terms
				// or stored options, but the finally block still logs it.
				result = NZResult.getResult(3002);
				return result;
			}
			
			// 2. Player에 대한 푸시수신 동의/거부를 설정한다.(약관과 연동됨)
			if(NZPush.PUSH_OPTION_PLAYER.equalsIgnoreCase(pushOption)) {
				if(enable == false) {
					// This runs before the agreement is saved, so the reactive log is disabled
					// even if the save below fails.
					ReactiveLogManager.disablePush();
				}
				
				Map<String, Boolean> agreements = new LinkedHashMap<String, Boolean>();
				agreements.put("N002", enable);

				// The agreement is saved against the current terms version, and a failed save's
				// result is wrapped and returned as this call's result.
				NZResult<Void> tempResult = NZTerms.saveAgreement(NZTerms.getTermsVersion(), agreements);

				if(tempResult.isSuccess() == false) {
					result = NZResult.getResult(tempResult);
					return result;
				}
				
				result = NZResult.getSuccessResult();
				return result;
			}
			
			// 3. 나이트푸시에 대한 푸시수신 동의/거부를 설정한다.(약관과 연동됨)
			if(NZPush.PUSH_OPTION_NIGHT.equalsIgnoreCase(pushOption)) {
				Map<String, Boolean> agreements = new LinkedHashMap<String, Boolean>();
				agreements.put("N003", enable);

				NZResult<Void> tempResult = NZTerms.saveAgreement(NZTerms.getTermsVersion(), agreements);

				if(tempResult.isSuccess() == false) {
					result = NZResult.getResult(tempResult);
					return result;
				}
				
				result = NZResult.getSuccessResult();
				return result;
			}
			
			// 4. 사용자정의 푸시옵션에 대하여 푸시수신 동의/거부를 설정한다.(약관과 연동되지 않음)
			Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
			// Custom option names are stored only through the option manager and are never linked
			// to terms.
			options.put(pushOption, enable);
			
			NZResult<Void> tempResult = PushOptionManager.setPushOption(options);
			result = NZResult.getResult(tempResult);
		} catch(Exception e) {
			NZLog.e(TAG, e.toString(), e);
			// Any exception becomes a result with its message, so callers get a failure result
			// instead of a thrown exception.
			result = NZResult.getResult(4001, e.toString());
		} finally {
			// The finally block runs after each early return too, so every outcome is timed and
			// logged with its result.
			sw.stop();
			APILogManager.writeClientApiCall(sw.getName(), result, sw.getDurationMs());	// API 로그를 전달한다.
		}
		
		return result;
	}
	
	/**
	 * 푸시 사용 여부를 설정 합니다.<br>
	 * 
	 * @param pushOption - 푸시 옵션
	 * @param enable - 사용 여부
	 * @param callback - 응답
	 */
	public static void enablePush(final String pushOption, final boolean enable, final NZResultCallback<Void> callback) {
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				// Runs the synchronous overload off the main thread, and onPostExecute then hands
				// its result to the callback.
				return enablePush(pushOption, enable);
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				// A null callback is allowed; the setting is still applied and only the result is
				// dropped.
				if(callback != null) {
					callback.onResult(result);
				}
			}
			
		};
		
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * 앱의 미확인 메시지 개수를 설정한다.
	 * @param badgeNumber 앱 아이콘의 뱃지로 노출되는 숫자
	 */
	public static void setBadgeNumber(int badgeNumber) {
		NZLog.i(TAG, "setBadgeNumber: " + badgeNumber);
		
		try {
			// This case is reached when the method is called before initialize has stored a
			// context.
			if(context == null) {
				// 초기화 되지 않은 상태에서 호출했을 경우
				NZLog.e(TAG, "setBadgeNumber: not initialized");
				return;
			}
			AppBadgeManager.setAppBadge(context, badgeNumber);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}
	
	//-------------------------------------------------------------------
	// Private Method 
	//------------------------------------------------------------------- 

	private static void initInterfaceBroker() {
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Push.isEnablePush", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// A missing pushOption parameter arrives as null and is passed on unchanged.
				String pushOption = (String)request.getParameter("pushOption");
				
				JSONObject responseObject = new JSONObject();
				responseObject.put("enable", NZPush.isEnablePush(pushOption));
				
				return NZResult.getSuccessResult(responseObject);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Push.enablePush", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String pushOption = (String)request.getParameter("pushOption");
				// The enable parameter must be present as a Boolean, because the cast is unboxed
				// into a primitive.
				boolean enable = (Boolean)request.getParameter("enable");
				
				NZResult<Void> result = NZPush.enablePush(pushOption, enable);
				
				return result;
			}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Push.setBadgeNumber", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Any Number type is accepted, so a JSON integer or decimal both work; intValue
				// truncates, so 3.7 becomes 3.
				int badgeNumber = ((Number)request.getParameter("badgeNumber")).intValue();
				
				NZPush.setBadgeNumber(badgeNumber);
				
				// Reports success even when no badge was set, because setBadgeNumber logs its
				// errors and returns nothing.
				return NZResult.getSuccessResult();
			}
		});
	}

	
}
