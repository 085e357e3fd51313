/*
 * Stand-in for the Kakao SDK's age-authentication state (not the real Kakao SDK), read from the
 * stand-in's "ageAuth" data: limitStatus, authLevel, authenticatedAt (RFC 3339), ci.
 */
package com.kakao.usermgmt.response;

import com.kakao.auth.AuthService;

import java.util.Map;

import stubs.kakao.KakaoStub;

public class AgeAuthResponse {

	public enum AgeAuthLimitStatus {
		DONT_BYPASS_AGE_LIMIT,
		BYPASS_AGE_LIMIT
	}

	private final AgeAuthLimitStatus ageAuthLimitStatus;
	private final AuthService.AgeAuthLevel authLevel;
	private final String authenticatedAt;
	private final String ci;

	/** withCI: whether the CI was asked for. */
	public AgeAuthResponse(Map<String, Object> ageAuth, boolean withCI) {
		String status = KakaoStub.string(ageAuth, "limitStatus");
		String level = KakaoStub.string(ageAuth, "authLevel");
		this.ageAuthLimitStatus = status == null || status.isEmpty() ? null : AgeAuthLimitStatus.valueOf(status);
		this.authLevel = level == null || level.isEmpty() ? null : AuthService.AgeAuthLevel.valueOf(level);
		this.authenticatedAt = KakaoStub.string(ageAuth, "authenticatedAt");
		this.ci = withCI ? KakaoStub.string(ageAuth, "ci") : null;
	}

	public AgeAuthLimitStatus getAgeAuthLimitStatus() {
		return ageAuthLimitStatus;
	}

	public AuthService.AgeAuthLevel getAuthLevel() {
		return authLevel;
	}

	public String getAuthenticatedAt() {
		return authenticatedAt;
	}

	public String getCI() {
		return ci;
	}

	@Override
	public String toString() {
		return "AgeAuthResponse{ageAuthLimitStatus=" + ageAuthLimitStatus + ", authLevel=" + authLevel
				+ ", authenticatedAt='" + authenticatedAt + "', ci='" + ci + "'}";
	}
}
