/*
 * Receives the GameAPI.requestInvitationEvent outcome started by InvitationEventTask and hands it
 * to InvitationEventBroker, which waits in requestLock.lock() until unlock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.response.InvitationEventResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

/**
 * Callback for a single invitation event. Content is stored before unlock because the released
 * thread reads it at once.
 */
class InvitationEventCallback
  extends ResponseCallback<InvitationEventResponse>
{
  final InvitationEventTask parent;
  private final MutexLock requestLock;
  
  InvitationEventCallback(InvitationEventTask parent, MutexLock requestLock)
  {
    this.parent = parent;
    this.requestLock = requestLock;
  }
  
  public void onFailure(ErrorResult errorResult)
  {
    // The broker returns this code and message unchanged as its own result.
    this.requestLock.setContent(NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    this.requestLock.unlock();
  }
  
  public void onSuccess(InvitationEventResponse result)
  {
    // A null response still counts as success, and the broker then returns success with null
    // content.
    this.requestLock.setContent(NZResult.getSuccessResult(result));
    this.requestLock.unlock();
  }
}
