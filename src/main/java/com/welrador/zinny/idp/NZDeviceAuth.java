/*
 * Provides the device IdP that IdpAuthManager registers under "zd3": login builds an account map
 * from the IdP code and the device id, while check, logout and unregister succeed at once without
 * calling any service. Both activity-result methods fail with 3001, so IdpAuthManager's
 * activity-result loops never stop at this handler and move on to the others.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 디바이스 IdP ("zd3"). 화면 없이 기기 id 로 계정을 만든다.
 */
class NZDeviceAuth implements IdpAuthHandler {
	private static final String TAG = "NZDeviceAuth";

	static final String IDP_CODE = "zd3";

	@Override
	public NZResult<Void> initialize(Activity activity) {
		NZLog.d(TAG, "initialize");
		// Because this always succeeds, the handler is always kept by IdpAuthManager's
		// initialized-handler filter.
		return NZResult.getSuccessResult();
	}

	@Override
	public NZResult<NZIdpAccount> idpLogin(Activity activity) {
		NZLog.d(TAG, "idpLogin: " + activity);

		try {
			Map<String, Object> account = new LinkedHashMap<String, Object>();
			account.put("idpCode", IDP_CODE);
			account.put("idpId", DeviceUtil.getDeviceId(activity));
			return NZResult.getSuccessResult(new NZIdpAccount(account));

		} catch (Exception e) {
			// Any exception, such as one from DeviceUtil.getDeviceId, becomes code 4001 with the
			// exception text.
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 기기 계정은 만료되지 않으므로 그대로 반환한다.
	 */
	@Override
	public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount) {
		NZLog.d(TAG, "checkAuth: " + idpAccount);
		return NZResult.getSuccessResult(idpAccount);
	}

	@Override
	public NZResult<Void> logout() {
		NZLog.d(TAG, "logout");
		return NZResult.getSuccessResult();
	}

	@Override
	public NZResult<Void> unregister() {
		NZLog.d(TAG, "unregister");
		return NZResult.getSuccessResult();
	}

	/**
	 * 로그인 화면이 없으므로 activity 결과를 처리하지 않는다.
	 */
	@Override
	public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
		return NZResult.getResult(3001, "device idp has no activity result");
	}

	@Override
	public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
		return NZResult.getResult(3001, "device idp has no activity result");
	}
}
