/*
 * Runnable that holds one invite-message request (recipient, template id, template arguments) and
 * sends it through GameAPI when run. SendInviteMessageCallback later stores the outcome in
 * requestLock and unlocks it.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

import java.util.Map;

class SendInviteMessageTask
  implements Runnable
{
  private final FriendInfo friendInfo;
  private final String templateId;
  /**
   * Kept by reference until run, so the caller's later edits are seen.
   */
  private final Map args;
  private final MutexLock requestLock;
  
  SendInviteMessageTask(FriendInfo friendInfo, String templateId, Map args, MutexLock requestLock)
  {
    this.friendInfo = friendInfo;
    this.templateId = templateId;
    this.args = args;
    this.requestLock = requestLock;
  }
  
  public void run()
  {
    GameAPI.requestSendInviteMessage(new SendInviteMessageCallback(this, this.requestLock), this.friendInfo, this.templateId, this.args);
  }
}
