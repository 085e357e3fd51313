/*
 * Reads the update entry for the configured market from the infodesk data and, when its version is
 * newer than the app's, shows a dialog and blocks the calling thread until a button is pressed.
 * initialize must run first: until then the configuration is null and checkAppUpdate returns
 * success without checking. Each button handler stores a result in a MutexLock and releases it,
 * and DialogManager.showAndWait returns that stored result. A forced update gets only the update
 * button and ends with 9900; an optional one ends with success whichever button is chosen.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.json.JSONObject;

import java.util.Map;

/**
 * 인포데스크의 앱 업데이트 정보("appUpdate": {"&lt;market&gt;": {"version", "force", "url"}})로
 * 앱 버전보다 새 버전이 있으면 업데이트를 안내합니다.
 */
public class AppUpdateManager {
	private static final String TAG = "AppUpdateManager";

	/**
	 * Shared static set by initialize; checkAppUpdate reads the market key and the app version
	 * from it.
	 */
	private static NZConfiguration configuration;

	public static void initialize(NZConfiguration configuration) {
		NZLog.d(TAG, "initialize");
		AppUpdateManager.configuration = configuration;
	}

	/**
	 * 새 버전이 있으면 업데이트 다이얼로그를 보여주고 고를 때까지 기다립니다. UI 스레드가 아닌 곳에서 부릅니다.<br>
	 * 업데이트를 고르면 스토어 URL 을 엽니다. 강제 업데이트는 나중에를 고를 수 없고 9900 으로 실패하여 시작을 멈춥니다.
	 *
	 * @param activity Activity
	 * @param infodesk 인포데스크
	 * @return NZResult 결과값. 새 버전이 없거나 선택 업데이트이면 성공, 강제 업데이트이면 9900
	 */
	@SuppressWarnings("unchecked")
	public static NZResult<Void> checkAppUpdate(final Activity activity, InfodeskData infodesk) {
		try {
			JSONObject appUpdate = infodesk != null ? infodesk.getAppUpdate() : null;
			if (appUpdate == null || configuration == null) {
				return NZResult.getSuccessResult();
			}

			// The market name selects the nested entry; a missing entry or one that is not a Map
			// means there is no update for this market.
			Object marketUpdate = appUpdate.get(configuration.getMarket());
			if (!(marketUpdate instanceof Map)) {
				return NZResult.getSuccessResult();
			}
			Map<String, Object> update = (Map<String, Object>) marketUpdate;

			// toString lets a numeric version work too, so a JSON number 2 becomes "2".
			final String version = update.get("version") != null ? update.get("version").toString() : null;
			// Only a real Boolean true forces the update; a string "true" counts as optional.
			final boolean force = Boolean.TRUE.equals(update.get("force"));
			// A url that is not a String throws ClassCastException here, which the catch below
			// turns into 4001.
			final String url = (String) update.get("url");
			String appVersion = configuration.getAppVersion();
			NZLog.d(TAG, "checkAppUpdate: " + appVersion + " -> " + version + " : " + force);

			// Only a strictly newer version shows the dialog, e.g. "1.10" against app "1.9"
			// compares 10 with 9 and is newer, while "1.2" against "1.2.0" is equal and returns
			// success.
			if (TextUtils.isEmpty(version) || compareVersion(version, appVersion) <= 0) {
				return NZResult.getSuccessResult();
			}

			// The lock exists before the dialog so the handlers can release it, and a release that
			// comes before the wait is not lost.
			final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock();

			final AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
			builder.setTitle(ResourceUtil.getString(activity, R.string.zinny_sdk_app_update_title));
			builder.setMessage(ResourceUtil.getString(activity,
					force ? R.string.zinny_sdk_app_update_force : R.string.zinny_sdk_app_update, version));
			builder.setPositiveButton(ResourceUtil.getString(activity, R.string.zinny_sdk_app_update_button_update), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openStore(activity, url);
					// The store is opened first, yet a forced update still returns 9900, so the
					// caller stops starting up even after the user goes to the store.
					NZResult<Void> result = force ? NZResult.<Void>getResult(9900, "app update is required") : NZResult.<Void>getSuccessResult();
					// The content is set before unlock so the waiting thread reads this result as
					// soon as it is released.
					dialogLock.setContent(result);
					dialogLock.unlock();
				}
			});
			// A forced update gets no later button, so the update button is the only way to close
			// the dialog.
			if (!force) {
				builder.setNegativeButton(ResourceUtil.getString(activity, R.string.zinny_sdk_app_update_button_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogLock.setContent(NZResult.<Void>getSuccessResult());
						dialogLock.unlock();
					}
				});
			}
			// Back key and outside touches cannot close the dialog, since that would leave
			// showAndWait waiting without a result.
			builder.setCancelable(false);

			// The handlers run on the UI thread, so that thread must not be the one waiting here.
			NZResult<Void> result = DialogManager.showAndWait(activity, builder, dialogLock);
			NZLog.i(TAG, "checkAppUpdate result: " + result);
			return result;
		} catch (Exception e) {
			// Any failure while reading the entry or building the dialog becomes 4001.
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * An empty url opens nothing, and a failed start, e.g. no app can handle the URI, is only
	 * logged, so the result is still decided by force alone.
	 */
	private static void openStore(Activity activity, String url) {
		NZLog.i(TAG, "openStore: " + url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}

	/**
	 * 점으로 나눈 버전을 앞에서부터 숫자로 비교합니다 (숫자가 아닌 부분은 문자열로). 없는 자리는 0 입니다.
	 * @return a 가 b 보다 새 버전이면 양수
	 */
	private static int compareVersion(String a, String b) {
		String[] as = a.split("\\.");
		// A null app version becomes an empty list, so every one of its parts counts as "0" and
		// any nonzero version is newer.
		String[] bs = b != null ? b.split("\\.") : new String[0];
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			// Missing parts count as "0", so "1.2" and "1.2.0" are equal.
			String ap = i < as.length ? as[i].trim() : "0";
			String bp = i < bs.length ? bs[i].trim() : "0";
			int compare;
			try {
				// Parts are compared as longs, so "10" is newer than "9", which a string
				// comparison would get wrong.
				compare = Long.valueOf(Long.parseLong(ap)).compareTo(Long.parseLong(bp));
			} catch (NumberFormatException e) {
				// If either part is not a number, e.g. "1b", an empty part from "1..2" or a number
				// too big for a long, the two parts are compared as strings.
				compare = ap.compareTo(bp);
			}
			// The first part that differs decides; later parts are not read.
			if (compare != 0) {
				return compare;
			}
		}
		return 0;
	}
}
