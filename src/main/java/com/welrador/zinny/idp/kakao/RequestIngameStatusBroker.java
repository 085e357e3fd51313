/*
 * Fetches the player's Kakao ingame status and returns it as a nested map inside an NZResult. The
 * request() method checks authorization and starts the asynchronous status request. It then waits
 * on a MutexLock that any of the five callbacks fills and releases. On success it copies selected
 * fields of IngameStatus into string-keyed maps; on failure it passes the error result on.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;

import com.kakao.network.ErrorResult;
import com.kakao.reach.ingame.IngameService;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.util.MutexLock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * 카카오톡 더보기 상태를 확인
 * </p>
 */
class RequestIngameStatusBroker implements InterfaceBrokerHandler.InterfaceBroker {
    @Override
    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
        try {
            // An unauthorized caller gets code 3002 without any SDK request.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002);
            } else {
                // The lock holds exactly one NZResult, written by whichever callback runs. Every
                // callback sets the content before calling unlock().
                final MutexLock<NZResult<IngameStatus>> requestLock = MutexLock.createLock();
                IngameService.requestIngameStatus(new IngameStatusResponseCallback() {
                    // A closed session is reported like onFailure, with the SDK's error code and
                    // message.
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        NZResult<IngameStatus> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                    @Override
                    public void onNotSignedUp() {
                        NZResult<IngameStatus> requestResult = NZResult.getResult(3002, "onNotSignedUp");
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        NZResult<IngameStatus> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                    // This success variant builds the same result as onSuccess, so the caller gets
                    // the same output whichever of the two callbacks delivers the status.
                    @Override
                    public void onSuccessForUiThread(IngameStatus ingameStatus) {
                        NZResult<IngameStatus> requestResult = NZResult.getSuccessResult(ingameStatus);
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                    @Override
                    public void onSuccess(IngameStatus ingameStatus) {
                        NZResult<IngameStatus> requestResult = NZResult.getSuccessResult(ingameStatus);
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }
                });
                // Blocks until a callback has unlocked, which makes the asynchronous status
                // request synchronous for the broker caller.
                requestLock.lock();

                NZResult<IngameStatus> resultData = requestLock.getContent();

                // Errors from onSessionClosed, onNotSignedUp or onFailure all leave this way,
                // wrapped from resultData.
                if (!resultData.isSuccess()) {
                    return NZResult.getResult(resultData);
                } else {
                    IngameStatus content = resultData.getContent();

                    // LinkedHashMap keeps keys in insertion order. The output is {"ingameStatus":
                    // {"with_game": {...}, "new_agreement_talk_version",
                    // "enable_plus_friend_page"}}.
                    Map<String, Object> ingameStatusMap = new LinkedHashMap<String, Object>();
                    Map<String, Object> withGameMap = new LinkedHashMap<String, Object>();
                    // getWithGame() is called once per field. If it or the status itself is null,
                    // the resulting exception is caught below and returned as code 4001.
                    withGameMap.put("show_new_badge", content.getWithGame().isShowNewBadge());
                    withGameMap.put("last_modified_at", content.getWithGame().getLastModifiedAt());
                    withGameMap.put("home_url", content.getWithGame().getHomeUrl());
                    ingameStatusMap.put("with_game", withGameMap);
                    ingameStatusMap.put("new_agreement_talk_version", content.getNewAgreementTalkVersion());
                    ingameStatusMap.put("enable_plus_friend_page", content.isEnablePlusFriendPage());

                    // The status map is nested one level deeper under "ingameStatus" instead of
                    // being returned directly.
                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    resultMap.put("ingameStatus", ingameStatusMap);

                    return NZResult.getSuccessResult(resultMap);
                }
            }
        } catch (Exception e) {
            // Every exception, whether from the SDK call or from reading IngameStatus, is logged
            // and turned into code 4001 with the exception text.
            NZLog.e("KakaoIngameService", e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

}
