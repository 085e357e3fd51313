package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.ui.AppUpdateManager;
import com.welrador.zinny.ui.InfodeskNoticeManager;

import java.util.Map;

/**
 * 인포데스크 (플랫폼 서버가 게임에 내려주는 공지, 업데이트, 앱 옵션 등) 를 제공하는 클래스.
 */
public class NZInfodesk {

	private static final String TAG = "NZInfodesk";

	private final InfodeskData infodeskData;

	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}

	/**
	 * @param infodeskData 불러온 인포데스크, 없으면 null
	 */
	NZInfodesk(InfodeskData infodeskData) {
		this.infodeskData = infodeskData;
	}

	/**
	 * @return 불러온 인포데스크, 아직 없으면 null
	 */
	public static NZInfodesk getCurrentInfodesk() {
		InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
		if (infodeskData == null) {
			return null;
		}
		return new NZInfodesk(infodeskData);
	}

	/**
	 * @return 앱 옵션, 인포데스크가 없으면 null
	 */
	public NZInfodeskAppOption getAppOption() {
		if (infodeskData == null) {
			return null;
		}
		return new NZInfodeskAppOption(infodeskData.getAppOption());
	}

	/**
	 * 인포데스크의 공지를 보여주고 앱 업데이트를 확인한다. 화면을 닫을 때까지 기다린다.
	 *
	 * @return 인포데스크가 없으면 3001. 공지나 업데이트가 시작을 막으면 (ex: 강제 업데이트 9900) 그 결과
	 */
	static NZResult<Void> handleInfodesk(Activity activity, NZInfodesk infodesk) {
		NZLog.d(TAG, "handleInfodesk");

		try {
			if (infodesk == null || infodesk.infodeskData == null) {
				return NZResult.getResult(3001, "infodesk is null");
			}

			NZResult<Void> noticeResult = InfodeskNoticeManager.showInfodeskNotice(activity, infodesk.infodeskData);
			NZLog.d(TAG, "noticeResult: " + noticeResult);
			if (!noticeResult.isSuccess()) {
				return NZResult.getResult(noticeResult);
			}

			NZResult<Void> appUpdateResult = AppUpdateManager.checkAppUpdate(activity, infodesk.infodeskData);
			NZLog.d(TAG, "appUpdateResult: " + appUpdateResult);
			if (!appUpdateResult.isSuccess()) {
				return NZResult.getResult(appUpdateResult);
			}

			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 인포데스크의 앱 옵션 (ex: reviewAppVer_google, reachKakao).
	 */
	public static class NZInfodeskAppOption {
		private final Map<String, Object> appOption;

		NZInfodeskAppOption(Map<String, Object> appOption) {
			this.appOption = appOption;
		}

		/**
		 * @return 옵션 값, 없으면 null
		 */
		public String get(String key) {
			Object value = appOption.get(key);
			return value == null ? null : value.toString();
		}
	}
}
