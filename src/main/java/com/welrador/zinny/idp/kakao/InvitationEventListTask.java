/*
 * Runnable that InvitationEventListBroker posts to the UI thread. It starts the list request with
 * a callback bound to the broker's lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class InvitationEventListTask
  implements Runnable
{
  final InvitationEventListBroker parent;
  private final MutexLock requestLock;
  
  InvitationEventListTask(InvitationEventListBroker parent, MutexLock requestLock)
  {
    this.parent = parent;
    this.requestLock = requestLock;
  }
  
  public void run()
  {
    GameAPI.requestInvitationEventList(new InvitationEventListCallback(this, this.requestLock));
  }
}
