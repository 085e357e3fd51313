/*
 * Answers device and system queries without SDK initialization by fetching the current Application
 * through reflection on ActivityThread. Network type, device id, connectivity and preferences use
 * that context. The language code prefers a value that updateLanguageCode stored in private shared
 * preferences, falling back to the default locale's language.
 */
package com.welrador.zinny;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.NetworkUtil;

import java.util.Locale;

/**
 * 기기와 시스템 정보를 제공합니다.
 */
public class NZSystem {

	private static final String TAG = "NZSystem";
	private static final String PREF_NAME = "zinny_system";
	private static final String KEY_LANGUAGE_CODE = "languageCode";

	/**
	 * 앱의 Context 입니다. System API 는 SDK 초기화 전에도 불릴 수 있어 현재 앱에서 얻습니다.
	 */
	private static Context getContext() {
		try {
			// currentApplication is static, so invoke takes null as its receiver. Any reflection
			// failure is logged and yields null.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return null;
		}
	}

	public static String getDeviceId() {
		return DeviceUtil.getDeviceId(getContext());
	}

	/**
	 * @return "WIFI", "MOBILE" 등 연결된 네트워크 종류, 연결이 없으면 "NONE"
	 */
	public static String getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		// Wi-Fi and mobile map to fixed names; any other connected type falls back to the
		// framework's type name.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "WIFI";
			case ConnectivityManager.TYPE_MOBILE:
				return "MOBILE";
			default:
				return info.getTypeName();
		}
	}

	public static boolean isNetworkConnected() {
		return NetworkUtil.isNetworkConnected(getContext());
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * @return updateLanguageCode 로 정한 언어, 없으면 기기의 언어
	 */
	public static String getLanguageCode() {
		String languageCode = getPreferences().getString(KEY_LANGUAGE_CODE, null);
		// Example: after updateLanguageCode("ko"), this returns "ko" whatever the device locale;
		// before any update it returns Locale.getDefault().getLanguage().
		return languageCode != null ? languageCode : Locale.getDefault().getLanguage();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOSName() {
		return "Android";
	}

	/**
	 * SDK 가 쓸 언어를 정합니다.
	 * @return 빈 코드는 4000
	 */
	public static NZResult<Void> updateLanguageCode(String languageCode) {
		// TextUtils.isEmpty rejects both null and the empty string with 4000 and leaves the stored
		// value unchanged.
		if (TextUtils.isEmpty(languageCode)) {
			return NZResult.getResult(4000, "languageCode is empty");
		}
		// commit writes synchronously, so a getLanguageCode call right after this already sees the
		// new code.
		getPreferences().edit().putString(KEY_LANGUAGE_CODE, languageCode).commit();
		return NZResult.getSuccessResult();
	}

	private static SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
