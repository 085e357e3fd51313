package com.welrador.zinny.idp.kakao.response;

import com.kakao.game.response.model.InvitationState;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

/**
 * 초대 이벤트로 초대한 사용자 한 명의 상태입니다. 카카오 사용자 id 와 그 사용자의 플레이어 id 를 담습니다.
 */
public class NZKakaoInvitationState extends NZObject {

	private static final long serialVersionUID = -2465117049378215706L;

	private static final String TAG = "NZKakaoInvitationState";

	private static final String KEY_USER_ID = "userId";

	private static final String KEY_PLAYER_ID = "playerId";

	public NZKakaoInvitationState(InvitationState state, String playerId) {
		NZLog.d(TAG, "NZKakaoInvitationState: " + state + " : " + playerId);

		put(KEY_USER_ID, state.getUserId());
		put(KEY_PLAYER_ID, playerId);
	}

	public long getUserId() {
		return (Long) get(KEY_USER_ID);
	}

	public String getPlayerId() {
		return (String) get(KEY_PLAYER_ID);
	}
}
