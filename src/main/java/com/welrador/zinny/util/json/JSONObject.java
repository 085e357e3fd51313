/*
 * A LinkedHashMap that serializes to a JSON object through json-simple, keeping keys in insertion
 * order; toString returns the same JSON text.
 */
package com.welrador.zinny.util.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 객체입니다. 넣은 순서대로 직렬화합니다.
 */
public class JSONObject extends LinkedHashMap<String, Object> implements JSONAware {
	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	public JSONObject(Map<String, ?> map) {
		super(map);
	}

	@Override
	public String toJSONString() {
		return org.json.simple.JSONObject.toJSONString(this);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
