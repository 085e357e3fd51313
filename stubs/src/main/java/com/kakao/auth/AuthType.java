/*
 * Stand-in for the Kakao SDK's sign-in type (not the real Kakao SDK).
 */
package com.kakao.auth;

public enum AuthType {
	KAKAO_TALK
}
