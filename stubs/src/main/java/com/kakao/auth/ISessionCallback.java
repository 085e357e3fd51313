/*
 * Stand-in for the Kakao SDK's session listener (not the real Kakao SDK).
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
	void onSessionOpened();

	void onSessionOpenFailed(KakaoException exception);
}
