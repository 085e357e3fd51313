/*
 * Stores the result of the reach-invitable-friends request in the shared lock as a success or
 * failure NZResult, then unlocks to wake the waiting thread.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

class ReachInvitableFriendsCallback extends ResponseCallback<FriendsResponse> {
	
	private final MutexLock requestFriendsLock;
	
	ReachInvitableFriendsCallback(MutexLock requestFriendsLock) {
		this.requestFriendsLock = requestFriendsLock;
	}
	
	@Override
	public void onFailure(ErrorResult errorResult) {
		// The SDK's error code and message carry over unchanged. The content is set before unlock,
		// so the woken thread reads this result and not an empty lock.
		int resultCode = errorResult.getErrorCode();
		NZResult<FriendsResponse> requestResult = NZResult.getResult(resultCode, errorResult.getErrorMessage());
		
		requestFriendsLock.setContent(requestResult);
		requestFriendsLock.unlock();
	}
	
	@Override
	public void onSuccess(FriendsResponse result) {
		NZResult<FriendsResponse> requestResult = NZResult.getSuccessResult(result);
		
		requestFriendsLock.setContent(requestResult);
		requestFriendsLock.unlock();
	}
	
}
