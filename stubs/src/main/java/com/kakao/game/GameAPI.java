/*
 * Stand-in for the Kakao SDK's game API (not the real Kakao SDK), answered from the stand-in's data
 * (KakaoStub): friend and chat lists by page, the KakaoTalk profile, invitation events, states and
 * senders. Messages to a friend or a chat are recorded (receiver, template id, args) and answered
 * success; the message-block dialog switches the account's msgBlocked; an image upload is
 * recorded and answered with a URL naming the file. Every call needs an open session and a
 * signed-up user; answers come on the main thread.
 */
package com.kakao.game;

import android.app.Activity;
import android.graphics.Bitmap;

import com.kakao.auth.Session;
import com.kakao.auth.SingleNetworkTask;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.GameImageResponse;
import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.InvitationEventResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.exception.KakaoException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoCalls;
import stubs.kakao.KakaoStub;

public class GameAPI {

	// ---- friend and chat lists

	public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback,
			InvitableFriendContext context) {
		KakaoStub.log("GameAPI.requestInvitableFriends " + context);
		answerFriends(callback, friends("invitable"), context.offset, context.limit);
	}

	public static void requestReachInvitableFriends(ResponseCallback<FriendsResponse> callback,
			ReachInvitableFriendContext context) {
		KakaoStub.log("GameAPI.requestReachInvitableFriends " + context);
		Map<String, Object> friends = KakaoStub.section("friends");
		List<Map<String, Object>> list = friends.containsKey("reachInvitable")
				? KakaoStub.list(friends, "reachInvitable") : KakaoStub.list(friends, "invitable");
		answerFriends(callback, list, context.offset, context.limit);
	}

	public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback,
			RegisteredFriendContext context) {
		KakaoStub.log("GameAPI.requestRegisteredFriends " + context);
		answerFriends(callback, friends("registered"), context.offset, context.limit);
	}

	public static void requestRecommendedInvitableFriends(ResponseCallback<ExtendedFriendsResponse> callback,
			InvitableFriendContext context) {
		KakaoStub.log("GameAPI.requestRecommendedInvitableFriends " + context);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		List<Map<String, Object>> all = friends("recommended");
		List<ExtendedFriendInfo> page = new ArrayList<ExtendedFriendInfo>();
		for (Map<String, Object> friend : KakaoStub.page(all, context.offset, context.limit)) {
			page.add(new ExtendedFriendInfo(friend));
		}
		KakaoCalls.success(callback, new ExtendedFriendsResponse(page, all.size()));
	}

	public static void requestMultiChatList(ResponseCallback<ChatListResponse> callback,
			GameMultichatContext context) {
		KakaoStub.log("GameAPI.requestMultiChatList " + context);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		List<Map<String, Object>> all = KakaoStub.list("multiChats");
		List<ChatInfo> page = new ArrayList<ChatInfo>();
		for (Map<String, Object> chat : KakaoStub.page(all, context.offset, context.limit)) {
			page.add(new ChatInfo(chat));
		}
		KakaoCalls.success(callback, new ChatListResponse(page, all.size()));
	}

	public static void requestTalkProfile(ResponseCallback<KakaoTalkProfile> callback) {
		KakaoStub.log("GameAPI.requestTalkProfile");
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		KakaoCalls.success(callback, new KakaoTalkProfile(KakaoStub.section("talkProfile")));
	}

	// ---- messages

	public static void requestSendInviteMessage(ResponseCallback<Boolean> callback, FriendInfo friendInfo,
			String templateId, Map<String, String> args) {
		sendToFriend("inviteMessage", callback, friendInfo, templateId, args, null);
	}

	public static void requestSendGameMessage(ResponseCallback<Boolean> callback, FriendInfo friendInfo,
			String templateId, Map<String, String> args) {
		sendToFriend("gameMessage", callback, friendInfo, templateId, args, null);
	}

	public static void requestSendRecommendedInviteMessage(ResponseCallback<Boolean> callback,
			ExtendedFriendInfo friendInfo, String templateId, Map<String, String> args) {
		sendToFriend("recommendedInviteMessage", callback, friendInfo, templateId, args, null);
	}

	public static void requestSendImageMessage(ResponseCallback<Boolean> callback, FriendInfo friendInfo,
			String templateId, Map<String, String> args, Bitmap image) {
		if (image == null) {
			KakaoCalls.failure(callback, KakaoCalls.ERROR_INVALID_PARAM, "image is null");
			return;
		}
		// Only the bitmap's width and height are recorded, and its pixels are never read or sent
		// here, whereas the Kakao SDK sends the image itself with the message.
		Map<String, Object> imageFields = new LinkedHashMap<String, Object>();
		imageFields.put("width", image.getWidth());
		imageFields.put("height", image.getHeight());
		sendToFriend("imageMessage", callback, friendInfo, templateId, args, imageFields);
	}

	public static void requestSendMultiChatMessage(ResponseCallback<Boolean> callback, ChatInfo chatInfo,
			String templateId, Map<String, String> args) {
		Map<String, Object> receiver = null;
		if (chatInfo != null) {
			receiver = new LinkedHashMap<String, Object>();
			receiver.put("chatId", chatInfo.getChatId());
			receiver.put("chatTitle", chatInfo.getTitle());
		}
		send("multiChatMessage", callback, chatInfo, receiver, templateId, args, null);
	}

	/** The user answers the message-block dialog by switching the account's msgBlocked. */
	public static void showMessageBlockDialog(Activity activity, ResponseCallback<Boolean> callback) {
		// No dialog is shown and the activity is only logged. Each call flips msgBlocked without
		// any user choice, so two calls in a row restore the first value; the Kakao SDK instead
		// shows a dialog for the user to answer.
		KakaoStub.log("GameAPI.showMessageBlockDialog " + activity);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		boolean blocked;
		synchronized (KakaoStub.class) {
			Map<String, Object> me = KakaoStub.me();
			blocked = !KakaoStub.bool(me, "msgBlocked");
			me.put("msgBlocked", blocked);
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("msgBlocked", blocked);
		KakaoStub.record("messageBlockDialog", fields);
		KakaoCalls.success(callback, Boolean.TRUE);
	}

	// ---- invitations

	public static void requestInvitationEventList(ResponseCallback<InvitationEventListResponse> callback) {
		KakaoStub.log("GameAPI.requestInvitationEventList");
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		List<InvitationEvent> events = new ArrayList<InvitationEvent>();
		for (Map<String, Object> event : KakaoStub.list("invitationEvents")) {
			events.add(new InvitationEvent(event));
		}
		KakaoCalls.success(callback, new InvitationEventListResponse(events));
	}

	public static void requestInvitationEvent(int eventId, ResponseCallback<InvitationEvent> callback) {
		KakaoStub.log("GameAPI.requestInvitationEvent " + eventId);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		Map<String, Object> event = findEvent(eventId);
		if (event == null) {
			KakaoCalls.failure(callback, KakaoCalls.ERROR_NOT_FOUND, "no invitation event " + eventId);
			return;
		}
		KakaoCalls.success(callback, new InvitationEvent(event));
	}

	public static void requestInvitationEvent(ResponseCallback<InvitationEventResponse> callback, int eventId) {
		KakaoStub.log("GameAPI.requestInvitationEvent " + eventId);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		Map<String, Object> event = findEvent(eventId);
		if (event == null) {
			KakaoCalls.failure(callback, KakaoCalls.ERROR_NOT_FOUND, "no invitation event " + eventId);
			return;
		}
		KakaoCalls.success(callback, new InvitationEventResponse(new InvitationEvent(event)));
	}

	public static void requestInvitationStates(int eventId, ResponseCallback<InvitationStatesResponse> callback) {
		KakaoStub.log("GameAPI.requestInvitationStates " + eventId);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		List<InvitationState> states = new ArrayList<InvitationState>();
		for (Map<String, Object> state : KakaoStub.list(KakaoStub.section("invitationStates"),
				Integer.toString(eventId))) {
			states.add(new InvitationState(state));
		}
		KakaoCalls.success(callback, new InvitationStatesResponse(states));
	}

	public static void requestInvitationStates(ResponseCallback<InvitationStatesResponse> callback, int eventId) {
		requestInvitationStates(eventId, callback);
	}

	@SuppressWarnings("unchecked")
	public static void requestInvitationSender(int eventId, ResponseCallback<InvitationSenderResponse> callback) {
		KakaoStub.log("GameAPI.requestInvitationSender " + eventId);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		Object sender = KakaoStub.section("invitationSenders").get(Integer.toString(eventId));
		KakaoCalls.success(callback, new InvitationSenderResponse(
				sender instanceof Map ? new InvitationSender((Map<String, Object>) sender) : null));
	}

	public static void requestInvitationSender(ResponseCallback<InvitationSenderResponse> callback, int eventId) {
		requestInvitationSender(eventId, callback);
	}

	// ---- image upload

	/**
	 * Blocking upload. Answers a URL that names the (first) file; a closed session or a missing
	 * file throws.
	 */
	public static GameImageResponse requestGameImageUpload(List<File> files) {
		KakaoStub.log("GameAPI.requestGameImageUpload " + files);
		Session session = Session.getCurrentSession();
		if (session == null || !session.isOpened()) {
			throw new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "session is closed");
		}
		if (files == null || files.isEmpty()) {
			throw new KakaoException(KakaoException.ErrorType.ILLEGAL_ARGUMENT, "no file");
		}
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			if (file == null || !file.isFile()) {
				throw new KakaoException(KakaoException.ErrorType.ILLEGAL_ARGUMENT, "no such file: " + file);
			}
			paths.add(file.getPath());
		}
		// No file is read or sent here; the files are only checked to exist. Only the first file's
		// name shapes the answer, so every other file affects only the record. The Kakao SDK
		// uploads the images and answers the address its server gives.
		String imageUrl = SingleNetworkTask.IMAGE_URL_BASE + "game/images/" + files.get(0).getName();
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("files", paths);
		fields.put("imageUrl", imageUrl);
		KakaoStub.record("gameImageUpload", fields);
		return new GameImageResponse(imageUrl);
	}

	// ---- stand-in helpers

	private static List<Map<String, Object>> friends(String name) {
		return KakaoStub.list(KakaoStub.section("friends"), name);
	}

	private static void answerFriends(ResponseCallback<FriendsResponse> callback, List<Map<String, Object>> all,
			int offset, int limit) {
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		List<FriendInfo> page = new ArrayList<FriendInfo>();
		for (Map<String, Object> friend : KakaoStub.page(all, offset, limit)) {
			page.add(new FriendInfo(friend));
		}
		KakaoCalls.success(callback, new FriendsResponse(page, all.size()));
	}

	private static Map<String, Object> findEvent(int eventId) {
		for (Map<String, Object> event : KakaoStub.list("invitationEvents")) {
			if (KakaoStub.longValue(event, "id") == eventId) {
				return event;
			}
		}
		return null;
	}

	private static void sendToFriend(String kind, ResponseCallback<Boolean> callback, FriendInfo friendInfo,
			String templateId, Map<String, String> args, Map<String, Object> image) {
		Map<String, Object> receiver = null;
		if (friendInfo != null) {
			receiver = new LinkedHashMap<String, Object>();
			receiver.put("receiverId", friendInfo.getId());
			receiver.put("receiverUuid", friendInfo.getUUID());
		}
		send(kind, callback, friendInfo, receiver, templateId, args, image);
	}

	/** Records a message to a friend or a chat (receiver: its fields, null without one) and answers true. */
	private static void send(String kind, ResponseCallback<Boolean> callback, Object target,
			Map<String, Object> receiver, String templateId, Map<String, String> args, Map<String, Object> image) {
		KakaoStub.log("GameAPI " + kind + " " + target + " " + templateId + " " + args);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		if (receiver == null) {
			KakaoCalls.failure(callback, KakaoCalls.ERROR_INVALID_PARAM, "no receiver");
			return;
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>(receiver);
		fields.put("templateId", templateId);
		fields.put("args", args == null ? null : new LinkedHashMap<String, String>(args));
		if (image != null) {
			fields.put("image", image);
		}
		KakaoStub.record(kind, fields);
		KakaoCalls.success(callback, Boolean.TRUE);
	}
}
