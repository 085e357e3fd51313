/*
 * Stores the recommended-invitable-friends result, an extended friends response, in the shared
 * lock as a success or failure NZResult, then unlocks to wake the waiting thread.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class RecommendedInvitableFriendsCallback extends ResponseCallback<ExtendedFriendsResponse> {
	
	private final MutexLock requestFriendsLock;
	
	RecommendedInvitableFriendsCallback(MutexLock requestFriendsLock) {
		this.requestFriendsLock = requestFriendsLock;
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		// The SDK's error code and message carry over unchanged. The content is set before unlock,
		// so the woken thread reads this result as soon as its lock call returns.
		int resultCode = errorResult.getErrorCode();
		NZResult<ExtendedFriendsResponse> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestFriendsLock.setContent(requestResult);
		requestFriendsLock.unlock();
	}
	
	@Override
	public void onSuccess(ExtendedFriendsResponse result) {
		NZResult<ExtendedFriendsResponse> requestResult = NZResult.getSuccessResult(result);
		
		requestFriendsLock.setContent(requestResult);
		requestFriendsLock.unlock();
	}
}
