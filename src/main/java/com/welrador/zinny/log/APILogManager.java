/*
 * Logs each client API call as one info line with its result code and duration.
 */
package com.welrador.zinny.log;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

/**
 * 클라이언트 API 호출을 기록합니다.
 */
public class APILogManager {

	private static final String TAG = "APILog";

	public static void writeClientApiCall(String api, NZResult<?> result, long durationMs) {
		// A null result is logged as code=none.
		String code = result == null ? "none" : String.valueOf(result.getCode());
		NZLog.i(TAG, api + " code=" + code + " " + durationMs + "ms");
	}
}
