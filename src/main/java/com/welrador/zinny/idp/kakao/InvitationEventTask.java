/*
 * Runnable that InvitationEventBroker posts to the UI thread. It requests the event with the
 * stored id and a callback that reports into the broker's lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class InvitationEventTask
  implements Runnable
{
  final InvitationEventBroker parent;
  private final int id;
  private final MutexLock requestLock;
  
  InvitationEventTask(InvitationEventBroker parent, int id, MutexLock requestLock)
  {
    this.parent = parent;
    this.id = id;
    this.requestLock = requestLock;
  }
  
  public void run()
  {
    GameAPI.requestInvitationEvent(new InvitationEventCallback(this, this.requestLock), this.id);
  }
}
