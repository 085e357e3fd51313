/*
 * Runnable that starts the multi-chat list request with the given context. Its
 * MultiChatListCallback shares the caller's lock, so every outcome that callback handles releases
 * the waiting caller.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.kakao.game.GameMultichatContext;
import com.welrador.zinny.util.MutexLock;

class MultiChatListTask implements Runnable {
	
	private final GameMultichatContext gameMultichatContext;
	private final MutexLock requestLock;
	
	MultiChatListTask(GameMultichatContext gameMultichatContext, MutexLock requestLock) {
		this.gameMultichatContext = gameMultichatContext;
		this.requestLock = requestLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestMultiChatList(
				new MultiChatListCallback(requestLock), gameMultichatContext
		);
	}
}
