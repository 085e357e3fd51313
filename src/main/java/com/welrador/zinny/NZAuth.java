/*
 * Static account API over IdP login, logout, authorization, account linking and account deletion.
 * Most operations have a blocking method that returns an NZResult and an AsyncTask wrapper that
 * passes the same result to a callback. The blocking methods validate input and check
 * authorization through CoreManager. IdpAuthManager does the IdP step, CoreManager does the server
 * step, and onLogout clears local state after a successful logout, unregister, requestUnregister
 * or unauthorize. Failed server authorizations go through handleLoginResult, which handles codes
 * 461 and 463 with status screens, IdP logout or a retry. initialize registers string-named broker
 * entries for these methods and routes activity results and reconnect-login failures.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskUtil;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.player.LocalPlayerService;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.KakaoAgreementManager;
import com.welrador.zinny.ui.LoginStatusManager;
import com.welrador.zinny.ui.UrlPromotionManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.Stopwatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 계정 관련 기능을 제공하는 클래스.
 */
public class NZAuth {

	private static final String TAG = "NZAuth";
	
	/**
	 * Read by isLoginProcess. login, authorize, authorizeImpl and both blocking connect methods
	 * set it to true at their start and reset it to false in their finally blocks.
	 */
	private static boolean login = false;
	
	/**
	 * Package-private setup. It registers the broker entries, sends activity results from
	 * NZAuthActivity to CoreImpl, and sends reconnect-login failures from CoreManager to
	 * handleLoginResult. The other CoreStateListener callbacks do nothing.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
		
		NZAuthActivity.addResultListener(new NZAuthActivity.NZActivityResultListener() {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				CoreImpl.onActivityResult(requestCode, resultCode, data);
			}
		});
		
		CoreManager.getInstance().addCoreStateListener(new CoreManager.CoreStateListener() {
			
			@Override
			public void onUnregister(String playerId) {
			}
			
			@Override
			public void onReconnectLoginFailed(final NZResult<LoginData> result) {
				NZLog.d(TAG, "onReconnectLoginFailed: " + result);
				// The work is handed to ThreadPoolManager and its returned result is discarded.
				// The account is null and saveAccount is false, so a 463 result returns 463 at
				// once with no screen or retry, while a 461 result still runs the ban path.
				ThreadPoolManager.run(new Runnable() {
					@Override
					public void run() {
						handleLoginResult(CoreImpl.getActivity(), null, result, false);
					}
				});
			}
			
			@Override
			public void onPause() {
			}
			
			@Override
			public void onLogout(String playerId) {
			}
			
			@Override
			public void onLogin(String playerId) {
			}
			
			@Override
			public void onConnect(String playerId) {
			}
		});
		
	}

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private NZAuth() {
	}

	/**
	 * 지정한 IdP로 로그인한다.
	 * 이미 다른 IdP로 인증되어 있으면 먼저 로그아웃한다.
	 *
	 * @param activity IdP 로그인에 사용할 Activity
	 * @param idpCode 로그인에 사용할 IdP 코드
	 * @return 로그인 결과. 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> login(Activity activity, final String idpCode) {
		NZLog.i(TAG, "login: " + idpCode);
		Stopwatch stopwatch = Stopwatch.start("NZAuth.login");
		NZResult<Void> result = null;
		try {
			// Set before validation so the flag is up for the whole call; the finally block below
			// resets it on every exit.
			login = true;
			if (activity == null) {
				return result = NZResult.getResult(4000, "activity is null");
			}
			if (TextUtils.isEmpty(idpCode)) {
				return result = NZResult.getResult(4000, "idpCode is null");
			}
			// If the session is already on the same IdP (compared case-insensitively), login
			// returns success without a new IdP login. For example, a session on "abc" asked for
			// "ABC" returns success right away. On a different IdP it logs out first, and a failed
			// logout ends login with that logout's result.
			if (isAuthorized()) {
				NZIdpAccount account = getIdpAccount();
				if (idpCode.equalsIgnoreCase(account.getIdpCode())) {
					return result = NZResult.getSuccessResult();
				}
				NZResult<Void> logoutResult = logout();
				if (logoutResult.isSuccess() == false) {
					return result = NZResult.getResult(logoutResult);
				}
			}
			// When InfodeskUtil's game-type check is true, the user must accept an agreement
			// screen in "new" mode before the IdP login. A refusal or failure stops login with
			// that result.
			if (InfodeskUtil.isKakaoGame()) {
				NZResult<Void> agreementResult = KakaoAgreementManager.showAgreement(activity, idpCode, "new");
				if (agreementResult.isSuccess() == false) {
					return result = NZResult.getResult(agreementResult);
				}
			}
			// The IdP login produces the NZIdpAccount that authorizeImpl sends to the server with
			// saveAccount true, so the account information is saved.
			NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(activity, idpCode);
			NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
			if (idpLoginResult.isSuccess() == false) {
				return result = NZResult.getResult(idpLoginResult);
			}
			NZIdpAccount authData = idpLoginResult.getContent();
			NZResult<Void> loginResult = authorizeImpl(activity, authData, true);
			NZLog.d(TAG, "loginResult: " + loginResult);
			if (loginResult.isSuccess() == false) {
				return result = NZResult.getResult(loginResult);
			}
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			login = false;
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}

	/**
	 * 지정한 IdP로 비동기 로그인한다.
	 *
	 * @param activity IdP 로그인에 사용할 Activity
	 * @param idpCode 로그인에 사용할 IdP 코드
	 * @param callback 로그인 결과 콜백
	 */
	public static void login(final Activity activity, final String idpCode, final NZResultCallback<Void> callback) {
		// doInBackground runs the blocking login off the UI thread. onPostExecute passes the
		// result to the callback on the UI thread, and the result is dropped when callback is
		// null.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return login(activity, idpCode);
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
	
	/**
	 * 로그아웃을 수행한다.
	 *
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> logout() {
		NZLog.i(TAG, "logout");
		Stopwatch stopwatch = Stopwatch.start("NZAuth.logout");
		NZResult<Void> result = null;
		try {
			// Logout without an authorized session is reported as failure code 3002, not as a
			// success that does nothing.
			if (isAuthorized() == false) {
				return result = NZResult.getResult(3002);
			}
			NZResult<Void> logoutResult = CoreManager.getInstance().logout();
			if (logoutResult.isSuccess() == false) {
				return result = NZResult.getResult(logoutResult);
			}
			// Local cleanup runs only after the server logout succeeds, so a failed logout leaves
			// CoreImpl state and agreement preferences as they were.
			onLogout();
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * 비동기로 로그아웃을 수행한다.
	 *
	 * @param callback 로그아웃 결과 콜백
	 */
	public static void logout(final NZResultCallback<Void> callback) {
		// Same wrapper pattern as the async login: blocking logout in the background, callback on
		// the UI thread.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return logout();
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
	
	/**
	 * 계정을 삭제한다.
	 *
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	@Deprecated
	public static NZResult<Void> unregister() {
		// Deprecated path that runs CoreManager.unregister. It follows the same pattern as logout:
		// 3002 when not authorized, and local cleanup only after the server step succeeds.
		NZLog.i(TAG, "unregister");
		Stopwatch stopwatch = Stopwatch.start("NZAuth.unregister");
		NZResult<Void> result = null;
		try {
			if (isAuthorized() == false) {
				return result = NZResult.getResult(3002);
			}
			// 서버에 unregister 실행
			NZResult<Void> unregisterResult = CoreManager.getInstance().unregister();
			if (unregisterResult.isSuccess() == false) {
				return result = NZResult.getResult(unregisterResult);
			}
			
			// The session ends after a successful unregister, so local state is cleared just as it
			// is after logout.
			onLogout();
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * 비동기로 계정을 삭제한다.
	 *
	 * @param callback 계정삭제 결과 콜백
	 */
	@Deprecated
	public static void unregister(final NZResultCallback<Void> callback) {
		// Background wrapper around the deprecated unregister.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return unregister();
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
	
	/**
	 * 계정삭제를 요청한다.
	 *
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> requestUnregister() {
		// Same flow as unregister but calls CoreManager.requestUnregister. A successful request
		// also ends the local session through onLogout.
		NZLog.i(TAG, "requestUnregister");
		Stopwatch stopwatch = Stopwatch.start("NZAuth.requestUnregister");
		NZResult<Void> result = null;
		try {
			if (isAuthorized() == false) {
				return result = NZResult.getResult(3002);
			}
			// 서버에 unregister 요청
			NZResult<Void> unregisterResult = CoreManager.getInstance().requestUnregister();
			if (unregisterResult.isSuccess() == false) {
				return result = NZResult.getResult(unregisterResult);
			}
			
			onLogout();
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * 비동기로 계정삭제를 요청한다.
	 *
	 * @param callback 계정삭제 결과 콜백
	 */
	public static void requestUnregister(final NZResultCallback<Void> callback) {
		// Background wrapper around requestUnregister; the callback receives the blocking result
		// unchanged.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return requestUnregister();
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
	
	/**
	 * IdP 로그인 후 권한인증을 하기 위한 함수
	 * @param activity 로그인 상태 화면 등에 사용할 Activity
	 * @param account 인증할 IdP 계정
	 * @param saveAccount 계정 정보 저장 여부
	 * @return 인증 결과
	 */
	private static NZResult<Void> authorizeImpl(Activity activity, NZIdpAccount account, boolean saveAccount) {
		NZLog.i(TAG, "connectImpl: " + account);
		try {
			login = true;
			if (account == null) {
				return NZResult.getResult(4000, "account is null");
			}
			NZResult<LoginData> loginResult = CoreManager.getInstance().authorize(account, saveAccount);
			if (loginResult.isSuccess()) {
				NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
				if (saveAgreementInfoResult.isSuccess() == false) {
					// 새로운 약관이나 동의한 약관 정보를 서버에 보내는 API가 실패한 경우
					// 로그아웃을 하고 실패하는 것으로 처리
					CoreManager.getInstance().logout();
					return NZResult.getResult(saveAgreementInfoResult);
				}
				// Runs only after authorization and the agreement-info save have both succeeded.
				UrlPromotionManager.checkUrlPromotion(activity);
				return NZResult.getSuccessResult();
			}
			// Mapping: for 463, a successful retry inside handleLoginResult becomes success, a 463
			// from it becomes 9001, and any other failure is passed on. For example, when the
			// unregister screen fails, handleLoginResult returns 463 and this method returns 9001.
			// For other codes, handleLoginResult returns success unless the code is 461 (which
			// gives 9900), so the original failing loginResult is returned.
			NZResult<Void> handleResult = handleLoginResult(activity, account, loginResult, saveAccount);
			if (loginResult.getCode() == 463) {
				if (handleResult.isSuccess()) {
					return NZResult.getSuccessResult();
				} else if (handleResult.getCode() == 463) {
					return NZResult.getResult(9001);
				} else {
					return NZResult.getResult(handleResult);
				}
			} else if (handleResult.isSuccess() == false) {
				return NZResult.getResult(handleResult);
			} else {
				return NZResult.getResult(loginResult);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		} finally {
			login = false;
		}
	}
	
	/**
	 * IdP 로그인 후 권한인증을 하기 위한 함수.
	 * 새 약관이 있으면 약관 동의 화면을 표시하고 동의 정보를 저장한다.
	 *
	 * @param activity 약관 화면 등에 사용할 Activity
	 * @param account 인증할 IdP 계정
	 * @return 인증 결과. 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> authorize(Activity activity, NZIdpAccount account) {
		// The public entry for an account obtained outside login. authorizeImpl gets saveAccount
		// false, so this path does not save the account.
		NZLog.i(TAG, "authorize: " + activity + " : " + account);
		
		Stopwatch stopwatch = Stopwatch.start("NZAuth.authorize");
		NZResult<Void> result = null;
		try {
			login = true;
			NZResult<Void> authorizeResult = authorizeImpl(activity, account, false);
			if (authorizeResult.isSuccess() == false) {
				return result = NZResult.getResult(authorizeResult);
			}

			// New terms are checked only after authorizeImpl succeeded, and authorizeImpl has
			// already saved agreement info once. If the user accepts the new terms here,
			// saveAgreementInfo runs a second time to store that consent.
			if (NZTerms.hasNewTerms() == true) {
				AgreementManager manager = new AgreementManager();
				NZResult<Void> agreementResult = manager.showAgreement(activity);
				if (agreementResult.isSuccess() == false) {
					NZLog.w(TAG, "agreementResult failed: " + agreementResult);
					// 특정 실패 코드에서는 앱을 종료함
					if (agreementResult.getCode() == 9900) {
						AppUtil.terminateApp(activity);
					} else if (agreementResult.getCode() == 9001) {
						AppUtil.terminateApp(activity);
					}
					return result = NZResult.getResult(agreementResult);
				}
				NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
				// A failed save here returns the failure without the CoreManager logout that
				// authorizeImpl performs in the same case, so the session stays authorized.
				if (saveAgreementInfoResult.isSuccess() == false) {
					return result = NZResult.getResult(saveAgreementInfoResult);
				}
			}
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			login = false;
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * IdP 로그인 후 비동기로 권한인증을 한다.
	 *
	 * @param activity 약관 화면 등에 사용할 Activity
	 * @param account NZIdpAccount
	 * @param callback 인증 결과 콜백
	 */
	public static void authorize(final Activity activity, final NZIdpAccount account, final NZResultCallback<Void> callback) {
		// Background wrapper around authorize; the agreement screen it may show is driven from the
		// background thread through the given Activity.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return authorize(activity, account);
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

	/**
	 * 인증해제를 수행한다.
	 *
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> unauthorize() {
		// Same shape as logout but calls CoreManager.unauthorize. It returns 3002 without an
		// authorized session and clears local state only after the server call succeeds.
		NZLog.i(TAG, "unauthorize");
		Stopwatch stopwatch = Stopwatch.start("NZAuth.unauthorize");
		NZResult<Void> result = null;
		try {
			if (isAuthorized() == false) {
				return result = NZResult.getResult(3002);
			}
			NZResult<Void> unauthorizeResult = CoreManager.getInstance().unauthorize();
			if (unauthorizeResult.isSuccess() == false) {
				return result = NZResult.getResult(unauthorizeResult);
			}
			onLogout();
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * 비동기로 인증해제를 수행한다.
	 *
	 * @param callback 인증해제 결과 콜백
	 */
	public static void unauthorize(final NZResultCallback<Void> callback) {
		// Background wrapper around unauthorize.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return unauthorize();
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

	/**
	 * 계정 연동을 수행한다.
	 * 디바이스 계정으로 로그인한 상태에서 IdP 계정을 연동한다.
	 *
	 * @param activity 계정 연동 UI를 위한 Activity
	 * @param idpCode 연동할 IdP 코드
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> connect(Activity activity, String idpCode) {
		// Links another IdP to a session whose current IdP code is "zd3". The checks run in order
		// (activity, idpCode, target code, authorization, current account, current code), and each
		// failure returns at once with its own code and message.
		NZLog.i(TAG, "connect: " + idpCode);
		Stopwatch stopwatch = Stopwatch.start("NZAuth.connect");
		NZResult<Void> result = null;
		try {
			login = true;
			if (activity == null) {
				return result = NZResult.getResult(4000, "activity is null");
			}
			if (TextUtils.isEmpty(idpCode)) {
				return result = NZResult.getResult(4000, "idpCode is null");
			}
			// "zd3" is the code the messages here call the device IdP. It is rejected as a link
			// target, and the current account must be on it or the call returns 4002.
			if ("zd3".equalsIgnoreCase(idpCode)) {
				return result = NZResult.getResult(4000, "device idp is not supported");
			}
			if (isAuthorized() == false) {
				NZLog.e(TAG, "connect is called when not authorized");
				return result = NZResult.getResult(3002, "not authorized");
			}
			// getIdpAccount catches errors and returns null, so a null is possible even though
			// isAuthorized just passed, which is why 3002 is checked again.
			NZIdpAccount currentAccount = getIdpAccount();
			if (currentAccount == null) {
				return result = NZResult.getResult(3002, "current account is null");
			}
			if ("zd3".equalsIgnoreCase(currentAccount.getIdpCode()) == false) {
				return result = NZResult.getResult(4002, "current account is not device");
			}
			// 카카오 게임에서 kakao2 연동 시 약관 동의
			if (InfodeskUtil.isKakaoGame() && "kakao2".equalsIgnoreCase(idpCode)) {
				NZResult<Void> agreementResult = KakaoAgreementManager.showAgreement(activity, idpCode, "connect");
				if (agreementResult.isSuccess() == false) {
					return result = NZResult.getResult(agreementResult);
				}
			}
			NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(activity, idpCode);
			NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
			if (idpLoginResult.isSuccess() == false) {
				return result = NZResult.getResult(idpLoginResult);
			}
			NZIdpAccount authData = idpLoginResult.getContent();
			// The IdP account just obtained is linked with saveAccount true.
			NZResult<Void> connectResult = CoreManager.getInstance().connect(authData, true);
			NZLog.d(TAG, "connectResult: " + connectResult);
			if (connectResult.isSuccess() == false) {
				// Undoes the IdP login made above. The logout result is only logged, and the
				// caller receives the connect failure.
				NZResult<Void> logoutResult = IdpAuthManager.logout(authData);
				NZLog.d(TAG, "connectLogoutResult: " + logoutResult);
				return result = NZResult.getResult(connectResult);
			}
			// 카카오 게임에서 kakao2 연동 시 약관 동의 정보 저장
			if (InfodeskUtil.isKakaoGame() && "kakao2".equalsIgnoreCase(idpCode)) {
				NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
				if (saveAgreementInfoResult.isSuccess() == false) {
					// A failed agreement save logs out the whole CoreManager session, as
					// authorizeImpl does, even though the link itself already succeeded.
					CoreManager.getInstance().logout();
					return result = NZResult.getResult(saveAgreementInfoResult);
				}
			}
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			login = false;
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * 비동기로 계정 연동을 수행한다.
	 *
	 * @param activity 계정 연동 UI를 위한 Activity
	 * @param idpCode 연동할 IdP 코드
	 * @param callback 계정 연동 결과 콜백
	 */
	public static void connect(final Activity activity, final String idpCode, final NZResultCallback<Void> callback) {
		// Background wrapper around the idpCode-based connect.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return connect(activity, idpCode);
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
	
	/**
	 * 계정 연동을 수행한다.
	 * 디바이스 계정으로 로그인한 상태에서 주어진 IdP 계정을 연동한다.
	 *
	 * @param activity 계정 연동 UI를 위한 Activity
	 * @param account 연동할 IdP 계정
	 * @return 성공이면 isSuccess()가 true가 된다.
	 */
	public static NZResult<Void> connect(Activity activity, NZIdpAccount account) {
		// Variant for an account the caller already holds. It runs the same checks but no IdP
		// login and no agreement steps, links with saveAccount false, and does no IdP logout when
		// linking fails.
		NZLog.i(TAG, "connect: " + account);
		Stopwatch stopwatch = Stopwatch.start("NZAuth.connect");
		NZResult<Void> result = null;
		try {
			login = true;
			if (activity == null) {
				return result = NZResult.getResult(4000, "activity is null");
			}
			if (account == null) {
				return result = NZResult.getResult(4000, "account is null");
			}
			if ("zd3".equalsIgnoreCase(account.getIdpCode())) {
				return result = NZResult.getResult(4000, "device idp is not supported");
			}
			if (isAuthorized() == false) {
				NZLog.e(TAG, "connect is called when not authorized");
				return result = NZResult.getResult(3002, "not authorized");
			}
			NZIdpAccount currentAccount = getIdpAccount();
			if (currentAccount == null) {
				return result = NZResult.getResult(3002, "current account is null");
			}
			if ("zd3".equalsIgnoreCase(currentAccount.getIdpCode()) == false) {
				return result = NZResult.getResult(4002, "current account is not device");
			}
			NZResult<Void> connectResult = CoreManager.getInstance().connect(account, false);
			NZLog.d(TAG, "connectResult: " + connectResult);
			if (connectResult.isSuccess() == false) {
				return result = NZResult.getResult(connectResult);
			}
			return result = NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return result = NZResult.getResult(4001, e.toString());
		} finally {
			login = false;
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * 비동기로 계정 연동을 수행한다.
	 *
	 * @param activity 계정 연동 UI를 위한 Activity
	 * @param account 연동할 IdP 계정
	 * @param callback 계정 연동 결과 콜백
	 */
	public static void connect(final Activity activity, final NZIdpAccount account, final NZResultCallback<Void> callback) {
		// Background wrapper around the account-based connect.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return connect(activity, account);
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
	
	/**
	 * 현재 로그인 인증 상태를 조회한다.
	 *
	 * @return 인증된 상태이면 true. 조회 중 오류가 나면 false
	 */
	public static boolean isAuthorized() {
		// The operation methods treat false here as "not authorized" (3002), so a CoreManager
		// exception looks to them the same as having no session.
		boolean result = false;
		
		try {
			result = CoreManager.getInstance().isAuthorized();
		} catch(Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		
		return result;
	}
	
	/**
	 * 현재 로그인된 계정정보를 조회한다.
	 * 
	 * @return account가 있는 경우 NZIdpAccount. 없거나 오류가 나면 null
	 */
	public static NZIdpAccount getIdpAccount() {
		NZIdpAccount result = null;
		
		try {
			result = CoreManager.getInstance().getAuthData();
		} catch(Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		
		return result;
	}
	
	/**
	 * Deprecated alias that returns the same value as getZinnyAccessToken.
	 */
	@Deprecated
	public static String getAccessToken() {
		return getZinnyAccessToken();
	}
	
	/**
	 * 현재 로그인된 계정의 Zinny AccessToken 정보를 조회한다.
	 * 
	 * @return null 또는 zinnyAccessToken
	 */
	public static String getZinnyAccessToken() {
		// Unlike isAuthorized and getIdpAccount, this call has no catch, so an exception from
		// CoreManager reaches the caller.
		return CoreManager.getInstance().getAccessToken();
	}
	
	/**
	 * Called for failing results from authorizeImpl and for reconnect failures. Only codes 461 and
	 * 463 get special handling. Every other code returns success here, which leaves the caller to
	 * report the original failure.
	 */
	static NZResult<Void> handleLoginResult(Activity activity, NZIdpAccount authData, NZResult<LoginData> loginResult, boolean saveAccount) {
		NZLog.d(TAG, "handleLoginResult: " + loginResult);
		LoginData loginData = loginResult.getContent();
		// For 461 it logs out of the IdP, shows the punishment screen, then terminates the app and
		// kills the process. The 9900 return is reached only if those calls return.
		if (loginResult.getCode() == 461) {
			// 밴 로그아웃 처리
			NZResult<Void> idpLogoutResult = CoreManager.getInstance().idpLogout(authData);
			NZLog.d(TAG, "logoutResult: " + idpLogoutResult);
			// 밴정보 표시
			NZResult<Void> showResult = LoginStatusManager.showPushishment(activity, loginData);
			NZLog.d(TAG, "showResult: " + showResult);
			// 밴 페이지 열고 난 후 앱 종료 처리
			AppUtil.terminateApp(activity);
			AppUtil.killAppProcess();
			return NZResult.getResult(9900);
		}
		if (loginResult.getCode() == 463) {
			// Without an account there is nothing to re-authorize, so 463 is returned unchanged.
			// The reconnect path always passes null here.
			if (authData == null) {
				return NZResult.getResult(463);
			}
			NZResult<Void> showResult = LoginStatusManager.showUnregister(activity, loginData);
			NZLog.d(TAG, "showResult: " + showResult);
			// If the unregister screen fails, it logs out of the IdP and returns 463, which
			// authorizeImpl maps to 9001.
			if (showResult.isSuccess() == false) {
				// 계정삭제 표시 실패한 경우
				NZResult<Void> idpLogoutResult = CoreManager.getInstance().idpLogout(authData);
				NZLog.d(TAG, "idpLogoutResult: " + idpLogoutResult);
				return NZResult.getResult(463);
			}
			// 재인증 전에 플레이어의 삭제 예정을 취소한다.
			String playerId = loginData.getPlayerId();
			NZResult<Void> cancelResult = LocalPlayerService.cancelForRemove(playerId);
			NZLog.d(TAG, "cancelResult: " + cancelResult);
			if (cancelResult.isSuccess() == false) {
				return NZResult.getResult(cancelResult);
			}
			// Retries authorization with the same account and saveAccount flag. loginResult now
			// holds the retry result; a failed retry is returned, and a successful one falls
			// through to success.
			loginResult = CoreManager.getInstance().authorize(authData, saveAccount);
			NZLog.d(TAG, "authorizeResult: " + loginResult);
			if (loginResult.isSuccess() == false) {
				return NZResult.getResult(loginResult);
			}
		}
		return NZResult.getSuccessResult();
	}
	
	static boolean isLoginProcess() {
		// Gives other classes in the package read access to the flag.
		return login;
	}
	
	private static void onLogout() {
		// Local cleanup shared by logout, unregister, requestUnregister and unauthorize, run after
		// their server call succeeds. It resets CoreImpl state and clears stored agreement
		// preferences.
		CoreImpl.onLogout();
		AgreementManager.clearPreference();
	}

	private static void initInterfaceBroker() {
		// Each entry maps a request name to one blocking method here and runs it synchronously
		// with the broker's Activity. Entries that need a parameter return 4000 when the key is
		// missing.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.login", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result;
				if (request.containsParameterKey("idpCode") == false) {
					result = NZResult.getResult(4000, "idpCode is null");
				} else {
					// The parameter must be a String; any other type fails the cast, and the catch
					// inside login never sees that failure.
					String idpCode = (String)request.getParameter("idpCode");
					result = NZAuth.login(activity, idpCode);
				}
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.logout", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result = NZAuth.logout();
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.unregister", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// This name maps to the deprecated unregister. requestUnregister has its own entry
				// at the end.
				NZResult<Void> result = NZAuth.unregister();
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.authorize", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result;
				if (request.containsParameterKey("account") == false) {
					result = NZResult.getResult(4000, "account is null");
				} else {
					// The account parameter must be a Map that NZIdpAccount can be built from; the
					// cast is unchecked.
					NZIdpAccount account = new NZIdpAccount((Map<String, Object>)request.getParameter("account"));
					result = NZAuth.authorize(activity, account);
				}
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.unauthorize", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result = NZAuth.unauthorize();
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.isAuthorized", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				boolean isAuthorized = NZAuth.isAuthorized();
				// Query entries always return success and carry the value under a fixed key, so
				// callers read isAuthorized from the map rather than from the result code.
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("isAuthorized", isAuthorized);
				NZResult<Map<String, Object>> result = NZResult.getSuccessResult(content);
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.getIdpAccount", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZIdpAccount account = NZAuth.getIdpAccount();
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				// A null account goes into the map as is, so callers must check the value, not the
				// result code.
				content.put("idpAccount", account);
				NZResult<Map<String, Object>> result = NZResult.getSuccessResult(content);
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.getZinnyAccessToken", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Any exception from getZinnyAccessToken leaves this handler uncaught; a null
				// token is stored as is.
				String accessToken = NZAuth.getZinnyAccessToken();
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("zinnyAccessToken", accessToken);
				NZResult<Map<String, Object>> result = NZResult.getSuccessResult(content);
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.connect", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result;
				if (request.containsParameterKey("idpCode") == false) {
					result = NZResult.getResult(4000, "idpCode is null");
				} else {
					String idpCode = (String)request.getParameter("idpCode");
					// Uses the idpCode-based connect, which runs the IdP login UI through the
					// broker's Activity.
					result = NZAuth.connect(activity, idpCode);
				}
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.connectWithAccount", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result;
				if (request.containsParameterKey("account") == false) {
					result = NZResult.getResult(4000, "account is null");
				} else {
					NZIdpAccount account = new NZIdpAccount((Map<String, Object>)request.getParameter("account"));
					// Uses the account-based connect, so no IdP login or agreement screen runs.
					result = NZAuth.connect(activity, account);
				}
				return result;
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.requestUnregister", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZResult<Void> result = NZAuth.requestUnregister();
				return result;
			}
		});
	}
}
