package com.welrador.zinny.idp.kakao;

import com.kakao.network.callback.ResponseCallback;

/**
 * 카카오 게임 API 응답 콜백입니다. SDK 의 성공 응답을 {@link #onLoaded(Object)} 로 전달하고, 실패는 SDK 의
 * onFailure(ErrorResult) 로 그대로 받습니다.
 */
public abstract class GameResponseCallback<T> extends ResponseCallback<T> {

	/**
	 * 응답을 받았을 때 불립니다.
	 */
	public abstract void onLoaded(T response);

	@Override
	public void onSuccess(T result) {
		onLoaded(result);
	}
}
