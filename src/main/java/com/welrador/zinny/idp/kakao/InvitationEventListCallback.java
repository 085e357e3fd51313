/*
 * Stores the outcome of the invitation-event-list request in the shared MutexLock and releases it,
 * which lets InvitationEventListBroker's blocked request go on.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class InvitationEventListCallback
  extends ResponseCallback<InvitationEventListResponse>
{
  final InvitationEventListTask parent;
  private final MutexLock requestLock;
  
  InvitationEventListCallback(InvitationEventListTask parent, MutexLock requestLock)
  {
    this.parent = parent;
    this.requestLock = requestLock;
  }
  
  /**
   * A failure keeps the SDK's error code and message. The content is set before unlock, so the
   * woken thread reads this result.
   */
  public void onFailure(ErrorResult errorResult)
  {
    this.requestLock.setContent(NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    this.requestLock.unlock();
  }
  
  public void onSuccess(InvitationEventListResponse result)
  {
    this.requestLock.setContent(NZResult.getSuccessResult(result));
    this.requestLock.unlock();
  }
}
