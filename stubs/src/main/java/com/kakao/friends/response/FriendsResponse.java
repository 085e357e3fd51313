/*
 * Stand-in for the Kakao SDK's friend list page (not the real Kakao SDK): the friends of one page
 * and the count of all.
 */
package com.kakao.friends.response;

import com.kakao.friends.response.model.FriendInfo;

import java.util.List;

public class FriendsResponse {
	private final List<FriendInfo> friendInfoList;
	private final int totalCount;

	public FriendsResponse(List<FriendInfo> friendInfoList, int totalCount) {
		this.friendInfoList = friendInfoList;
		this.totalCount = totalCount;
	}

	public List<FriendInfo> getFriendInfoList() {
		return friendInfoList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public String toString() {
		return "FriendsResponse{totalCount=" + totalCount + ", friendInfoList=" + friendInfoList + "}";
	}
}
