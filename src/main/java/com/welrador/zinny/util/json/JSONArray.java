/*
 * An ArrayList that is also a JSON array; toString returns the JSON text that json-simple writes
 * for it.
 */
package com.welrador.zinny.util.json;

import java.util.ArrayList;

/**
 * JSON 배열입니다.
 */
public class JSONArray extends ArrayList<Object> implements JSONAware {
	private static final long serialVersionUID = 1L;

	@Override
	public String toJSONString() {
		return org.json.simple.JSONArray.toJSONString(this);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
