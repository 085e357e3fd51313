/*
 * Stand-in for the Kakao SDK's approval type (not the real Kakao SDK).
 */
package com.kakao.auth;

public enum ApprovalType {
	INDIVIDUAL
}
