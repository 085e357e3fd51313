package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

/**
 * Posted to the UI thread by request. It only starts the call; the result returns via requestLock.
 */
class NZKakaoGameAPI$42$1
  implements Runnable
{
  final NZKakaoGameAPI$42 parent;
  private final MutexLock requestLock;
  
  NZKakaoGameAPI$42$1(NZKakaoGameAPI$42 parent, MutexLock requestLock)
  {
    this.parent = parent;
    this.requestLock = requestLock;
  }
  
  public void run()
  {
    GameAPI.requestInvitationEventList(new NZKakaoGameAPI$42$1$1(this, this.requestLock));
  }
}
