/*
 * Runnable for one image message that keeps the recipient, template id, template arguments and
 * Bitmap. When run, it hands them to GameAPI.requestSendImageMessage together with a
 * SendImageMessageCallback that reports through requestLock.
 */
package com.welrador.zinny.idp.kakao;

import android.graphics.Bitmap;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

import java.util.Map;

class SendImageMessageTask
  implements Runnable
{
  private final FriendInfo friendInfo;
  private final String templateId;
  private final Map args;
  /**
   * Held by reference, not copied, until run passes it to the API.
   */
  private final Bitmap image;
  private final MutexLock requestLock;
  
  SendImageMessageTask(FriendInfo friendInfo, String templateId, Map args, Bitmap image, MutexLock requestLock)
  {
    this.friendInfo = friendInfo;
    this.templateId = templateId;
    this.args = args;
    this.image = image;
    this.requestLock = requestLock;
  }
  
  public void run()
  {
    GameAPI.requestSendImageMessage(new SendImageMessageCallback(this.requestLock), this.friendInfo, this.templateId, this.args, this.image);
  }
}
