package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * IdP 코드별 인증 처리기(IdpAuthHandler)를 만들고, 요청을 IdP 코드에 맞는 처리기로 전달한다.
 * "kakao2" 는 카카오, "zd3" 는 화면 없는 디바이스 계정이다.
 */
public class IdpAuthManager {
	private static final String TAG = "IdpAuthManager";

	private static final String IDP_KAKAO2 = "kakao2";

	/** IdP 코드별 처리기. initialize 에서 한 번 만든다. */
	private static Map<String, IdpAuthHandler> handlers;

	/** IdP 코드별 처리기의 initialize 결과 */
	private static final Map<String, NZResult<Void>> initializeResults = new LinkedHashMap<String, NZResult<Void>>();

	private IdpAuthManager() {
	}

	/**
	 * 처리기를 (처음 한 번) 만들고 초기화한다. 초기화에 실패한 IdP 는 사용할 때 그 실패를 반환한다.
	 */
	public static synchronized NZResult<Void> initialize(Activity activity) {
		NZLog.d(TAG, "initialize: " + activity);

		if (handlers == null) {
			Map<String, IdpAuthHandler> newHandlers = new LinkedHashMap<String, IdpAuthHandler>();
			newHandlers.put(IDP_KAKAO2, new NZKakao2Auth());
			newHandlers.put(NZDeviceAuth.IDP_CODE, new NZDeviceAuth());
			handlers = newHandlers;
		}

		for (Map.Entry<String, IdpAuthHandler> entry : handlers.entrySet()) {
			NZResult<Void> initializeResult;
			try {
				initializeResult = entry.getValue().initialize(activity);
			} catch (Exception e) {
				NZLog.e(TAG, e.toString(), e);
				initializeResult = NZResult.getResult(4001, e.toString());
			}
			NZLog.d(TAG, "initialize " + entry.getKey() + ": " + initializeResult);
			initializeResults.put(entry.getKey(), initializeResult);
		}
		return NZResult.getSuccessResult();
	}

	/**
	 * IdP 로그인.
	 *
	 * @return 로그인한 IdP 계정. 지원하지 않는 idpCode 는 4000
	 */
	public static NZResult<NZIdpAccount> idpLogin(Activity activity, String idpCode) {
		NZLog.d(TAG, "idpLogin: " + idpCode);

		NZResult<Void> checkResult = checkHandler(idpCode);
		if (!checkResult.isSuccess()) {
			return NZResult.getResult(checkResult);
		}
		NZResult<NZIdpAccount> result = getHandler(idpCode).idpLogin(activity);
		NZLog.d(TAG, "idpLogin result: " + result);
		return result;
	}

	/**
	 * 저장된 IdP 계정을 IdP 에 다시 확인한다.
	 *
	 * @return 확인된 (access token 이 갱신된) 계정
	 */
	public static NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount) {
		NZLog.d(TAG, "checkAuth: " + idpAccount);

		if (idpAccount == null) {
			return NZResult.getResult(4000, "idpAccount is null");
		}
		NZResult<Void> checkResult = checkHandler(idpAccount.getIdpCode());
		if (!checkResult.isSuccess()) {
			return NZResult.getResult(checkResult);
		}
		NZResult<NZIdpAccount> result = getHandler(idpAccount.getIdpCode()).checkAuth(activity, idpAccount);
		NZLog.d(TAG, "checkAuth result: " + result);
		return result;
	}

	/**
	 * 계정의 IdP 에서 로그아웃한다.
	 */
	public static NZResult<Void> logout(NZIdpAccount idpAccount) {
		NZLog.d(TAG, "logout: " + idpAccount);

		if (idpAccount == null) {
			return NZResult.getResult(4000, "idpAccount is null");
		}
		NZResult<Void> checkResult = checkHandler(idpAccount.getIdpCode());
		if (!checkResult.isSuccess()) {
			return checkResult;
		}
		NZResult<Void> result = getHandler(idpAccount.getIdpCode()).logout();
		NZLog.d(TAG, "logout result: " + result);
		return result;
	}

	/**
	 * 계정의 IdP 에서 앱 연결을 끊는다.
	 */
	public static NZResult<Void> unregister(NZIdpAccount idpAccount) {
		NZLog.d(TAG, "unregister: " + idpAccount);

		if (idpAccount == null) {
			return NZResult.getResult(4000, "idpAccount is null");
		}
		NZResult<Void> checkResult = checkHandler(idpAccount.getIdpCode());
		if (!checkResult.isSuccess()) {
			return checkResult;
		}
		NZResult<Void> result = getHandler(idpAccount.getIdpCode()).unregister();
		NZLog.d(TAG, "unregister result: " + result);
		return result;
	}

	/**
	 * activity 결과를 초기화된 IdP 처리기에 차례로 넘긴다.
	 *
	 * @return 처리한 IdP 가 있으면 성공, 없으면 실패
	 */
	public static NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
		NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

		NZResult<Void> failResult = null;
		for (Map.Entry<String, IdpAuthHandler> entry : getInitializedHandlers().entrySet()) {
			NZResult<Void> result = entry.getValue().onActivityResult(requestCode, resultCode, data);
			NZLog.d(TAG, "onActivityResult " + entry.getKey() + ": " + result);
			if (result.isSuccess()) {
				return result;
			}
			if (failResult == null) {
				failResult = result;
			}
		}
		return failResult != null ? failResult : NZResult.<Void>getResult(3001, "activity result is not handled");
	}

	/**
	 * 저장해 둔 activity 결과로 IdP 로그인을 마친다. 초기화된 IdP 처리기에 차례로 넘겨 처음 성공한 계정을 반환한다.
	 */
	public static NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode,
			int resultCode, Intent data) {
		NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode);

		NZResult<NZIdpAccount> failResult = null;
		for (Map.Entry<String, IdpAuthHandler> entry : getInitializedHandlers().entrySet()) {
			NZResult<NZIdpAccount> result =
					entry.getValue().onActivityResultAndIdpLogin(activity, requestCode, resultCode, data);
			NZLog.d(TAG, "onActivityResultAndIdpLogin " + entry.getKey() + ": " + result);
			if (result.isSuccess()) {
				return result;
			}
			if (failResult == null) {
				failResult = result;
			}
		}
		return failResult != null ? failResult : NZResult.<NZIdpAccount>getResult(3001, "activity result is not handled");
	}

	private static synchronized IdpAuthHandler getHandler(String idpCode) {
		if (handlers == null || idpCode == null) {
			return null;
		}
		return handlers.get(idpCode.toLowerCase(Locale.US));
	}

	/**
	 * idpCode 의 처리기를 쓸 수 있는지 확인한다. 초기화 전이면 3001, 모르는 idpCode 는 4000, 초기화에 실패했으면 그 결과.
	 */
	private static synchronized NZResult<Void> checkHandler(String idpCode) {
		if (handlers == null) {
			return NZResult.getResult(3001, "IdpAuthManager is not initialized");
		}
		IdpAuthHandler handler = getHandler(idpCode);
		if (handler == null) {
			return NZResult.getResult(4000, "idpCode is not supported: " + idpCode);
		}
		NZResult<Void> initializeResult = initializeResults.get(idpCode.toLowerCase(Locale.US));
		if (initializeResult == null) {
			return NZResult.getResult(3001, "idp is not initialized: " + idpCode);
		}
		if (!initializeResult.isSuccess()) {
			return NZResult.getResult(initializeResult);
		}
		return NZResult.getSuccessResult();
	}

	private static synchronized Map<String, IdpAuthHandler> getInitializedHandlers() {
		Map<String, IdpAuthHandler> initializedHandlers = new LinkedHashMap<String, IdpAuthHandler>();
		if (handlers != null) {
			for (Map.Entry<String, IdpAuthHandler> entry : handlers.entrySet()) {
				NZResult<Void> initializeResult = initializeResults.get(entry.getKey());
				if (initializeResult != null && initializeResult.isSuccess()) {
					initializedHandlers.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return initializedHandlers;
	}
}
