/*
 * Stand-in for the Kakao SDK's adapter (not the real Kakao SDK): the game's settings for the SDK.
 */
package com.kakao.auth;

public abstract class KakaoAdapter {

	public abstract ISessionConfig getSessionConfig();

	public abstract IApplicationConfig getApplicationConfig();
}
