package com.welrador.zinny.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 날짜를 문자열로, 문자열을 날짜로 바꿉니다.
 */
public class DateUtil {

	public static String currentDateToString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * RFC 3339 날짜 (예: 2016-01-02T03:04:05Z, 2016-01-02T03:04:05.678+09:00) 를 읽습니다.
	 */
	public static Date parseRFC3339Date(String text) throws ParseException {
		String value = text.trim();
		// 소수 초는 버리고, Z 는 +00:00 으로 읽습니다.
		value = value.replaceFirst("\\.\\d+", "");
		if (value.endsWith("Z") || value.endsWith("z")) {
			value = value.substring(0, value.length() - 1) + "+00:00";
		}
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(value);
	}
}
