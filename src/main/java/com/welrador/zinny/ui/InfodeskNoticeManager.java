/*
 * Reads the notice entry from the infodesk data, shows it in a dialog with a single OK button and
 * blocks the calling thread until OK is pressed. The OK handler stores success in a MutexLock and
 * releases it, and DialogManager.showAndWait waits on that lock and returns the stored result. No
 * notice, or one with neither a title nor a message, returns success at once, and any exception
 * gives 4001. initialize only logs.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.json.JSONObject;

/**
 * 인포데스크의 공지("notice": {"title", "message"})를 보여줍니다.
 */
public class InfodeskNoticeManager {
	private static final String TAG = "InfodeskNoticeManager";

	public static void initialize(NZConfiguration configuration) {
		NZLog.d(TAG, "initialize");
	}

	/**
	 * 인포데스크에 공지가 있으면 보여주고 확인할 때까지 기다립니다. UI 스레드가 아닌 곳에서 부릅니다.
	 *
	 * @param activity Activity
	 * @param infodesk 인포데스크
	 * @return NZResult 결과값. 공지가 없으면 바로 성공
	 */
	public static NZResult<Void> showInfodeskNotice(final Activity activity, InfodeskData infodesk) {
		JSONObject notice = infodesk != null ? infodesk.getNotice() : null;
		NZLog.d(TAG, "showInfodeskNotice: " + notice);

		try {
			if (notice == null) {
				return NZResult.getSuccessResult();
			}

			// toString accepts values that are not strings, such as numbers.
			final String title = notice.get("title") != null ? notice.get("title").toString() : null;
			final String message = notice.get("message") != null ? notice.get("message").toString() : null;
			// The dialog is skipped only when both are empty; a notice with only a title still
			// shows, with a null message.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
				return NZResult.getSuccessResult();
			}

			final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock();

			final AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
			// With no title the dialog is shown without a title bar text.
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			builder.setPositiveButton(ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogLock.setContent(NZResult.<Void>getSuccessResult());
					dialogLock.unlock();
				}
			});
			// Not cancelable, so only OK can release the lock that showAndWait waits on.
			builder.setCancelable(false);

			return DialogManager.showAndWait(activity, builder, dialogLock);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
