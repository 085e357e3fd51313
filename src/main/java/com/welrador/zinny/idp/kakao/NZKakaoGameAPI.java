package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.GameMultichatContext;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.ReachInvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.GameImageResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.kakaotalk.ChatFilterBuilder;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationSender;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationState;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.player.Player;
import com.welrador.zinny.player.PlayerService;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NZKakaoGameAPI {

	/**
	 * Used both as the log tag and as the stopwatch name prefix, so logged call names read like
	 * "NZKakaoGameAPI.requestMe".
	 */
	static private final String TAG = "NZKakaoGameAPI";
	
	/**
	 * SDK FriendInfo objects keyed by UUID. requestInvitableFriends and requestRegisteredFriends
	 * fill it, and the invite, game and image message senders read it, returning 9999 when a UUID
	 * is absent. Insertion order is kept. A later list call overwrites the entry for the same
	 * UUID, and nothing in this class removes entries.
	 */
	static private final Map<String, FriendInfo> friendInfoMap = new LinkedHashMap<>();
	/**
	 * SDK ExtendedFriendInfo objects keyed by UUID. Only requestRecommendedInvitableFriends fills
	 * it and only requestSendRecommendedInviteMessage reads it, so a recommended friend cannot be
	 * messaged through the plain FriendInfo senders, and the reverse also holds.
	 */
	static private final Map<String, ExtendedFriendInfo> extendedFriendInfoMap = new LinkedHashMap<>();
	/**
	 * SDK ChatInfo objects keyed by chat id. requestMultiChatList fills it and
	 * requestSendMultiChatMessage looks chats up in it, so a chat must have appeared in a listed
	 * page before a message can be sent to it.
	 */
	static private final Map<Long, ChatInfo> chatInfoMap = new LinkedHashMap<>();

	static void initialize(Context context) {
		initInterfaceBroker();
	}
	
	/**
	 * Delegates to KakaoManager.requestMe and wraps the returned UserProfile in
	 * NZKakaoUserProfile. A failed lookup is returned through NZResult.getResult instead of being
	 * wrapped, and any exception thrown on the way becomes code 4001 carrying the exception text.
	 */
	static public NZResult<NZKakaoUserProfile> requestMe() {
	    NZLog.d(TAG, "requestMe");
	    
		// result is assigned before every return so that the finally block logs the outcome
		// actually returned, early failures included. Returning without assigning it first would
		// log null for that call.
		NZResult<NZKakaoUserProfile> result = null;
		// The stopwatch starts before any validation, so the logged duration covers the whole
		// call, including the time spent waiting for the SDK.
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestMe");
		try {			
			NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();
			if (!requestMeResult.isSuccess()) {
				result = NZResult.getResult(requestMeResult);
				return result;
			}
			
			NZKakaoUserProfile userProfile = new NZKakaoUserProfile(requestMeResult.getContent());
			result = NZResult.getSuccessResult(userProfile);
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			// Stopping before writeClientApiCall fixes the duration before logging. The finally
			// block runs on success, on failure and after a caught exception alike.
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Runs the blocking requestMe inside AsyncTask.doInBackground, so the lookup happens off the
	 * calling thread. The result is delivered from onPostExecute, which Android runs on the main
	 * thread. A null callback still performs the request but discards its result.
	 */
	static public void requestMe(final NZResultCallback<NZKakaoUserProfile> callback) {

		final AsyncTask<Object, Integer, NZResult<NZKakaoUserProfile>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoUserProfile>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoUserProfile> doInBackground(Object... params) {
				return requestMe();
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoUserProfile> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Fetches one page of invitable friends, caches each returned FriendInfo by UUID and returns
	 * NZKakaoFriendInfo wrappers with the response's total count. offset must be 0 or more and
	 * limit at least 1, otherwise the result is 4000. For example, (0, 0) fails with "limit is
	 * negative/zero: 0" and sends no request.
	 */
	static public NZResult<NZKakaoFriendsResponse> requestInvitableFriends(
	        final int offset, final int limit) {

	    NZLog.d(TAG, "requestInvitableFriends: " + offset + " : " + limit);
	    
		NZResult<NZKakaoFriendsResponse> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestInvitableFriends");
		try {			
			if (offset < 0) {
				result = NZResult.getResult(4000, 
						"offset is negative: " + offset);
				return result;
			}			
			if (limit <= 0) {
				result = NZResult.getResult(4000, 
						"limit is negative/zero: " + limit);
				return result;
			}
			
			// Created before the request is posted so that the UI-thread callback and this thread
			// share one lock. Whichever of onLoaded or onFailure fires passes its NZResult to
			// unlock, and getContent reads that value after lock returns.
			final MutexLock<NZResult<FriendsResponse>> requestFriendsLock = MutexLock.createLock();
			// Chooses the SDK context type. Both branches use identical callbacks and feed the
			// same lock, so the conversion after lock does not depend on which context served the
			// page.
			if (KakaoManager.isReachKakaoGame()) {
				final ReachInvitableFriendContext invitableFriendContext = 
						ReachInvitableFriendContext.createContext(offset, limit);
				// The SDK request is started on the UI thread, while this method stays on its own
				// thread and waits at lock. The async overload runs this method in doInBackground
				// for exactly that split.
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {				
						invitableFriendContext.requestInvitableFriends(new GameResponseCallback<FriendsResponse>() {
						    @Override
						    public void onLoaded(FriendsResponse response) {
						        NZResult<FriendsResponse> result = NZResult.getSuccessResult(response);
						        requestFriendsLock.unlock(result);
						    }
						    @Override
						    public void onFailure(ErrorResult err) {
						        NZResult<FriendsResponse> result = 
						                NZResult.getResult(4001, err.toString());
						        requestFriendsLock.unlock(result);
						    }
						});
					}
				});
			} else {
				final InvitableFriendContext invitableFriendContext = 
						InvitableFriendContext.createContext(offset, limit);
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {				
						invitableFriendContext.requestInvitableFriends(new GameResponseCallback<FriendsResponse>() {
						    @Override
						    public void onLoaded(FriendsResponse response) {
						        NZResult<FriendsResponse> result = NZResult.getSuccessResult(response);
						        requestFriendsLock.unlock(result);
						    }
						    @Override
						    public void onFailure(ErrorResult err) {
						        NZResult<FriendsResponse> result = 
						                NZResult.getResult(4001, err.toString());
						        requestFriendsLock.unlock(result);
						    }
						});
					}
				});
			}

			// lock is paired with the callbacks' unlock(result). Once it returns, getContent holds
			// either the success response or a 4001 result built from the ErrorResult text.
			requestFriendsLock.lock();
			{
				NZResult<FriendsResponse> requestResult = requestFriendsLock.getContent();
				if (!requestResult.isSuccess()) {
					result = NZResult.getResult(requestResult);
					return result;
				}
				
				FriendsResponse friendResponse = requestResult.getContent();
				List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
				// Cache writes are made under the map's own monitor because several
				// AsyncTask-driven requests can run at once. A null friend list leaves the cache
				// untouched and returns an empty list.
				synchronized (friendInfoMap) {
					if (friendResponse.getFriendInfoList() != null) {
						for (FriendInfo friendInfo : friendResponse.getFriendInfoList()) {
							friendInfoMap.put(friendInfo.getUUID(), friendInfo);
							kakaoFriendInfoList.add(new NZKakaoFriendInfo(friendInfo));						
						}
					}
				}
				// totalCount comes from the SDK response and is not computed from the list, so it
				// can exceed the size of the returned page.
				NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(
				        friendResponse.getTotalCount(), kakaoFriendInfoList);
				result = NZResult.getSuccessResult(kakaoFriendResponse);
				return result;
			}
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}		
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback). offset and limit are captured as finals and
	 * validated only when the background task runs, so a bad value reaches the callback as a 4000
	 * result.
	 */
	static public void requestInvitableFriends(final int offset, final int limit, 
	        final NZResultCallback<NZKakaoFriendsResponse> callback) {

		final AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
				return requestInvitableFriends(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Fetches a page of friends through RegisteredFriendContext and caches them by UUID like
	 * requestInvitableFriends. It then keeps only those whose Kakao user id maps to a Player,
	 * attaching that player's id. Paging rules and their 4000 results match
	 * requestInvitableFriends.
	 */
	static public NZResult<NZKakaoFriendsResponse> requestRegisteredFriends(
	        final int offset, final int limit) {

	    NZLog.d(TAG, "requestRegisteredFriends: " + offset + " : " + limit);
	    
		NZResult<NZKakaoFriendsResponse> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestRegisteredFriends");
		try {			
			if (offset < 0) {
				result = NZResult.getResult(4000, 
						"offset is negative: " + offset);
				return result;
			}			
			if (limit <= 0) {
				result = NZResult.getResult(4000, 
						"limit is negative/zero: " + limit);
				return result;
			}
			final RegisteredFriendContext registeredFriendContext = 
					RegisteredFriendContext.createContext(offset, limit);
			
			// Same lock handoff as requestInvitableFriends. The UI-thread callback stores its
			// result through unlock, and this thread reads it after lock.
			final MutexLock<NZResult<FriendsResponse>> requestFriendsLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {				
					registeredFriendContext.requestRegisteredFriends(new GameResponseCallback<FriendsResponse>() {
					    @Override
					    public void onLoaded(FriendsResponse response) {
					        NZResult<FriendsResponse> result = NZResult.getSuccessResult(response);
					        requestFriendsLock.unlock(result);
					    }
					    @Override
					    public void onFailure(ErrorResult err) {
					        NZResult<FriendsResponse> result = 
					                NZResult.getResult(4001, err.toString());
					        requestFriendsLock.unlock(result);
					    }
					});
				}
			});

			requestFriendsLock.lock();
			{
				NZResult<FriendsResponse> requestResult = requestFriendsLock.getContent();
				if (!requestResult.isSuccess()) {
					result = NZResult.getResult(requestResult);
					return result;
				}
				
				FriendsResponse friendResponse = requestResult.getContent();
				// Keyed by the decimal user id, for example getId() 12345 gives "12345", so the
				// keys match the idp ids sent to PlayerService. If two entries share an id, the
				// later FriendInfo replaces the earlier one.
				Map<String, FriendInfo> kakaoFriendInfoMap = new LinkedHashMap<>();
				synchronized (friendInfoMap) {
					if (friendResponse.getFriendInfoList() != null) {						
						for (FriendInfo friendInfo : friendResponse.getFriendInfoList()) {
							friendInfoMap.put(friendInfo.getUUID(), friendInfo);
							String userId = Long.toString(friendInfo.getId()); 
							kakaoFriendInfoMap.put(userId, friendInfo);
						}
					}					
				}
				
				List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
				// An empty page skips the PlayerService lookup and succeeds with an empty list,
				// while the response's total count is still reported.
				if (!kakaoFriendInfoMap.isEmpty()) {
					List<String> idpIds = new ArrayList<String>(kakaoFriendInfoMap.keySet());
					// A PlayerService failure is returned in place of the friend page. The friends
					// already fetched stay in friendInfoMap because caching happened above.
					NZResult<Map<String, Player>> playerResult = 
							PlayerService.getListWithIdpId("kakao2", idpIds, null);
					if (!playerResult.isSuccess()) {
						result = NZResult.getResult(playerResult);
						return result;
					}
					Map<String, Player> playerMap = playerResult.getContent();
					// The output order follows the map PlayerService returns. Friends with no
					// Player are left out, so the list can be shorter than the page while
					// totalCount still reflects the SDK response.
					for (Map.Entry<String, Player> entry : playerMap.entrySet()) {
						String idpId = entry.getKey();
						Player player = entry.getValue();
						FriendInfo friendInfo = kakaoFriendInfoMap.get(idpId);
						NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(friendInfo, player.getPlayerId());
						kakaoFriendInfoList.add(kakaoFriendInfo);
					}
				}

				NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(
				        friendResponse.getTotalCount(), kakaoFriendInfoList);
				result = NZResult.getSuccessResult(kakaoFriendResponse);
				return result;
			}
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}		
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestRegisteredFriends, including
	 * its PlayerService lookup, off the calling thread.
	 */
	static public void requestRegisteredFriends(final int offset, final int limit, 
	        final NZResultCallback<NZKakaoFriendsResponse> callback) {

		final AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
				return requestRegisteredFriends(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Sends an invite message to a friend who was returned by an earlier friend-list call. The
	 * NZKakaoFriendInfo argument is used only for its UUID, to find the cached SDK FriendInfo. A
	 * null friend or null template gives 4000, an uncached UUID gives 9999, and success carries
	 * true.
	 */
	static public NZResult<Boolean> requestSendInviteMessage(
	        final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, 
	        final Map<String, String> args) {

	    NZLog.d(TAG, "requestSendInviteMessage: " + kakaoFriendInfo 
	            + " : " + templateId + " : " + args);
	    
		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestSendInviteMessage");
        try {
			if (kakaoFriendInfo == null) {
				result = NZResult.getResult(4000,
						"kakaoFriendInfo is null");
				return result;
			}
			
			if (templateId == null) {
				result = NZResult.getResult(4000,
						"templateId is null");
				return result;
			}

			// The lookup needs a prior requestInvitableFriends or requestRegisteredFriends for
			// this friend. A wrapper built from stale or foreign data is rejected unless its UUID
			// is cached.
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {
				result = NZResult.getResult(9999,
						"friendInfo is not exist");
				return result;
			}
			
			// remakeArgs rewrites the caller's map in place before KakaoManager sees it, so the
			// same map reused afterwards already holds "${...}" keys. A null map is left null and
			// passed on as is.
			remakeArgs(args);
			
			// Same lock handoff as the friend-list calls. onSuccess stores true and onFailure
			// stores 4001 with the ErrorResult text.
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KakaoManager.requestSendInviteMessage(friendInfo, templateId, args, new KakaoResultCallback() {
						@Override
						public void onSuccess() {
							NZResult<Boolean> result = NZResult.getSuccessResult(true);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<Boolean> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			// The stored result is returned unchanged, so the caller gets either true or the 4001
			// failure from the callback.
			requestLock.lock();
	        result = requestLock.getContent();
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback). Because args is captured by reference,
	 * remakeArgs rewrites it on the background thread.
	 */
	static public void requestSendInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, 
	        final String templateId, final Map<String, String> args, 
	        final NZResultCallback<Boolean> callback) {

		final AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendInviteMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Sends a game message through KakaoManager.requestSendGameMessage. The checks, error codes,
	 * cache lookup, argument rewriting and lock handoff match requestSendInviteMessage.
	 */
	static public NZResult<Boolean> requestSendGameMessage(
	        final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, 
	        final Map<String, String> args) {

	    NZLog.d(TAG, "requestSendGameMessage: " + kakaoFriendInfo 
	            + " : " + templateId + " : " + args);
	    
		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestSendGameMessage");
        try {
			if (kakaoFriendInfo == null) {
				result = NZResult.getResult(4000,
						"kakaoFriendInfo is null");
				return result;
			}
			
			if (templateId == null) {
				result = NZResult.getResult(4000,
						"templateId is null");
				return result;
			}

			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {
				result = NZResult.getResult(9999,
						"friendInfo is not exist");
				return result;
			}
			
			remakeArgs(args);

			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KakaoManager.requestSendGameMessage(friendInfo, templateId, args, new KakaoResultCallback() {
						@Override
						public void onSuccess() {
							NZResult<Boolean> result = NZResult.getSuccessResult(true);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<Boolean> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			requestLock.lock();
	        result = requestLock.getContent();
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestSendGameMessage off the
	 * calling thread.
	 */
	static public void requestSendGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, 
	        final String templateId, final Map<String, String> args, 
			final NZResultCallback<Boolean> callback) {

		final AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendGameMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	/**
	 * Lists one page of the user's group chats and caches each ChatInfo by chat id so
	 * requestSendMultiChatMessage can find it later. Paging rules and their 4000 results match the
	 * friend-list calls.
	 */
	static public NZResult<NZKakaoChatListResponse> requestMultiChatList(
	        final int offset, final int limit) {

	    NZLog.d(TAG, "requestMultiChatList: " + offset + " : " + limit);
	    
		NZResult<NZKakaoChatListResponse> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestMultiChatList");
		try {
			if (offset < 0) {
				result = NZResult.getResult(4000, 
						"offset is negative: " + offset);
				return result;
			}			
			if (limit <= 0) {
				result = NZResult.getResult(4000, 
						"limit is negative/zero: " + limit);
				return result;
			}

			// Only the MULTI filter is added, so the page holds only chats of that kind.
			final ChatFilterBuilder chatFilterBuilder = new ChatFilterBuilder();
			chatFilterBuilder.addFilter(ChatFilterBuilder.ChatFilter.MULTI);

			final GameMultichatContext gameMultichatContext = 
					GameMultichatContext.createContext(chatFilterBuilder, offset, limit);
			
			// Same lock handoff as the friend-list calls, carrying the SDK ChatListResponse or a
			// 4001 failure.
			final MutexLock<NZResult<ChatListResponse>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameMultichatContext.requestChatList(new GameResponseCallback<ChatListResponse>() {
					    @Override
					    public void onLoaded(ChatListResponse response) {
					        NZResult<ChatListResponse> result = NZResult.getSuccessResult(response);
					        requestLock.unlock(result);
					    }
					    @Override
					    public void onFailure(ErrorResult err) {
					        NZResult<ChatListResponse> result = 
					                NZResult.getResult(4001, err.toString());
					        requestLock.unlock(result);
					    }
					});
				}
			});

			requestLock.lock();			
			NZResult<ChatListResponse> requestMultiChatListResult = requestLock.getContent();
			if (!requestMultiChatListResult.isSuccess()) {
				result = NZResult.getResult(requestMultiChatListResult);
				return result;
			}
			ChatListResponse response = requestMultiChatListResult.getContent();
			
			List<NZKakaoChatInfo> multiChatList = new ArrayList<NZKakaoChatInfo>();
			// Each chat is wrapped for the result and cached under the chatInfoMap monitor. The
			// lock is taken per entry, not once for the whole page.
			for (ChatInfo chatInfo : response.getChatInfoList()) {
				multiChatList.add(new NZKakaoChatInfo(chatInfo));
				synchronized (chatInfoMap) {
					chatInfoMap.put(chatInfo.getChatId(), chatInfo);
				}
			}
			// As with friends, totalCount is passed through from the SDK response and not counted
			// from multiChatList.
			NZKakaoChatListResponse chatInfoResponse = new NZKakaoChatListResponse(
			        response.getTotalCount(), multiChatList);
			result = NZResult.getSuccessResult(chatInfoResponse);
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestMultiChatList off the calling
	 * thread.
	 */
	static public void requestMultiChatList(final int offset, final int limit, 
	        final NZResultCallback<NZKakaoChatListResponse> callback) {

		final AsyncTask<Object, Integer, NZResult<NZKakaoChatListResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoChatListResponse>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoChatListResponse> doInBackground(Object... params) {
				return requestMultiChatList(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoChatListResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Sends a message to a cached chat, found by the wrapper's chat id. A null chat or null
	 * template gives 4000, a chat missing from chatInfoMap gives 9999, and success carries true.
	 */
	static public NZResult<Boolean> requestSendMultiChatMessage(
	        final NZKakaoChatInfo kakaoChatInfo, final String templateId, 
	        final Map<String, String> args) {

	    NZLog.d(TAG, "requestSendMultiChatMessage: " + kakaoChatInfo 
	            + " : " + templateId + " : " + args);
	    
		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestSendMultiChatMessage");
        try {
			if (kakaoChatInfo == null) {
				result = NZResult.getResult(4000,
						"kakaoChatInfo is null");
				return result;
			}
			
			if (templateId == null) {
				result = NZResult.getResult(4000,
						"templateId is null");
				return result;
			}

			// The chat id must have come back from an earlier requestMultiChatList, otherwise this
			// lookup returns null.
			final ChatInfo chatInfo = chatInfoMap.get(kakaoChatInfo.getChatId());
			if (chatInfo == null) {
				result = NZResult.getResult(9999,
						"chatInfo is not exist");
				return result;
			}
			
			remakeArgs(args);
			
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KakaoManager.requestSendMultiChatMessage(chatInfo, templateId, args, new KakaoResultCallback() {
						@Override
						public void onSuccess() {
							NZResult<Boolean> result = NZResult.getSuccessResult(true);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<Boolean> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			requestLock.lock();
			result = requestLock.getContent();
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestSendMultiChatMessage off the
	 * calling thread.
	 */
	static public void requestSendMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, 
	        final String templateId, final Map<String, String> args,
			final NZResultCallback<Boolean> callback) {

		final AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendMultiChatMessage(kakaoChatInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Shows the message-block dialog, then reports whether messages are blocked. A null activity
	 * gives 4000. KakaoManager.createMsgBlockTask receives the lock itself, so the task it builds
	 * stores the dialog's result.
	 */
	static public NZResult<Boolean> showMessageBlockDialog(final Activity activity) {

	    NZLog.d(TAG, "showMessageBlockDialog");
	    
		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".showMessageBlockDialog");
		try {
			if (activity == null) {
				result = NZResult.getResult(4000, "activity is null");
				return result;
			}
			
			final MutexLock<NZResult<Void>> resultLock = MutexLock.createLock();
			
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The task is built and run on the UI thread, and this thread resumes only
					// once lock returns.
					KakaoManager.createMsgBlockTask(activity, resultLock).run();
				}
			});
			resultLock.lock();
			
			NZResult<Void> showResult = resultLock.getContent();
			if (!showResult.isSuccess()) {
				result = NZResult.getResult(showResult);
				return result;
			}
			// requestMe is called again after the dialog succeeds, before the flag is read. The
			// flag comes from NZKakaoUserProfile.getUserProfile() and not from requestMeResult.
			NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();
			if (!requestMeResult.isSuccess()) {
				result = NZResult.getResult(requestMeResult);
				return result;
			}
			boolean isMsgBlocked = NZKakaoUserProfile.getUserProfile().isMsgBlocked();
			result = NZResult.getSuccessResult(isMsgBlocked);
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback). The activity is captured and used by the
	 * blocking call, which posts the dialog to the UI thread.
	 */
	static public void showMessageBlockDialog(final Activity activity, 
			final NZResultCallback<Boolean> callback) {

		final AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return showMessageBlockDialog(activity);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Loads the KakaoTalk profile with no input checks. createTalkProfileTask receives the lock,
	 * and the task it returns, run on the UI thread, stores the profile or a failure.
	 */
	static public NZResult<NZKakaoTalkProfile> requestTalkProfile() {

	    NZLog.d(TAG, "requestTalkProfile");
	    
		NZResult<NZKakaoTalkProfile> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestTalkProfile");
		try {
			final MutexLock<NZResult<KakaoTalkProfile>> resultLock = MutexLock.createLock();
			
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KakaoManager.createTalkProfileTask(resultLock).run();
				}
			});
			resultLock.lock();
			
			NZResult<KakaoTalkProfile> requestResult = resultLock.getContent();
			// Logs the raw result and its content before the success check, so a failure is logged
			// together with its null or partial content.
			NZLog.d(TAG, "requestTalkProfile: " + requestResult + " : " + requestResult.getContent());
			
			if (!requestResult.isSuccess()) {
				result = NZResult.getResult(requestResult);
				return result;
			}
			KakaoTalkProfile talkProfile = requestResult.getContent();
			result = NZResult.getSuccessResult(new NZKakaoTalkProfile(talkProfile));
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestTalkProfile off the calling
	 * thread.
	 */
	static public void requestTalkProfile(final NZResultCallback<NZKakaoTalkProfile> callback) {

		final AsyncTask<Object, Integer, NZResult<NZKakaoTalkProfile>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoTalkProfile>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoTalkProfile> doInBackground(Object... params) {
				return requestTalkProfile();
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoTalkProfile> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Fetches recommended invitable friends through
	 * InvitableFriendContext.requestExtendedInvitableFriends, whatever isReachKakaoGame returns.
	 * Results go to extendedFriendInfoMap rather than friendInfoMap. Paging rules and their 4000
	 * results match requestInvitableFriends.
	 */
	static public NZResult<NZKakaoFriendsResponse> requestRecommendedInvitableFriends(
	        final int offset, final int limit) {

	    NZLog.d(TAG, "requestRecommendedInvitableFriends: " + offset + " : " + limit);
	    
		NZResult<NZKakaoFriendsResponse> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestRecommendedInvitableFriends");
		try {			
			if (offset < 0) {
				result = NZResult.getResult(4000, 
						"offset is negative: " + offset);
				return result;
			}			
			if (limit <= 0) {
				result = NZResult.getResult(4000, 
						"limit is negative/zero: " + limit);
				return result;
			}
			final InvitableFriendContext invitableFriendContext = 
					InvitableFriendContext.createContext(offset, limit);
			
			final MutexLock<NZResult<ExtendedFriendsResponse>> requestFriendsLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					invitableFriendContext.requestExtendedInvitableFriends(new GameResponseCallback<ExtendedFriendsResponse>() {
						@Override
						public void onLoaded(ExtendedFriendsResponse response) {
							NZResult<ExtendedFriendsResponse> result = NZResult.getSuccessResult(response);
							requestFriendsLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<ExtendedFriendsResponse> result = NZResult.getResult(
									4001, err.toString());
							requestFriendsLock.unlock(result);
						}
					});					
				}
			});

			requestFriendsLock.lock();
			{
				NZResult<ExtendedFriendsResponse> requestResult = requestFriendsLock.getContent();
				if (!requestResult.isSuccess()) {
					result = NZResult.getResult(requestResult);
					return result;
				}
				
				ExtendedFriendsResponse friendResponse = requestResult.getContent();
				List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
				synchronized (friendInfoMap) {
					// A null extended list returns an empty page with the response's total count
					// and adds nothing to the cache.
					if (friendResponse.getExtendedFriendInfoList() != null) {
						for (ExtendedFriendInfo friendInfo : friendResponse.getExtendedFriendInfoList()) {
							extendedFriendInfoMap.put(friendInfo.getUUID(), friendInfo);
							kakaoFriendInfoList.add(new NZKakaoFriendInfo(friendInfo));						
						}
					}
				}
				NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(
				        friendResponse.getTotalCount(), kakaoFriendInfoList);
				result = NZResult.getSuccessResult(kakaoFriendResponse);
				return result;
			}
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}		
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestRecommendedInvitableFriends
	 * off the calling thread.
	 */
	static public void requestRecommendedInvitableFriends(final int offset, final int limit, 
			final NZResultCallback<NZKakaoFriendsResponse> callback) {

		final AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
				return requestRecommendedInvitableFriends(offset, limit);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Sends an invite to a friend cached by requestRecommendedInvitableFriends. The cache lookup
	 * runs before the template check, so an uncached friend gives 9999 even when the template is
	 * also missing.
	 */
	static public NZResult<Boolean> requestSendRecommendedInviteMessage(
	        final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, 
	        final Map<String, String> args) {

	    NZLog.d(TAG, "requestSendRecommendedInviteMessage: " + kakaoFriendInfo 
	            + " : " + templateId + " : " + args);
	    
		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestSendRecommendedInviteMessage");
		try {
			final ExtendedFriendInfo extendedFriendInfo = extendedFriendInfoMap.get(kakaoFriendInfo.getUUID());
			if (extendedFriendInfo == null) {
				result = NZResult.getResult(9999,
						"extendedFriendInfo is not exist");
				return result;
			}
			
			// TextUtils.isEmpty rejects both null and "", while the other senders reject only a
			// null template.
			if (TextUtils.isEmpty(templateId)) {
				result = NZResult.getResult(4000, 
						"templateId is null: " + templateId);
				return result;
			}

			remakeArgs(args);
			
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KakaoManager.requestSendRecommendedInviteMessage(extendedFriendInfo, templateId, args, new KakaoResultCallback() {
						@Override
						public void onSuccess() {
							NZResult<Boolean> result = NZResult.getSuccessResult(true);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<Boolean> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			requestLock.lock();
	        result = requestLock.getContent();
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;

		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestSendRecommendedInviteMessage
	 * off the calling thread.
	 */
	static public void requestSendRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, 
	        final String templateId, final Map<String, String> args, 
	        final NZResultCallback<Boolean> callback) {

		final AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendRecommendedInviteMessage(kakaoFriendInfo, templateId, args);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Fetches the invitation states for one event and attaches a player id to each state whose
	 * Kakao user id has a Player. A null or empty state list succeeds with an empty list and skips
	 * the PlayerService lookup.
	 */
	static public NZResult<List<NZKakaoInvitationState>> requestInvitationStates(final int eventId) {

		NZLog.d(TAG, "requestInvitationStates: " + eventId);
		
		NZResult<List<NZKakaoInvitationState>> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestInvitationStates");
		try {
			final MutexLock<NZResult<InvitationStatesResponse>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameAPI.requestInvitationStates(eventId, new GameResponseCallback<InvitationStatesResponse>() {
						@Override
						public void onLoaded(InvitationStatesResponse response) {
							NZResult<InvitationStatesResponse> result = NZResult.getSuccessResult(response);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<InvitationStatesResponse> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			requestLock.lock();
			NZResult<InvitationStatesResponse> requestResult = requestLock.getContent();
			if (!requestResult.isSuccess()) {
				result = NZResult.getResult(requestResult);
				return result;
			}
			
			List<InvitationState> stateList = requestResult.getContent().getInvitationStates();
			List<NZKakaoInvitationState> kakaoStateList = new ArrayList<NZKakaoInvitationState>();
			if (stateList != null && stateList.isEmpty() == false) {
				// Ids are collected as decimal strings in state order. Repeated user ids are sent
				// more than once.
				List<String> idpIds = new ArrayList<String>();
				for (InvitationState state : stateList) {
					idpIds.add(Long.toString(state.getUserId()));
				}
				// A PlayerService failure replaces the whole result, and no partial list is
				// returned.
				NZResult<Map<String, Player>> playerResult = 
						PlayerService.getListWithIdpId("kakao2", idpIds, null);
				if (!playerResult.isSuccess()) {
					result = NZResult.getResult(playerResult);
					return result;
				}
				Map<String, Player> playerMap = playerResult.getContent();
				// Iterating stateList, not playerMap, keeps the SDK's order. States without a
				// Player are dropped, so the output can be shorter than stateList.
				for (InvitationState state : stateList) {
					Player player = playerMap.get(Long.toString(state.getUserId()));
					if (player != null) {
						NZKakaoInvitationState kakaoState = new NZKakaoInvitationState(state, player.getPlayerId());
						kakaoStateList.add(kakaoState);
					}
				}
			}
			result = NZResult.getSuccessResult(kakaoStateList);
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestInvitationStates off the
	 * calling thread.
	 */
	static public void requestInvitationStates(final int eventId, 
			final NZResultCallback<List<NZKakaoInvitationState>> callback) {
		
		final AsyncTask<Object, Integer, NZResult<List<NZKakaoInvitationState>>> task = new AsyncTask<Object, Integer, NZResult<List<NZKakaoInvitationState>>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<List<NZKakaoInvitationState>> doInBackground(Object... params) {
				return requestInvitationStates(eventId);
			}

			@Override
			protected void onPostExecute(NZResult<List<NZKakaoInvitationState>> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Fetches who sent the invitation for an event and attaches their player id. When the SDK
	 * reports no sender, the call succeeds with null content. When the sender has no Player, the
	 * result is 4002.
	 */
	static public NZResult<NZKakaoInvitationSender> requestInvitationSender(final int eventId) {
		NZLog.d(TAG, "requestInvitationSender: " + eventId);
		
		NZResult<NZKakaoInvitationSender> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestInvitationSender");
		try {
			final MutexLock<NZResult<InvitationSenderResponse>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameAPI.requestInvitationSender(eventId, new GameResponseCallback<InvitationSenderResponse>() {
						@Override
						public void onLoaded(InvitationSenderResponse response) {
							NZResult<InvitationSenderResponse> result = NZResult.getSuccessResult(response);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<InvitationSenderResponse> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			requestLock.lock();
			NZResult<InvitationSenderResponse> requestResult = requestLock.getContent();
			if (!requestResult.isSuccess()) {
				result = NZResult.getResult(requestResult);
				return result;
			}
			InvitationSender sender = requestResult.getContent().getInvitationSender();
			if (sender == null) {
				result = NZResult.getSuccessResult(null);
				return result;
			} 

			String userId = Long.toString(sender.getUserId());			
			// A single-element id list, so playerMap holds at most the one entry looked up below.
			List<String> idpIds = Arrays.asList(userId);			
			NZResult<Map<String, Player>> playerResult = 
					PlayerService.getListWithIdpId("kakao2", idpIds, null);
			if (!playerResult.isSuccess()) {
				result = NZResult.getResult(playerResult);
				return result;
			}
			
			Map<String, Player> playerMap = playerResult.getContent();
			Player player = playerMap.get(userId);
			// A successful lookup that lacks this id is reported as 4002, not as success with
			// null, so callers can tell it apart from "no sender".
			if (player == null) {
				result = NZResult.getResult(4002,
						"invitation sender's player id is not exist");
				return result;
			}
			
			result = NZResult.getSuccessResult(new NZKakaoInvitationSender(sender, player.getPlayerId()));
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback), running requestInvitationSender off the
	 * calling thread.
	 */
	static public void requestInvitationSender(final int eventId, 
			final NZResultCallback<NZKakaoInvitationSender> callback) {
		
		final AsyncTask<Object, Integer, NZResult<NZKakaoInvitationSender>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoInvitationSender>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<NZKakaoInvitationSender> doInBackground(Object... params) {
				return requestInvitationSender(eventId);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoInvitationSender> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * Sends an image message to a cached friend. The checks run in order: cache lookup by UUID
	 * (9999), then a null Bitmap (9999). The callback's result is rewrapped, so success carries
	 * the stored true.
	 */
	static public NZResult<Boolean> requestSendImageMessage(
	        final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, 
	        final Map<String, String> args, final Bitmap image) {

		NZResult<Boolean> result = null;
		Stopwatch stopwatch = Stopwatch.start(TAG + ".requestSendImageMessage");
		try {
			final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
			if (friendInfo == null) {
				result = NZResult.getResult(9999,
						"friendInfo is not exist");
				return result;
			}
			
			if (image == null) {
				result = NZResult.getResult(9999,
						"image is null");
				return result;
			}

			// As in the other senders, args is rewritten in place before the UI-thread call
			// captures it.
			remakeArgs(args);
			
			final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
			UiThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KakaoManager.requestSendImageMessage(
							friendInfo, templateId, args, image, new KakaoResultCallback() {
						@Override
						public void onSuccess() {
							NZResult<Boolean> result = NZResult.getSuccessResult(true);
							requestLock.unlock(result);
						}

						@Override
						public void onFailure(ErrorResult err) {
							NZResult<Boolean> result = NZResult.getResult(4001, err.toString());
							requestLock.unlock(result);
						}
					});
				}
			});
			
			requestLock.lock();
			// A failure from the callback is returned through NZResult.getResult, and success is
			// rebuilt from the stored content.
			NZResult<Boolean> requestResult = requestLock.getContent();
			if (!requestResult.isSuccess()) {
				result = NZResult.getResult(requestResult);
				return result;
			}
			result = NZResult.getSuccessResult(requestResult.getContent());
			return result;
			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
			
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}
	
	/**
	 * Same AsyncTask wrapper as requestMe(callback). The Bitmap is captured and handed to the
	 * blocking call on the background thread.
	 */
	static public void requestSendImageMessage(final NZKakaoFriendInfo kakaoFriendInfo, 
	        final String templateId, final Map<String, String> args, final Bitmap image,
			final NZResultCallback<Boolean> callback) {

		final AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {

			@Override
			protected void onPreExecute() {}

			@Override
			protected NZResult<Boolean> doInBackground(Object... params) {
				return requestSendImageMessage(kakaoFriendInfo, templateId, args, image);
			}

			@Override
			protected void onPostExecute(NZResult<Boolean> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	// Rewrites plain keys as "${key}" template placeholders.
	static private void remakeArgs(Map<String, String> args) {
		// Iterates over a copy so that put and remove on args do not disturb the loop. For
		// example, {"score":"10","${lv}":"3"} becomes {"${lv}":"3","${score}":"10"}: the rewritten
		// key moves to the end and keys already starting with "${" stay. If args already held
		// "${score}", put overwrites it with the plain key's value.
		if (args != null) {
			for (Map.Entry<String, String> entry: new LinkedHashMap<String, String>(args).entrySet()) {
				String originKey = entry.getKey();
				if (originKey.startsWith("${") == false) {
					String newKey = "${" + originKey + "}";	
					args.put(newKey, entry.getValue());
					args.remove(originKey);
				}
			}
		}
	}

	static private void initInterfaceBroker() {
		
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestMe", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
						// Runs synchronously on whatever thread the broker calls from. Success
						// content is {"userProfile": NZKakaoUserProfile}.
						NZResult<NZKakaoUserProfile> requestMeResult = NZKakaoGameAPI.requestMe();
						NZResult<?> result;
						if (!requestMeResult.isSuccess()) {
							result = NZResult.getResult(requestMeResult);
						} else {
							NZKakaoUserProfile userProfile = requestMeResult.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("userProfile", userProfile);
							result = NZResult.getSuccessResult(content);
						}
						return result;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestInvitableFriends", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
						// Read as Number so that any numeric JSON type is accepted, and intValue
						// truncates, for example 20.7 gives 20. Range checks happen in
						// requestInvitableFriends.
						int offset = ((Number)request.getParameter("offset")).intValue();
						int limit = ((Number)request.getParameter("limit")).intValue();
						NZResult<NZKakaoFriendsResponse> result = NZKakaoGameAPI.requestInvitableFriends(offset, limit);						
						if (result.isSuccess()) {
							NZKakaoFriendsResponse kakaoFriendResponse = result.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							// Success content holds "totalCount" and "friendInfoList". A failure
							// is returned unchanged, since result is reassigned only on success.
							content.put("totalCount", kakaoFriendResponse.getTotalCount());
							content.put("friendInfoList", kakaoFriendResponse.getFriendInfoList());
							result = NZResult.getSuccessResult(content);
						}
						return result;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestRegisteredFriends", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
						// Same parameter reading as the invitable-friends route, and the same
						// "totalCount" and "friendInfoList" keys on success.
						int offset = ((Number)request.getParameter("offset")).intValue();
						int limit = ((Number)request.getParameter("limit")).intValue();
						NZResult<NZKakaoFriendsResponse> result = NZKakaoGameAPI.requestRegisteredFriends(offset, limit);						
						if (result.isSuccess()) {
							NZKakaoFriendsResponse kakaoFriendResponse = result.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("totalCount", kakaoFriendResponse.getTotalCount());
							content.put("friendInfoList", kakaoFriendResponse.getFriendInfoList());
							result = NZResult.getSuccessResult(content);
						}
						return result;
					}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestSendInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // The wrapper is rebuilt from the request's map, and the send method uses
		                // only its UUID, so the map must carry the UUID of a friend cached by an
		                // earlier list route.
		                NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(
		                        (Map)request.getParameter("kakaoFriendInfo"));
		                String templateId = (String)request.getParameter("templateId");
		                // Unchecked cast, so the values are assumed to be strings. The map is then
		                // rewritten in place by remakeArgs inside the send call.
		                Map<String, String> args = (Map<String, String>)request.getParameter("args");
		                NZResult<Boolean> result = NZKakaoGameAPI.requestSendInviteMessage(
		                        kakaoFriendInfo, templateId, args);
		                if (result.isSuccess()) {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	// Success content is {"result": true}. A failure keeps the send
		                	// method's own result.
		                	content.put("result", result.getContent());
		                	result = NZResult.getSuccessResult(content);
		                }
		                return result;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestSendGameMessage", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // Same parameter shape as the invite route. Only the KakaoManager call
		                // behind requestSendGameMessage differs.
		                NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(
		                        (Map)request.getParameter("kakaoFriendInfo"));
		                String templateId = (String)request.getParameter("templateId");
		                Map<String, String> args = (Map<String, String>)request.getParameter("args");
		                NZResult<Boolean> result = NZKakaoGameAPI.requestSendGameMessage(
		                        kakaoFriendInfo, templateId, args);
		                if (result.isSuccess()) {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("result", result.getContent());
		                	result = NZResult.getSuccessResult(content);
		                }
		                return result;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestMultiChatList", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // Offset and limit are read as numbers and truncated by intValue. Success
		                // content holds "totalCount" and "chatInfoList".
		                int offset = ((Number)request.getParameter("offset")).intValue();
		                int limit = ((Number)request.getParameter("limit")).intValue();
		                NZResult<NZKakaoChatListResponse> result = NZKakaoGameAPI.requestMultiChatList(offset, limit);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	NZKakaoChatListResponse response = result.getContent();
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("totalCount", response.getTotalCount());
		                	content.put("chatInfoList", response.getChatInfoList());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestSendMultiChatMessage", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // The chat wrapper is rebuilt from the request's map, and its chat id must
		                // match one cached by a previous requestMultiChatList route call.
		                NZKakaoChatInfo kakaoChatInfo = new NZKakaoChatInfo(
		                        (Map)request.getParameter("kakaoChatInfo"));
		                String templateId = (String)request.getParameter("templateId");
		                Map<String, String> args = (Map<String, String>)request.getParameter("args");
		                NZResult<Boolean> result = NZKakaoGameAPI.requestSendMultiChatMessage(
		                        kakaoChatInfo, templateId, args);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("result", result.getContent());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.showMessageBlockDialog", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // Uses the Activity the broker supplies. Success content is {"result":
		                // isMsgBlocked}.
		                NZResult<Boolean> result = NZKakaoGameAPI.showMessageBlockDialog(activity);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("result", result.getContent());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestTalkProfile", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // Success content is {"result": NZKakaoTalkProfile}.
		                NZResult<NZKakaoTalkProfile> result = NZKakaoGameAPI.requestTalkProfile();
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("result", result.getContent());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestInvitationStates", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // eventId is read as a number and truncated by intValue. Success content
		                // is {"invitationStates": list}, which can be empty.
		                int eventId = ((Number)request.getParameter("eventId")).intValue();
		                NZResult<List<NZKakaoInvitationState>> result = NZKakaoGameAPI.requestInvitationStates(eventId);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("invitationStates", result.getContent());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestInvitationSender", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // Success content is {"invitationSender": sender}, whose value is null
		                // when the SDK reports no sender.
		                int eventId = ((Number)request.getParameter("eventId")).intValue();
		                NZResult<NZKakaoInvitationSender> result = NZKakaoGameAPI.requestInvitationSender(eventId);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("invitationSender", result.getContent());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestRecommendedInvitableFriends", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
						int offset = ((Number)request.getParameter("offset")).intValue();
						int limit = ((Number)request.getParameter("limit")).intValue();
		                NZResult<NZKakaoFriendsResponse> result = NZKakaoGameAPI.requestRecommendedInvitableFriends(offset, limit);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
							NZKakaoFriendsResponse kakaoFriendResponse = result.getContent();
							Map<String, Object> content = new LinkedHashMap<String, Object>();
							content.put("totalCount", kakaoFriendResponse.getTotalCount());
							// This route uses the key "recommendedInvitableFriends" where the
							// other friend routes use "friendInfoList".
							content.put("recommendedInvitableFriends", kakaoFriendResponse.getFriendInfoList());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestSendRecommendedInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                // The friend must be cached by the recommended-friends route, because the
		                // send method looks only in extendedFriendInfoMap.
		                NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(
		                        (Map)request.getParameter("kakaoFriendInfo"));
		                String templateId = (String)request.getParameter("templateId");
		                Map<String, String> args = (Map<String, String>)request.getParameter("args");
		                NZResult<Boolean> result = NZKakaoGameAPI.requestSendRecommendedInviteMessage(
		                        kakaoFriendInfo, templateId, args);
		                NZResult<?> brokerResult;
		                if (!result.isSuccess()) {
		                	brokerResult = NZResult.getResult(result);
		                } else {
		                	Map<String, Object> content = new LinkedHashMap<String, Object>();
		                	content.put("result", result.getContent());
		                	brokerResult = NZResult.getSuccessResult(content);
		                }
		                return brokerResult;
					}
		});

		// Parses a comma-separated id string and passes the ids to
		// KakaoManager.requestInvitationEventList on the UI thread, waiting on a lock like the
		// blocking methods. This route has its own try/catch, so a parse error or any other
		// exception becomes 4001. Success content is the string "success", not a Boolean.
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestInvitationEventList", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
						NZResult<?> brokerResult;
						try {
							String invitationEventIds = (String)request.getParameter("invitationEventIds");
							if (!TextUtils.isEmpty(invitationEventIds)) {
								// Ids are separated by commas, with or without spaces: "1, 2,3"
								// gives [1, 2, 3]. A token that is not a number makes parseInt
								// throw, and the catch returns 4001.
								String[] eventIdTokens = invitationEventIds.split(",");
								List<Integer> eventIdList = new ArrayList<Integer>();
								for (String eventId : eventIdTokens) {
									eventId = eventId.trim();
									if (!eventId.isEmpty()) {
										eventIdList.add(Integer.parseInt(eventId));
									}
								}
								// Tokens that are blank after trimming are skipped, so "1,,2"
								// gives [1, 2]. Only a list that ends up empty skips the request.
								if (eventIdList.isEmpty()==false) {
									final MutexLock<NZResult<Boolean>> requestLock = MutexLock.createLock();
									UiThreadManager.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											KakaoManager.requestInvitationEventList(eventIdList, new KakaoResultCallback() {
												@Override
												public void onSuccess() {
													NZResult<Boolean> result = NZResult.getSuccessResult(true);
													requestLock.unlock(result);
												}

												@Override
												public void onFailure(ErrorResult err) {
													NZResult<Boolean> result = NZResult.getResult(4001, err.toString());
													requestLock.unlock(result);
												}
											});
										}
									});							
									
									// The callback stores true or a 4001 failure, and only the
									// failure case reaches the caller as a result of its own.
									requestLock.lock();
									NZResult<Boolean> result = requestLock.getContent();
									if (result.isSuccess() == false) {
										brokerResult = NZResult.getResult(result);
									} else {
										Map<String, Object> content = new LinkedHashMap<String, Object>();
										content.put("result", "success");
										brokerResult = NZResult.getSuccessResult(content);
									}
									return brokerResult;
								}
							}
							// Reached when the parameter is null or empty, or holds only
							// separators and spaces such as " , ".
							brokerResult = NZResult.getResult(4000, "invalid parameter include all InvitationEventIds");
							return brokerResult;
						} catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
							brokerResult = NZResult.getResult(4001, e.toString());
							return brokerResult;
						}
					}
		});

		// Fetches one invitation event by id, with the same UI-thread post and lock wait. Success
		// content is {"invitationEvent": JSONObject} built by getObject, which is null when the
		// SDK returns no event. Exceptions become 4001.
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestInvitationEvent", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
						NZResult<?> brokerResult;
						try {
							final int eventId = ((Number)request.getParameter("eventId")).intValue();
							final MutexLock<NZResult<InvitationEvent>> requestLock = MutexLock.createLock();
							UiThreadManager.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									GameAPI.requestInvitationEvent(eventId, new GameResponseCallback<InvitationEvent>() {
										@Override
										public void onLoaded(InvitationEvent response) {
											NZResult<InvitationEvent> result = NZResult.getSuccessResult(response);
											requestLock.unlock(result);
										}

										@Override
										public void onFailure(ErrorResult err) {
											NZResult<InvitationEvent> result = NZResult.getResult(4001, err.toString());
											requestLock.unlock(result);
										}
									});
								}
							});
							
							requestLock.lock();
							NZResult<InvitationEvent> result = requestLock.getContent();
							if (result.isSuccess() == false) {
								brokerResult = NZResult.getResult(result);
							} else {
								Map<String, Object> content = new LinkedHashMap<String, Object>();
								content.put("invitationEvent", getObject(result.getContent()));
								brokerResult = NZResult.getSuccessResult(content);
							}
							return brokerResult;
						} catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
							brokerResult = NZResult.getResult(4001, e.toString());
							return brokerResult;
						}		                
					}
		});

		// Decodes the file at imagePath into a Bitmap, then calls requestSendImageMessage.
		// BitmapFactory.decodeFile returns null for a file it cannot read or decode, and that null
		// is reported by requestSendImageMessage as 9999 "image is null".
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestSendImageMessage", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(
		                        (Map)request.getParameter("kakaoFriendInfo"));
		                String templateId = (String)request.getParameter("templateId");
		                Map<String, String> args = (Map<String, String>)request.getParameter("args");
		                String imagePath = (String)request.getParameter("imagePath");
		                NZLog.i(TAG, "imagePath: " + imagePath);
		                NZResult<?> result;
		                if (TextUtils.isEmpty(imagePath)) {
		                	result = NZResult.getResult(9999, "imagePath is null: " + imagePath);
		                } else {
		                    final BitmapFactory.Options options = new BitmapFactory.Options();
		                    // Asks the decoder for 32-bit ARGB_8888 pixels rather than letting it
		                    // choose the configuration.
		                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		                	Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		                	NZLog.i(TAG, "bitmap: " + bitmap);
			                NZResult<Boolean> sendResult = NZKakaoGameAPI.requestSendImageMessage(
			                        kakaoFriendInfo, templateId, args, bitmap);
			                if (!sendResult.isSuccess()) {
			                	result = NZResult.getResult(sendResult);
			                } else {
			                	Map<String, Object> content = new LinkedHashMap<String, Object>();
			                	content.put("result", sendResult.getContent());
			                	result = NZResult.getSuccessResult(content);
			                }
		                }
		                return result;
					}
		});

		// Uploads the file at imagePath through GameAPI.requestGameImageUpload and returns
		// {"imageUrl": url}. The call runs directly on the broker's thread, without a UI-thread
		// post or lock, and its return value is used at once. An empty path or empty URL gives
		// 9999, and an exception gives 4001.
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoGameAPI.requestGameImageUpload", new InterfaceBrokerHandler.InterfaceBroker() {
					@Override
					public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
		                NZResult<?> result;
		                try {
			                String imagePath = (String)request.getParameter("imagePath");
			                NZLog.i(TAG, "imagePath: " + imagePath);
			                if (TextUtils.isEmpty(imagePath)) {
			                	result = NZResult.getResult(9999, "imagePath is null: " + imagePath);
			                } else {
			                	File file = new File(imagePath);
			                	NZLog.i(TAG, "file: " + file);
			                	GameImageResponse response = GameAPI.requestGameImageUpload(Arrays.asList(file));
			                	String imageUrl = response.getImageUrl();
			                	if (TextUtils.isEmpty(imageUrl)) {
			                		result = NZResult.getResult(9999, "image url is null");
			                	} else {
				                	Map<String, Object> content = new LinkedHashMap<String, Object>();
				                	content.put("imageUrl", imageUrl);
				                	result = NZResult.getSuccessResult(content);
			                	}
			                }
		                } catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
		                	result = NZResult.getResult(4001, e.toString());
		                }
		                return result;
					}
		});

	}
	
	/**
	 * Copies nine InvitationEvent fields into a JSONObject under the same names, returning null
	 * for a null event. It is package-private and used by the requestInvitationEvent route.
	 */
	static JSONObject getObject(InvitationEvent event) {
		NZLog.d(TAG, "getObject: " + event);
		
		JSONObject object = new JSONObject();
		if (event == null) {
			object = null;
		} else {
			object.put("id", event.getId());
			object.put("enabled", event.getEnabled());
			object.put("startsAt", event.getStartsAt());
			object.put("endsAt", event.getEndsAt());
			object.put("maxSenderRewardsCount", event.getMaxSenderRewardsCount());
			object.put("senderReward", event.getSenderReward());
			object.put("receiverReward", event.getReceiverReward());
			object.put("invitationUrl", event.getInvitationUrl());
			object.put("totalReceiversCount", event.getTotalReceiversCount());
		}
		return object;
	}
	
}
