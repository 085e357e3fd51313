/*
 * Builds one socket request in the form "[uri, [txNo, body, header]]" JSON and gives it a unique
 * transaction number when it is constructed. Header and body maps are merged in before sending,
 * and the timeout tells the caller how long to wait for the reply.
 */
package com.welrador.zinny.server;

import com.welrador.zinny.util.json.JSONArray;
import com.welrador.zinny.util.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 소켓으로 보내는 요청입니다. "[uri, [txNo, body, header]]" 형식으로 보내며, 응답은 같은 txNo 로 옵니다.
 */
public class ServerRequest {

	/** 응답을 기다리는 기본 시간 (ms) */
	private static final long DEFAULT_TIMEOUT = 10 * 1000;

	/**
	 * txNo 0 은 푸시가 쓰므로 요청 번호는 1 부터 매깁니다.
	 */
	private static final AtomicInteger transactionNoGenerator = new AtomicInteger(0);

	private final String uri;
	private final int transactionNo;
	private final JSONObject header = new JSONObject();
	private final JSONObject body = new JSONObject();
	private long timeout = DEFAULT_TIMEOUT;

	public ServerRequest(String uri) {
		this.uri = uri;
		// The shared generator starts at 0 and incrementAndGet returns the new value, so the first
		// request gets 1 and concurrent constructors never share a number.
		this.transactionNo = transactionNoGenerator.incrementAndGet();
	}

	public void putAllHeader(Map<String, Object> header) {
		this.header.putAll(header);
	}

	public void putAllBody(Map<String, Object> body) {
		this.body.putAll(body);
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public int getTransactionNo() {
		return transactionNo;
	}

	public String getUri() {
		return uri;
	}

	public String toJSONString() {
		JSONArray payload = new JSONArray();
		payload.add(transactionNo);
		payload.add(body);
		payload.add(header);

		JSONArray request = new JSONArray();
		request.add(uri);
		request.add(payload);
		return request.toJSONString();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
