package com.welrador.zinny.idp.kakao;

import java.util.List;

/** 카카오 친구 요청 결과 클래스 */
public class NZKakaoFriendsResponse {
  /**
   * totalCount is stored as given and is independent of the list size. The leaderboard code
   * appends the user to the list afterwards.
   */
  private final int totalCount;
  private final List<NZKakaoFriendInfo> kakaoFriendInfoList;

  NZKakaoFriendsResponse(int totalCount, List<NZKakaoFriendInfo> kakaoFriendInfoList) {
    this.totalCount = totalCount;
    this.kakaoFriendInfoList = kakaoFriendInfoList;
  }

  /** 카카오 친구 전체 수 */
  public int getTotalCount() {
    return totalCount;
  }

  /** 카카오 친구 목록 */
  public List<NZKakaoFriendInfo> getFriendInfoList() {
    return kakaoFriendInfoList;
  }
}
