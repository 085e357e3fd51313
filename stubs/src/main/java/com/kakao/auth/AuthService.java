/*
 * Stand-in for the Kakao SDK's authentication service (not the real Kakao SDK): the age
 * authentication dialog. The stand-in shows no dialog; the user passes at once: the account's
 * age-auth state becomes LEVEL_2, authenticated now, with a CI, and bypasses the age limit when
 * the data says the user is an adult ("adult", default true).
 */
package com.kakao.auth;

import android.os.Bundle;

import com.kakao.auth.callback.AccountResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.kakao.KakaoCalls;
import stubs.kakao.KakaoStub;

public class AuthService {

	public enum AgeLimit {
		LIMIT_19
	}

	public enum AgeAuthLevel {
		LEVEL_1,
		LEVEL_2
	}

	public static void requestShowAgeAuthDialog(AccountResponseCallback callback, Bundle params,
			boolean useSmsReceiver) {
		KakaoStub.log("AuthService.requestShowAgeAuthDialog " + params + " " + useSmsReceiver);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}

		Map<String, Object> ageAuth = KakaoStub.section("ageAuth");
		synchronized (KakaoStub.class) {
			ageAuth.put("authLevel", AgeAuthLevel.LEVEL_2.name());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			ageAuth.put("authenticatedAt", format.format(new Date()));
			String ci = KakaoStub.string(ageAuth, "ci");
			if (ci == null || ci.isEmpty()) {
				ageAuth.put("ci", "stub-ci-" + KakaoStub.string(KakaoStub.me(), "id"));
			}
			boolean adult = !ageAuth.containsKey("adult") || KakaoStub.bool(ageAuth, "adult");
			ageAuth.put("limitStatus", adult ? "BYPASS_AGE_LIMIT" : "DONT_BYPASS_AGE_LIMIT");
		}

		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("isWesternAge", params != null && params.getBoolean("is_western_age"));
		fields.put("useSmsReceiver", useSmsReceiver);
		fields.put("ageAuth", new LinkedHashMap<String, Object>(ageAuth));
		KakaoStub.record("ageAuthDialog", fields);

		KakaoCalls.success(callback, 0);
	}
}
