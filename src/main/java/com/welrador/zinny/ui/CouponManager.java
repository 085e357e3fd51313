/*
 * Shows a coupon code input dialog on the UI thread and reports the result to the callback through
 * UiThreadManager. After OK, the code is redeemed by NZCoupon.useCoupon on a pool thread, and a
 * toast with the success text or the result message is shown before the result is delivered. The
 * cancel button and the dialog's cancel event both give 9001; a null activity gives 4000 and a
 * failure while building the dialog gives 4001. getErrorMessage turns coupon result codes and the
 * 3002 and 4000 codes into localized text, and puts any other code into a generic message.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.welrador.zinny.NZCoupon;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.ResourceUtil;

/**
 * 쿠폰번호 입력 팝업과 쿠폰 오류 메시지를 제공합니다.
 */
public class CouponManager {
	private static final String TAG = "CouponManager";

	/**
	 * 쿠폰번호 입력 팝업을 보여줍니다. 확인하면 쿠폰을 사용하고(UI 스레드 밖에서) 그 결과를, 취소하면 9001 을 UI 스레드에서 전달합니다.
	 * 결과는 어느 경우에나 한 번 전달됩니다.
	 *
	 * @param activity Activity
	 * @param callback 결과 (content 는 항상 null)
	 */
	public static void showCouponPopup(final Activity activity, final NZResultCallback<Void> callback) {
		NZLog.d(TAG, "showCouponPopup");

		// Without an activity no dialog can be shown, so the call fails at once with 4000 and
		// never touches the UI.
		if (activity == null) {
			NZLog.e(TAG, "activity is null");
			UiThreadManager.callbackOnUiThread(NZResult.<Void>getResult(4000, "activity is null"), callback);
			return;
		}

		// All views are created on the UI thread, so the caller may be on any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final EditText editText = new EditText(activity);
					editText.setSingleLine(true);
					// The caps flag only asks the keyboard for capital letters; typed text is
					// passed on as entered, apart from trim.
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					editText.setHint(ResourceUtil.getString(activity, R.string.zinny_sdk_coupon_hint));

					AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
					builder.setTitle(ResourceUtil.getString(activity, R.string.zinny_sdk_coupon_title));
					builder.setMessage(ResourceUtil.getString(activity, R.string.zinny_sdk_coupon_message));
					builder.setView(editText);
					builder.setPositiveButton(ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The text is read and trimmed on the UI thread before the dialog and
							// its EditText are dismissed.
							final String couponCode = editText.getText().toString().trim();
							dialog.dismiss();
							// NZCoupon.useCoupon returns its result synchronously, so it runs on a
							// pool thread to keep the UI thread free.
							ThreadPoolManager.run(new Runnable() {
								@Override
								public void run() {
									useCoupon(activity, couponCode, callback);
								}
							});
						}
					});
					builder.setNegativeButton(ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// dismiss does not fire the OnCancelListener, so this button reports
							// 9001 only through the call below.
							dialog.dismiss();
							onCancel(callback);
						}
					});
					// The dialog is cancelable, so the back key or a touch outside comes here and
					// gives the same 9001 as the cancel button.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							CouponManager.onCancel(callback);
						}
					});

					AlertDialog dialog = builder.create();
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				} catch (Exception e) {
					NZLog.e(TAG, e.toString(), e);
					UiThreadManager.callbackOnUiThread(NZResult.<Void>getResult(4001, e.toString()), callback);
				}
			}
		});
	}

	/**
	 * 쿠폰 결과 코드의 메시지를 반환합니다.
	 *
	 * @param context Context (null 이면 "")
	 * @param code 결과 코드 ({@link NZCoupon.NZCouponResultCode}, 3002, 4000 ...)
	 * @return 메시지
	 */
	public static String getErrorMessage(Context context, int code) {
		// Without a context no string resource can be loaded, so the message is empty.
		if (context == null) {
			NZLog.w(TAG, "getErrorMessage: context is null");
			return "";
		}

		switch (code) {
			case NZCoupon.NZCouponResultCode.COUPON_INVALID:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_invalid);
			case NZCoupon.NZCouponResultCode.COUPON_USED:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_used);
			case NZCoupon.NZCouponResultCode.COUPON_SOLDOUT:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_soldout);
			case NZCoupon.NZCouponResultCode.COUPON_EXPIRED:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_expired);
			case NZCoupon.NZCouponResultCode.COUPON_EXCEED:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_exceed);
			case NZCoupon.NZCouponResultCode.COUPON_NOT_OWNER:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_not_owner);
			case NZCoupon.NZCouponResultCode.COUPON_IN_PROGRESSING:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_in_progressing);
			case NZCoupon.NZCouponResultCode.COUPON_SERVER_ERROR:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_server);
			// A switch cannot repeat a case value, so 3002 and 4000 are codes distinct from every
			// NZCouponResultCode constant listed above.
			case 3002:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_not_authorized);
			case 4000:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_empty);
			// An unknown code is passed as the format argument, e.g. 1234 appears in the generic
			// message.
			default:
				return ResourceUtil.getString(context, R.string.zinny_sdk_coupon_error_unknown, code);
		}
	}

	//-------------------------------------------------------------------
	// Private Method
	//-------------------------------------------------------------------

	private static void useCoupon(final Activity activity, String couponCode, NZResultCallback<Void> callback) {
		// 로그인 확인(3002), 빈 번호(4000), 오류 메시지와 API 로그는 NZCoupon.useCoupon 이 맡는다.
		NZResult<Void> result = NZCoupon.useCoupon(couponCode);

		// On failure the toast shows the result's own message; when that is empty no toast
		// appears, but the callback still runs.
		final String toastMessage = result.isSuccess()
				? ResourceUtil.getString(activity, R.string.zinny_sdk_coupon_success)
				: result.getMessage();
		if (!TextUtils.isEmpty(toastMessage)) {
			// This runs on a pool thread, and a Toast has to be shown on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}

		UiThreadManager.callbackOnUiThread(result, callback);
	}

	/**
	 * Shared by the cancel button and the cancel listener so both report the same 9001 result.
	 */
	private static void onCancel(NZResultCallback<Void> callback) {
		NZLog.d(TAG, "showCouponPopup: cancel");
		UiThreadManager.callbackOnUiThread(NZResult.<Void>getResult(9001, "cancel"), callback);
	}
}
