/*
 * Reports each outcome of an invite-message send through requestLock: it builds an NZResult,
 * stores it, then unlocks. Failure and session-closed carry the ErrorResult's code and message.
 * The not-a-talk-user and not-signed-up cases get fixed codes 4010 and 3002, named after the
 * callback.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.network.ErrorResult;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class SendInviteMessageCallback
  extends TalkResponseCallback<Boolean>
{
  final SendInviteMessageTask parent;
  private final MutexLock requestLock;
  
  SendInviteMessageCallback(SendInviteMessageTask parent, MutexLock requestLock)
  {
    this.parent = parent;
    this.requestLock = requestLock;
  }
  
  public void onFailure(ErrorResult errorResult)
  {
    this.requestLock.setContent(NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    this.requestLock.unlock();
  }
  
  public void onNotKakaoTalkUser()
  {
    this.requestLock.setContent(NZResult.getResult(4010, "onNotKakaoTalkUser"));
    this.requestLock.unlock();
  }
  
  public void onNotSignedUp()
  {
    this.requestLock.setContent(NZResult.getResult(3002, "onNotSignedUp"));
    this.requestLock.unlock();
  }
  
  public void onSessionClosed(ErrorResult errorResult)
  {
    this.requestLock.setContent(NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    this.requestLock.unlock();
  }
  
  public void onSuccess(Boolean result)
  {
    // A false result still counts as success here, because only onSuccess produces a success
    // result.
    this.requestLock.setContent(NZResult.getSuccessResult(result));
    this.requestLock.unlock();
  }
}
