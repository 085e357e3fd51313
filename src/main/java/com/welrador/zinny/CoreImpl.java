/*
 * Coordinates the SDK lifecycle through static state shared by every method. initialize stores the
 * activity and configuration, initializes every module, then runs initImpl, which calls
 * CoreManager.init, tries auto-login and loads the infodesk. start runs startImpl, which handles
 * the infodesk, deals with any saved auto-login failure, shows agreements and replays a saved
 * activity result as a login or connect. resume and pause track the paused and starting flags, and
 * onActivityResult saves results that startImpl can replay later. initialize must succeed before
 * resume does any work, and resume acts only after pause has been called.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.gameserver.GameSessionService;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.infodesk.InfodeskUtil;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.AppUpdateManager;
import com.welrador.zinny.ui.InfodeskNoticeManager;
import com.welrador.zinny.ui.KakaoAgreementManager;
import com.welrador.zinny.ui.OnlinePushManager;
import com.welrador.zinny.ui.PermissionManager;
import com.welrador.zinny.ui.UrlPromotionManager;
import com.welrador.zinny.util.ImageDownloader;
import com.welrador.zinny.util.ResourceUtil;

import java.lang.reflect.Method;

/*package*/ class CoreImpl {

	private static final String TAG = "CoreImpl";

	/**
	 * Last activity passed to initialize, replaced on every call, including calls made after setup
	 * has finished.
	 */
	private static Activity activity;

	/**
	 * Set during the first successful pass of initialize; a configuration already held by
	 * CoreManager takes precedence over the one just loaded.
	 */
	private static NZConfiguration configuration;

	/**
	 * Serializes initialize so two callers cannot both run the first-time setup.
	 */
	private static final Object initLock = new Object();

	/**
	 * Shared by start and both resume overloads, which all set and clear starting while holding
	 * it.
	 */
	private static final Object startLock = new Object();

	/**
	 * Keeps this default unless the zinny_sdk_version resource is non-empty.
	 */
	private static String sdkVersion = "0.0.0";

	/**
	 * Becomes true only after initImpl succeeds, so a failed initialize runs the full setup again
	 * on the next call.
	 */
	private static boolean initialized = false;

	/**
	 * True while start or the working branch of a resume runs; onActivityResult then saves results
	 * instead of handling them, and resume returns early.
	 */
	private static boolean starting = false;

	/**
	 * Set by pause and not reset anywhere in this class, so resume treats every call before the
	 * first pause as the first call and does nothing.
	 */
	private static boolean paused = false;

	/**
	 * Account and result of the auto-login run by initImpl; startImpl handles a failure recorded
	 * here, and onLogout clears both.
	 */
	private static NZIdpAccount autoLoginAccount;
	private static NZResult<LoginData> autoLoginResult;

	/**
	 * Activity result kept for startImpl to replay; initImpl, startImpl and onLogout all clear it.
	 */
	private static ActivityResultData activityResultData = null;

	/**
	 * Only static members are used, so instances are never created.
	 */
	private CoreImpl() {

	}

	/*package*/ static Activity getActivity() {
		return activity;
	}

	/*package*/ static NZConfiguration getConfiguration() {
		return configuration;
	}

	/*package*/ static String getSdkVersion() {
		return sdkVersion;
	}

	/*package*/ static NZResult<Void> initialize(Activity activity) {

		NZLog.d(TAG, "initialize: " + initialized);

		try {

			// A null activity returns 4000 before any state changes; any exception later in the
			// method returns 4001.
			if (activity == null) {
				return NZResult.getResult(4000, "activity is null");
			}

            synchronized (initLock) {

                // Stored before the initialized check, so a repeat call still updates both this
                // class and CoreManager with the new activity.
                CoreImpl.activity = activity;

                if (initialized) {
                    CoreManager.getInstance().setActivity(activity);
                    return NZResult.getSuccessResult();
                }

                //sdk version
                String sdkVer = ResourceUtil.getString(activity, "zinny_sdk_version");
                if (TextUtils.isEmpty(sdkVer) == false) {
                    SdkManager.setSdkVersion(sdkVer);
                    sdkVersion = sdkVer;
                }

                //configuration
                NZResult<NZConfiguration> loadConfigResult = Configuration.loadConfiguration(activity);
                // A configuration load failure aborts before any module is set up, which leaves
                // initialized false.
                if (!loadConfigResult.isSuccess()) {
                    NZLog.w(TAG, "loadConfigResult is failed");
                    return NZResult.getResult(loadConfigResult);
                }
                if (CoreManager.getInstance().getConfiguration() != null) {
                    configuration = CoreManager.getInstance().getConfiguration();
                } else {
                    configuration = loadConfigResult.getContent();
                }

                //check permission
                PermissionManager.checkPlatformPermission(activity);

                //prefetch
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On API level 10, AsyncTask binds its internal handler to the thread that
                        // first loads the class, so loading it here on the UI thread keeps later
                        // callbacks on the main looper.
                        if (Build.VERSION.SDK_INT == 10) {
                            //force loading of the AsyncTask class on the UI thread
                            try {
                                Class.forName("android.os.AsyncTask");
                            } catch (Throwable ignore) {
                                // ignored
                            }
                        }

                        // This empty task does no work; its only effect is one run through
                        // AsyncTaskManager on the UI thread.
                        AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {
                            @Override
                            protected void onPreExecute() {

                            }

                            @Override
                            protected Object doInBackground(final Object... params) {

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                            }
                        };
                        AsyncTaskManager.execute(asyncTask);
                    }
                });

                // Modules are initialized before initImpl runs CoreManager.init and auto-login.
                initModule(activity, configuration);

                // A failure here returns without setting initialized, so the next initialize call
                // repeats module setup as well.
                NZResult<Void> initResult = CoreImpl.initImpl(activity);
                if (!initResult.isSuccess()) {
                    return NZResult.getResult(initResult);
                }

                initialized = true;

                return NZResult.getSuccessResult();
            }

		} catch (Exception ex) {
			NZLog.e(TAG, ex.toString(), ex);
			return NZResult.getResult(4001, ex.toString());
		}
	}

	/*package*/ static NZResult<Boolean> start(Activity activity) {

		NZLog.i(TAG, "start: " + activity);

		synchronized (startLock) {
			try {

				// Lets onActivityResult defer results and makes resume return early; the finally
				// block clears it on every return or exception.
				starting = true;
				NZResult<Void> startResult = CoreImpl.startImpl(activity);
				if (!startResult.isSuccess()) {
					return NZResult.getResult(
							startResult.getCode(),
							startResult.getDescription(),
							false);
				}

				// The content reports authorization, so a success carrying false means start
				// finished without a logged-in user; URL promotions are checked only for
				// authorized users.
				boolean isAuthorized = CoreManager.getInstance().isAuthorized();
				if (isAuthorized) {
					UrlPromotionManager.checkUrlPromotion(activity);
				}

				return NZResult.getSuccessResult(isAuthorized);
			} catch (Exception ex) {
				NZLog.e(TAG, ex.toString(), ex);
				// Exceptions map to 9999 with content false, unlike initialize, which uses 4001.
				return NZResult.getResult(9999, ex.toString(), false);
			} finally {
				starting = false;
			}
		}
	}

	/*package*/ static NZResult<Void> resume(Activity activity) {

		NZLog.i(TAG, "resume");

		NZResult<Void> finalResult;

		// Four guards return success without work: not initialized, a start in progress, no pause
		// yet, or a login already under way.
		if (!initialized) {
			NZLog.i(TAG, "resume: not initialized");
			finalResult = NZResult.getSuccessResult();
		} else if (starting) {
			NZLog.i(TAG, "resume: aleady starting");
			finalResult = NZResult.getSuccessResult();
		} else if (!paused) {
			NZLog.i(TAG, "resume: first call");
			finalResult = NZResult.getSuccessResult();
		} else if (NZAuth.isLoginProcess()) {
			NZLog.i(TAG, "resume: NZAuth.isLoginProcess");
			finalResult = NZResult.getSuccessResult();
		} else {

			//check permission
			PermissionManager.checkPlatformPermission(activity);

			synchronized (startLock) {
				try {

					// Authorized users repeat the auto-login; all others only reload and handle
					// the infodesk.
					if (NZAuth.isAuthorized()) {

						starting = true;
						NZLog.d(TAG, "resume: autologin");

						// Captured before autoLogin so that handleLoginResult receives the account
						// that was tried.
						NZIdpAccount account = CoreManager.getInstance().getAuthData();

						NZResult<LoginData> autoLoginResult = CoreManager.getInstance().autoLogin(activity);

						//infodesk
						InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
						// With no cached infodesk, the auto-login result is returned as is, which
						// skips login handling, CoreManager.resume and URL promotions.
						if (infodesk == null) {
							return NZResult.getResult(autoLoginResult);
						}

						NZResult<Void> handleInfodeskResult = NZInfodesk.handleInfodesk(activity, new NZInfodesk(infodesk));
						if (!handleInfodeskResult.isSuccess()) {
							return NZResult.getResult(handleInfodeskResult);
						}

						// Code 3002 skips handling and continues like a success. For 463, a
						// successful handler lets resume go on, and a handler failure with 463
						// becomes 401. For any other code, the handler's failure is returned,
						// otherwise the login failure is. Example: autoLogin fails with 463 and
						// the handler succeeds, so CoreManager.resume runs.
						if (!autoLoginResult.isSuccess() && autoLoginResult.getCode() != 3002) {
							NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity, account, autoLoginResult, true);
							if (autoLoginResult.getCode() != 463) {
								if (!handleLoginResult.isSuccess()) {
									return NZResult.getResult(handleLoginResult);
								}
								return NZResult.getResult(autoLoginResult);
							} else {
								if (!handleLoginResult.isSuccess()) {
									if (handleLoginResult.getCode() == 463) {
										return NZResult.getResult(401);
									}
									return NZResult.getResult(handleLoginResult);
								}
							}
						}

						// CoreManager.resume's result is returned only after URL promotions are
						// checked.
						NZResult<Void> result = CoreManager.getInstance().resume();

						UrlPromotionManager.checkUrlPromotion(activity);

						return NZResult.getResult(result);
					}

					//infodesk
					NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
					NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);
					if (loadInfodeskResult.isSuccess() == false) {
						NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
						return NZResult.getResult(loadInfodeskResult);
					}
					InfodeskData infodeskData = loadInfodeskResult.getContent();
					NZInfodesk infodesk = new NZInfodesk(infodeskData);

					NZResult<Void> handleInfodeskResult = NZInfodesk.handleInfodesk(activity, infodesk);
					if (!handleInfodeskResult.isSuccess()) {
						NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
						return NZResult.getResult(handleInfodeskResult);
					}

					finalResult = NZResult.getSuccessResult();

				} catch (Exception ex) {
					NZLog.e(TAG, ex.toString(), ex);
					finalResult = NZResult.getResult(4001, ex.toString());
				} finally {
					// Runs after every return inside the try, so a failed resume never leaves
					// starting stuck at true.
					starting = false;
				}
			}
		}

		return finalResult;

	}

	/*package*/ static NZResult<Void> resume(Activity activity, NZIdpAccount account) {

		NZLog.i(TAG, "resume");

		NZResult<Void> finalResult;

		if (!initialized) {
			NZLog.i(TAG, "resume: not initialized");
			finalResult = NZResult.getSuccessResult();
		} else if (starting) {
			NZLog.i(TAG, "resume: aleady starting");
			finalResult = NZResult.getSuccessResult();
		} else if (!paused) {
			NZLog.i(TAG, "resume: first call");
			finalResult = NZResult.getSuccessResult();
		} else if (NZAuth.isLoginProcess()) {
			NZLog.i(TAG, "resume: NZAuth.isLoginProcess");
			finalResult = NZResult.getSuccessResult();
		} else {
			// Unlike the other overload, this one loads the infodesk first and then authorizes the
			// given account instead of repeating the auto-login.
			synchronized (startLock) {
				try {
					starting = true;

					//infodesk
					NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
					NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);
					if (loadInfodeskResult.isSuccess() == false) {
						NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
						return NZResult.getResult(loadInfodeskResult);
					}
					InfodeskData infodeskData = loadInfodeskResult.getContent();
					NZInfodesk infodesk = new NZInfodesk(infodeskData);

					NZResult<Void> handleInfodeskResult = NZInfodesk.handleInfodesk(activity, infodesk);
					if (!handleInfodeskResult.isSuccess()) {
						NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
						return NZResult.getResult(handleInfodeskResult);
					}

					// The false flag here, with the same false passed to handleLoginResult,
					// contrasts with true in both auto-login paths.
					NZResult<LoginData> loginResult = CoreManager.getInstance().authorize(account, false);
					if (!loginResult.isSuccess()) {

						NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity, account, loginResult, false);
						// Same mapping as the other overload: for a 463 failure with a successful
						// handler, execution continues; a handler failure of 463 becomes 401.
						if (loginResult.getCode() != 463) {
							if (!handleLoginResult.isSuccess()) {
								return NZResult.getResult(handleLoginResult);
							}
							return NZResult.getResult(loginResult);
						} else {
							if (!handleLoginResult.isSuccess()) {
								if (handleLoginResult.getCode() == 463) {
									return NZResult.getResult(401);
								}
								return NZResult.getResult(handleLoginResult);
							}
						}
					}

					// The resume result is only logged; success is returned whatever
					// CoreManager.resume reports.
					NZResult<Void> resumeResult = CoreManager.getInstance().resume();
					NZLog.d(TAG, "resumeResult: " + resumeResult);

					finalResult = NZResult.getSuccessResult();
				} catch (Exception ex) {
					NZLog.e(TAG, ex.toString(), ex);
					finalResult = NZResult.getResult(4001, ex.toString());
				} finally {
					starting = false;
				}
			}
		}

		return finalResult;
	}

	/*package*/ static NZResult<Void> pause() {

		NZLog.i(TAG, "pause");

		NZResult<Void> finalResult;

		try {
			// Set before the authorization check and before any failure, so the next resume gets
			// past its guard even if pausing fails.
			paused = true;

			// Without authorization there is no session to pause, so the method returns success
			// with no further call.
			if (!NZAuth.isAuthorized()) {
				finalResult = NZResult.getSuccessResult();
			} else {
				NZResult<Void> result = CoreManager.getInstance().pause();
				finalResult = NZResult.getResult(result);
			}
		} catch (Exception ex) {
			NZLog.e(TAG, ex.toString(), ex);
			finalResult = NZResult.getResult(4001, ex.toString());
		}

		return finalResult;
	}

	/*package*/ static void onActivityResult(int requestCode, int resultCode, Intent data) {

		NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

		// While starting, the result is stored unhandled, and only the next startImpl replays it;
		// resume never reads it.
		if (starting) {
			//save activity result
			activityResultData = new ActivityResultData(requestCode, resultCode, data);
			NZLog.d(TAG, "onActivityResult: save activityResultData");
		} else {
			//login
			NZResult<Void> onActivityResultResult = IdpAuthManager.onActivityResult(requestCode, resultCode, data);

			NZLog.d(TAG, "onActivityResult Result: " + onActivityResultResult);
			if (!onActivityResultResult.isSuccess()) {
				//save activity result
				activityResultData = new ActivityResultData(requestCode, resultCode, data);
				NZLog.d(TAG, "onActivityResult: save activityResultData");
			}
		}
	}

	/*package*/ static void onLogout() {
		NZLog.d(TAG, "onLogout");
		// Clearing these stops the next start from handling a stale auto-login failure or
		// replaying an old activity result.
		autoLoginAccount = null;
		autoLoginResult = null;
		activityResultData = null;
	}

	private static NZResult<Void> initImpl(Activity activity) {

		NZLog.d(TAG, "initImpl");

		// The finally block discards any saved activity result whether initialization succeeds,
		// fails or throws.
		try {

			NZResult<Void> initResult = CoreManager.getInstance().init(activity, configuration);
			NZLog.d(TAG, "initResult: " + initResult);
			if (!initResult.isSuccess()) {
				NZLog.w(TAG, "initResult is failed: " + initResult);
				return NZResult.getResult(initResult);
			}

			// The auto-login outcome is stored, not checked, so a failed auto-login does not fail
			// initialize; startImpl handles it later.
			autoLoginAccount = CoreManager.getInstance().getAuthData();
			autoLoginResult = CoreManager.getInstance().autoLogin(activity);
			NZLog.d(TAG, "autoLoginResult: " + autoLoginResult);

			//load infodesk
			if (CoreManager.getInstance().getInfodesk() == null) {
				NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
				NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);
				if (loadInfodeskResult.isSuccess() == false) {
					NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
					return NZResult.getResult(loadInfodeskResult);
				}
			}

			return NZResult.getSuccessResult();

		} finally {
			//don't retry
			activityResultData = null;
		}
	}

	private static NZResult<Void> startImpl(Activity activity) {

		NZLog.d(TAG, "startImpl");

		try {

			//load infodesk
			InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
			if (infodeskData == null) {
				NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
				if (loadInfodeskResult.isSuccess() == false) {
					NZLog.e(TAG, "loadInfodesk failed: " + loadInfodeskResult);
					return NZResult.getResult(loadInfodeskResult);
				}
				infodeskData = loadInfodeskResult.getContent();
			}

			NZInfodesk infodesk = new NZInfodesk(infodeskData);

			NZResult<Void> handleInfodeskResult = NZInfodesk.handleInfodesk(activity, infodesk);
			if (!handleInfodeskResult.isSuccess()) {
				NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
				return NZResult.getResult(handleInfodeskResult);
			}

			// Only a failure recorded by initImpl is handled; null results, after onLogout or when
			// never set, skip this block. Code 20010 ends start with success, skipping agreements
			// and replay. Code 3002 skips handling and continues. For 463 the handler's result is
			// ignored. For other codes, a handler failure is returned, and an auth error continues
			// while anything else returns the login failure.
			if (autoLoginResult != null && !autoLoginResult.isSuccess()) {
				if (autoLoginResult.getCode() == 20010) {
					//skip login result handling
					return NZResult.getSuccessResult();
				} else if (autoLoginResult.getCode() != 3002) {
					NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity, autoLoginAccount, autoLoginResult, true);
					NZLog.w(TAG, "handleLoginResult failed: " + handleLoginResult);
					if (autoLoginResult.getCode() != 463) {
						if (!handleLoginResult.isSuccess()) {
							return NZResult.getResult(handleLoginResult);
						}
						if (!CoreManager.getInstance().isAuthError(autoLoginResult)) {
							return NZResult.getResult(autoLoginResult);
						}
					}
				}
			}

			//show agreement
			NZLog.d(TAG, "startImpl: authorized: " + CoreManager.getInstance().isAuthorized());

			// Agreements are shown when the user is not authorized, or when new terms exist.
			if (!CoreManager.getInstance().isAuthorized() || NZTerms.hasNewTerms()) {

				NZResult<Void> agreementResult;

				// Kakao games show the update agreement only to authorized users; unauthorized
				// users pass this step with success.
				if (InfodeskUtil.isKakaoGame()) {

					//카카오 게임이면 새로운 약관이 있을 경우 약관 동의를 다시 받도록 함
					if (CoreManager.getInstance().isAuthorized()) {
						agreementResult = KakaoAgreementManager.showAgreement(activity, CoreManager.getInstance().getAuthData().getIdpCode(), "update");
					} else {
						agreementResult = NZResult.getSuccessResult();
					}
				} else {

					// Other games show the standard agreement whether or not the user is
					// authorized.
					AgreementManager mgr = new AgreementManager();
					agreementResult = mgr.showAgreement(activity);
				}

				if (!agreementResult.isSuccess()) {
					NZLog.w(TAG, "agreementResult failed: " + agreementResult);
					return NZResult.getResult(agreementResult);
				}
				// Agreement info is saved only for an authorized user, and a save failure fails
				// start.
				if (CoreManager.getInstance().isAuthorized()) {
					NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
					if (!saveAgreementInfoResult.isSuccess()) {
						return NZResult.getResult(saveAgreementInfoResult);
					}
				}
			}

			// A saved activity result is replayed through IDP login: authorized users connect the
			// returned account, others authorize with it. Both outcomes are only logged and never
			// fail start.
			if (CoreManager.getInstance().isAuthorized()) {
				NZLog.d(TAG, "startImpl: authorized");

				//retry connect if avaiable
				if (activityResultData != null) {
					NZLog.i(TAG, "startImpl: retry connect: " + activityResultData);

					//login
					NZResult<NZIdpAccount> onActivityResultAndLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(activity,
							activityResultData.getRequestCode(),
							activityResultData.getResultCode(),
							activityResultData.getData());

					NZLog.i(TAG, "onActivityResultAndLoginResult: " + onActivityResultAndLoginResult);

					if (onActivityResultAndLoginResult.isSuccess()) {

						NZIdpAccount account = onActivityResultAndLoginResult.getContent();

						// connect
						NZResult<Void> connectResult = NZAuth.connect(activity, account);
						NZLog.i(TAG, "connectResult: " + connectResult);
					}
				}
			} else {
				NZLog.d(TAG, "startImpl: not authorized");

				//retry login if avaiable
				if (activityResultData != null) {
					NZLog.i(TAG, "startImpl: retry login: " + activityResultData);

					//login
					NZResult<NZIdpAccount> onActivityResultAndLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(activity,
							activityResultData.getRequestCode(),
							activityResultData.getResultCode(),
							activityResultData.getData());

					NZLog.i(TAG, "onActivityResultAndLoginResult: " + onActivityResultAndLoginResult);

					if (onActivityResultAndLoginResult.isSuccess()) {

						NZIdpAccount account = onActivityResultAndLoginResult.getContent();

						NZResult<Void> manualLoginResult = NZAuth.authorize(activity, account);
						NZLog.i(TAG, "manualLoginResult: " + manualLoginResult);
					}
				}
			}

			return NZResult.getSuccessResult();
		} finally {
			//don't retry
			activityResultData = null;
		}
	}

	/**
	 * Order matters only where a manager needs the configuration; the last step initializes an
	 * optional module found by class name.
	 */
	private static void initModule(Activity activity, NZConfiguration configuration) {
		NZApplication.initInterfaceBroker();
		NZAuth.initialize(activity);
		NZInfodesk.initialize(activity);
		NZLocalPlayer.initialize(activity);
		NZPlayer.initialize(activity);
		NZLogBucket.initialize(activity);
		NZSession.initialize(activity);
		NZPromotion.initialize(activity);
		NZPush.initialize(activity);
		NZCoupon.initialize(activity);
		NZMessage.initialize(activity);
		NZPromotionUI.initialize(activity);
		NZTerms.initialize(activity);
		NZUtility.initialize(activity);
		NZSupport.initialize(activity);
		NZInvitation.initialize(activity);
		NZGameServer.initialize(activity);
		NZPlayerGameData.initialize(activity);
		NZLeaderboard.initialize(activity);
		NZSocialLeaderboard.initialize(activity);
		NZReview.initialize(activity);
		AppUpdateManager.initialize(configuration);
		InfodeskNoticeManager.initialize(configuration);
		AgreementManager.initialize(activity, configuration);

		GameSessionService.initialize(activity, configuration);

		UrlPromotionManager.initialize(activity, configuration);

		//initialize online push
		OnlinePushManager.initialize(activity);

		ImageDownloader.initialize(activity);

		invokeInit(activity, "com.welrador.zinny.mok.MokManager");
	}

	/**
	 * Looks up a public static initialize(Context) by name and calls it with a null receiver. Any
	 * exception, such as a missing class or method or a failed call, is logged at debug level and
	 * ignored, and the return value is only logged.
	 */
	private static void invokeInit(Context context, String className) {
		NZLog.i(TAG, "invokeInit: " + className);
		try {

			String methodName = "initialize";

			Class<?> clazz = Class.forName(className);
			NZLog.i(TAG, "clazz: " + clazz);
			Method method = clazz.getMethod(methodName, Context.class);
			NZLog.i(TAG, "method: " + method);

			Object ret = method.invoke(null, context);
			NZLog.i(TAG, "ret: " + ret);

		} catch (Exception ex) {
			NZLog.d(TAG, ex.toString());
		}
	}

	/**
	 * Holds the three onActivityResult arguments so startImpl can replay them later, keeping a
	 * reference to the same Intent.
	 */
	public static class ActivityResultData {
		int requestCode;
		int resultCode;
		Intent data;

		public ActivityResultData(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public int getResultCode() {
			return resultCode;
		}

		public Intent getData() {
			return data;
		}
	}
}
