/*
 * Stand-in for the Kakao SDK's KakaoTalk API callback (not the real Kakao SDK): an account API
 * callback that also hears a user who does not use KakaoTalk (handed on to onFailure unless
 * overridden).
 */
package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.network.ErrorResult;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {

	public void onNotKakaoTalkUser() {
		onFailure(new ErrorResult(-501, "not a KakaoTalk user"));
	}
}
