/*
 * Runnable for one message to a chat room: it keeps the ChatInfo, template id and template
 * arguments. When run, it calls GameAPI.requestSendMultiChatMessage with a
 * SendMultiChatMessageCallback bound to requestLock, which carries the outcome back.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.welrador.zinny.util.MutexLock;

import java.util.Map;

class SendMultiChatMessageTask implements Runnable {
	
	private final ChatInfo chatInfo;
	private final String templateId;
	/**
	 * Stored by reference and passed unchanged to the API on run.
	 */
	private final Map templateArgs;
	private final MutexLock requestLock;
	
	SendMultiChatMessageTask(ChatInfo chatInfo, String templateId, Map templateArgs, MutexLock requestLock) {
		this.chatInfo = chatInfo;
		this.templateId = templateId;
		this.templateArgs = templateArgs;
		this.requestLock = requestLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestSendMultiChatMessage(
				new SendMultiChatMessageCallback(requestLock), chatInfo, templateId, templateArgs
		);
	}
}
