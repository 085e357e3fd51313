/*
 * Answers a broker request for one invitation event. It reads the event id, runs
 * InvitationEventTask on the UI thread and blocks on a MutexLock until the callback has stored the
 * result. It then turns the event into a JSON object under the "invitationEvent" key.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;

import com.kakao.game.response.InvitationEventResponse;
import com.kakao.game.response.model.InvitationEvent;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class InvitationEventBroker
  implements InterfaceBrokerHandler.InterfaceBroker
{
  public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest)
  {
    // The "id" parameter must be a Number. Any numeric type is narrowed with intValue, so 12L
    // becomes 12.
    int id = ((Number)interfaceRequest.getParameter("id")).intValue();
    MutexLock<NZResult<InvitationEventResponse>> requestLock = MutexLock.createLock();
    UiThreadManager.runOnUiThread(new InvitationEventTask(this, id, requestLock));
    // Wait until the callback on the UI thread has stored the result
    requestLock.lock();
    NZResult<InvitationEventResponse> requestResult = requestLock.getContent();
    NZLog.d("NZKakaoGameAPI", "requestResult: " + requestResult);
    if (!requestResult.isSuccess()) {
      // A failure is passed through with its code and message, retyped to the broker's result.
      return NZResult.getResult(requestResult);
    }
    InvitationEventResponse response = requestResult.getContent();
    NZLog.d("NZKakaoGameAPI", "InvitationEventResponse: " + response);
    if (response == null) {
      // A missing response, like a missing event below, is still reported as success with null
      // content rather than as an error.
      return NZResult.getSuccessResult(null);
    }
    InvitationEvent invitationEvent = response.getInvitationEvent();
    NZLog.d("NZKakaoGameAPI", "invitationEvent: " + invitationEvent);
    if (invitationEvent == null) {
      return NZResult.getSuccessResult(null);
    }
    JSONObject object = NZKakaoGameAPI.getObject(invitationEvent);
    Map<String, Object> content = new LinkedHashMap<>();
    content.put("invitationEvent", object);
    return NZResult.getSuccessResult(content);
  }
}
