/*
 * Pairs a RegisteredFriendContext with the shared lock; run hands both to
 * GameAPI.requestRegisteredFriends through a new RegisteredFriendsCallback and returns before any
 * reply arrives.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.RegisteredFriendContext;
import com.welrador.zinny.util.MutexLock;

/**
 * Starts the registered-friends request. The outcome comes back through requestFriendsLock, not
 * from run.
 */
class RegisteredFriendsTask
  implements Runnable
{
  private final RegisteredFriendContext registeredFriendContext;
  private final MutexLock requestFriendsLock;
  
  RegisteredFriendsTask(RegisteredFriendContext registeredFriendContext, MutexLock requestFriendsLock)
  {
    this.registeredFriendContext = registeredFriendContext;
    this.requestFriendsLock = requestFriendsLock;
  }
  
  public void run()
  {
    // The callback also gets this task as its parent; each run creates a fresh callback bound to
    // the same lock.
    GameAPI.requestRegisteredFriends(new RegisteredFriendsCallback(this, this.requestFriendsLock), this.registeredFriendContext);
  }
}
