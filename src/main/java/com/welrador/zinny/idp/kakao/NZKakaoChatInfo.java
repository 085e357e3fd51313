/*
 * Holds one chat room's id, title, image URL and member count as entries of an NZObject map,
 * filled either from an SDK ChatInfo or from an existing map. Getters cast the stored values, so a
 * map must hold a Long under chatId and an Integer under memberCount, or the cast or unboxing
 * throws.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.response.model.ChatInfo;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

import java.util.Map;

public class NZKakaoChatInfo extends NZObject {

	private static final long serialVersionUID = -953447498126406208L;

	private static final String TAG = "NZKakaoChatInfo";

	private static final String KEY_CHAT_ID = "chatId";

	private static final String KEY_TITLE = "title";

	private static final String KEY_IMAGE_URL = "imageUrl";

	private static final String KEY_MEMBER_COUNT = "memberCount";

	NZKakaoChatInfo(ChatInfo chatInfo) {
		NZLog.d(TAG, "NZKakaoChatInfo: " + chatInfo);

		put(KEY_CHAT_ID, chatInfo.getChatId());
		put(KEY_TITLE, chatInfo.getTitle());
		put(KEY_IMAGE_URL, chatInfo.getImageUrl());
		put(KEY_MEMBER_COUNT, chatInfo.getMemberCount());
	}
	
	NZKakaoChatInfo(Map<String, Object> content) {
		super(content);
	}

	public long getChatId() {
		return (Long) get(KEY_CHAT_ID);
	}

	public String getTitle() {
		return (String) get(KEY_TITLE);
	}

	public String getImageUrl() {
		return (String) get(KEY_IMAGE_URL);
	}

	public int getMemberCount() {
		return (Integer) get(KEY_MEMBER_COUNT);
	}
}
