/*
 * Runnable that starts the invitable-friends request with the given context. The new
 * InvitableFriendsCallback shares the caller's lock, so the response wakes whoever waits on it.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.welrador.zinny.util.MutexLock;

class InvitableFriendsTask
  implements Runnable
{
  private final InvitableFriendContext invitableFriendContext;
  private final MutexLock requestFriendsLock;
  
  InvitableFriendsTask(InvitableFriendContext invitableFriendContext, MutexLock requestFriendsLock)
  {
    this.invitableFriendContext = invitableFriendContext;
    this.requestFriendsLock = requestFriendsLock;
  }
  
  public void run()
  {
    GameAPI.requestInvitableFriends(new InvitableFriendsCallback(this, this.requestFriendsLock), this.invitableFriendContext);
  }
}
