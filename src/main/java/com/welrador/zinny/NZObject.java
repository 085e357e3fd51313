package com.welrador.zinny;

import com.welrador.zinny.util.json.JSONObject;

import java.util.Map;

/**
 * 값을 맵으로 담는 SDK 객체의 기반 클래스입니다. 맵 그대로 JSON 으로 직렬화됩니다.
 */
public class NZObject extends JSONObject {
	private static final long serialVersionUID = 1L;

	public NZObject() {
		super();
	}

	public NZObject(Map<String, Object> map) {
		super(map);
	}

	/**
	 * @return key 의 값을 문자열로, 없으면 null
	 */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
