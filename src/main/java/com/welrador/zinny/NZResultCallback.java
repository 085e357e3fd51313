package com.welrador.zinny;

/**
 * 비동기 API 의 결과를 전달받습니다.
 */
public interface NZResultCallback<T> {
	void onResult(NZResult<T> result);
}
