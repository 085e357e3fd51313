/*
 * Builds a friend leaderboard for the signed-in Kakao user by joining the Kakao registered-friend
 * list with social leaderboard rankings, for either the current or the last season. Each load
 * fetches the friends, appends the user's own profile, keys everyone by player id, asks the social
 * leaderboard for those ids, and pairs each returned ranking with its friend info. The callback
 * variants run the blocking load inside an AsyncTask and pass the result to the callback.
 * initialize registers two broker URIs that call the blocking loads and flatten the response into
 * a map, and every blocking load is timed and logged, failures included.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.NZLeaderboard;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.NZSocialLeaderboard;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONAware;
import com.welrador.zinny.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NZKakaoFriendLeaderboard {
  private static final String TAG = "NZKakaoFriendLeaderboard";

  /**
   * Only registers the broker handlers; the context argument is not read here.
   */
  static void initialize(Context context) {
    initInterfaceBroker();
  }

  /** 친구 리더보드 정보 로딩 */
  public static void loadFriendRankings(
      final String leaderboardId, final NZResultCallback<NZKakaoFriendRankingResponse> callback) {
    // onPreExecute does nothing, so all work happens in doInBackground and the result is delivered
    // from onPostExecute, which AsyncTask runs on the main thread.
    AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>> task =
        new AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>>() {
          @Override
          protected void onPreExecute() {
            // do nothing
          }

          @Override
          protected NZResult<NZKakaoFriendRankingResponse> doInBackground(Object... objects) {
            return loadFriendRankings(leaderboardId);
          }

          @Override
          protected void onPostExecute(NZResult<NZKakaoFriendRankingResponse> result) {
            // With a null callback the load still runs and is logged, but its result is dropped.
            if (callback != null) {
              callback.onResult(result);
            }
          }
        };
    AsyncTaskManager.execute(task);
  }

  /**
   * Blocks the calling thread through both requests. It returns the friend-list error, the
   * leaderboard error, a 4001 result for any thrown exception, or a success result carrying the
   * joined response.
   */
  public static NZResult<NZKakaoFriendRankingResponse> loadFriendRankings(String leaderboardId) {
    NZLog.d(TAG, "loadFriendRankings: " + leaderboardId);
    // Every path assigns result before leaving the try block, so the finally clause logs the same
    // value that is returned.
    NZResult<NZKakaoFriendRankingResponse> result = null;
    Stopwatch stopwatch = Stopwatch.start("NZKakaoFriendLeaderboard.loadFriendRankings");
    try {
      // 카카오 친구목록을 얻는다
      NZResult<NZKakaoFriendsResponse> requestFriendsResult =
          NZKakaoGameAPI.requestRegisteredFriends(0, 2000);
      NZLog.d(TAG, "requestFriendsResult: " + requestFriendsResult);
      // A failed friend request ends the load; NZResult.getResult converts that failure into the
      // return type, so the leaderboard is never queried.
      if (!requestFriendsResult.isSuccess()) {
        // 카카오 친구목록 얻기에 실패했습니다.
        result = NZResult.getResult(requestFriendsResult);
        return result;
      }

      NZKakaoFriendsResponse kakaoFriendsResponse = requestFriendsResult.getContent();
      List<NZKakaoFriendInfo> kakaoFriendInfoList = kakaoFriendsResponse.getFriendInfoList();

      // 친구목록에 자신을 추가한다
      NZKakaoFriendInfo meInfo = new NZKakaoFriendInfo(NZKakaoUserProfile.getUserProfile());
      // This appends to the list held by the friends response rather than to a copy, so the user
      // is ranked alongside their friends.
      kakaoFriendInfoList.add(meInfo);

      // <playerId, 카카오친구정보> 맵 객체를 구성한다
      Map<String, NZKakaoFriendInfo> kakaoFriendMap = new LinkedHashMap<String, NZKakaoFriendInfo>();
      // The map is a LinkedHashMap, so player ids keep list order. Example: friends A(p1),
      // B(empty), C(p2) plus me(p3) give ids [p1, p2, p3].
      for (NZKakaoFriendInfo kakaoFriendInfo : kakaoFriendInfoList) {
        String playerId = kakaoFriendInfo.getPlayerId();
        NZLog.d(TAG, "NZKakaoFriendInfo: " + kakaoFriendInfo + " : " + playerId);
        // TextUtils.isEmpty treats null and "" alike, so friends without a player id are never
        // sent to the leaderboard.
        if (!TextUtils.isEmpty(playerId)) {
          // A repeated player id keeps its first position but takes the later info. Because the
          // user is added last, their own profile wins over a friend entry that has the same id.
          kakaoFriendMap.put(playerId, kakaoFriendInfo);
        }
      }

      // playerId 목록으로 리더보드 정보를 요청한다
      List<String> playerIds = new ArrayList<String>(kakaoFriendMap.keySet());
      // Only player ids that survived the filter are sent. Rankings whose ids are absent from the
      // map are dropped later by the response constructor.
      NZResult<NZLeaderboard.NZRankingResponse> loadRankingsResult =
          NZSocialLeaderboard.loadSocialRankings(leaderboardId, playerIds);
      if (!loadRankingsResult.isSuccess()) {
        // 리더보드 정보 얻기에 실패했습니다.
        result = NZResult.getResult(loadRankingsResult);
        return result;
      }

      NZKakaoFriendRankingResponse response =
          new NZKakaoFriendRankingResponse(kakaoFriendMap, loadRankingsResult.getContent());
      result = NZResult.getSuccessResult(response);
      return result;

    } catch (Exception e) {
      NZLog.e(TAG, e.toString(), e);
      // Any exception, including one thrown by a request or by the join, becomes result code 4001
      // with the exception text as its message.
      result = NZResult.getResult(4001, e.toString());

    } finally {
      // This runs on success, failure and exception alike, recording the call name, the final
      // result and the elapsed milliseconds.
      stopwatch.stop();
      APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
    }
    return result;
  }

  /** 친구 지난시즌 리더보드 정보 로딩 */
  public static void loadFriendLastSeasonRankings(
      final String leaderboardId, final NZResultCallback<NZKakaoFriendRankingResponse> callback) {
    AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>> task =
        new AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>>() {
          @Override
          protected void onPreExecute() {
            // do nothing
          }

          @Override
          protected NZResult<NZKakaoFriendRankingResponse> doInBackground(Object... objects) {
            return loadFriendLastSeasonRankings(leaderboardId);
          }

          @Override
          protected void onPostExecute(NZResult<NZKakaoFriendRankingResponse> result) {
            if (callback != null) {
              callback.onResult(result);
            }
          }
        };
    AsyncTaskManager.execute(task);
  }

  /**
   * Follows the same steps as loadFriendRankings. Only the leaderboard call and the stopwatch name
   * differ.
   */
  public static NZResult<NZKakaoFriendRankingResponse> loadFriendLastSeasonRankings(
      String leaderboardId) {
    NZLog.d(TAG, "loadFriendLastSeasonRankings: " + leaderboardId);
    NZResult<NZKakaoFriendRankingResponse> result = null;
    Stopwatch stopwatch = Stopwatch.start("NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings");
    try {
      // 카카오 친구목록을 얻는다
      NZResult<NZKakaoFriendsResponse> requestFriendsResult =
          NZKakaoGameAPI.requestRegisteredFriends(0, 2000);
      NZLog.d(TAG, "requestFriendsResult: " + requestFriendsResult);
      if (!requestFriendsResult.isSuccess()) {
        // 카카오 친구목록 얻기에 실패했습니다.
        result = NZResult.getResult(requestFriendsResult);
        return result;
      }

      NZKakaoFriendsResponse kakaoFriendsResponse = requestFriendsResult.getContent();
      List<NZKakaoFriendInfo> kakaoFriendInfoList = kakaoFriendsResponse.getFriendInfoList();

      // 친구목록에 자신을 추가한다
      NZKakaoFriendInfo meInfo = new NZKakaoFriendInfo(NZKakaoUserProfile.getUserProfile());
      kakaoFriendInfoList.add(meInfo);

      // <playerId, 카카오친구정보> 맵 객체를 구성한다
      Map<String, NZKakaoFriendInfo> kakaoFriendMap = new LinkedHashMap<String, NZKakaoFriendInfo>();
      for (NZKakaoFriendInfo kakaoFriendInfo : kakaoFriendInfoList) {
        String playerId = kakaoFriendInfo.getPlayerId();
        NZLog.d(TAG, "NZKakaoFriendInfo: " + kakaoFriendInfo + " : " + playerId);
        if (!TextUtils.isEmpty(playerId)) {
          kakaoFriendMap.put(playerId, kakaoFriendInfo);
        }
      }

      // playerId 목록으로 지난 시즌 리더보드 정보를 요청한다
      List<String> playerIds = new ArrayList<String>(kakaoFriendMap.keySet());
      // The user and friend id list is built exactly as in the current-season load; only the
      // season queried changes.
      NZResult<NZLeaderboard.NZRankingResponse> loadRankingsResult =
          NZSocialLeaderboard.loadSocialLastSeasonRankings(leaderboardId, playerIds);
      if (!loadRankingsResult.isSuccess()) {
        // 지난 시즌 리더보드 정보 얻기에 실패했습니다.
        result = NZResult.getResult(loadRankingsResult);
        return result;
      }

      NZKakaoFriendRankingResponse response =
          new NZKakaoFriendRankingResponse(kakaoFriendMap, loadRankingsResult.getContent());
      result = NZResult.getSuccessResult(response);
      return result;

    } catch (Exception e) {
      NZLog.e(TAG, e.toString(), e);
      result = NZResult.getResult(4001, e.toString());

    } finally {
      stopwatch.stop();
      APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
    }
    return result;
  }

  // ===========================================================================
  // InterfaceBroker 설정
  // ===========================================================================
  private static void initInterfaceBroker() {
    // Zinny://KakaoFriendLeaderboard.loadFriendRankings
    InterfaceBrokerHandler.registerInterfaceBroker(
        "Zinny://KakaoFriendLeaderboard.loadFriendRankings",
        new InterfaceBrokerHandler.InterfaceBroker() {
          @Override
          public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
            // The parameter is cast to String without a check. The blocking load runs on whatever
            // thread the broker invokes this handler from.
            String leaderboardId = (String) request.getParameter("leaderboardId");
            NZResult<NZKakaoFriendRankingResponse> result =
                NZKakaoFriendLeaderboard.loadFriendRankings(leaderboardId);
            // Failures pass through unchanged in code and message, so a broker caller sees the
            // same errors as a direct caller.
            if (!result.isSuccess()) {
              return NZResult.getResult(result);
            }
            NZKakaoFriendRankingResponse response = result.getContent();
            // Flattens the response into three ordered keys so the broker result is a plain map
            // rather than the response object.
            Map<String, Object> content = new LinkedHashMap<String, Object>();
            content.put("friendRankingInfos", response.getFriendRankingInfos());
            content.put("seasonSeq", response.getSeasonSeq());
            content.put("totalPlayerCount", response.getTotalPlayerCount());
            return NZResult.getSuccessResult(content);
          }
        });

    // Zinny://KakaoFriendLeaderboard.loadFriendLastSeasonRankings
    InterfaceBrokerHandler.registerInterfaceBroker(
        "Zinny://KakaoFriendLeaderboard.loadFriendLastSeasonRankings",
        new InterfaceBrokerHandler.InterfaceBroker() {
          @Override
          public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
            String leaderboardId = (String) request.getParameter("leaderboardId");
            NZResult<NZKakaoFriendRankingResponse> result =
                NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings(leaderboardId);
            if (!result.isSuccess()) {
              return NZResult.getResult(result);
            }
            NZKakaoFriendRankingResponse response = result.getContent();
            Map<String, Object> content = new LinkedHashMap<String, Object>();
            content.put("friendRankingInfos", response.getFriendRankingInfos());
            content.put("seasonSeq", response.getSeasonSeq());
            content.put("totalPlayerCount", response.getTotalPlayerCount());
            return NZResult.getSuccessResult(content);
          }
        });
  }

  // ===========================================================================
  // 클래스 정의
  // ===========================================================================
  /** 카카오 친구 랭킹 정보 클래스 */
  public static class NZKakaoFriendRankingInfo implements JSONAware {
    /**
     * The friend half of the pair, taken from the map built during the load.
     */
    private final NZKakaoFriendInfo kakaoFriendInfo;
    private final NZLeaderboard.NZRankingInfo rankingInfo;

    /**
     * Private, so instances are created only by NZKakaoFriendRankingResponse while it joins
     * rankings with friends.
     */
    private NZKakaoFriendRankingInfo(
        NZKakaoFriendInfo kakaoFriendInfo, NZLeaderboard.NZRankingInfo rankingInfo) {
      this.kakaoFriendInfo = kakaoFriendInfo;
      this.rankingInfo = rankingInfo;
    }

    /** 카카오 친구 정보 */
    public NZKakaoFriendInfo getFriendInfo() {
      return kakaoFriendInfo;
    }

    /** 리더보드 정보 */
    public NZLeaderboard.NZRankingInfo getRankingInfo() {
      return rankingInfo;
    }

    @Override
    public String toJSONString() {
      // Nests both objects under the keys friendInfo and rankingInfo, leaving their serialization
      // to JSONObject.
      JSONObject object = new JSONObject();
      object.put("friendInfo", kakaoFriendInfo);
      object.put("rankingInfo", rankingInfo);
      return object.toJSONString();
    }
  }

  /** 친구 리더보드 요청 결과 클래스 */
  public static class NZKakaoFriendRankingResponse {
    /**
     * Kept so the season number and total player count can be read straight from the leaderboard
     * response.
     */
    private final NZLeaderboard.NZRankingResponse response;
    /**
     * Filled once in the constructor and returned directly by its getter, with no copy made.
     */
    private final List<NZKakaoFriendRankingInfo> friendRankingInfos =
        new ArrayList<NZKakaoFriendRankingInfo>();

    /**
     * Walks the rankings in leaderboard order, not friend order, so the list follows the ranking
     * order the server returned.
     */
    private NZKakaoFriendRankingResponse(
        Map<String, NZKakaoFriendInfo> kakaoFriendMap, NZLeaderboard.NZRankingResponse response) {
      this.response = response;

      List<NZLeaderboard.NZRankingInfo> socialRankingInfos = response.getRankingInfos();
      for (NZLeaderboard.NZRankingInfo socialRankingInfo : socialRankingInfos) {
        // A ranking whose player id is not in the map is skipped. Example: three rankings with
        // only two matching ids yield two entries.
        NZKakaoFriendInfo kakaoFriendInfo = kakaoFriendMap.get(socialRankingInfo.getPlayerId());
        if (kakaoFriendInfo != null) {
          NZKakaoFriendRankingInfo friendRankingInfo =
              new NZKakaoFriendRankingInfo(kakaoFriendInfo, socialRankingInfo);
          friendRankingInfos.add(friendRankingInfo);
        }
      }
    }

    /** 카카오 친구 리더보드 정보 리스트 */
    public List<NZKakaoFriendRankingInfo> getFriendRankingInfos() {
      return friendRankingInfos;
    }

    /** 시즌 정보 */
    public int getSeasonSeq() {
      // Season number and total player count come from the leaderboard response, not from the
      // filtered friend list, so the total may exceed the number of friends.
      return response.getSeasonSeq();
    }

    /** 전체 플레이어 수 */
    public int getTotalPlayerCount() {
      return response.getTotalPlayerCount();
    }
  }
}
