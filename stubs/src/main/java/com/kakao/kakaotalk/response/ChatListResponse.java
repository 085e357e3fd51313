/*
 * Stand-in for the Kakao SDK's chat list page (not the real Kakao SDK).
 */
package com.kakao.kakaotalk.response;

import com.kakao.kakaotalk.response.model.ChatInfo;

import java.util.List;

public class ChatListResponse {
	private final List<ChatInfo> chatInfoList;
	private final int totalCount;

	public ChatListResponse(List<ChatInfo> chatInfoList, int totalCount) {
		this.chatInfoList = chatInfoList;
		this.totalCount = totalCount;
	}

	public List<ChatInfo> getChatInfoList() {
		return chatInfoList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public String toString() {
		return "ChatListResponse{totalCount=" + totalCount + ", chatInfoList=" + chatInfoList + "}";
	}
}
