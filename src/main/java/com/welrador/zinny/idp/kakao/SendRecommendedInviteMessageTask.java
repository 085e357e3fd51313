/*
 * Runnable for one invite to a recommended friend, identified by an ExtendedFriendInfo rather than
 * a plain FriendInfo. When run, it calls GameAPI.requestSendRecommendedInviteMessage with the
 * template id and arguments, and SendRecommendedInviteMessageCallback then fills and unlocks
 * requestLock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.welrador.zinny.util.MutexLock;

import java.util.Map;

class SendRecommendedInviteMessageTask implements Runnable {
	
	private final ExtendedFriendInfo extendedFriendInfo;
	private final String templateId;
	/**
	 * Stored by reference, so edits made before run reach the request.
	 */
	private final Map templateArgs;
	private final MutexLock requestLock;
	
	SendRecommendedInviteMessageTask(ExtendedFriendInfo extendedFriendInfo, String templateId, Map templateArgs, MutexLock requestLock) {
		this.extendedFriendInfo = extendedFriendInfo;
		this.templateId = templateId;
		this.templateArgs = templateArgs;
		this.requestLock = requestLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestSendRecommendedInviteMessage(
				new SendRecommendedInviteMessageCallback(requestLock), extendedFriendInfo, templateId, templateArgs
		);
	}
}
