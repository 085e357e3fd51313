/*
 * Stand-in for the Kakao SDK's chat filter (not the real Kakao SDK): which kinds of chats a chat
 * list asks for. The stand-in's chats (data "multiChats") are all multi chats.
 */
package com.kakao.kakaotalk;

import java.util.EnumSet;
import java.util.Set;

public class ChatFilterBuilder {

	public enum ChatFilter {
		MULTI
	}

	private final Set<ChatFilter> filters = EnumSet.noneOf(ChatFilter.class);

	public ChatFilterBuilder addFilter(ChatFilter filter) {
		filters.add(filter);
		return this;
	}

	@Override
	public String toString() {
		return "ChatFilterBuilder" + filters;
	}
}
