/*
 * Stores one Kakao friend's fields as entries of an NZObject map, built from an SDK FriendInfo,
 * from the local user's NZKakaoUserProfile, or from an existing map. The three source constructors
 * fill the same eight keys, and playerId is added only by the two that take or look up a player
 * id. Getters cast each entry, so ids must be stored as Long and flags as Boolean, and a null id
 * or flag throws on unboxing.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.model.FriendInfo;
import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

import java.util.Map;

public class NZKakaoFriendInfo extends NZObject {

	private static final long serialVersionUID = -8290027912364400882L;

	private static final String TAG = "KakaoFriendInfo";

	private static final String KEY_ID = "id";

	private static final String KEY_UUID = "uuid";

	private static final String KEY_SERVICE_USER_ID = "serviceUserId";

	private static final String KEY_PROFILE_NICKNAME = "profileNickname";

	private static final String KEY_PROFILE_THUMBNAIL_IMAGE = "profileThumbnailImage";

	private static final String KEY_APP_REGISTERED = "appRegistered";

	private static final String KEY_ALLOW_MSG = "allowMsg";

	private static final String KEY_TALK_OS = "talkOs";

	private static final String KEY_PLAYER_ID = "playerId";

	/**
	 * Leaves playerId unset, unlike the two constructors that follow.
	 */
	NZKakaoFriendInfo(FriendInfo friendInfo) {
		NZLog.d(TAG, "NZKakaoFriendInfo: " + friendInfo);

		put(KEY_ID, friendInfo.getId());
		put(KEY_UUID, friendInfo.getUUID());
		put(KEY_SERVICE_USER_ID, friendInfo.getServiceUserId());
		put(KEY_PROFILE_NICKNAME, friendInfo.getProfileNickname());
		put(KEY_PROFILE_THUMBNAIL_IMAGE, friendInfo.getProfileThumbnailImage());
		put(KEY_APP_REGISTERED, friendInfo.isAppRegistered());
		put(KEY_ALLOW_MSG, friendInfo.isAllowedMsg());
		put(KEY_TALK_OS, friendInfo.getTalkOs());
	}

	NZKakaoFriendInfo(FriendInfo friendInfo, String playerId) {
		NZLog.d(TAG, "NZKakaoFriendInfo: " + friendInfo);

		put(KEY_ID, friendInfo.getId());
		put(KEY_UUID, friendInfo.getUUID());
		put(KEY_SERVICE_USER_ID, friendInfo.getServiceUserId());
		put(KEY_PROFILE_NICKNAME, friendInfo.getProfileNickname());
		put(KEY_PROFILE_THUMBNAIL_IMAGE, friendInfo.getProfileThumbnailImage());
		put(KEY_APP_REGISTERED, friendInfo.isAppRegistered());
		put(KEY_ALLOW_MSG, friendInfo.isAllowedMsg());
		put(KEY_TALK_OS, friendInfo.getTalkOs());
		put(KEY_PLAYER_ID, playerId);
	}

	/**
	 * Describes the local user as a friend entry: appRegistered and allowMsg are fixed to true,
	 * talkOs to an empty string, and playerId comes from the current local player, so
	 * NZLocalPlayer must have a current player when this runs.
	 */
	public NZKakaoFriendInfo(NZKakaoUserProfile userProfile) {
		put(KEY_ID, userProfile.getId());
		put(KEY_UUID, userProfile.getUUID());
		put(KEY_SERVICE_USER_ID, userProfile.getServiceUserId());
		put(KEY_PROFILE_NICKNAME, userProfile.getNickname());
		put(KEY_PROFILE_THUMBNAIL_IMAGE, userProfile.getProfileImagePath());
		put(KEY_APP_REGISTERED, true);
		put(KEY_ALLOW_MSG, true);
		put(KEY_TALK_OS, "");
		put(KEY_PLAYER_ID, NZLocalPlayer.getCurrentPlayer().getPlayerId());
	}

	/**
	 * Rebuilds an instance from stored content; unlike the source constructors it writes no log
	 * line.
	 */
	NZKakaoFriendInfo(Map<String, Object> content) {
		super(content);
	}

	public long getId() {
		return (Long) get(KEY_ID);
	}

	public String getUUID() {
		return (String) get(KEY_UUID);
	}

	public long getServiceUserId() {
		return (Long) get(KEY_SERVICE_USER_ID);
	}

	public String getProfileNickname() {
		return (String) get(KEY_PROFILE_NICKNAME);
	}

	public String getProfileThumbnailImage() {
		return (String) get(KEY_PROFILE_THUMBNAIL_IMAGE);
	}

	/**
	 * Unboxing needs a Boolean under appRegistered; a null value there throws instead of returning
	 * false.
	 */
	public boolean isAppRegistered() {
		return (Boolean) get(KEY_APP_REGISTERED);
	}

	public boolean isAllowedMsg() {
		return (Boolean) get(KEY_ALLOW_MSG);
	}

	public String getTalkOs() {
		return (String) get(KEY_TALK_OS);
	}
	
	public String getPlayerId() {
		return (String) get(KEY_PLAYER_ID);
	}

}
