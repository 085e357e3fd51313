/*
 * Connects the app's identity-provider layer to Kakao login using the Kakao SDK session. Each
 * public entry point turns asynchronous Kakao callbacks into a blocking call: it registers a
 * session callback, starts the work, waits on a MutexLock until a callback stores a result, then
 * removes the callback. Login and token refresh both finish by fetching the user profile, and
 * idpLogin builds an NZIdpAccount from it. After idpLogin succeeds, a one-shot core state listener
 * runs a background routine that adds plus friends and sends a social push to a random subset of
 * registered friends. The application context saved by initialize is later used for the push
 * title.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.auth.authorization.authcode.KakaoWebViewActivity;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.kakao.KakaoManager;
import com.welrador.zinny.idp.kakao.NZKakaoFriendInfo;
import com.welrador.zinny.idp.kakao.NZKakaoFriendsResponse;
import com.welrador.zinny.idp.kakao.NZKakaoGameAPI;
import com.welrador.zinny.idp.kakao.NZKakaoTalkAPI;
import com.welrador.zinny.idp.kakao.NZKakaoTalkProfile;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.player.LocalPlayerService;
import com.welrador.zinny.ui.KakaoAgreementManager;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * IdpAuthHandler for Kakao; every public method catches exceptions and returns them as result code
 * 4001 rather than throwing.
 */
class NZKakao2Auth implements IdpAuthHandler {
    private static final String TAG = "NZKakao2Auth";

    /**
     * Application context captured in initialize; onFirstLogin reads the app name from it, so
     * initialize must run before a login that triggers a push.
     */
    private Context context;

    /**
     * Checks three manifest entries in order (app key meta-data, the Kakao web view activity,
     * NZAuthActivity) and returns the first failing check's result unchanged, so KakaoManager is
     * initialized only when all three are present.
     */
    @Override
    public NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "intialize");

        try {
            context = activity.getApplicationContext();

            // AndroidManifest.xml 설정 체크
            NZResult<Void> checkAppKeyResult =
                    AndroidManifestUtil.checkMetaData(activity, "com.kakao.sdk.AppKey");
            if (!checkAppKeyResult.isSuccess()) {
                return NZResult.getResult(checkAppKeyResult);
            }
            NZResult<Void> checkKakaoActivityResult =
                    AndroidManifestUtil.checkActivity(
                            activity, KakaoWebViewActivity.class.getName());
            if (!checkKakaoActivityResult.isSuccess()) {
                return NZResult.getResult(checkKakaoActivityResult);
            }
            NZResult<Void> checkNZAuthActivityResult =
                    AndroidManifestUtil.checkActivity(activity, NZAuthActivity.class.getName());
            if (!checkNZAuthActivityResult.isSuccess()) {
                return NZResult.getResult(checkNZAuthActivityResult);
            }

            // Runs only after every manifest check has passed.
            KakaoManager.initialize(activity);

            // 카카오 로컬 플레이어 조회 시 요청할 필드 설정
            LocalPlayerService.Settings.setLocalPlayerFieldKeyList(Arrays.asList("regTime"));

            // The field list above limits local player lookups to the registration time key.
            return NZResult.getSuccessResult();

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Blocks the calling thread until Kakao login finishes, then requests the profile and builds a
     * Kakao account holding the id, access token, service user id and UUID.
     */
    @Override
    public NZResult<NZIdpAccount> idpLogin(Activity activity) {
        NZLog.d(TAG, "idpLogin: " + activity);

        try {
            // Installs the adapter only once; a later call with another activity keeps the adapter
            // built from the first one.
            if (KakaoSDK.getAdapter() == null) {
                KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString());
            return NZResult.getResult(4010, "Session init failed");
        }

        try {
            // The lock carries the access token or an error result from the session callback back
            // to this thread.
            final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();
            final Session session = Session.getCurrentSession();
            // Every branch of both callbacks stores a result and unlocks, so the wait below never
            // ends with a stale result from these callbacks.
            final ISessionCallback loginCallback =
                    new ISessionCallback() {
                        @Override
                        public void onSessionOpened() {
                            NZLog.d(TAG, "onSessionOpened");
                            try {
                                String accessToken = session.getAccessToken();
                                NZResult<String> idpLoginResult =
                                        NZResult.getSuccessResult(accessToken);
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            } catch (Exception e) {
                                NZResult<String> exceptionResult =
                                        NZResult.getResult(4001, e.toString());
                                idpLoginLock.setContent(exceptionResult);
                                idpLoginLock.unlock();
                            }
                        }

                        @Override
                        public void onSessionOpenFailed(KakaoException exception) {
                            NZLog.d(TAG, "onSessionOpenFailed: " + exception);
                            try {
                                NZResult<String> idpLoginResult;
                                if (exception != null) {
                                    if (exception.getErrorType()
                                            == KakaoException.ErrorType.CANCELED_OPERATION) {
                                        idpLoginResult =
                                                NZResult.getResult(
                                                        9001, exception.toString());
                                    } else if (exception.getErrorType()
                                                    == KakaoException.ErrorType.MISS_CONFIGURATION
                                            || exception.getErrorType()
                                                    == KakaoException.ErrorType.ILLEGAL_ARGUMENT) {
                                        idpLoginResult =
                                                NZResult.getResult(
                                                        4000,
                                                        exception.toString());
                                    } else {
                                        idpLoginResult =
                                                NZResult.getResult(
                                                        4010, exception.toString());
                                    }
                                } else {
                                    idpLoginResult =
                                            NZResult.getResult(
                                                    4010, "onSessionClosed");
                                }

                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();

                            } catch (Exception e) {
                                NZResult<String> exceptionResult =
                                        NZResult.getResult(4001, e.toString());
                                idpLoginLock.setContent(exceptionResult);
                                idpLoginLock.unlock();
                            }
                        }
                    };

            // The callback must be added before the session is opened, or an immediate open result
            // would be missed.
            session.addCallback(loginCallback);

            // The auth activity receives the lock and opens the session with the Kakao Talk auth
            // type from its own activity instance, so the login UI runs on that activity rather
            // than on the caller's.
            NZAuthActivity.start(
                    activity,
                    new NZAuthActivity.NZActivityAction() {
                        @Override
                        public void onActivityAction(Activity activity) {
                            NZLog.i(TAG, "NZAuthActivity.onActivityAction");
                            // 세션 열기 시작
                            session.open(AuthType.KAKAO_TALK, activity);
                        }
                    },
                    idpLoginLock);

            // Waits until a session callback or the auth activity releases the lock.
            idpLoginLock.lock();

            // Finishes the auth activity tied to this lock whatever the outcome, before the result
            // is inspected.
            NZAuthActivity.finishActivity(idpLoginLock);

            // 세션 리스너 제거
            session.removeCallback(loginCallback);

            // A null result means the lock was released without any callback storing content.
            NZResult<String> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // In that case the half-opened session is closed and the call is reported as a
            // cancellation with code 9001.
            if (idpLoginResult == null) {
                session.close();

                // 결과 없이 잠금이 풀린 경우 (액티비티 종료)
                return NZResult.getResult(9001, "activity is destroyed");

            } else if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            String accessToken = idpLoginResult.getContent();

            // Only reached with a successful token; a profile or signup failure is returned as is
            // and no account is created.
            NZResult<UserProfile> requestMeResult = KakaoManager.requestMeAndSignup(activity);

            NZLog.d(TAG, "requestMeResult: " + requestMeResult);

            if (!requestMeResult.isSuccess()) {
                return NZResult.getResult(requestMeResult);
            }

            UserProfile userProfile = requestMeResult.getContent();
            // Kakao returns numeric ids; they are stored as decimal strings, for example 12345
            // becomes "12345".
            String idpId = Long.toString(userProfile.getId());
            String serviceUserId = Long.toString(userProfile.getServiceUserId());

            NZIdpAccount authData =
                    NZIdpAccount.createKakao2Account(
                            idpId, accessToken, serviceUserId, userProfile.getUUID());

            // 로그인 이후 플러스 친구 추가 및 소셜 푸시를 위한 리스너 등록
            registerLoginListener();

            // Registration above happens only on this success path, so failed logins never trigger
            // the first-login routine.
            return NZResult.getSuccessResult(authData);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Refreshes the Kakao token and writes it into the given account under "accessToken",
     * returning the same object rather than a copy; on failure the account is left untouched.
     */
    @Override
    public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount) {
        NZLog.d(TAG, "checkAuth");

        try {
            NZResult<String> refreshAccessTokenResult = refreshAccessToken(activity);

            NZLog.d(TAG, "refreshAccessTokenResult: " + refreshAccessTokenResult);

            if (!refreshAccessTokenResult.isSuccess()) {
                return NZResult.getResult(refreshAccessTokenResult);
            }

            String accessToken = refreshAccessTokenResult.getContent();
            idpAccount.put("accessToken", accessToken);

            // AccessToken 을 업데이트 해서 idpAccount 반환
            return NZResult.getSuccessResult(idpAccount);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Requires an open session, returning 4010 otherwise, then runs the Kakao logout request on
     * the UI thread and blocks until its callback stores a result.
     */
    @Override
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");

        try {
            Session session = Session.getCurrentSession();
            if (!session.isOpened()) {
                return NZResult.getResult(4010, "Session is not open");
            }

            final MutexLock<NZResult<Void>> logoutLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            UserManagement.requestLogout(
                                    new LogoutResponseCallback() {
                                        @Override
                                        public void onCompleteLogout() {
                                            NZResult<Void> result = NZResult.getSuccessResult();
                                            logoutLock.setContent(result);
                                            logoutLock.unlock();
                                        }

                                        @Override
                                        public void onFailure(ErrorResult errorResult) {
                                            // The Kakao error code and message are passed through
                                            // as the result code, so callers can see codes outside
                                            // this class's own set.
                                            NZResult<Void> result =
                                                    NZResult.getResult(
                                                            errorResult.getErrorCode(),
                                                            errorResult.getErrorMessage());
                                            logoutLock.setContent(result);
                                            logoutLock.unlock();
                                        }
                                    });
                        }
                    });
            // 결과 대기.
            logoutLock.lock();
            // Both logout callbacks set content before unlocking, so the result here comes from
            // one of them.
            NZResult<Void> logoutResult = logoutLock.getContent();
            NZLog.d(TAG, "logoutResult: " + logoutResult);
            return logoutResult;

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Delegates entirely to KakaoManager.unlink; the session and the core state are not touched
     * here.
     */
    @Override
    public NZResult<Void> unregister() {
        NZLog.d(TAG, "unregister");

        try {
            NZResult<Void> unlinkResult = KakaoManager.unlink();

            NZLog.d(TAG, "unlinkResult: " + unlinkResult);
            return unlinkResult;

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Passes an activity result to the Kakao session; any non-null session gives success even when
     * the session reports it did not handle the result, and a null session or an exception gives
     * 3001.
     */
    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

        try {
            Session session = Session.getCurrentSession();
            if (session != null) {
                boolean handleResult = session.handleActivityResult(requestCode, resultCode, data);
                NZLog.d(TAG, "onActivityResult: handleResult: " + handleResult);
                return NZResult.getSuccessResult();
            }

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }

        return NZResult.getResult(3001);
    }

    /**
     * Completes a login resumed from an activity result: it checks the network (1001 when
     * offline), lets the session consume the result, refreshes the token, then requests the
     * profile and signs the user up. Unlike idpLogin, it does not register the first-login
     * listener.
     */
    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(
            Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(
                TAG,
                "onActivityResultAndIdpLogin: "
                        + requestCode
                        + " : "
                        + resultCode
                        + " : "
                        + data);

        try {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                return NZResult.getResult(1001);
            }

            // KakaoSDKAdapter 설정
            if (KakaoSDK.getAdapter() == null) {
                // The adapter must exist before Session.getCurrentSession is used below.
                KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
            }

            Session session = Session.getCurrentSession();
            // The session must consume the result first so that the implicit open inside
            // refreshAccessToken can see any newly issued token.
            session.handleActivityResult(requestCode, resultCode, data);

            NZResult<String> refreshAccessTokenResult = refreshAccessToken(activity);

            NZLog.d(TAG, "refreshAccessTokenResult: " + refreshAccessTokenResult);

            if (!refreshAccessTokenResult.isSuccess()) {
                return NZResult.getResult(refreshAccessTokenResult);
            }

            String accessToken = refreshAccessTokenResult.getContent();

            NZResult<UserProfile> requestMeResult = KakaoManager.requestMeAndSignup(activity);

            NZLog.d(TAG, "requestMeResult: " + requestMeResult);

            if (!requestMeResult.isSuccess()) {
                return NZResult.getResult(requestMeResult);
            }

            UserProfile userProfile = requestMeResult.getContent();
            String idpId = Long.toString(userProfile.getId());
            String serviceUserId = Long.toString(userProfile.getServiceUserId());

            // Builds the same account shape as idpLogin from the refreshed token and the profile.
            NZIdpAccount authData =
                    NZIdpAccount.createKakao2Account(
                            idpId, accessToken, serviceUserId, userProfile.getUUID());
            return NZResult.getSuccessResult(authData);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Tries to reopen the Kakao session from stored tokens without UI and, on success, confirms
     * the token with a profile request before returning it. Result codes: 4010 when there is
     * nothing to reopen or authorization failed, 9999 for other open failures, and the profile
     * request's own result when that check fails.
     */
    private NZResult<String> refreshAccessToken(Activity activity) {
        if (KakaoSDK.getAdapter() == null) {
            KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
        }

        // Uses a lock separate from idpLogin's, so this method is independent of an interactive
        // login.
        final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();
        final Session session = Session.getCurrentSession();
        final ISessionCallback loginCallback =
                new ISessionCallback() {
                    @Override
                    public void onSessionOpened() {
                        try {
                            String accessToken = session.getAccessToken();
                            NZResult<String> idpLoginResult = NZResult.getSuccessResult(accessToken);
                            idpLoginLock.setContent(idpLoginResult);
                            idpLoginLock.unlock();

                        } catch (Exception e) {
                            NZResult<String> exceptionResult =
                                    NZResult.getResult(4001, e.toString());
                            idpLoginLock.setContent(exceptionResult);
                            idpLoginLock.unlock();
                        }
                    }

                    @Override
                    public void onSessionOpenFailed(KakaoException exception) {
                        NZResult<String> idpLoginResult;
                        // Only an AUTHORIZATION_FAILED type maps to 4010; a null exception falls
                        // into the 9999 branch.
                        if (exception != null
                                && exception.getErrorType()
                                        == KakaoException.ErrorType.AUTHORIZATION_FAILED) {
                            idpLoginResult =
                                    NZResult.getResult(
                                            4010, "onSessionClosed: " + exception);
                        } else {
                            idpLoginResult =
                                    NZResult.getResult(
                                            9999, "onSessionClosed: " + exception);
                        }
                        idpLoginLock.setContent(idpLoginResult);
                        idpLoginLock.unlock();
                    }
                };

        session.addCallback(loginCallback);

        // A false return means no open was attempted, so no callback will fire and the code must
        // not wait.
        boolean tryRefreshToken = session.implicitOpen();

        NZLog.d(TAG, "checkAuth(tryRefreshToken): " + tryRefreshToken);

        NZResult<String> result;
        // Waits only when a callback is expected; waiting on a false return would block forever.
        if (tryRefreshToken) {
            idpLoginLock.lock();

            session.removeCallback(loginCallback);

            NZResult<String> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // Assumes a callback stored content, since nothing else releases this lock.
            if (!idpLoginResult.isSuccess()) {
                result = NZResult.getResult(idpLoginResult);
            } else {
                String accessToken = idpLoginResult.getContent();

                // Checks the refreshed token against the profile endpoint; a failure here is
                // returned in place of the token.
                NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();

                if (!requestMeResult.isSuccess()) {
                    result = NZResult.getResult(requestMeResult);
                } else {
                    result = NZResult.getSuccessResult(accessToken);
                }
            }
        } else {
            // The callback is removed on this path too, so an unused callback does not stay on the
            // shared session.
            session.removeCallback(loginCallback);
            result = NZResult.getResult(4010);
        }

        return result;
    }

    /**
     * 로그인 이후 onConnect 시점, 또는 첫 로그인인 경우 onLogin 시점에 onFirstLogin() 을 실행하고
     * 리스너를 해제한다.
     */
    private void registerLoginListener() {
        NZLog.d(TAG, "registerLoginListener");

        // One-shot listener: whichever of onConnect or onLogin fires first removes it, so
        // onFirstLogin is scheduled at most once per registration.
        CoreManager.CoreStateListener stateListener = new CoreManager.CoreStateListener() {
            @Override
            public void onConnect(String playerId) {
                // onConnect runs onFirstLogin unconditionally; onLogin below runs it only when the
                // core reports a first login.
                ThreadPoolManager.run(new Runnable() {
                    @Override
                    public void run() {
                        NZKakao2Auth.this.onFirstLogin();
                    }
                });
                // Removes itself through the listener instance, which is why the anonymous class
                // refers to this.
                CoreManager.getInstance().removeCoreStateListener(this);
            }


            @Override
            public void onLogin(String playerId) {
                // For example, a returning player logging in gets no plus-friend add or social
                // push, but the listener is still removed.
                if (CoreManager.getInstance().isFirstLogin()) {
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            NZKakao2Auth.this.onFirstLogin();
                        }
                    });
                }

                CoreManager.getInstance().removeCoreStateListener(this);
            }

            // The remaining core events are ignored, so the listener stays registered until a
            // connect or login occurs.
            @Override public void onReconnectLoginFailed(NZResult<LoginData> result) { }
            @Override public void onUnregister(String playerId) { }
            @Override public void onLogout(String playerId) { }
            @Override public void onPause() { }
        };

        CoreManager.getInstance().addCoreStateListener(stateListener);
    }

    /**
     * Runs on a pool thread and makes blocking network calls. It adds the configured plus friends
     * on its own task, then sends the social push only if infodesk provides a non-empty message, a
     * positive receiver count, a talk profile and a friend list. Any failed step ends the routine
     * quietly, and exceptions are only logged.
     */
    private void onFirstLogin() {
        try {
            NZLog.i(TAG, "onFirstLogin");

            // 플러스 친구 리스트가 있다면, 추가한다.
            ThreadPoolManager.run(new Runnable() {
                @Override
                public void run() {
                    // A null or empty list skips the plus-friend request; this runs in parallel
                    // with the push steps below.
                    List<String> plusFriendIds = KakaoAgreementManager.getPlusFriendIds();
                    if (plusFriendIds == null || plusFriendIds.isEmpty()) {
                        return;
                    }

                    NZResult<Void> result = NZKakaoTalkAPI.requestAddPlusFriends(plusFriendIds);
                    NZLog.i(TAG, "NZKakaoTalkAPI.requestAddPlusFriends: " + result);
                }
            });

            // Social push settings come from infodesk; without them only the plus-friend step
            // runs.
            InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
            if (infodeskData == null) {
                NZLog.e(TAG, "infodesk is null");
                return;
            }

            String socialPushMessage = infodeskData.getSdk().getString("socialPushMessage");
            NZLog.d(TAG, "socialPushMessage: " + socialPushMessage);

            if (TextUtils.isEmpty(socialPushMessage)) {
                return;
            }

            // Defaults to 0 when the key is absent, which disables the push.
            int socialPushReceiverCount = infodeskData.getSdk()
                    .getInt("socialPushReceiverCount", 0);
            NZLog.d(TAG, "socialPushReceiverCount: " + socialPushReceiverCount);

            if (socialPushReceiverCount <= 0) {
                return;
            }

            // 카카오톡 프로필 조회
            NZResult<NZKakaoTalkProfile> profileResult = NZKakaoGameAPI.requestTalkProfile();
            // The nickname from this profile replaces every "${nickname}" in the message, so
            // "${nickname} joined" for nickname "Player1" becomes "Player1 joined".
            NZLog.d(TAG, "profileResult: " + profileResult);

            if (!profileResult.isSuccess()) {
                return;
            }

            // 푸시 메시지 ${nickname} 대체
            String pushMessage = socialPushMessage.replace("${nickname}", profileResult.getContent()
                    .getNickname());
            NZLog.d(TAG, "pushMessage: " + pushMessage);

            // 가입한 친구 정보 조회
            NZResult<NZKakaoFriendsResponse> getFriendResult =
                    NZKakaoGameAPI.requestRegisteredFriends(0, 2000);
            // Registered friends are fetched from offset 0 with a limit of 2000, so friends beyond
            // that limit are never chosen.
            NZLog.d(TAG, "getFriendResult: " + getFriendResult);

            if (!getFriendResult.isSuccess()) {
                return;
            }

            NZKakaoFriendsResponse requestResponse = getFriendResult.getContent();
            List<NZKakaoFriendInfo> friendList = requestResponse.getFriendInfoList();
            NZLog.v(TAG, "friendList: " + friendList);

            List<String> pushFriendIds = new ArrayList<>();

            // When the friend count is at most the receiver count, every friend is pushed: for 2
            // friends and a count of 3, both ids are added.
            if (friendList.size() <= socialPushReceiverCount) {
                // 친구 수와 푸시 대상자 수가 같거나, 푸시 대상자가 더 많은 경우
                for (NZKakaoFriendInfo friendInfo : friendList) {
                    pushFriendIds.add(friendInfo.getPlayerId());
                }
            } else {
                // 친구 수가 푸시 대상자 수 보다 더 많은 경우
                Random r = new Random();
                // Otherwise picks distinct friends at random: a repeated pick decrements i and
                // tries again, so for 5 friends and a count of 3 the loop ends with exactly 3
                // different player ids.
                int listSize = friendList.size();

                for (int i = 0; i < socialPushReceiverCount; i++) {
                    int index = r.nextInt(listSize);
                    String playerId = friendList.get(index).getPlayerId();

                    if (pushFriendIds.contains(playerId)) {
                        i--;
                    } else {
                        pushFriendIds.add(playerId);
                    }
                }
            }
            NZLog.v(TAG, "pushFriendIds: " + pushFriendIds);

            // 푸시 전송
            Map<String, Object> body = new LinkedHashMap<>();
            // The push title is the app name read through the context stored by initialize.
            body.put("contentTitle", AndroidManifestUtil.getAppName(context));
            body.put("contentText", pushMessage);
            body.put("playerIds", pushFriendIds);

            // Sends the push to the chosen player ids with a 20000 ms timeout; the result is only
            // logged.
            NZResult<Map<String, Object>> pushResult = CoreManager.getInstance()
                    .request("push_instance://v2/push/sendByPlayerIds", null, body,
                            20000L);

            NZLog.d(TAG, "pushResult: " + pushResult);

        } catch (Exception e) {
            // Exceptions from any step are logged and not rethrown, because this runs detached
            // from any caller.
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * KakaoSDK 인터페이스 구현체
     */
    private class KakaoSDKAdapter extends KakaoAdapter {
        /**
         * The activity captured at construction is reported as the top activity for as long as
         * this adapter is installed.
         */
        private final Activity activity;
        private final Context context;

        private KakaoSDKAdapter(Activity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        /**
         * Session Config에 대해 다시 설정할 수 있다.
         *
         * @return Session 설정값.
         */
        @Override
        public ISessionConfig getSessionConfig() {
            // Fixes the session to Kakao Talk login only, with individual approval, no web view
            // timer and saved form data; a new config object is returned on each call.
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_TALK};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        /**
         * Application 정보에 대해 다시 설정할 수 있다.
         *
         * @return Application 설정값.
         */
        @Override
        public IApplicationConfig getApplicationConfig() {
            // Returns the activity and application context given at construction rather than
            // looking up the current foreground activity.
            return new IApplicationConfig() {
                @Override
                public Activity getTopActivity() {
                    return activity;
                }

                @Override
                public Context getApplicationContext() {
                    return context;
                }
            };
        }
    }
}
