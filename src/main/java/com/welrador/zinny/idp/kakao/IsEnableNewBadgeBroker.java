/*
 * Asks the Kakao ingame service whether the "NEW" badge should be shown and returns the answer as
 * an NZResult. Once authorization is confirmed, request() starts the asynchronous check. It blocks
 * on a MutexLock that either callback fills and releases, then places the Boolean under the
 * "result" key.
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
 * "카카오톡 더보기"에 "NEW" 배지 필요 여부 확인
 * </p>
 */
class IsEnableNewBadgeBroker implements InterfaceBrokerHandler.InterfaceBroker {
    @Override
    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
        try {
            // An unauthorized caller gets code 3002 and the SDK is never contacted.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002);
            } else {
                // Each callback must call setContent before unlock, because getContent runs as
                // soon as the lock is released.
                final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();

                IngameService.isEnableNewBadge(new ResponseCallback<Boolean>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        NZResult<Boolean> requestResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                    @Override
                    public void onSuccess(Boolean bool) {
                        NZResult<Boolean> requestResult = NZResult.getSuccessResult(bool);
                        requestLock.setContent(requestResult);
                        requestLock.unlock();
                    }

                });
                // The wait happens after the SDK call has been issued, so a callback can finish
                // before or after this point and the result is still collected.
                requestLock.lock();
                NZResult<Boolean> resultData = requestLock.getContent();
                if (!resultData.isSuccess()) {
                    return NZResult.getResult(resultData);
                } else {
                    // A null Boolean delivered to onSuccess would make booleanValue() throw, and
                    // the catch returns that as code 4001.
                    Boolean content = resultData.getContent();

                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    resultMap.put("result", content.booleanValue());

                    return NZResult.getSuccessResult(resultMap);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and mapped to code 4001 carrying the exception text rather
            // than being thrown to the broker caller.
            NZLog.e("KakaoIngameService", e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

}
