/*
 * Parses an incoming socket message of the form "[uri, [txNo, body]]" into its URI, transaction
 * number and body. Anything with a different shape makes it return null.
 */
package com.welrador.zinny.server;

import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.util.json.JSONValue;

import java.util.List;
import java.util.Map;

/**
 * 소켓으로 받은 "[uri, [txNo, body]]" 메시지입니다.
 */
public class ServerResponse {

	private final String requestUri;
	private final int transactionNo;
	private final JSONObject body;

	private ServerResponse(String requestUri, int transactionNo, JSONObject body) {
		this.requestUri = requestUri;
		this.transactionNo = transactionNo;
		this.body = body;
	}

	/**
	 * @return 읽은 메시지, 형식이 맞지 않으면 null
	 */
	@SuppressWarnings("unchecked")
	public static ServerResponse getResponse(String json) {
		Object parsed = JSONValue.parse(json);
		// Anything that is not a JSON array is rejected here, including a null parse result.
		if (!(parsed instanceof List)) {
			return null;
		}
		List<Object> array = (List<Object>) parsed;
		if (array.size() < 2 || !(array.get(0) instanceof String) || !(array.get(1) instanceof List)) {
			return null;
		}
		List<Object> payload = (List<Object>) array.get(1);
		if (payload.isEmpty() || !(payload.get(0) instanceof Number)) {
			return null;
		}
		JSONObject body = new JSONObject();
		// A missing or non-object body yields an empty JSONObject, so getBody never returns null.
		if (payload.size() > 1 && payload.get(1) instanceof Map) {
			body.putAll((Map<String, Object>) payload.get(1));
		}
		return new ServerResponse((String) array.get(0), ((Number) payload.get(0)).intValue(), body);
	}

	public String getRequestUri() {
		return requestUri;
	}

	public int getTransactionNo() {
		return transactionNo;
	}

	public JSONObject getBody() {
		return body;
	}
}
