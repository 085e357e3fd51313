package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

/**
 * Carries the event id to the UI thread, where the request for that one event starts.
 */
class NZKakaoGameAPI$43$1
  implements Runnable
{
  final NZKakaoGameAPI$43 parent;
  private final int id;
  private final MutexLock requestLock;
  
  NZKakaoGameAPI$43$1(NZKakaoGameAPI$43 parent, int id, MutexLock requestLock)
  {
    this.parent = parent;
    this.id = id;
    this.requestLock = requestLock;
  }
  
  public void run()
  {
    GameAPI.requestInvitationEvent(new NZKakaoGameAPI$43$1$1(this, this.requestLock), this.id);
  }
}
