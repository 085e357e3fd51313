/*
 * Stand-in for the Kakao SDK's logout callback (not the real Kakao SDK): success reaches
 * onCompleteLogout.
 */
package com.kakao.usermgmt.callback;

import com.kakao.network.callback.ResponseCallback;

public abstract class LogoutResponseCallback extends ResponseCallback<Long> {

	public abstract void onCompleteLogout();

	@Override
	public void onSuccess(Long userId) {
		onCompleteLogout();
	}
}
