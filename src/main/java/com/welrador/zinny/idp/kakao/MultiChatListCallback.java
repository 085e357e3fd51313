/*
 * Turns each of the five outcomes the multi-chat list request can report into an NZResult, stores
 * it in the lock and unlocks. The waiting thread wakes whichever path fires.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.network.ErrorResult;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class MultiChatListCallback extends TalkResponseCallback<ChatListResponse> {
	
	private final MutexLock requestLock;
	
	MultiChatListCallback(MutexLock requestLock) {
		this.requestLock = requestLock;
	}
	
	@Override
	public void onNotKakaoTalkUser() {
		// A user without the talk app gets the fixed code 4010, with the method name as the
		// message.
		NZResult<ChatListResponse> requestResult = NZResult.getResult(4010, "onNotKakaoTalkUser");
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onSessionClosed(ErrorResult errorResult) {
		// A closed session keeps the SDK's error code and message, the same as onFailure.
		int resultCode = errorResult.getErrorCode();
		NZResult<ChatListResponse> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onNotSignedUp() {
		// A user who is not signed up gets the fixed code 3002, again with the method name as the
		// message.
		NZResult<ChatListResponse> requestResult = NZResult.getResult(3002, "onNotSignedUp");
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		int resultCode = errorResult.getErrorCode();
		NZResult<ChatListResponse> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
	
	@Override
	public void onSuccess(final ChatListResponse result) {
		NZResult<ChatListResponse> requestResult = NZResult.getSuccessResult(result);
		
		requestLock.setContent(requestResult);
		requestLock.unlock();
	}
}
