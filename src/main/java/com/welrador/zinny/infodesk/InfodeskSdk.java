/*
 * Wraps an infodesk SDK settings map in an NZObject and adds an integer lookup.
 */
package com.welrador.zinny.infodesk;

import com.welrador.zinny.NZObject;
import com.welrador.zinny.util.json.JSONUtil;

import java.util.Map;

/**
 * 인포데스크의 SDK 설정: csUrl, socialPushMessage, socialPushReceiverCount 등.
 */
public class InfodeskSdk extends NZObject {
	private static final long serialVersionUID = 1L;

	public InfodeskSdk(Map<String, Object> map) {
		super(map);
	}

	/**
	 * Reads key from this map through JSONUtil and passes defaultValue along with it.
	 */
	public int getInt(String key, int defaultValue) {
		return JSONUtil.getInt(this, key, defaultValue);
	}
}
