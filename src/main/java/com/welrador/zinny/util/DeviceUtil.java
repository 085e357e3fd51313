/*
 * Returns ANDROID_ID when it is set, or else a random UUID that is made once and kept in private
 * preferences, so later calls return the same value. getDeviceId is synchronized so two threads
 * cannot each make and save a different UUID.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 기기 정보를 읽습니다.
 */
public class DeviceUtil {

	private static final String PREF_NAME = "zinny_device";
	private static final String KEY_DEVICE_ID = "deviceId";

	/**
	 * ANDROID_ID, 없으면 이 앱에서 한 번 만들어 저장한 UUID 입니다.
	 */
	public static synchronized String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String deviceId = preferences.getString(KEY_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			// commit writes before returning, so the UUID is saved before any caller uses it.
			preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}
}
