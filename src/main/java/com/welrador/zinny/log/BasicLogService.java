package com.welrador.zinny.log;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.util.json.JSONValue;

import java.util.Map;

/**
 * 분류(category)와 태그로 구분되는 기본 로그를 남깁니다.
 */
public class BasicLogService {

	private static final String TAG = "BasicLog";

	/**
	 * @param category 로그 분류 (ex: "checkAgeAuth")
	 * @param tag 로그 태그 (ex: "checkAgeAuthStart")
	 * @param message 덧붙일 메시지, 없으면 null
	 * @param body 로그 내용
	 */
	public static void writeBasicLog(String category, String tag, String message, Map<String, Object> body) {
		StringBuilder log = new StringBuilder();
		log.append(category).append(" ").append(tag);
		if (message != null) {
			log.append(" ").append(message);
		}
		log.append(" ").append(JSONValue.toJSONString(body));
		NZLog.i(TAG, log.toString());
	}
}
