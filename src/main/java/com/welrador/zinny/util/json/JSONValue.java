package com.welrador.zinny.util.json;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.List;
import java.util.Map;

/**
 * JSON 문자열과 값을 서로 변환합니다. 객체는 {@link JSONObject}, 배열은 {@link JSONArray}, 정수는 Long 으로 읽습니다.
 */
public class JSONValue {

	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		@Override
		public Map createObjectContainer() {
			return new JSONObject();
		}

		@Override
		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	/**
	 * @return 읽은 값, 읽을 수 없으면 null
	 */
	public static Object parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONParser().parse(text, CONTAINERS);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String toJSONString(Object value) {
		return org.json.simple.JSONValue.toJSONString(value);
	}
}
