/*
 * Callback for an image-message send that maps every outcome to an NZResult<Boolean>, stores it in
 * requestLock and unlocks the lock. Server-reported failures and closed sessions keep the
 * ErrorResult's code and message, while the two user-state cases get fixed codes.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.network.ErrorResult;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class SendImageMessageCallback extends TalkResponseCallback<Boolean> {
	
	private final MutexLock requestLock;
	
	SendImageMessageCallback(MutexLock requestLock) {
		this.requestLock = requestLock;
	}
	
	@Override
	public void onNotKakaoTalkUser() {
		// Fixed code 4010; the message is only the callback's name.
		NZResult<Boolean> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onSessionClosed(ErrorResult errorResult) {
		int resultCode = errorResult.getErrorCode();
		NZResult<Boolean> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onNotSignedUp() {
		// Same pattern with fixed code 3002.
		NZResult<Boolean> requestResult = NZResult.getResult(3002, "onNotSignedUp");
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		int resultCode = errorResult.getErrorCode();
		NZResult<Boolean> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onSuccess(final Boolean result) {
		// A false value is still wrapped as a success; which callback fires decides success or
		// failure.
		NZResult<Boolean> requestResult = NZResult.getSuccessResult(result);
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
}
