/*
 * Copies an InvitationSender's user id and a separately supplied player id into an NZObject map at
 * construction; the two getters read those keys back with casts.
 */
package com.welrador.zinny.idp.kakao.response;

import com.kakao.game.response.model.InvitationSender;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

/**
 * 초대 이벤트로 나를 초대한 사용자입니다. 카카오 사용자 id 와 그 사용자의 플레이어 id 를 담습니다.
 */
public class NZKakaoInvitationSender extends NZObject {

	private static final long serialVersionUID = 6092365427319808247L;

	private static final String TAG = "NZKakaoInvitationSender";

	private static final String KEY_USER_ID = "userId";

	private static final String KEY_PLAYER_ID = "playerId";

	/**
	 * sender must not be null because its user id is read here; playerId comes from the caller,
	 * not from sender.
	 */
	public NZKakaoInvitationSender(InvitationSender sender, String playerId) {
		NZLog.d(TAG, "NZKakaoInvitationSender: " + sender + " : " + playerId);

		put(KEY_USER_ID, sender.getUserId());
		// Stored as given, without checks, and getPlayerId returns it unchanged.
		put(KEY_PLAYER_ID, playerId);
	}

	public long getUserId() {
		return (Long) get(KEY_USER_ID);
	}

	public String getPlayerId() {
		return (String) get(KEY_PLAYER_ID);
	}
}
