package com.welrador.zinny.util.json;

/**
 * JSON 문자열로 변환할 수 있는 객체입니다.
 */
public interface JSONAware extends org.json.simple.JSONAware {
	String toJSONString();
}
