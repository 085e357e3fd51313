package com.welrador.zinny.util;

import android.net.Uri;

import java.util.Map;

/**
 * 문자열을 만듭니다.
 */
public class StringUtil {

	/**
	 * baseUrl 에 params 를 넣은 순서대로 쿼리로 붙입니다.
	 */
	public static String makeRequestUrl(String baseUrl, Map<String, Object> params) {
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return builder.build().toString();
	}
}
