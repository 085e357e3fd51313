/*
 * Stand-in for the Kakao SDK's age-authentication callback (not the real Kakao SDK): success gives
 * an Integer; a failure reaches onAgeAuthFailure.
 */
package com.kakao.auth.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class AccountResponseCallback extends ResponseCallback<Integer> {

	public abstract void onAgeAuthFailure(AccountErrorResult result);

	@Override
	public void onFailure(ErrorResult errorResult) {
		onAgeAuthFailure(new AccountErrorResult(AccountErrorResult.Status.FAILED,
				errorResult.getErrorMessage()));
	}
}
