/*
 * Wraps the given map as an NZObject and exposes three of its URL entries as strings, each read by
 * a literal key through getString on every call.
 */
package com.welrador.zinny.infodesk;

import com.welrador.zinny.NZObject;

import java.util.Map;

/**
 * 인포데스크의 퍼블리셔 정보: customerServiceUrl, noticeUrl, eventWinnerUrl, agreementUrl.
 */
public class InfodeskPublisherData extends NZObject {
	private static final long serialVersionUID = 1L;

	public InfodeskPublisherData(Map<String, Object> map) {
		super(map);
	}

	public String getCustomerServiceUrl() {
		return getString("customerServiceUrl");
	}

	public String getNoticeUrl() {
		return getString("noticeUrl");
	}

	public String getEventWinnerUrl() {
		return getString("eventWinnerUrl");
	}
}
