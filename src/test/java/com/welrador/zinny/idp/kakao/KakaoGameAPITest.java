package com.welrador.zinny.idp.kakao;

import static com.welrador.zinny.idp.kakao.KakaoSession.call;
import static com.welrador.zinny.idp.kakao.KakaoSession.code;
import static com.welrador.zinny.idp.kakao.KakaoSession.ok;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestCode;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestOk;
import static com.welrador.zinny.idp.kakao.KakaoSession.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationState;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.kakao.KakaoStub;

/** NZKakaoGameAPI after a Kakao login, on the Kakao stand-in's data (example/data/kakao.json). */
@RunWith(RobolectricTestRunner.class)
public class KakaoGameAPITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = KakaoSession.start();
	}

	@Test
	public void requestMeAndTalkProfile() {
		assertEquals("민지", ok(() -> NZKakaoGameAPI.requestMe()).getNickname());
		assertEquals(1000L, map(requestOk("KakaoGameAPI.requestMe", "{}"), "userProfile").get("id"));

		assertEquals("KR", ok(() -> NZKakaoGameAPI.requestTalkProfile()).getCountryISO());
		assertEquals("민지", map(requestOk("KakaoGameAPI.requestTalkProfile", "{}"), "result").get("nickname"));
	}

	@Test
	public void showMessageBlockDialogAnswersTheFlagReadAfterTheDialog() {
		boolean blocked = ok(() -> NZKakaoGameAPI.showMessageBlockDialog(host.activity));
		assertEquals(KakaoStub.bool(KakaoStub.me(), "msgBlocked"), blocked);
		assertEquals(!blocked, requestOk("KakaoGameAPI.showMessageBlockDialog", "{}").get("result"));
	}

	@Test
	public void friendLists() {
		NZKakaoFriendsResponse invitable = ok(() -> NZKakaoGameAPI.requestInvitableFriends(1, 5));
		assertEquals(3, invitable.getTotalCount());
		assertEquals(List.of(2002L, 2003L), ids(invitable.getFriendInfoList()));
		assertEquals(List.of(2001L, 2002L, 2003L),
				ids(requestOk("KakaoGameAPI.requestInvitableFriends", "{\"offset\": 0, \"limit\": 10}").get("friendInfoList")));

		// Registered friends are only those with a platform player (1004 has none), each with its player id.
		NZKakaoFriendsResponse registered = ok(() -> NZKakaoGameAPI.requestRegisteredFriends(0, 10));
		assertEquals(4, registered.getTotalCount());
		assertEquals(List.of("100001", "100002", "100003"), playerIds(registered.getFriendInfoList()));
		assertEquals(List.of("100001", "100002", "100003"), playerIds(
				requestOk("KakaoGameAPI.requestRegisteredFriends", "{\"offset\": 0, \"limit\": 10}").get("friendInfoList")));

		assertEquals(List.of(3001L, 3002L), ids(ok(() -> NZKakaoGameAPI.requestRecommendedInvitableFriends(0, 10)).getFriendInfoList()));
		assertEquals(List.of(3002L), ids(requestOk("KakaoGameAPI.requestRecommendedInvitableFriends",
				"{\"offset\": 1, \"limit\": 1}").get("recommendedInvitableFriends")));
	}

	@Test
	public void pagingOutOfRangeGives4000() {
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestInvitableFriends(-1, 10)));
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestRegisteredFriends(0, 0)));
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestRecommendedInvitableFriends(-1, 1)));
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestMultiChatList(0, -1)));
		assertEquals(4000, requestCode("KakaoGameAPI.requestInvitableFriends", "{\"offset\": 0, \"limit\": 0}"));
		assertEquals(4000, requestCode("KakaoGameAPI.requestRegisteredFriends", "{\"offset\": -1, \"limit\": 5}"));
	}

	@Test
	public void sendsToListedFriendsReachTheStandInWithTemplateAndArgs() throws Exception {
		NZKakaoFriendInfo friend = ok(() -> NZKakaoGameAPI.requestInvitableFriends(0, 1)).getFriendInfoList().get(0);
		NZKakaoFriendInfo recommended = ok(() -> NZKakaoGameAPI.requestRecommendedInvitableFriends(0, 1)).getFriendInfoList().get(0);
		String friendJson = JSONValue.toJSONString(friend);
		String recommendedJson = JSONValue.toJSONString(recommended);
		Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		int mark = KakaoStub.getSent().size();

		assertEquals(true, ok(() -> NZKakaoGameAPI.requestSendInviteMessage(friend, "t-invite", args())));
		assertEquals(true, ok(() -> NZKakaoGameAPI.requestSendGameMessage(friend, "t-game", args())));
		assertEquals(true, ok(() -> NZKakaoGameAPI.requestSendRecommendedInviteMessage(recommended, "t-rec", args())));
		assertEquals(true, ok(() -> NZKakaoGameAPI.requestSendImageMessage(friend, "t-image", args(), image)));
		String params = "\"templateId\": \"t-zinny\", \"args\": {\"name\": \"민지\", \"${level}\": \"7\"}}";
		requestOk("KakaoGameAPI.requestSendInviteMessage", "{\"kakaoFriendInfo\": " + friendJson + ", " + params);
		requestOk("KakaoGameAPI.requestSendGameMessage", "{\"kakaoFriendInfo\": " + friendJson + ", " + params);
		requestOk("KakaoGameAPI.requestSendRecommendedInviteMessage", "{\"kakaoFriendInfo\": " + recommendedJson + ", " + params);
		requestOk("KakaoGameAPI.requestSendImageMessage", "{\"kakaoFriendInfo\": " + friendJson + ", \"imagePath\": \""
				+ png(5, 6) + "\", " + params);

		Map<String, String> expectedArgs = Map.of("${name}", "민지", "${level}", "7");
		String[][] kinds = {{"inviteMessage", "t-invite"}, {"gameMessage", "t-game"},
				{"recommendedInviteMessage", "t-rec"}, {"imageMessage", "t-image"}};
		for (String[] kind : kinds) {
			List<Map<String, Object>> sent = sentSince(mark, kind[0]);
			assertEquals(kind[0], 2, sent.size());
			for (int i = 0; i < 2; i++) {
				assertEquals(kind[0].startsWith("rec") ? 3001L : 2001L, sent.get(i).get("receiverId"));
				assertEquals(i == 0 ? kind[1] : "t-zinny", sent.get(i).get("templateId"));
				assertEquals(expectedArgs, sent.get(i).get("args"));
			}
		}
		assertEquals(Map.of("width", 4, "height", 3), sentSince(mark, "imageMessage").get(0).get("image"));
		assertEquals(Map.of("width", 5, "height", 6), sentSince(mark, "imageMessage").get(1).get("image"));
	}

	@Test
	public void sendsToFriendsNeverListedGive9999() throws Exception {
		NZKakaoFriendInfo stranger = new NZKakaoFriendInfo(new HashMap<>(Map.of("uuid", "uuid-never-listed")));
		// An invitable friend is not in the recommended list's own cache.
		NZKakaoFriendInfo invitable = ok(() -> NZKakaoGameAPI.requestInvitableFriends(0, 1)).getFriendInfoList().get(0);
		int mark = KakaoStub.getSent().size();

		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendInviteMessage(stranger, "t", args())));
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendGameMessage(stranger, "t", args())));
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendRecommendedInviteMessage(invitable, "t", args())));
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendImageMessage(stranger, "t", args(),
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))));
		String params = "{\"kakaoFriendInfo\": {\"uuid\": \"uuid-never-listed\"}, \"templateId\": \"t\", \"args\": {}}";
		assertEquals(9999, requestCode("KakaoGameAPI.requestSendInviteMessage", params));
		assertEquals(9999, requestCode("KakaoGameAPI.requestSendImageMessage",
				params.replace("{}}", "{}, \"imagePath\": \"" + png(1, 1) + "\"}")));
		assertEquals(0, KakaoStub.getSent().size() - mark);
	}

	@Test
	public void multiChats() {
		NZKakaoChatListResponse chats = ok(() -> NZKakaoGameAPI.requestMultiChatList(0, 10));
		assertEquals(2, chats.getTotalCount());
		Map<String, Object> listed = requestOk("KakaoGameAPI.requestMultiChatList", "{\"offset\": 1, \"limit\": 5}");
		Map<String, Object> second = map(((List<?>) listed.get("chatInfoList")).get(0));
		assertEquals(7002L, second.get("chatId"));
		int mark = KakaoStub.getSent().size();

		assertEquals(true, ok(() -> NZKakaoGameAPI.requestSendMultiChatMessage(chats.getChatInfoList().get(0), "t-chat", args())));
		requestOk("KakaoGameAPI.requestSendMultiChatMessage", "{\"kakaoChatInfo\": " + JSONValue.toJSONString(second)
				+ ", \"templateId\": \"t-chat2\", \"args\": {\"name\": \"민지\"}}");
		List<Map<String, Object>> sent = sentSince(mark, "multiChatMessage");
		assertEquals(List.of(7001L, 7002L), List.of(sent.get(0).get("chatId"), sent.get(1).get("chatId")));
		assertEquals("t-chat2", sent.get(1).get("templateId"));
		assertEquals(Map.of("${name}", "민지"), sent.get(1).get("args"));

		assertEquals(9999, requestCode("KakaoGameAPI.requestSendMultiChatMessage",
				"{\"kakaoChatInfo\": {\"chatId\": 7999}, \"templateId\": \"t\", \"args\": {}}"));
	}

	@Test
	public void invitationEvents() throws Exception {
		assertEquals("success", requestOk("KakaoGameAPI.requestInvitationEventList", "{\"invitationEventIds\": \"1, 2\"}").get("result"));
		assertEquals(4000, requestCode("KakaoGameAPI.requestInvitationEventList", "{\"invitationEventIds\": \"\"}"));

		Map<String, Object> event = map(requestOk("KakaoGameAPI.requestInvitationEvent", "{\"eventId\": 1}"), "invitationEvent");
		assertEquals("https://kakao.stub/invitation/1", event.get("invitationUrl"));
		assertEquals("gem:10", event.get("senderReward"));

		// States keep only invitees that are platform players (2001 is none), with their player ids.
		List<NZKakaoInvitationState> states = ok(() -> NZKakaoGameAPI.requestInvitationStates(1));
		assertEquals(List.of("100001", "100002"), playerIds(states));
		assertEquals(List.of("100003"), playerIds(requestOk("KakaoGameAPI.requestInvitationStates", "{\"eventId\": 2}").get("invitationStates")));

		assertEquals("100001", ok(() -> NZKakaoGameAPI.requestInvitationSender(1)).getPlayerId());
		assertEquals(1001L, map(requestOk("KakaoGameAPI.requestInvitationSender", "{\"eventId\": 1}"), "invitationSender").get("userId"));
		// The sender of event 2 (1004) has no player.
		assertEquals(4002, code(() -> NZKakaoGameAPI.requestInvitationSender(2)));

		String path = png(2, 2);
		assertEquals("https://kakao.stub/game/images/" + new File(path).getName(),
				requestOk("KakaoGameAPI.requestGameImageUpload", "{\"imagePath\": \"" + path + "\"}").get("imageUrl"));
		assertNotEquals(200L, requestCode("KakaoGameAPI.requestGameImageUpload", "{\"imagePath\": \"" + path + ".missing\"}"));
	}

	private static Map<String, String> args() {
		Map<String, String> args = new LinkedHashMap<>();
		args.put("name", "민지");
		args.put("${level}", "7");
		return args;
	}

	/** A real PNG file of that size. */
	private String png(int width, int height) throws Exception {
		File file = folder.newFile();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file.getPath();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	private static Map<String, Object> map(Map<String, Object> content, String key) {
		return map(content.get(key));
	}

	private static List<Object> ids(Object friends) {
		return values(friends, "id");
	}

	private static List<Object> playerIds(Object list) {
		return values(list, "playerId");
	}

	private static List<Object> values(Object list, String key) {
		List<Object> values = new ArrayList<>();
		for (Object entry : (List<?>) list) {
			values.add(map(entry).get(key));
		}
		return values;
	}
}
