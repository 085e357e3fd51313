/*
 * Receives the talk-profile lookup result and reports it through resultLock as an
 * NZResult<KakaoTalkProfile>. The result is stored first and the lock is unlocked second. Errors
 * and closed sessions copy the ErrorResult's code and message, while not-a-talk-user and
 * not-signed-up use fixed codes 4010 and 3002 named after the callback.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class TalkProfileCallback extends TalkResponseCallback<KakaoTalkProfile> {
	
	private final MutexLock resultLock;
	
	TalkProfileCallback(MutexLock resultLock) {
		this.resultLock = resultLock;
	}
	
	@Override
	public void onNotKakaoTalkUser() {
		// Fixed code 4010; no profile is attached.
		NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
		
		resultLock.setContent(requestResult);
		resultLock.unlock();
	}
	
	@Override
	public void onSessionClosed(final ErrorResult errorResult) {
		int resultCode = errorResult.getErrorCode();
		NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		resultLock.setContent(requestResult);
		resultLock.unlock();
	}
	
	@Override
	public void onNotSignedUp() {
		// Fixed code 3002; no profile is attached.
		NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(3002, "onNotSignedUp");
		
		resultLock.setContent(requestResult);
		resultLock.unlock();
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		int resultCode = errorResult.getErrorCode();
		NZResult<KakaoTalkProfile> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		resultLock.setContent(requestResult);
		resultLock.unlock();
	}
	
	@Override
	public void onSuccess(KakaoTalkProfile kakaoTalkProfile) {
		// The profile is wrapped as delivered, and this is the only path that yields a success
		// result.
		NZResult<KakaoTalkProfile> requestResult = NZResult.getSuccessResult(kakaoTalkProfile);
		
		resultLock.setContent(requestResult);
		resultLock.unlock();
	}
}
