/*
 * Carries a call's outcome as a map keyed code, desc, content and message, so it serializes as
 * that map. The static factories fill code, description and content, and getResult(other) copies
 * another result's entries. Only code 200 counts as success.
 */
package com.welrador.zinny;

import com.welrador.zinny.util.json.JSONObject;

/**
 * API 결과입니다. code, desc, content, message 를 맵으로 담으므로 그대로 JSON 으로 직렬화됩니다.
 */
public class NZResult<T> extends JSONObject {
	private static final long serialVersionUID = 1L;

	/** 성공 코드 */
	public static final int SUCCESS = 200;

	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "desc";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_MESSAGE = "message";

	public NZResult() {
		super();
	}

	protected NZResult(int code, String description, Object content) {
		put(KEY_CODE, code);
		put(KEY_DESC, description);
		put(KEY_CONTENT, content);
	}

	public static <T> NZResult<T> getSuccessResult() {
		// Factories without a description store "", so getDescription returns "" for them rather
		// than null.
		return new NZResult<T>(SUCCESS, "", null);
	}

	public static <T> NZResult<T> getSuccessResult(Object content) {
		return new NZResult<T>(SUCCESS, "", content);
	}

	public static <T> NZResult<T> getResult(int code) {
		return new NZResult<T>(code, "", null);
	}

	public static <T> NZResult<T> getResult(int code, String description) {
		return new NZResult<T>(code, description, null);
	}

	public static <T> NZResult<T> getResult(int code, String description, Object content) {
		return new NZResult<T>(code, description, content);
	}

	/**
	 * 다른 결과의 code, desc, content, message 를 그대로 옮겨 담습니다.
	 */
	public static <T> NZResult<T> getResult(NZResult<?> other) {
		NZResult<T> result = new NZResult<T>();
		// putAll also carries over message, which no constructor sets. Generics are erased, so
		// content keeps whatever type the other result held.
		result.putAll(other);
		return result;
	}

	public boolean isSuccess() {
		return getCode() == SUCCESS;
	}

	public int getCode() {
		Object code = get(KEY_CODE);
		// A missing or non-numeric code reads as 0, so a result from the no-argument constructor
		// is not a success.
		return code instanceof Number ? ((Number) code).intValue() : 0;
	}

	public String getDescription() {
		return (String) get(KEY_DESC);
	}

	@SuppressWarnings("unchecked")
	public T getContent() {
		return (T) get(KEY_CONTENT);
	}

	public String getMessage() {
		return (String) get(KEY_MESSAGE);
	}

	public void setMessage(String message) {
		put(KEY_MESSAGE, message);
	}
}
