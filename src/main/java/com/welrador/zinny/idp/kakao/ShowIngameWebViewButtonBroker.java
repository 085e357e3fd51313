/*
 * Asks the Kakao ingame service to show the ingame web view button and returns the outcome as an
 * NZResult. The request() method verifies authorization and issues the asynchronous SDK call. It
 * then waits on a MutexLock until one of the two callbacks stores a result and unlocks, and
 * repackages the Integer under the "result" key.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.IngameService;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.util.MutexLock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * 더보기 탭에 "카카오톡 더보기" 웹뷰 버튼 보이기
 * </p>
 */
class ShowIngameWebViewButtonBroker implements InterfaceBrokerHandler.InterfaceBroker {
    @Override
    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
        try {
            // Without authorization, code 3002 is returned and no SDK call is made.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002);
            } else {
                // This holder passes the single result from the callback back to this thread.
                // setContent has to come before unlock in each callback.
                final MutexLock<NZResult<Integer>> requestLock = MutexLock.createLock();

                IngameService.showIngameWebViewButton(new ResponseCallback<Integer>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        NZResult<Integer> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        NZResult<Integer> requestResult = NZResult.getSuccessResult(integer);
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                });

                // The content is read only after a callback has unlocked, so the broker returns a
                // finished result rather than a pending one.
                requestLock.lock();
                NZResult<Integer> resultData = requestLock.getContent();

                // On failure, the SDK's error code and message are forwarded inside a new
                // NZResult.
                if (!resultData.isSuccess()) {
                    return NZResult.getResult(resultData);
                } else {
                    Integer content = resultData.getContent();

                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    // A null success value would throw in intValue(), and that exception surfaces
                    // as code 4001 through the catch.
                    resultMap.put("result", content.intValue());

                    return NZResult.getSuccessResult(resultMap);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and reported as code 4001 with its text instead of being
            // thrown to the caller.
            NZLog.e("KakaoIngameService", e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

}
