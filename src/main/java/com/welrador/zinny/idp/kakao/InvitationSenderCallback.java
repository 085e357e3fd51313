/*
 * Wraps the outcome of the invitation-sender request in an NZResult, stores it in the lock and
 * unlocks, which releases the thread waiting on that lock.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class InvitationSenderCallback extends ResponseCallback<InvitationSenderResponse> {
	
	private final MutexLock requestLock;
	
	InvitationSenderCallback(MutexLock requestLock) {
		this.requestLock = requestLock;
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		// The SDK's error code and message become the failed NZResult unchanged. Storing it before
		// unlock lets the waiter read it as soon as lock returns.
		int resultCode = errorResult.getErrorCode();
		NZResult<InvitationSenderResponse> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onSuccess(InvitationSenderResponse result) {
		NZResult<InvitationSenderResponse> requestResult = NZResult.getSuccessResult(result);
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
}
