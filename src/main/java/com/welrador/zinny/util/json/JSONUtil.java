/*
 * Reads a map value as an int, accepting numbers or numeric strings and falling back to a default.
 */
package com.welrador.zinny.util.json;

import java.util.Map;

/**
 * JSON 값을 형에 맞춰 읽습니다.
 */
public class JSONUtil {

	public static int getInt(Map<String, Object> map, String key, int defaultValue) {
		if (map == null) {
			return defaultValue;
		}
		Object value = map.get(key);
		if (value instanceof Number) {
			// Fractions are truncated, so 3.9 reads as 3.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
