/*
 * Stand-in for the Kakao SDK's chat room (not the real Kakao SDK), read from a record of the
 * stand-in's "multiChats" data: chatId, title, imageUrl, memberCount.
 */
package com.kakao.kakaotalk.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

public class ChatInfo {
	private final long chatId;
	private final String title;
	private final String imageUrl;
	private final int memberCount;

	public ChatInfo(Map<String, Object> chat) {
		this.chatId = KakaoStub.longValue(chat, "chatId");
		this.title = KakaoStub.string(chat, "title");
		this.imageUrl = KakaoStub.string(chat, "imageUrl");
		this.memberCount = (int) KakaoStub.longValue(chat, "memberCount");
	}

	public long getChatId() {
		return chatId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getMemberCount() {
		return memberCount;
	}

	@Override
	public String toString() {
		return "ChatInfo{chatId=" + chatId + ", title='" + title + "', imageUrl='" + imageUrl
				+ "', memberCount=" + memberCount + "}";
	}
}
