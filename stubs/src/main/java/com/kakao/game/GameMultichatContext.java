/*
 * Stand-in for the Kakao SDK's chat list paging (not the real Kakao SDK): one page (offset, limit)
 * of the stand-in's "multiChats" data.
 */
package com.kakao.game;

import com.kakao.kakaotalk.ChatFilterBuilder;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.network.callback.ResponseCallback;

public class GameMultichatContext {
	final ChatFilterBuilder filter;
	final int offset;
	final int limit;

	private GameMultichatContext(ChatFilterBuilder filter, int offset, int limit) {
		this.filter = filter;
		this.offset = offset;
		this.limit = limit;
	}

	public static GameMultichatContext createContext(ChatFilterBuilder filter, int offset, int limit) {
		return new GameMultichatContext(filter, offset, limit);
	}

	public void requestChatList(ResponseCallback<ChatListResponse> callback) {
		GameAPI.requestMultiChatList(callback, this);
	}

	@Override
	public String toString() {
		return "GameMultichatContext{filter=" + filter + ", offset=" + offset + ", limit=" + limit + "}";
	}
}
