/*
 * Stand-in for the Kakao SDK's recommended (extended) friend (not the real Kakao SDK): a friend
 * record of the stand-in's "friends.recommended" data.
 */
package com.kakao.game.response.model;

import com.kakao.friends.response.model.FriendInfo;

import java.util.Map;

public class ExtendedFriendInfo extends FriendInfo {

	public ExtendedFriendInfo(Map<String, Object> friend) {
		super(friend);
	}
}
