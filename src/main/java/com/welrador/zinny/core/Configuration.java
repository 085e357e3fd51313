/*
 * Reads the SDK settings from the app manifest's meta-data and returns them as a configuration
 * wrapped in a result. The platform server URL is required and its absence gives code 3001. The
 * app version falls back to the package versionName, while market and game server URL pass through
 * as given and may be null. Any exception while reading, such as the package not being found, is
 * logged and returned as 4001 instead of being thrown.
 */
package com.welrador.zinny.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 게임의 AndroidManifest.xml meta-data 에서 SDK 설정을 읽는다.
 * <pre>
 * &lt;meta-data android:name="zinny.market" android:value="google" /&gt;
 * &lt;meta-data android:name="zinny.appVersion" android:value="1.0.0" /&gt;  (없으면 패키지의 versionName)
 * &lt;meta-data android:name="zinny.platformServerUrl" android:value="ws://..." /&gt;  (필수)
 * &lt;meta-data android:name="zinny.gameServerUrl" android:value="ws://..." /&gt;
 * </pre>
 */
public class Configuration {

	private static final String TAG = "Configuration";

	private static final String META_MARKET = "zinny.market";
	private static final String META_APP_VERSION = "zinny.appVersion";
	private static final String META_PLATFORM_SERVER_URL = "zinny.platformServerUrl";
	private static final String META_GAME_SERVER_URL = "zinny.gameServerUrl";

	private Configuration() {
	}

	/**
	 * @return 읽은 설정. 플랫폼 서버 주소가 없으면 3001, 읽는 중 오류는 4001
	 */
	public static NZResult<NZConfiguration> loadConfiguration(Activity activity) {
		NZLog.d(TAG, "loadConfiguration");

		try {
			PackageManager packageManager = activity.getPackageManager();
			String packageName = activity.getPackageName();

			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// An app with no meta-data at all gets an empty bundle, so the required-key check
			// below reports 3001 instead of failing on a null bundle.
			Bundle metaData = appInfo.metaData != null ? appInfo.metaData : new Bundle();

			String platformServerUrl = getString(metaData, META_PLATFORM_SERVER_URL);
			// Checked first, so a missing or empty URL returns before the package version is read.
			if (TextUtils.isEmpty(platformServerUrl)) {
				NZLog.e(TAG, "meta-data " + META_PLATFORM_SERVER_URL + " is not defined");
				return NZResult.getResult(3001, META_PLATFORM_SERVER_URL + " is not defined");
			}

			String appVersion = getString(metaData, META_APP_VERSION);
			if (TextUtils.isEmpty(appVersion)) {
				// Only an empty or absent zinny.appVersion reaches this line; a value set in the
				// manifest always wins over versionName.
				appVersion = packageManager.getPackageInfo(packageName, 0).versionName;
			}

			// The order of the put calls is kept by LinkedHashMap and is the order the
			// configuration receives its keys.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put(NZConfiguration.KEY_MARKET, getString(metaData, META_MARKET));
			map.put(NZConfiguration.KEY_APP_VERSION, appVersion);
			map.put(NZConfiguration.KEY_PLATFORM_SERVER_URL, platformServerUrl);
			map.put(NZConfiguration.KEY_GAME_SERVER_URL, getString(metaData, META_GAME_SERVER_URL));

			NZConfiguration configuration = new NZConfiguration(map);
			NZLog.d(TAG, "configuration: " + configuration);

			return NZResult.getSuccessResult(configuration);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * meta-data 값은 숫자처럼 보이면 숫자로 읽히므로 문자열로 바꿔 읽는다.
	 */
	private static String getString(Bundle metaData, String key) {
		// A value written as 2 is stored by Android as an Integer, and toString turns it back into
		// "2"; an absent key gives null, never the text "null".
		Object value = metaData.get(key);
		return value == null ? null : value.toString();
	}
}
