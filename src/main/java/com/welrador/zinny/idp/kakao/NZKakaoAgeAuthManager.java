package com.welrador.zinny.idp.kakao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.auth.AgeAuthParamBuilder;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.AuthService.AgeAuthLevel;
import com.kakao.auth.AuthService.AgeLimit;
import com.kakao.auth.callback.AccountErrorResult;
import com.kakao.auth.callback.AccountResponseCallback;
import com.kakao.game.ReachAgeAuthParamBuilder;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.UserManagement.AgeAuthProperty;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.kakao.usermgmt.response.AgeAuthResponse.AgeAuthLimitStatus;
import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.broker.InterfaceBrokerHandler.InterfaceBroker;
import com.welrador.zinny.broker.InterfaceBrokerHandler.InterfaceRequest;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.log.BasicLogService;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.ui.DialogManager;
import com.welrador.zinny.ui.PermissionManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.DateUtil;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.util.json.JSONUtil;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NZKakaoAgeAuthManager {
	private static final String TAG = "NZKakaoAgeAuthManager";
	
	/**
	 * Milliseconds per day, 86,400,000, multiplied by getAgeAuthValidDays; for example, 365 days
	 * gives 31,536,000,000 ms, and the long type keeps that product out of int range.
	 */
	private static final long ONE_DAY_TIME = 1000L * 60 * 60 * 24;
	
	/**
	 * Set by initialize and read only by sendCheckAgeAuthLog to get the device id.
	 */
	private static Context context;

	/**
	 * Overwritten by each successful checkAgeAuthImpl query and left unchanged when a query fails;
	 * an empty value makes requestShowAgeAuthDialog treat the verification as a first-time signup
	 * for logging.
	 */
	private static String ci = "";
	/**
	 * Raw authentication time string from the last successful query; getAgeAuthStatus parses the
	 * response's own copy, not this field.
	 */
	private static String authenticatedAt = "";

	/**
	 * Outcome of getAgeAuthStatus: within the valid period, past it, or lacking level-2 data, CI
	 * or a timestamp. value is the lowercase string the purchase broker handler returns as
	 * ageAuthStatus.
	 */
	public enum NZKakaoAgeAuthStatus {
		VERIFIED 	("verified"),
		EXPIRED 	("expired"),
		NONE		("none");

		private final String value;
		NZKakaoAgeAuthStatus(String value) {
			this.value = value;
		}
	}
	

	public static void initialize(Context context) {
		NZKakaoAgeAuthManager.context = context;
		
		initInterfaceBroker();
	}

	public static String getCI() {
		return ci;
	}

	public static String getAuthenticatedAt() {
		return authenticatedAt;
	}

	/**
	 * Runs the synchronous checkAgeAuth(Activity) in an AsyncTask background step and passes its
	 * result to callback in onPostExecute; a null callback discards the result.
	 */
	public static void checkAgeAuth(final Activity activity, final NZResultCallback<Boolean> callback) {
		AsyncTask<Object, Integer, NZResult<Boolean>> task =
				new AsyncTask<Object, Integer, NZResult<Boolean>>() {
					@Override
					protected void onPreExecute() {

					}

					@Override
					protected NZResult<Boolean> doInBackground(Object... params) {
						return checkAgeAuth(activity);
					}

					@Override
					protected void onPostExecute(NZResult<Boolean> result) {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				};
		AsyncTaskManager.execute(task);
	}

	// 나이 인증 여부 확인
	public static NZResult<Boolean> checkAgeAuth(final Activity activity) {
		// Returns success(true) when the player still needs age verification and success(false)
		// when VERIFIED. A DONT_BYPASS_AGE_LIMIT response forces the flow: at LEVEL_2 the limit
		// dialog unlinks the account and the call ends with 9900. At any other level the guide
		// dialog and the SDK verification dialog run, and a failed verification shows the failure
		// dialog before its error is returned. Example: BYPASS_AGE_LIMIT below LEVEL_2 skips all
		// dialogs, getAgeAuthStatus gives NONE, so the result is true.
		NZLog.d(TAG, "checkAgeAuth");

		// Every return path assigns this variable (return result = ...), so the finally block logs
		// the actual outcome together with the elapsed time.
		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoAgeAuthManager.checkAgeAuth");

		try {

			NZResult<AgeAuthResponse> checkAgeAuthResult = checkAgeAuthImpl();
			if (!checkAgeAuthResult.isSuccess()) {
				return result = NZResult.getResult(checkAgeAuthResult);
			}

			AgeAuthResponse ageAuthResponse = checkAgeAuthResult.getContent();

			if (ageAuthResponse.getAgeAuthLimitStatus() == AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT) {
				if (ageAuthResponse.getAuthLevel() == AgeAuthLevel.LEVEL_2) {
					showAgeLimitDialog(activity);
					return result = NZResult.getResult(9900);
				}

				showAgeAuthGuideDialog(activity);
				NZResult<String> showAgeAuthDialogResult = showAgeAuthDialog(activity);
				NZLog.d(TAG, "showAgeAuthDialogResult: " + showAgeAuthDialogResult);
				if (!showAgeAuthDialogResult.isSuccess()) {
					showAgeAuthFailedDialog(activity);
					return result = NZResult.getResult(showAgeAuthDialogResult);
				}
				// The status comes from the state after the authentication. A failed query gives
				// no response, so NONE.
				ageAuthResponse = checkAgeAuthImpl().getContent();
			}

			// With forPurchase true, a response below LEVEL_2 or without a CI is NONE, so only a
			// level-2 response with a CI and an unexpired timestamp reports false.
			NZKakaoAgeAuthStatus ageAuthStatus = getAgeAuthStatus(ageAuthResponse, true);
			return result = NZResult.getSuccessResult(NZKakaoAgeAuthStatus.VERIFIED == ageAuthStatus ? false : true);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}

	// 로그인 시 나이 인증 여부 확인
	public static void checkAgeAuthOnLogin(final Activity activity, final NZResultCallback<Void> callback) {
		// Same AsyncTask wrapper as the checkAgeAuth overload, running checkAgeAuthOnLogin
		// instead.
		AsyncTask<Object, Integer, NZResult<Void>> task =
				new AsyncTask<Object, Integer, NZResult<Void>>() {
					@Override
					protected void onPreExecute() {

					}

					@Override
					protected NZResult<Void> doInBackground(Object... params) {
						return checkAgeAuthOnLogin(activity);
					}

					@Override
					protected void onPostExecute(NZResult<Void> result) {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				};
		AsyncTaskManager.execute(task);
	}

	public static NZResult<Void> checkAgeAuthOnLogin(final Activity activity) {
		// Login gate that returns an empty success when no verification is needed or when
		// verification completed. When the checkAgeAuthOnLogin app option is off, the Kakao query
		// is skipped entirely.
		NZLog.d(TAG, "checkAgeAuthOnLogin");

		NZResult<Void> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoAgeAuthManager.checkAgeAuthOnLogin");

		try {
			if (!isCheckAgeAuthOnLogin()) {
				NZLog.d(TAG, "isCheckAgeAuthOnLogin returns false");
				return result = NZResult.getSuccessResult();
			}

			NZResult<AgeAuthResponse> checkAgeAuthResult = checkAgeAuthImpl();
			NZLog.d(TAG, "checkAgeAuthResult: " + checkAgeAuthResult);
			if (!checkAgeAuthResult.isSuccess()) {
				return result = NZResult.getResult(checkAgeAuthResult);
			}

			AgeAuthResponse ageAuthResponse = checkAgeAuthResult.getContent();
			NZLog.d(TAG, "ageAuthResponse: " + ageAuthResponse);

			// Set by one of three branches. A non-bypassed response below LEVEL_2 always verifies.
			// A bypassed LEVEL_2 response verifies once its authentication has expired, e.g.
			// authenticated 400 days ago with 365 valid days. Any other response verifies once the
			// player's registration is older than the valid period.
			boolean needToCheck = false;

			if (ageAuthResponse.getAgeAuthLimitStatus() == AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT) {
				if (ageAuthResponse.getAuthLevel() == AgeAuthLevel.LEVEL_2) {
					showAgeLimitDialog(activity);
					return result = NZResult.getResult(9900);

				} else {
					needToCheck = true;
				}

			} else if (ageAuthResponse.getAgeAuthLimitStatus() == AgeAuthLimitStatus.BYPASS_AGE_LIMIT &&
					ageAuthResponse.getAuthLevel() == AgeAuthLevel.LEVEL_2){
				// forPurchase false skips the level and CI checks; the branch condition already
				// fixed the level, and only the timestamp decides here. A missing timestamp gives
				// NONE, which does not trigger verification.
				NZKakaoAgeAuthStatus ageAuthStatus = getAgeAuthStatus(ageAuthResponse, false);
				if (ageAuthStatus == NZKakaoAgeAuthStatus.EXPIRED) {
					needToCheck = true;
				}

			} else {
				// Uses regTime from the current local player rather than the Kakao timestamp; a
				// missing player or regTime counts as expired.
				if (isExpiredSignup()) {
					needToCheck = true;
				}
			}

			NZLog.d(TAG, "needToCheck: " + needToCheck);
			// Unlike checkAgeAuth, a successful verification here is not followed by a re-query;
			// success is returned directly.
			if (needToCheck) {
				showAgeAuthGuideDialog(activity);
				NZResult<String> showAgeAuthDialogResult = showAgeAuthDialog(activity);
				NZLog.d(TAG, "showAgeAuthDialogResult: " + showAgeAuthDialogResult);
				if (!showAgeAuthDialogResult.isSuccess()) {
					showAgeAuthFailedDialog(activity);
					return result = NZResult.getResult(showAgeAuthDialogResult);
				}
			}

			return result = NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}

	// 결제 시 나이 인증 여부 확인
	public static void checkAgeAuthOnPurchase(final Activity activity, final NZResultCallback<NZKakaoAgeAuthStatus> callback) {
		// Same AsyncTask wrapper, running checkAgeAuthOnPurchase and delivering the status to
		// callback.
		AsyncTask<Object, Integer, NZResult<NZKakaoAgeAuthStatus>> task =
				new AsyncTask<Object, Integer, NZResult<NZKakaoAgeAuthStatus>>() {
					@Override
					protected void onPreExecute() {

					}

					@Override
					protected NZResult<NZKakaoAgeAuthStatus> doInBackground(Object... params) {
						return checkAgeAuthOnPurchase(activity);
					}

					@Override
					protected void onPostExecute(NZResult<NZKakaoAgeAuthStatus> result) {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				};
		AsyncTaskManager.execute(task);
	}

	public static NZResult<NZKakaoAgeAuthStatus> checkAgeAuthOnPurchase(final Activity activity) {
		// Returns the status used for a purchase decision. A non-bypassed level-2 response blocks
		// with 9900 after the limit dialog, and a non-bypassed lower level returns NONE with no
		// dialog. Every other response is graded by getAgeAuthStatus, with LEVEL_2 and a CI
		// required. This check never opens the verification dialog itself.
		NZLog.d(TAG, "checkAgeAuthOnPurchase");

		NZResult<NZKakaoAgeAuthStatus> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoAgeAuthManager.checkAgeAuthOnPurchase");

		try {
			NZResult<AgeAuthResponse> checkAgeAuthResult = checkAgeAuthImpl();
			NZLog.d(TAG, "checkAgeAuthResult: " + checkAgeAuthResult);
			if (!checkAgeAuthResult.isSuccess()) {
				return result = NZResult.getResult(checkAgeAuthResult);
			}

			AgeAuthResponse ageAuthResponse = checkAgeAuthResult.getContent();

			if (ageAuthResponse.getAgeAuthLimitStatus() == AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT) {
				// 미성년 경고창 표시
				if (ageAuthResponse.getAuthLevel() == AgeAuthLevel.LEVEL_2) {
					showAgeLimitDialog(activity);
					return result = NZResult.getResult(9900);

				} else {
					return result = NZResult.getSuccessResult(NZKakaoAgeAuthStatus.NONE);
				}
			}

			NZKakaoAgeAuthStatus ageAuthStatus = getAgeAuthStatus(ageAuthResponse, true);
			NZLog.d(TAG, "ageAuthState: " + ageAuthStatus);

			return result = NZResult.getSuccessResult(ageAuthStatus);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}

	// 나이 인증 다이얼로그 표시
	public static void showAgeAuthDialog(final Activity activity, final NZResultCallback<String> callback) {
		// Same AsyncTask wrapper, running showAgeAuthDialog and delivering the CI string to
		// callback.
		AsyncTask<Object, Integer, NZResult<String>> task =
				new AsyncTask<Object, Integer, NZResult<String>>() {
					@Override
					protected void onPreExecute() {

					}

					@Override
					protected NZResult<String> doInBackground(Object... params) {
						return showAgeAuthDialog(activity);
					}

					@Override
					protected void onPostExecute(NZResult<String> result) {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				};
		AsyncTaskManager.execute(task);
	}

	public static NZResult<String> showAgeAuthDialog(final Activity activity) {
		// Adds timing and API-call logging around requestShowAgeAuthDialog and passes its CI
		// through on success.
		NZLog.d(TAG, "showAgeAuthDialog");

		NZResult<String> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoAgeAuthManager.showAgeAuthDialog");

		try {
			NZResult<String> requestShowAgeAuthDialogResult = requestShowAgeAuthDialog(activity);
			if (!requestShowAgeAuthDialogResult.isSuccess()) {
				return result = NZResult.getResult(requestShowAgeAuthDialogResult);
			}

			// This local shadows the static ci; it holds the value requestShowAgeAuthDialog
			// returned.
			String ci = requestShowAgeAuthDialogResult.getContent();
			return result = NZResult.getSuccessResult(ci);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}

	private static NZResult<AgeAuthResponse> checkAgeAuthImpl() {
		// Queries Kakao age-auth info against the 19-year limit and asks for the account CI. The
		// SDK request is posted to the UI thread, and each of the four callbacks stores an
		// NZResult in the lock and unlocks it. Not-signed-up maps to 3002; session-closed and
		// failure carry the SDK's error code and message.
		NZLog.d(TAG, "checkAgeAuthImpl");

		AgeLimit ageLimit = AuthService.AgeLimit.LIMIT_19;
		List<AgeAuthProperty> propertyKeyList = Arrays.asList(AgeAuthProperty.ACCOUNT_CI);
		NZResult<AgeAuthResponse> result = null;
		try {
			final MutexLock<NZResult<AgeAuthResponse>> checkAgeAuthLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ApiResponseCallback<AgeAuthResponse> responseCallback = new ApiResponseCallback<AgeAuthResponse>() {
						@Override
						public void onSessionClosed(ErrorResult errorResult) {
							NZLog.d(TAG, "requestAgeAuthInfo.onSessionClosed: " + errorResult);
							NZResult<AgeAuthResponse> checkAgeAuthResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							checkAgeAuthLock.setContent(checkAgeAuthResult);
							checkAgeAuthLock.unlock();
						}

						@Override
						public void onNotSignedUp() {
							NZLog.d(TAG, "requestAgeAuthInfo.onNotSignedUp");
							NZResult<AgeAuthResponse> checkAgeAuthResult = NZResult.getResult(3002, "Not Signed Up");
							checkAgeAuthLock.setContent(checkAgeAuthResult);
							checkAgeAuthLock.unlock();
						}

						@Override
						public void onFailure(ErrorResult errorResult) {
							NZLog.d(TAG, "requestAgeAuthInfo.onFailure: "+ errorResult);
							NZResult<AgeAuthResponse> checkAgeAuthResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
							checkAgeAuthLock.setContent(checkAgeAuthResult);
							checkAgeAuthLock.unlock();
						}

						@Override
						public void onSuccess(AgeAuthResponse result) {
							NZLog.d(TAG, "requestAgeAuthInfo.onSuccess: "+ result);
							NZResult<AgeAuthResponse> checkAgeAuthResult = NZResult.getSuccessResult(result);
							checkAgeAuthLock.setContent(checkAgeAuthResult);
							checkAgeAuthLock.unlock();
						}
					};
					UserManagement.requestAgeAuthInfo(responseCallback, ageLimit, propertyKeyList);
				}
			});
			// The outcome is read only after this call returns, and the static fields below change
			// only on success.
			checkAgeAuthLock.lock();

			NZResult<AgeAuthResponse> checkAgeAuthResult = checkAgeAuthLock.getContent();
			if (!checkAgeAuthResult.isSuccess()) {
				return result = NZResult.getResult(checkAgeAuthResult);
			}
			AgeAuthResponse ageAuthResponse = checkAgeAuthResult.getContent();
			// Shared state consumed by getCI, getAuthenticatedAt and the signup test in
			// requestShowAgeAuthDialog.
			authenticatedAt = ageAuthResponse.getAuthenticatedAt();
			ci = ageAuthResponse.getCI();

			result = NZResult.getSuccessResult(ageAuthResponse);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		}
		return result;
	}

	private static NZResult<String> requestShowAgeAuthDialog(final Activity activity) {
		// Opens the Kakao verification dialog and, on success, re-runs checkAgeAuth so that
		// checkAgeAuthImpl refreshes ci; the string returned is that refreshed static ci.
		// checkAgeAuth applies its own rules to the refreshed response.
		NZLog.d(TAG, "requestShowAgeAuthDialog");

		NZResult<String> result;
		try {
			// An empty ci from the last query means no verified identity is on record, so the
			// Start, Fail and Success log events are sent only then. The flag is captured before
			// the dialog, so a CI gained during it does not change which events are logged.
			boolean signup = TextUtils.isEmpty(ci);
			if (signup) {
				sendCheckAgeAuthLog("Start");
			}

			final MutexLock<NZResult<Void>> requestShowAgeAuthDialogLock = MutexLock.createLock();
			AgeAuthParamBuilder ageAuthParamBuilder = new ReachAgeAuthParamBuilder();
			// Age is computed as Western age. The SMS receiver is requested only when RECEIVE_SMS
			// is already granted.
			ageAuthParamBuilder.setIsWesternAge(true);
			boolean useSmsReceiver = PermissionManager.checkPermission(activity, Manifest.permission.RECEIVE_SMS);
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AccountResponseCallback responseCallback = new AccountResponseCallback() {
						@Override
						public void onSuccess(Integer result) {
							NZLog.d(TAG, "requestShowAgeAuthDialog.onSuccess: "+ result);
							NZResult<Void> requestShowAgeAuthDialogResult = NZResult.getSuccessResult();
							requestShowAgeAuthDialogLock.setContent(requestShowAgeAuthDialogResult);
							requestShowAgeAuthDialogLock.unlock();
						}

						@Override
						public void onAgeAuthFailure(AccountErrorResult result) {
							NZLog.d(TAG, "requestShowAgeAuthDialog.onAgeAuthFailure: "+ result);
							// The failure code is the status's numeric value, carried with the
							// SDK's message.
							NZResult<Void> requestShowAgeAuthDialogResult = NZResult.getResult(result.getStatus().getValue(), result.getErrorMessage());
							requestShowAgeAuthDialogLock.setContent(requestShowAgeAuthDialogResult);
							requestShowAgeAuthDialogLock.unlock();
						}
					};
					AuthService.requestShowAgeAuthDialog(responseCallback, ageAuthParamBuilder.build(), useSmsReceiver);
				}
			});

			requestShowAgeAuthDialogLock.lock();

			NZResult<Void> requestResult = requestShowAgeAuthDialogLock.getContent();
			if (!requestResult.isSuccess()) {
				if (signup) {
					sendCheckAgeAuthLog("Fail");
				}
				return result = NZResult.getResult(requestResult);
			}

			// 추가로 나이 인증 여부 조회
			NZResult<Boolean> checkAgeAuthResult = checkAgeAuth(activity);
			// Only success matters here; whether display is still needed, the boolean content, is
			// not inspected.
			if (!checkAgeAuthResult.isSuccess()) {
				return result = NZResult.getResult(checkAgeAuthResult);
			}

			if (signup) {
				sendCheckAgeAuthLog("Success");
			}

			// ci here is the static field that the nested query just refreshed.
			return result = NZResult.getSuccessResult(ci);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		}
	}
	
	private static void showAgeAuthGuideDialog(final Activity activity) {
		// Posts a non-cancelable notice to the activity's UI thread and then calls uiLock.lock().
		// OK is the only button, and its handler is the one place that unlocks, so the caller
		// proceeds only after the user acknowledges.
		NZLog.i(TAG, "showAgeAuthGuideDialog");

		final MutexLock<Void> uiLock = MutexLock.createLock();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
				builder.setMessage(R.string.zinny_sdk_reach_kakao_age_check_guide);
				builder.setPositiveButton(R.string.zinny_sdk_common_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						uiLock.unlock();
					}
				});
				// Without this, dismissing the dialog by back or an outside touch would skip the
				// OK handler, and nothing would unlock uiLock.
				builder.setCancelable(false);
				builder.show();
			}
		});

		uiLock.lock();
	}

	private static void showAgeAuthFailedDialog(final Activity activity) {
		// Same acknowledged notice for a failed verification, except that OK unlocks and then
		// terminates the app through AppUtil.terminateApp.
		NZLog.i(TAG, "showAgeAuthFailedDialog");

		final MutexLock<Void> uiLock = MutexLock.createLock();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
				builder.setMessage(R.string.zinny_sdk_reach_kakao_age_check_failed);
				builder.setPositiveButton(R.string.zinny_sdk_common_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						uiLock.unlock();
						AppUtil.terminateApp(activity);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});

		uiLock.lock();
	}

	private static void showAgeLimitDialog(final Activity activity) {
		// Unlinks the Kakao account first, logging the unlink result without acting on it. Then it
		// shows an acknowledged notice whose OK button unlocks and terminates the app.
		NZLog.i(TAG, "showAgeLimitDialog");
		
		NZResult<Void> unlinkResult = KakaoManager.unlink();
		NZLog.i(TAG, "unlinkResult: " + unlinkResult);

		final MutexLock<Void> uiLock = MutexLock.createLock();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
				builder.setMessage(R.string.zinny_sdk_reach_kakao_age_limit);
				builder.setPositiveButton(R.string.zinny_sdk_common_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						uiLock.unlock();
						AppUtil.terminateApp(activity);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});

		uiLock.lock();
	}

	/**
	 * Grades a response as NONE, EXPIRED or VERIFIED. A null response, as from a failed re-query,
	 * is NONE. forPurchase adds two requirements, LEVEL_2 and a non-empty CI. A malformed
	 * timestamp throws to the caller, whose catch turns it into 4001.
	 */
	private static NZKakaoAgeAuthStatus getAgeAuthStatus(AgeAuthResponse ageAuthResponse, boolean forPurchase) throws IndexOutOfBoundsException, ParseException {
		if (ageAuthResponse == null) {
			return NZKakaoAgeAuthStatus.NONE;
		}

		String ci = ageAuthResponse.getCI();
		String authenticatedAt = ageAuthResponse.getAuthenticatedAt();

		if (forPurchase) {
			// 2차 나이 인증 여부 확인
			if (ageAuthResponse.getAuthLevel() != AgeAuthLevel.LEVEL_2) {
				return NZKakaoAgeAuthStatus.NONE;
			}
			// CI가 없는 경우
			if (TextUtils.isEmpty(ci)) {
				NZLog.d(TAG, "empty ci");
				return NZKakaoAgeAuthStatus.NONE;
			}
		}

		// 나이 인증 시간이 없는 경우
		if (TextUtils.isEmpty(authenticatedAt)) {
			NZLog.d(TAG, "empty authenticatedAt");
			return NZKakaoAgeAuthStatus.NONE;
		}

		// 나이 인증 유효 기간이 지난 경우
		Date authenticatedDate = DateUtil.parseRFC3339Date(authenticatedAt);
		long authenticatedTime = authenticatedDate.getTime();
		// Example: authenticated at T with 365 valid days expires at T + 31,536,000,000 ms; the >=
		// test counts the exact expiry moment as EXPIRED.
		long expiredTime = authenticatedTime + (ONE_DAY_TIME * getAgeAuthValidDays());
		if (System.currentTimeMillis() >= expiredTime) {
			NZLog.d(TAG, "expiredTime: " + expiredTime);
			NZLog.d(TAG, "currentTimeMillis: " + System.currentTimeMillis());
			return NZKakaoAgeAuthStatus.EXPIRED;
		}

		return NZKakaoAgeAuthStatus.VERIFIED;
	}

	// 가입 조건이 만료된 유저 여부
	private static boolean isExpiredSignup() {
		// Defaults to not expired; a missing player or regTime flips it to expired, so
		// verification is required.
		boolean expired = false;

		NZLocalPlayer localPlayer = NZLocalPlayer.getCurrentPlayer();
		if (localPlayer == null) {
			NZLog.e(TAG, "localPlayer is null");
			expired = true;
		} else if (!localPlayer.containsKey("regTime")) {
			NZLog.e(TAG, "localPlayer regTime is null");
			expired = true;
		} else {
			// regTime is compared with currentTimeMillis, so it is treated as epoch milliseconds.
			// A non-Number value throws ClassCastException up to checkAgeAuthOnLogin, which
			// returns 4001.
			long regTime = ((Number) localPlayer.get("regTime")).longValue();
			long expiredTime = regTime + (ONE_DAY_TIME * getAgeAuthValidDays());
			if (System.currentTimeMillis() >= expiredTime) {
				NZLog.d(TAG, "expiredTime: " + expiredTime);
				NZLog.d(TAG, "currentTimeMillis: " + System.currentTimeMillis());
				expired = true;
			}
		}

		return expired;
	}
	
	// 로그인 시 나이 인증 여부 확인 여부
	private static boolean isCheckAgeAuthOnLogin() {
		// Reads the checkAgeAuthOnLogin app option from infodesk, and only a string equal to true,
		// ignoring case, enables it. A missing infodesk, option object or key gives false, as does
		// a non-string value, whose ClassCastException is caught.
		try {
			InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
			if (infodesk != null) {
				JSONObject appOption = infodesk.getAppOption();
				if (appOption != null && appOption.containsKey("checkAgeAuthOnLogin")) {
					String value = (String) appOption.get("checkAgeAuthOnLogin");
					boolean isCheckAgeAuthOnLogin = "true".equalsIgnoreCase(value);
					NZLog.d(TAG, "isCheckAgeAuthOnLogin: " + isCheckAgeAuthOnLogin);

					return isCheckAgeAuthOnLogin;
				}
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}

		return false;
	}

	// 나이 인증 유효 기간
	private static int getAgeAuthValidDays() {
		// 365 is kept when infodesk is absent or the read throws, and it is also passed as
		// JSONUtil.getInt's default for ageAuthValidDays.
		int ageAuthValidDays = 365;

		try {
			InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
			if (infodesk != null) {
				ageAuthValidDays = JSONUtil.getInt(infodesk.getAppOption(), "ageAuthValidDays", ageAuthValidDays);
				NZLog.d(TAG, "ageAuthValidDays: " + ageAuthValidDays);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}

		return ageAuthValidDays;
	}

	// 나이 인증 로그 전송
	private static void sendCheckAgeAuthLog(String state) {
		// The log tag is checkAgeAuth plus the state, e.g. checkAgeAuthStart; modTime is the send
		// time in epoch milliseconds.
		String logTag = "checkAgeAuth" + state;
		Map<String, Object> logBody = new LinkedHashMap<>();
		logBody.put("deviceId", DeviceUtil.getDeviceId(context));
		logBody.put("state", state);
		logBody.put("modTime", System.currentTimeMillis());
		BasicLogService.writeBasicLog("checkAgeAuth", logTag, null, logBody);
	}

	private static void initInterfaceBroker() {
		// Each handler calls the synchronous method with the caller's activity. Failures pass
		// through NZResult.getResult, and success content is wrapped in a LinkedHashMap under a
		// fixed key.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoAgeAuthManager.checkAgeAuth",
				new InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceRequest request) {
						NZResult<?> result;

						NZResult<Boolean> checkResult = NZKakaoAgeAuthManager.checkAgeAuth(activity);
						if (!checkResult.isSuccess()) {
							result = NZResult.getResult(checkResult);
						} else {
							// needToShow is checkAgeAuth's boolean: true unless the status is
							// VERIFIED.
							boolean needToShow = checkResult.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("needToShow", needToShow);
							result = NZResult.getSuccessResult(content);
						}

						return result;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoAgeAuthManager.checkAgeAuthOnLogin",
				new InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceRequest request) {
						NZResult<?> result;

						NZResult<Void> checkResult = NZKakaoAgeAuthManager.checkAgeAuthOnLogin(activity);
						if (!checkResult.isSuccess()) {
							result = NZResult.getResult(checkResult);
						} else {
							result = NZResult.getSuccessResult();
						}

						return result;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoAgeAuthManager.checkAgeAuthOnPurchase",
				new InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceRequest request) {
						NZResult<?> result;

						NZResult<NZKakaoAgeAuthStatus> checkResult = NZKakaoAgeAuthManager.checkAgeAuthOnPurchase(activity);
						if (!checkResult.isSuccess()) {
							result = NZResult.getResult(checkResult);
						} else {
							NZKakaoAgeAuthStatus ageAuthState = checkResult.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							// Returns the enum's lowercase value, e.g. expired, not its constant
							// name.
							content.put("ageAuthStatus", ageAuthState.value);
							result = NZResult.getSuccessResult(content);
						}

						return result;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoAgeAuthManager.showAgeAuthDialog",
				new InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceRequest request) {
						NZResult<?> result;

						NZResult<String> showResult = NZKakaoAgeAuthManager.showAgeAuthDialog(activity);
						if (!showResult.isSuccess()) {
							result = NZResult.getResult(showResult);
						} else {
							String ci = showResult.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("ci", ci);
							result = NZResult.getSuccessResult(content);
						}

						return result;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoAgeAuthManager.getCI",
				new InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceRequest request) {
						NZResult<?> result;

						// ci starts as an empty string, which is returned as success; 3002 arises
						// only after a successful query stored a null CI.
						String ci = NZKakaoAgeAuthManager.getCI();
						if (ci != null) {
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("ci", ci);
							result = NZResult.getSuccessResult(content);
						} else {
							result = NZResult.getResult(3002);
						}

						return result;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoAgeAuthManager.getAuthenticatedAt",
				new InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceRequest request) {
						NZResult<?> result;

						String authenticatedAt = NZKakaoAgeAuthManager.getAuthenticatedAt();
						// authenticatedAt also starts empty; 3002 arises only after a successful
						// query stored a null time.
						if (authenticatedAt != null) {
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("authenticatedAt", authenticatedAt);
							result = NZResult.getSuccessResult(content);
						} else {
							result = NZResult.getResult(3002);
						}

						return result;
					}
				});
	}
}
