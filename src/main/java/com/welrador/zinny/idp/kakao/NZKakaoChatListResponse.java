/*
 * Pairs a total chat count with a list of NZKakaoChatInfo; the count is stored as given, not
 * computed from the list, and the list reference is returned as passed in.
 */
package com.welrador.zinny.idp.kakao;

import java.util.List;

public class NZKakaoChatListResponse {
	private final int totalCount;

	private final List<NZKakaoChatInfo> kakaoChatInfoList;

	NZKakaoChatListResponse(int totalCount, List<NZKakaoChatInfo> kakaoChatInfoList) {
		this.totalCount = totalCount;
		this.kakaoChatInfoList = kakaoChatInfoList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<NZKakaoChatInfo> getChatInfoList() {
		return kakaoChatInfoList;
	}
}
