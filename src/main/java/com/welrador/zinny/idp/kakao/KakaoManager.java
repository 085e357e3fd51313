/*
 * Turns the Kakao SDK's callback-based account calls into blocking calls that return an NZResult,
 * and routes message-sending outcomes to a KakaoResultCallback. The blocking methods (requestMe,
 * unlink, signup, showPlusFriendView) follow one pattern: create a MutexLock, start the SDK call,
 * have every callback branch store a result and unlock, then wait on the lock. requestMe, unlink
 * and signup start their call on the UI thread through UiThreadManager, while showPlusFriendView
 * calls the SDK directly. requestMeAndSignup chains them: requestMe, then signup and a second
 * requestMe when the user is not signed up, with an age check whenever the reachKakao app option
 * is on. The static userProfile is shared state written by a successful requestMe, and exceptions
 * in the blocking methods become code 4001 with the exception text.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.graphics.Bitmap;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.IngameService;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.Stopwatch;

import java.util.List;
import java.util.Map;

public class KakaoManager {
    private static final String TAG = "KakaoManager";

    /**
     * Last profile delivered by a successful requestMe and read through getUserProfile; it is null
     * until then, and unlink does not reset it.
     */
    static UserProfile userProfile;

    /**
     * Passes the same activity to each of the six Kakao helper classes in this sequence; this
     * class keeps none of it.
     */
    public static void initialize(Activity activity) {
        NZKakaoAgeAuthManager.initialize(activity);
        KakaoIngameService.initialize(activity);
        NZKakaoUserProfile.initialize(activity);
        NZKakaoGameAPI.initialize(activity);
        NZKakaoFriendLeaderboard.initialize(activity);
        NZKakaoTalkAPI.initialize(activity);
    }

    static UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * True only when the current infodesk exists, has an app option map, and its reachKakao value
     * equals "true" ignoring case; for example "TRUE" gives true, while "yes", a missing key or no
     * infodesk give false.
     */
    static boolean isReachKakaoGame() {
        boolean isReach = false;

        NZInfodesk infodesk = NZInfodesk.getCurrentInfodesk();
        if (infodesk != null) {
            NZInfodesk.NZInfodeskAppOption appOption = infodesk.getAppOption();
            // Calling equalsIgnoreCase on the literal keeps a missing (null) option value from
            // throwing.
            if (appOption != null && "true".equalsIgnoreCase(appOption.get("reachKakao"))) {
                isReach = true;
            }
        }
        return isReach;
    }

    /**
     * Returns the user profile, signing the user up first when requestMe reports not signed up.
     * Trace: requestMe fails with 3002, signup succeeds, the age check passes (or reachKakao is
     * off), then a second requestMe supplies the returned profile. Any other requestMe failure, a
     * failed signup or a failed age check is returned instead, and the finally block logs
     * whichever result was set.
     */
    public static NZResult<UserProfile> requestMeAndSignup(Activity context) {
        NZLog.d(TAG, "requestMeAndSignup");

        NZResult<UserProfile> result = null;
        Stopwatch stopwatch = Stopwatch.start("KakaoManager.requestMeAndSignup");

        try {
            // requestMe writes its own API log entry, so a call here also logs each inner
            // requestMe separately from this method's entry.
            NZResult<UserProfile> me = requestMe();

            if(me.isSuccess()) {
                // Even when the user is already signed up the age check runs before the profile is
                // returned; a failed check replaces the profile result, re-typed through
                // NZResult.getResult.
                if (isReachKakaoGame()) {
                    NZResult<Boolean> checkResult = NZKakaoAgeAuthManager.checkAgeAuth(context);
                    if (!checkResult.isSuccess()) {
                        result = NZResult.getResult(checkResult);
                        return result;
                    }
                }
                result = me;
                return result;
            }

            // 3002: the user has not signed up yet
            if(me.getCode() == 3002) {
                // signup blocks until the SDK answers and, when reachKakao is on, also shows the
                // plus-friend view before returning.
                NZResult<Void> signup = signup();

                if(signup.isSuccess()) {
                    if (isReachKakaoGame()) {
                        NZResult<Boolean> checkResult = NZKakaoAgeAuthManager.checkAgeAuth(context);
                        if (!checkResult.isSuccess()) {
                            result = NZResult.getResult(checkResult);
                            return result;
                        }
                    }

                    // The profile is fetched again after sign-up, and this second result is
                    // returned as it is, even if it fails; on success it also refreshes the cached
                    // userProfile and the stored access token.
                    NZResult<UserProfile> meAfterSignup = requestMe();

                    result = meAfterSignup;
                    return result;
                } else {
                    result = NZResult.getResult(signup);
                    return result;
                }
            } else {
                // Failures other than the not-signed-up case pass straight through with their own
                // code and message.
                result = me;
                return result;
            }
        } catch(final Exception e) {
            NZLog.e(TAG, e.toString(), e);

            // An exception thrown anywhere in the chain becomes code 4001 carrying the exception
            // text, so callers get a result instead of an exception.
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // Runs on every exit, including the early returns above, so the API log entry records
            // the result assigned just before leaving along with the elapsed time.
            stopwatch.stop();
            APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * Fetches the current user's profile by starting UserManagement.requestMe on the UI thread and
     * waiting here for its outcome. Each of the four callback branches stores an NZResult and
     * unlocks: success carries the profile, not-signed-up gives 3002 with "NotSignedUp", and
     * session-closed or failure copy the SDK error code and message.
     */
    public static NZResult<UserProfile> requestMe() {
        NZLog.d(TAG, "requestMe");

        NZResult<UserProfile> result = null;
        Stopwatch stopwatch = Stopwatch.start("KakaoManager.requestMe");

        try {
            final MutexLock<NZResult<UserProfile>> requestMeLock = MutexLock.createLock();
            // The SDK request is posted to the UI thread while the calling thread goes on to wait
            // on the lock below.
            UiThreadManager.runOnUiThread(new Runnable() {
                public void run() {
                    UserManagement.requestMe(new MeResponseCallback() {
                        @Override
                        public void onSuccess(UserProfile userProfile) {
                            NZLog.d(TAG, "requestMe.onSuccess: " + userProfile);

                            // The cache is written inside the callback, before unlock, so the
                            // profile is already stored when the waiting caller resumes.
                            KakaoManager.userProfile = userProfile;

                            NZResult<UserProfile> requestResult = NZResult.getSuccessResult(userProfile);
                            requestMeLock.setContent(requestResult);
                            requestMeLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZLog.d(TAG, "requestMe.onNotSignedUp");

                            NZResult<UserProfile> requestResult = NZResult.getResult(3002, "NotSignedUp");
                            requestMeLock.setContent(requestResult);
                            requestMeLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestMe.onSessionClosed: " + errorResult);

                            NZResult<UserProfile> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            requestMeLock.setContent(requestResult);
                            requestMeLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestMe.onFailure: " + errorResult);

                            NZResult<UserProfile> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            requestMeLock.setContent(requestResult);
                            requestMeLock.unlock();
                        }
                    });
                }
            });
            // Blocks until one of the callbacks above delivers the result
            requestMeLock.lock();

            NZResult<UserProfile> lockResult  = requestMeLock.getContent();
            // After a successful fetch, the session's current access token is copied into the IdP
            // account map under accessToken; with no current session or no IdP account that step
            // is skipped and the result is still returned.
            if(lockResult.isSuccess() && Session.getCurrentSession() != null) {
                String accessToken = Session.getCurrentSession().getAccessToken();
                if(NZAuth.getIdpAccount() != null) {
                    NZAuth.getIdpAccount().put("accessToken", accessToken);
                }
            }

            result = lockResult;
            return result;
        } catch(final Exception e) {
            NZLog.e(TAG, e.toString(), e);

            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            stopwatch.stop();
            APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * Unlinks the Kakao account with the same wait-for-callback pattern as requestMe; success
     * yields an empty success result, while failure and session-closed copy the SDK error code and
     * message.
     */
    public static NZResult<Void> unlink() {
        NZLog.d(TAG, "unlink");

        NZResult<Void> result = null;
        Stopwatch stopwatch = Stopwatch.start("KakaoManager.unlink");

        try {
            final MutexLock<NZResult<Void>> unlinkLock = MutexLock.createLock();
            UiThreadManager.runOnUiThread(new Runnable() {
                public void run() {
                    UserManagement.requestUnlink(new UnLinkResponseCallback() {
                        @Override
                        public void onSuccess(Long result) {
                            NZLog.d(TAG, "requestUnlink.onSuccess: " + result);

                            NZResult<Void> unlinkResult = NZResult.getSuccessResult();
                            unlinkLock.setContent(unlinkResult);
                            unlinkLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestUnlink.onFailure: " + errorResult);

                            NZResult<Void> unlinkResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            unlinkLock.setContent(unlinkResult);
                            unlinkLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestUnlink.onSessionClosed: " + errorResult);

                            NZResult<Void> unlinkResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            unlinkLock.setContent(unlinkResult);
                            unlinkLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZLog.d(TAG, "requestUnlink.onNotSignedUp");

                            // Uses code 3002 like requestMe, but with the message "Not Signed Up".
                            NZResult<Void> unlinkResult = NZResult.getResult(3002, "Not Signed Up");
                            unlinkLock.setContent(unlinkResult);
                            unlinkLock.unlock();
                        }
                    });
                }
            });
            unlinkLock.lock();

            NZResult<Void> unlinkResult = unlinkLock.getContent();
            NZLog.d(TAG, "unlinkResult: " + unlinkResult);

            result = unlinkResult;
            return result;
        } catch(final Exception e) {
            NZLog.e(TAG, e.toString(), e);

            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            stopwatch.stop();
            APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }
    }

    /**
     * Registers the user through UserManagement.requestSignup and waits for its callback, mapping
     * the four branches the same way as requestMe. Unlike the public methods it starts no
     * stopwatch and writes no API log entry of its own; its outcome is recorded only through the
     * result requestMeAndSignup logs.
     */
    private static NZResult<Void> signup() {
        NZLog.d(TAG, "signup");

        NZResult<Void> result;
        try {
            final MutexLock<NZResult<Void>> signupLock = MutexLock.createLock();
            UiThreadManager.runOnUiThread(new Runnable() {
                public void run() {
                    UserManagement.requestSignup(new ApiResponseCallback<Long>() {
                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                        	NZLog.d(TAG, "requestSignup.onSessionClosed: " + errorResult);
                            NZResult<Void> signupResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            signupLock.setContent(signupResult);
                            signupLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZLog.d(TAG, "requestSignup.onNotSignedUp");

                            NZResult<Void> signupResult = NZResult.getResult(3002, "onNotSignedUp");
                            signupLock.setContent(signupResult);
                            signupLock.unlock();
                        }

                        @Override
                        public void onSuccess(Long result) {
                        	NZLog.d(TAG, "requestSignup.onSuccess: " + result);
                            NZResult<Void> signupResult = NZResult.getSuccessResult();
                            signupLock.setContent(signupResult);
                            signupLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                        	NZLog.d(TAG, "requestSignup.onFailure: " + errorResult);
                            NZResult<Void> signupResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            signupLock.setContent(signupResult);
                            signupLock.unlock();
                        }
                    }, null);
                }
            });
            signupLock.lock();

            result = signupLock.getContent();
            NZLog.d(TAG, "signupResult: " + result);

            // The plus-friend view is shown only after a successful sign-up with reachKakao on;
            // its result is ignored, so the sign-up result is returned either way.
            if(isReachKakaoGame()) {
                if(result.isSuccess()) {
                    showPlusFriendView();
                }
            }
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);

            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    /**
     * Shows the in-game plus-friend view and waits for its callback; success carries the Integer
     * the SDK reports, failure its error code and message. The SDK call is made on the calling
     * thread rather than posted through UiThreadManager.
     */
    private static NZResult<Integer> showPlusFriendView() {
        NZLog.d(TAG, "showPlusFriendView");

        NZResult<Integer> result = null;
        try {
            final MutexLock<NZResult<Integer>> showPlusFriendViewLock = MutexLock.createLock();
            IngameService.showPlusFriendView(new ResponseCallback<Integer>() {

                @Override
                public void onSuccess(Integer result) {
                    NZResult<Integer> requestResult = NZResult.getSuccessResult(result);
                    showPlusFriendViewLock.setContent(requestResult);
                    showPlusFriendViewLock.unlock();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    NZResult<Integer> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    showPlusFriendViewLock.setContent(requestResult);
                    showPlusFriendViewLock.unlock();
                }
            });
            showPlusFriendViewLock.lock();

            result = showPlusFriendViewLock.getContent();
        } catch (final Exception e) {
            NZLog.e(TAG, e.toString(), e);

            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    /**
     * 친구에게 초대 메시지를 보낸다. UI 스레드에서 부르며, 결과는 callback 으로 한 번 전달된다.
     */
    static void requestSendInviteMessage(FriendInfo friendInfo, String templateId,
            Map<String, String> args, KakaoResultCallback callback) {
        // Nothing here waits: the send is handed to GameAPI with a callback from
        // createSendCallback, which later reports success or failure to callback.
        NZLog.d(TAG, "requestSendInviteMessage: " + friendInfo + " : " + templateId + " : " + args);

        GameAPI.requestSendInviteMessage(
                createSendCallback("requestSendInviteMessage", callback), friendInfo, templateId, args);
    }

    /**
     * 친구에게 게임 메시지를 보낸다.
     */
    static void requestSendGameMessage(FriendInfo friendInfo, String templateId,
            Map<String, String> args, KakaoResultCallback callback) {
        NZLog.d(TAG, "requestSendGameMessage: " + friendInfo + " : " + templateId + " : " + args);

        // Same flow as requestSendInviteMessage; only the GameAPI call and the log name differ.
        GameAPI.requestSendGameMessage(
                createSendCallback("requestSendGameMessage", callback), friendInfo, templateId, args);
    }

    /**
     * 단체 채팅방에 메시지를 보낸다.
     */
    static void requestSendMultiChatMessage(ChatInfo chatInfo, String templateId,
            Map<String, String> args, KakaoResultCallback callback) {
        NZLog.d(TAG, "requestSendMultiChatMessage: " + chatInfo + " : " + templateId + " : " + args);

        // Same flow as the other send methods, but the target is a chat room rather than a single
        // friend.
        GameAPI.requestSendMultiChatMessage(
                createSendCallback("requestSendMultiChatMessage", callback), chatInfo, templateId, args);
    }

    /**
     * 추천 친구에게 초대 메시지를 보낸다.
     */
    static void requestSendRecommendedInviteMessage(ExtendedFriendInfo extendedFriendInfo,
            String templateId, Map<String, String> args, KakaoResultCallback callback) {
        NZLog.d(TAG, "requestSendRecommendedInviteMessage: " + extendedFriendInfo + " : " + templateId
                + " : " + args);

        GameAPI.requestSendRecommendedInviteMessage(
                createSendCallback("requestSendRecommendedInviteMessage", callback),
                extendedFriendInfo, templateId, args);
    }

    /**
     * 친구에게 이미지가 들어간 메시지를 보낸다.
     */
    static void requestSendImageMessage(FriendInfo friendInfo, String templateId,
            Map<String, String> args, Bitmap image, KakaoResultCallback callback) {
        NZLog.d(TAG, "requestSendImageMessage: " + friendInfo + " : " + templateId + " : " + args
                + " : " + image);

        // The image is passed to GameAPI after the template arguments; its toString value is what
        // appears in the log line.
        GameAPI.requestSendImageMessage(
                createSendCallback("requestSendImageMessage", callback), friendInfo, templateId, args,
                image);
    }

    /**
     * 초대 이벤트 목록을 요청한다. SDK 의 목록 요청은 이벤트 id 를 받지 않으므로 eventIds 는 로그에만 남고, 결과는
     * 성공, 실패만 callback 으로 전달된다.
     */
    static void requestInvitationEventList(List<Integer> eventIds, final KakaoResultCallback callback) {
        NZLog.d(TAG, "requestInvitationEventList: " + eventIds);

        GameAPI.requestInvitationEventList(new ResponseCallback<InvitationEventListResponse>() {
            @Override
            public void onSuccess(InvitationEventListResponse result) {
                NZLog.d(TAG, "requestInvitationEventList.onSuccess: " + result);
                callback.onSuccess();
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                NZLog.d(TAG, "requestInvitationEventList.onFailure: " + errorResult);
                callback.onFailure(errorResult);
            }
        });
    }

    /**
     * 메시지 수신 차단 설정 창을 띄우는 작업. 결과(NZResult&lt;Void&gt;)는 resultLock 으로 전달된다.
     */
    static Runnable createMsgBlockTask(Activity activity, MutexLock<NZResult<Void>> resultLock) {
        return new MessageBlockDialogTask(activity, resultLock);
    }

    /**
     * 카카오톡 프로필을 요청하는 작업. 결과는 resultLock 으로 전달된다.
     */
    static Runnable createTalkProfileTask(MutexLock<NZResult<KakaoTalkProfile>> resultLock) {
        return new TalkProfileTask(resultLock);
    }

    /**
     * 메시지 전송 결과를 callback 으로 한 번 넘긴다. ErrorResult 가 없는 결과는 onNotKakaoTalkUser 는 4010,
     * onNotSignedUp 은 3002 로 만들어 넘긴다.
     */
    private static TalkResponseCallback<Boolean> createSendCallback(final String name,
            final KakaoResultCallback callback) {
        // name only labels the log lines, which lets the five send methods share this one mapping;
        // the Boolean given to onSuccess is logged but not forwarded to callback.
        return new TalkResponseCallback<Boolean>() {
            @Override
            public void onNotKakaoTalkUser() {
                NZLog.d(TAG, name + ".onNotKakaoTalkUser");
                callback.onFailure(new ErrorResult(4010, "onNotKakaoTalkUser"));
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                NZLog.d(TAG, name + ".onSessionClosed: " + errorResult);
                callback.onFailure(errorResult);
            }

            @Override
            public void onNotSignedUp() {
                NZLog.d(TAG, name + ".onNotSignedUp");
                callback.onFailure(new ErrorResult(3002, "onNotSignedUp"));
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                NZLog.d(TAG, name + ".onFailure: " + errorResult);
                callback.onFailure(errorResult);
            }

            @Override
            public void onSuccess(Boolean result) {
                NZLog.d(TAG, name + ".onSuccess: " + result);
                callback.onSuccess();
            }
        };
    }
}
