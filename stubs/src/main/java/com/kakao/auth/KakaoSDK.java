/*
 * Stand-in for the Kakao SDK's entry point (not the real Kakao SDK): keeps the game's adapter.
 */
package com.kakao.auth;

import stubs.kakao.KakaoStub;

public class KakaoSDK {

	private static volatile KakaoAdapter adapter;

	public static void init(KakaoAdapter kakaoAdapter) {
		adapter = kakaoAdapter;
		KakaoStub.log("KakaoSDK.init " + kakaoAdapter);
	}

	public static KakaoAdapter getAdapter() {
		return adapter;
	}

	/** Stand-in only: forgets the adapter (KakaoStub.reset). */
	public static void resetAdapter() {
		adapter = null;
	}
}
