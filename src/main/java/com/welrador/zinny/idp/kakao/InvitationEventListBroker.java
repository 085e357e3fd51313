/*
 * Answers a broker request for the list of invitation events. It runs InvitationEventListTask on
 * the UI thread, waits on a MutexLock for the callback's result and returns the events as JSON
 * objects under the "invitationEventList" key.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;

import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.model.InvitationEvent;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InvitationEventListBroker
  implements InterfaceBrokerHandler.InterfaceBroker
{
  public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest interfaceRequest)
  {
    MutexLock<NZResult<InvitationEventListResponse>> requestLock = MutexLock.createLock();
    UiThreadManager.runOnUiThread(new InvitationEventListTask(this, requestLock));
    // Wait until the callback on the UI thread has stored the result
    requestLock.lock();
    NZResult<InvitationEventListResponse> requestResult = requestLock.getContent();
    NZLog.d("NZKakaoGameAPI", "requestResult: " + requestResult);
    if (!requestResult.isSuccess()) {
      // An SDK failure keeps its code and message.
      return NZResult.getResult(requestResult);
    }
    InvitationEventListResponse response = requestResult.getContent();
    NZLog.d("NZKakaoGameAPI", "InvitationEventListResponse: " + response);
    if (response == null) {
      // No response, or a response without a list, gives success with null content, which callers
      // must tell apart from an empty list.
      return NZResult.getSuccessResult(null);
    }
    List<InvitationEvent> invitationEventList = response.getInvitationEventList();
    NZLog.d("NZKakaoGameAPI", "invitationEventList: " + invitationEventList);
    if (invitationEventList != null)
    {
      List<JSONObject> invitationEventObjectList = new ArrayList<>();
      for (InvitationEvent event : invitationEventList)
      {
        JSONObject object = NZKakaoGameAPI.getObject(event);
        // Events that NZKakaoGameAPI.getObject turns into null are dropped, so three events with
        // one unconvertible give a list of two. An empty event list gives an empty list, not null.
        if (object != null) {
          invitationEventObjectList.add(object);
        }
      }
      Map<String, Object> content = new LinkedHashMap<>();
      content.put("invitationEventList", invitationEventObjectList);
      return NZResult.getSuccessResult(content);
    }
    return NZResult.getSuccessResult(null);
  }
}
