/*
 * Stand-in for the Kakao SDK's user management (not the real Kakao SDK), answered from the
 * stand-in's "me" and "ageAuth" data. A closed session is answered through onSessionClosed, a
 * user who has not signed up through onNotSignedUp; answers come on the main thread.
 */
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.Session;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoCalls;
import stubs.kakao.KakaoStub;

public class UserManagement {

	public enum AgeAuthProperty {
		ACCOUNT_CI
	}

	public static void requestMe(MeResponseCallback callback) {
		KakaoStub.log("UserManagement.requestMe");
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		KakaoCalls.success(callback, new UserProfile(KakaoStub.me()));
	}

	/** Marks the user signed up; success gives the user id. */
	public static void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
		KakaoStub.log("UserManagement.requestSignup " + properties);
		if (!KakaoCalls.checkSession(callback)) {
			return;
		}
		Map<String, Object> me = KakaoStub.me();
		synchronized (KakaoStub.class) {
			me.put("signedUp", true);
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("userId", KakaoStub.longValue(me, "id"));
		fields.put("properties", properties);
		KakaoStub.record("signup", fields);
		KakaoCalls.success(callback, KakaoStub.longValue(me, "id"));
	}

	/** Closes the session. */
	public static void requestLogout(LogoutResponseCallback callback) {
		KakaoStub.log("UserManagement.requestLogout");
		Session.getCurrentSession().close();
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("userId", KakaoStub.longValue(KakaoStub.me(), "id"));
		KakaoStub.record("logout", fields);
		KakaoCalls.success(callback, KakaoStub.longValue(KakaoStub.me(), "id"));
	}

	/** Unlinks the app: the user is no longer signed up and the session closes. */
	public static void requestUnlink(UnLinkResponseCallback callback) {
		KakaoStub.log("UserManagement.requestUnlink");
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		Map<String, Object> me = KakaoStub.me();
		synchronized (KakaoStub.class) {
			me.put("signedUp", false);
		}
		Session.getCurrentSession().close();
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("userId", KakaoStub.longValue(me, "id"));
		KakaoStub.record("unlink", fields);
		KakaoCalls.success(callback, KakaoStub.longValue(me, "id"));
	}

	/** The account's age-authentication state; the CI only when ACCOUNT_CI is asked for. */
	public static void requestAgeAuthInfo(ApiResponseCallback<AgeAuthResponse> callback,
			AuthService.AgeLimit ageLimit, List<AgeAuthProperty> propertyKeys) {
		KakaoStub.log("UserManagement.requestAgeAuthInfo " + ageLimit + " " + propertyKeys);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		boolean withCI = propertyKeys != null && propertyKeys.contains(AgeAuthProperty.ACCOUNT_CI);
		KakaoCalls.success(callback, new AgeAuthResponse(KakaoStub.section("ageAuth"), withCI));
	}
}
