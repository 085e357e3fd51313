/*
 * Asks the Kakao ingame service to open the ingame web view and reports the SDK's Integer result
 * as an NZResult. After an authorization check, request() starts the asynchronous call. It then
 * waits on a MutexLock released by either callback and maps the value to the "result" key.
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
 * "카카오톡 더보기 보기" 보여주기
 * </p>
 */
class ShowIngameWebViewBroker implements InterfaceBrokerHandler.InterfaceBroker {
    @Override
    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
        try {
            // Code 3002 is returned immediately when not authorized, and nothing is shown.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002);
            } else {
                // Both callbacks write their NZResult into this lock before releasing it, so
                // getContent below reads what the SDK delivered.
                final MutexLock<NZResult<Integer>> requestLock = MutexLock.createLock();

                IngameService.showIngameWebView(new ResponseCallback<Integer>() {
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
                // The SDK's callback-based call is turned into a blocking one here: execution
                // continues only after a callback has unlocked.
                requestLock.lock();
                NZResult<Integer> resultData = requestLock.getContent();
                // A failure keeps the SDK's error code and message from onFailure.
                if (!resultData.isSuccess()) {
                    return NZResult.getResult(resultData);
                } else {
                    Integer content = resultData.getContent();

                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    // A null Integer from onSuccess would throw in intValue(), and the catch
                    // returns that as code 4001.
                    resultMap.put("result", content.intValue());

                    return NZResult.getSuccessResult(resultMap);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged under the "KakaoIngameService" tag and returned as code 4001
            // with the exception text.
            NZLog.e("KakaoIngameService", e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

}
