package com.welrador.zinny.idp.kakao;

import com.kakao.network.ErrorResult;

/**
 * 결과 값 없이 성공, 실패만 알리는 카카오 요청 콜백입니다. 요청마다 둘 중 하나가 한 번 불립니다.
 */
public interface KakaoResultCallback {

	void onSuccess();

	void onFailure(ErrorResult err);
}
