/*
 * Runnable that, when run, requests the talk profile from GameAPI; TalkProfileCallback stores the
 * outcome in resultLock and unlocks it.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

class TalkProfileTask implements Runnable {
	
	private final MutexLock resultLock;
	
	TalkProfileTask(MutexLock resultLock) {
		this.resultLock = resultLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestTalkProfile(
				new TalkProfileCallback(resultLock)
		);
	}
}
