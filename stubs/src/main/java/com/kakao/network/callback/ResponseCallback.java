/*
 * Stand-in for the Kakao SDK's response callback (not the real Kakao SDK). The stand-in answers on
 * the main thread through onSuccessForUiThread, which hands on to onSuccess, or through onFailure.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

	public abstract void onFailure(ErrorResult errorResult);

	public abstract void onSuccess(T result);

	/** Called on the main thread with the answer; hands on to onSuccess. */
	public void onSuccessForUiThread(T result) {
		onSuccess(result);
	}
}
