package com.welrador.zinny.server;

import com.welrador.zinny.NZResult;

import java.util.Map;

/**
 * 소켓 요청의 결과입니다. 응답의 status, desc, content 를 담고, 어느 요청의 결과인지 기억합니다.
 */
public class ServerResult extends NZResult<Map<String, Object>> {
	private static final long serialVersionUID = 1L;

	/** 결과의 맵에는 넣지 않습니다. */
	private final transient ServerRequest request;

	public ServerResult(ServerRequest request, int code, String desc, Object content) {
		super(code, desc, content);
		this.request = request;
	}

	public ServerRequest getRequest() {
		return request;
	}
}
