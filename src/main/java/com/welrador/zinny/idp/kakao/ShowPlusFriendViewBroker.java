/*
 * Asks the Kakao ingame service to open the Plus Friend view and returns the SDK's Integer result
 * as an NZResult. Once authorization passes, request() starts the asynchronous call. It blocks on
 * a MutexLock that the success or failure callback fills and releases, then places the value under
 * the "result" key.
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
 * "카카오톡 더보기" 에서 보여줘야 하는 콘텐츠인 플러스 친구 탭 보기
 * </p>
 */
class ShowPlusFriendViewBroker implements InterfaceBrokerHandler.InterfaceBroker {
    @Override
    public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest) {
        try {
            // Unauthorized requests get code 3002 and never reach the SDK.
            if (!NZAuth.isAuthorized()) {
                return NZResult.getResult(3002);
            } else {
                // Shared with the two callbacks below. Each of them sets the content first and
                // then unlocks, so the read after lock() finds the result in place.
                final MutexLock<NZResult<Integer>> requestLock = MutexLock.createLock();

                IngameService.showPlusFriendView(new ResponseCallback<Integer>() {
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
                // Waits for a callback to release the lock, which makes the asynchronous SDK
                // request synchronous for the broker caller.
                requestLock.lock();
                NZResult<Integer> resultData = requestLock.getContent();
                // The error code and message from onFailure reach the caller through resultData.
                if (!resultData.isSuccess()) {
                    return NZResult.getResult(resultData);
                } else {
                    Integer content = resultData.getContent();

                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    // If onSuccess delivered null, intValue() throws here and the catch returns
                    // code 4001.
                    resultMap.put("result", content.intValue());

                    return NZResult.getSuccessResult(resultMap);
                }
            }
        } catch (Exception e) {
            // Exceptions from the SDK call or from result handling are logged and mapped to code
            // 4001 carrying the exception text.
            NZLog.e("KakaoIngameService", e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

}
