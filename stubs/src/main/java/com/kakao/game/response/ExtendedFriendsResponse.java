/*
 * Stand-in for the Kakao SDK's recommended friend list page (not the real Kakao SDK).
 */
package com.kakao.game.response;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.model.ExtendedFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class ExtendedFriendsResponse {
	private final List<ExtendedFriendInfo> extendedFriendInfoList;
	private final int totalCount;

	public ExtendedFriendsResponse(List<ExtendedFriendInfo> extendedFriendInfoList, int totalCount) {
		this.extendedFriendInfoList = extendedFriendInfoList;
		this.totalCount = totalCount;
	}

	/** The same friends, as plain friends. */
	public List<FriendInfo> getFriendInfoList() {
		return extendedFriendInfoList == null ? null : new ArrayList<FriendInfo>(extendedFriendInfoList);
	}

	public List<ExtendedFriendInfo> getExtendedFriendInfoList() {
		return extendedFriendInfoList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public String toString() {
		return "ExtendedFriendsResponse{totalCount=" + totalCount + ", extendedFriendInfoList="
				+ extendedFriendInfoList + "}";
	}
}
