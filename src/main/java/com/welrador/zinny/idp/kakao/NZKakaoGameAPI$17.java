package com.welrador.zinny.idp.kakao;

import com.kakao.game.GameAPI;
import com.welrador.zinny.util.MutexLock;

/**
 * Requests the talk profile, which takes no input besides the callback.
 */
class NZKakaoGameAPI$17 implements Runnable {
	
	private final MutexLock resultLock;
	
	NZKakaoGameAPI$17(MutexLock resultLock) {
		this.resultLock = resultLock;
	}
	
	@Override
	public void run() {
		GameAPI.requestTalkProfile(
				new NZKakaoGameAPI$17$1(resultLock)
		);
	}
}
