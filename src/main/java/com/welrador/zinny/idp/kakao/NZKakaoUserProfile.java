/*
 * Turns a Kakao UserProfile into an NZObject map: the constructor copies six profile fields under
 * fixed string keys, and each getter reads one key back with a cast. getUserProfile wraps whatever
 * KakaoManager currently holds.
 */
package com.welrador.zinny.idp.kakao;

import android.content.Context;

import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

/**
 * 로그인한 카카오 사용자의 프로필입니다. id, uuid, serviceUserId 는 NZKakaoFriendInfo 와 같은 키로 담습니다.
 */
public class NZKakaoUserProfile extends NZObject {

	private static final long serialVersionUID = 3817202944631541021L;

	private static final String TAG = "NZKakaoUserProfile";

	private static final String KEY_ID = "id";

	private static final String KEY_UUID = "uuid";

	private static final String KEY_SERVICE_USER_ID = "serviceUserId";

	private static final String KEY_NICKNAME = "nickname";

	private static final String KEY_PROFILE_IMAGE_PATH = "profileImagePath";

	private static final String KEY_MSG_BLOCKED = "msgBlocked";

	/**
	 * Only logs; it sets nothing in this class, so the getters work whether or not it has been
	 * called.
	 */
	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}

	/**
	 * 마지막 KakaoManager.requestMe 가 받은 프로필입니다.
	 *
	 * @return 아직 requestMe 가 성공하지 않았으면 null
	 */
	public static NZKakaoUserProfile getUserProfile() {
		UserProfile userProfile = KakaoManager.getUserProfile();
		if (userProfile == null) {
			return null;
		}
		// Builds a new wrapper on every call, so repeated calls give distinct objects.
		return new NZKakaoUserProfile(userProfile);
	}

	NZKakaoUserProfile(UserProfile userProfile) {
		NZLog.d(TAG, "NZKakaoUserProfile: " + userProfile);

		// The getters cast these entries to Long, String and Boolean, so each value stored here
		// must keep that type.
		put(KEY_ID, userProfile.getId());
		put(KEY_UUID, userProfile.getUUID());
		put(KEY_SERVICE_USER_ID, userProfile.getServiceUserId());
		put(KEY_NICKNAME, userProfile.getNickname());
		put(KEY_PROFILE_IMAGE_PATH, userProfile.getProfileImagePath());
		put(KEY_MSG_BLOCKED, userProfile.isMsgBlocked());
	}

	public long getId() {
		// Unboxing throws NullPointerException if this key holds null; getServiceUserId and
		// isMsgBlocked behave the same way.
		return (Long) get(KEY_ID);
	}

	public String getUUID() {
		return (String) get(KEY_UUID);
	}

	public long getServiceUserId() {
		return (Long) get(KEY_SERVICE_USER_ID);
	}

	public String getNickname() {
		return (String) get(KEY_NICKNAME);
	}

	public String getProfileImagePath() {
		return (String) get(KEY_PROFILE_IMAGE_PATH);
	}

	public boolean isMsgBlocked() {
		return (Boolean) get(KEY_MSG_BLOCKED);
	}
}
