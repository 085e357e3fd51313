/*
 * Receives the Kakao SDK's invitable-friends response and hands it, wrapped as a success or
 * failure NZResult, to the thread waiting on the shared lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class InvitableFriendsCallback
  extends ResponseCallback<FriendsResponse>
{
  final InvitableFriendsTask parent;
  private final MutexLock requestFriendsLock;
  
  InvitableFriendsCallback(InvitableFriendsTask parent, MutexLock requestFriendsLock)
  {
    this.parent = parent;
    this.requestFriendsLock = requestFriendsLock;
  }
  
  /**
   * The SDK's error code and message carry over unchanged. The content is set before unlock, so
   * the woken thread reads this result.
   */
  public void onFailure(ErrorResult errorResult)
  {
    this.requestFriendsLock.setContent(NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage()));
    this.requestFriendsLock.unlock();
  }
  
  /**
   * The friends response is stored as the success content.
   */
  public void onSuccess(FriendsResponse result)
  {
    this.requestFriendsLock.setContent(NZResult.getSuccessResult(result));
    this.requestFriendsLock.unlock();
  }
}
