/*
 * Reports only success or failure of the message-block dialog into the lock, then unlocks so the
 * waiting thread resumes.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class MessageBlockDialogCallback extends ResponseCallback<Boolean> {
	
	private final MutexLock resultLock;
	
	MessageBlockDialogCallback(MutexLock resultLock) {
		this.resultLock = resultLock;
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		int resultCode = errorResult.getErrorCode();
		NZResult<Void> resultData = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		resultLock.setContent(resultData);
		resultLock.unlock();
	}
	
	@Override
	public void onSuccess(Boolean result) {
		// The Boolean from the SDK is not kept. Any success, true or false, becomes an empty
		// success result.
		NZResult<Void> resultData = NZResult.getSuccessResult();
		
		resultLock.setContent(resultData);
		resultLock.unlock();
	}
	
}
