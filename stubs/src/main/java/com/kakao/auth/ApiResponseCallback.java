/*
 * Stand-in for the Kakao SDK's account API callback (not the real Kakao SDK): a response callback
 * that also hears a closed session and a user who has not signed up. Both hand on to onFailure
 * unless overridden.
 */
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import stubs.kakao.KakaoCalls;

public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {

	public void onSessionClosed(ErrorResult errorResult) {
		onFailure(errorResult);
	}

	public void onNotSignedUp() {
		onFailure(new ErrorResult(KakaoCalls.ERROR_NOT_SIGNED_UP, "not signed up"));
	}
}
