/*
 * Asks the Kakao ingame service to hide the ingame web view button and returns the outcome to the
 * broker caller as an NZResult. The request() method first checks authorization and then starts
 * the asynchronous SDK call. It waits on a MutexLock until one of the two callbacks has filled it,
 * then wraps the returned Integer under the "result" key.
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
 * 더보기 탭에 "카카오톡 더보기" 웹뷰 버튼 숨기기
 * </p>
 */
class HideIngameWebViewButtonBroker implements InterfaceBrokerHandler.InterfaceBroker {
    @Override
    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
        try {
            // When not authorized, no SDK call is made and code 3002 is returned at once.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002);
            } else {
                // The lock is shared between this thread and the callbacks. Each callback stores
                // its result before unlocking, so the content is set by the time it is read below.
                final MutexLock<NZResult<Integer>> requestLock = MutexLock.createLock();

                IngameService.hideIngameWebViewButton(new ResponseCallback<Integer>() {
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

                // This turns the callback-based SDK call into a blocking one: the content is read
                // only after a callback has called unlock().
                requestLock.lock();
                NZResult<Integer> resultData = requestLock.getContent();

                // The error code and message from onFailure are passed on through resultData.
                if (!resultData.isSuccess()) {
                    return NZResult.getResult(resultData);
                } else {
                    Integer content = resultData.getContent();

                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    // If the SDK reports success with a null value, intValue() throws here and the
                    // catch below turns that into code 4001.
                    resultMap.put("result", content.intValue());

                    return NZResult.getSuccessResult(resultMap);
                }
            }
        } catch (Exception e) {
            // Any exception from the SDK call or from building the result is logged under the
            // "KakaoIngameService" tag and reported as code 4001 with the exception text.
            NZLog.e("KakaoIngameService", e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

}
