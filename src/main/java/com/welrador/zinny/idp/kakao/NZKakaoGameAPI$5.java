package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.RegisteredFriendContext;
import com.welrador.zinny.util.MutexLock;

/**
 * Starts the registered-friends request. The outcome comes back through requestFriendsLock, not
 * from run.
 */
class NZKakaoGameAPI$5
  implements Runnable
{
  private final RegisteredFriendContext registeredFriendContext;
  private final MutexLock requestFriendsLock;
  
  NZKakaoGameAPI$5(RegisteredFriendContext registeredFriendContext, MutexLock requestFriendsLock)
  {
    this.registeredFriendContext = registeredFriendContext;
    this.requestFriendsLock = requestFriendsLock;
  }
  
  public void run()
  {
    GameAPI.requestRegisteredFriends(new NZKakaoGameAPI$5$1(this, this.requestFriendsLock), this.registeredFriendContext);
  }
}
