/*
 * Receives the outcome of a registered-friends request and reports it through the shared lock. A
 * failure becomes an NZResult with the ErrorResult's code and message, and a success becomes an
 * NZResult wrapping the FriendsResponse. In both cases the result is stored and then the lock is
 * unlocked.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class RegisteredFriendsCallback
  extends ResponseCallback<FriendsResponse>
{
  final RegisteredFriendsTask parent;
  private final MutexLock requestFriendsLock;
  
  RegisteredFriendsCallback(RegisteredFriendsTask parent, MutexLock requestFriendsLock)
  {
    this.parent = parent;
    this.requestFriendsLock = requestFriendsLock;
  }
  
  public void onFailure(ErrorResult errorResult)
  {
    // The content is set before unlock so the result is already in place when the lock is
    // released.
    this.requestFriendsLock.setContent(NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    this.requestFriendsLock.unlock();
  }
  
  public void onSuccess(FriendsResponse result)
  {
    this.requestFriendsLock.setContent(NZResult.getSuccessResult(result));
    this.requestFriendsLock.unlock();
  }
}
