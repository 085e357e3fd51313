/*
 * Stand-in for the Kakao SDK's session settings (not the real Kakao SDK), given by the game's
 * adapter.
 */
package com.kakao.auth;

public interface ISessionConfig {
	AuthType[] getAuthTypes();

	boolean isUsingWebviewTimer();

	ApprovalType getApprovalType();

	boolean isSaveFormData();
}
