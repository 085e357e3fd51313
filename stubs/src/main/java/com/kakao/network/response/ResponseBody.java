/*
 * Stand-in for the Kakao SDK's JSON response body (not the real Kakao SDK): reads fields of a JSON
 * object body.
 */
package com.kakao.network.response;

import org.json.simple.JSONValue;

import java.util.Map;

public class ResponseBody {

	/** A body that is not a JSON object, or a field that is missing or of another type. */
	public static class ResponseBodyException extends Exception {
		private static final long serialVersionUID = 1L;

		public ResponseBodyException(String message) {
			super(message);
		}
	}

	private final Map<?, ?> json;

	public ResponseBody(String body) throws ResponseBodyException {
		Object parsed = body == null ? null : JSONValue.parse(body);
		if (!(parsed instanceof Map)) {
			throw new ResponseBodyException("not a JSON object: " + body);
		}
		this.json = (Map<?, ?>) parsed;
	}

	public String getString(String key) throws ResponseBodyException {
		Object value = json.get(key);
		if (value == null) {
			throw new ResponseBodyException("no " + key);
		}
		return value.toString();
	}

	public int getInt(String key) throws ResponseBodyException {
		Object value = json.get(key);
		if (!(value instanceof Number)) {
			throw new ResponseBodyException("no number " + key);
		}
		return ((Number) value).intValue();
	}
}
