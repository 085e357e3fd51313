/*
 * Runs NZKakaoGameAPI after a Kakao login, each feature both as a Java call (ok/code) and as a
 * KakaoGameAPI JSON request (requestOk/requestCode), on the Kakao stub's data. Sends are checked
 * by reading KakaoStub.getSent() from a mark taken just before them, so earlier records are
 * ignored. Within each test the Java call comes first and the request second, which sets the order
 * of the recorded sends.
 */
package com.welrador.zinny.idp.kakao;

import static com.welrador.zinny.idp.kakao.KakaoSession.code;
import static com.welrador.zinny.idp.kakao.KakaoSession.ok;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestCode;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestOk;
import static com.welrador.zinny.idp.kakao.KakaoSession.sentSince;
import static com.welrador.zinny.idp.kakao.KakaoSession.values;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.kakao.KakaoStub;

/** NZKakaoGameAPI after a Kakao login, on the Kakao stand-in's data (example/data/kakao.json). */
@RunWith(RobolectricTestRunner.class)
public class KakaoGameAPITest {
	/**
	 * What the stub records for both args forms: the bare name key gets the ${...} wrapper and the
	 * already wrapped ${level} stays as it is.
	 */
	private static final Map<String, String> SENT_ARGS = Map.of("${name}", "민지", "${level}", "7");
	/**
	 * The request form of args(), so the Java and JSON sends can be compared.
	 */
	private static final String ARGS = "'args': {'name': '민지', '${level}': '7'}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Host host;

	@Before
	public void setUp() throws Exception {
		// No infodesk or dialog setup beyond KakaoSession's own.
		host = KakaoSession.start(() -> {});
	}

	@Test
	public void requestMeAndTalkProfile() {
		// The Java call returns a typed profile; the request returns a map whose JSON id parses as
		// Long.
		assertEquals("민지", ok(() -> NZKakaoGameAPI.requestMe()).getNickname());
		assertEquals(1000L, ((Map<?, ?>) requestOk("KakaoGameAPI.requestMe", "{}").get("userProfile")).get("id"));
		assertEquals("KR", ok(() -> NZKakaoGameAPI.requestTalkProfile()).getCountryISO());
		assertEquals("KR", ((Map<?, ?>) requestOk("KakaoGameAPI.requestTalkProfile", "{}").get("result")).get("countryISO"));
	}

	@Test
	public void showMessageBlockDialogAnswersTheFlagReadAfterIt() {
		// The stand-in's user switches the block on each dialog.
		boolean before = KakaoStub.bool(KakaoStub.me(), "msgBlocked");
		// The Java call flips the flag from before, and the request flips it back.
		assertEquals(!before, ok(() -> NZKakaoGameAPI.showMessageBlockDialog(host.activity)));
		assertEquals(before, requestOk("KakaoGameAPI.showMessageBlockDialog", "{}").get("result"));
	}

	@Test
	public void friendLists() {
		NZKakaoFriendsResponse invitable = ok(() -> NZKakaoGameAPI.requestInvitableFriends(1, 5));
		// totalCount covers all three friends, whatever the paging; offset 1 and limit 5 leave
		// 2002 and 2003.
		assertEquals(3, invitable.getTotalCount());
		assertEquals(List.of(2002L, 2003L), values(invitable.getFriendInfoList(), "id"));
		assertEquals(List.of(2001L, 2002L, 2003L), values(requestOk("KakaoGameAPI.requestInvitableFriends",
				"{'offset': 0, 'limit': 9}").get("friendInfoList"), "id"));
		// Only friends that are platform players (1004 is none), with their player ids.
		List<String> players = List.of("100001", "100002", "100003");
		assertEquals(players, values(ok(() -> NZKakaoGameAPI.requestRegisteredFriends(0, 9)).getFriendInfoList(), "playerId"));
		assertEquals(players, values(requestOk("KakaoGameAPI.requestRegisteredFriends",
				"{'offset': 0, 'limit': 9}").get("friendInfoList"), "playerId"));
		assertEquals(List.of(3001L, 3002L), values(ok(() -> NZKakaoGameAPI.requestRecommendedInvitableFriends(0, 9))
				.getFriendInfoList(), "id"));
		// The request names its list recommendedInvitableFriends; offset 1 and limit 1 pick the
		// second of 3001 and 3002.
		assertEquals(List.of(3002L), values(requestOk("KakaoGameAPI.requestRecommendedInvitableFriends",
				"{'offset': 1, 'limit': 1}").get("recommendedInvitableFriends"), "id"));
	}

	@Test
	public void offsetOrLimitOutOfRangeGives4000() {
		// Offsets must be at least 0 and limits at least 1; a limit of 0 fails just as a negative
		// one does.
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestInvitableFriends(-1, 10)));
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestRegisteredFriends(0, 0)));
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestRecommendedInvitableFriends(-1, 1)));
		assertEquals(4000, code(() -> NZKakaoGameAPI.requestMultiChatList(0, -1)));
		assertEquals(4000, requestCode("KakaoGameAPI.requestInvitableFriends", "{'offset': 0, 'limit': 0}"));
	}

	@Test
	public void sendsToListedFriendsReachTheStandIn() throws Exception {
		// The first of each list, 2001 and 3001, is the receiver for every send below.
		NZKakaoFriendInfo friend = ok(() -> NZKakaoGameAPI.requestInvitableFriends(0, 1)).getFriendInfoList().get(0);
		NZKakaoFriendInfo recommended = ok(() -> NZKakaoGameAPI.requestRecommendedInvitableFriends(0, 1)).getFriendInfoList().get(0);
		// Left open so each request can add imagePath before closing it with }.
		String to = "{'templateId': 't-zinny', " + ARGS + ", 'kakaoFriendInfo': " + JSONValue.toJSONString(friend);
		// Sends recorded before this mark are not part of this test.
		int mark = KakaoStub.getSent().size();
		ok(() -> NZKakaoGameAPI.requestSendInviteMessage(friend, "t-java", args()));
		ok(() -> NZKakaoGameAPI.requestSendGameMessage(friend, "t-java", args()));
		ok(() -> NZKakaoGameAPI.requestSendRecommendedInviteMessage(recommended, "t-java", args()));
		// The Java image is a 4x3 bitmap; the request sends a 5x6 PNG file.
		ok(() -> NZKakaoGameAPI.requestSendImageMessage(friend, "t-java", args(), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		requestOk("KakaoGameAPI.requestSendInviteMessage", to + "}");
		requestOk("KakaoGameAPI.requestSendGameMessage", to + "}");
		// The recommended send swaps in the recommended friend's JSON in place of the invitable
		// one.
		requestOk("KakaoGameAPI.requestSendRecommendedInviteMessage", to.replace(JSONValue.toJSONString(friend),
				JSONValue.toJSONString(recommended)) + "}");
		requestOk("KakaoGameAPI.requestSendImageMessage", to + ", 'imagePath': '" + png(5, 6) + "'}");

		for (String kind : List.of("inviteMessage", "gameMessage", "recommendedInviteMessage", "imageMessage")) {
			List<Map<String, Object>> sent = sentSince(mark, kind);
			// Java first with t-java, request second with t-zinny; both args forms must record the
			// same args.
			assertEquals(kind, List.of("t-java", "t-zinny"), values(sent, "templateId"));
			assertEquals(kind, List.of(SENT_ARGS, SENT_ARGS), values(sent, "args"));
			// The second record, from the request, must have gone to the friend taken from the
			// list.
			assertEquals(kind, kind.startsWith("rec") ? 3001L : 2001L, sent.get(1).get("receiverId"));
		}
		// The stub records each image's size, 4x3 from the bitmap and 5x6 from the file.
		assertEquals(List.of(Map.of("width", 4, "height", 3), Map.of("width", 5, "height", 6)),
				values(sentSince(mark, "imageMessage"), "image"));
	}

	@Test
	public void sendsToFriendsNeverListedGive9999() {
		// Only a uuid, and one that no friend list returned.
		NZKakaoFriendInfo stranger = new NZKakaoFriendInfo(new LinkedHashMap<>(Map.of("uuid", "uuid-never-listed")));
		// The recommended list keeps its own friends.
		NZKakaoFriendInfo invitable = ok(() -> NZKakaoGameAPI.requestInvitableFriends(0, 1)).getFriendInfoList().get(0);
		int mark = KakaoStub.getSent().size();
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendInviteMessage(stranger, "t", args())));
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendGameMessage(stranger, "t", args())));
		// So even a friend from the invitable list is refused here.
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendRecommendedInviteMessage(invitable, "t", args())));
		assertEquals(9999, code(() -> NZKakaoGameAPI.requestSendImageMessage(stranger, "t", args(),
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))));
		assertEquals(9999, requestCode("KakaoGameAPI.requestSendGameMessage",
				"{'kakaoFriendInfo': {'uuid': 'uuid-never-listed'}, 'templateId': 't', 'args': {}}"));
		// No refused send reaches the stub.
		assertEquals(mark, KakaoStub.getSent().size());
	}

	@Test
	public void multiChats() {
		NZKakaoChatListResponse chats = ok(() -> NZKakaoGameAPI.requestMultiChatList(0, 10));
		assertEquals(2, chats.getTotalCount());
		// Offset 1 gives the second of the two chats.
		Object second = ((List<?>) requestOk("KakaoGameAPI.requestMultiChatList", "{'offset': 1, 'limit': 5}").get("chatInfoList")).get(0);
		int mark = KakaoStub.getSent().size();
		ok(() -> NZKakaoGameAPI.requestSendMultiChatMessage(chats.getChatInfoList().get(0), "t-java", args()));
		requestOk("KakaoGameAPI.requestSendMultiChatMessage", "{'kakaoChatInfo': " + JSONValue.toJSONString(second)
				+ ", 'templateId': 't-zinny', " + ARGS + "}");
		List<Map<String, Object>> sent = sentSince(mark, "multiChatMessage");
		// The Java send used the first chat, 7001, and the request the second, 7002.
		assertEquals(List.of(7001L, 7002L), values(sent, "chatId"));
		assertEquals(List.of(SENT_ARGS, SENT_ARGS), values(sent, "args"));
		// An unknown chatId is refused with 9999 even without args.
		assertEquals(9999, requestCode("KakaoGameAPI.requestSendMultiChatMessage", "{'kakaoChatInfo': {'chatId': 7999}, 'templateId': 't'}"));
	}

	@Test
	public void invitations() throws Exception {
		// The event ids are accepted with or without a space after the comma; leaving them out
		// gives 4000.
		assertEquals("success", requestOk("KakaoGameAPI.requestInvitationEventList", "{'invitationEventIds': '1, 2'}").get("result"));
		assertEquals("success", requestOk("KakaoGameAPI.requestInvitationEventList", "{'invitationEventIds': '1,2'}").get("result"));
		assertEquals(4000, requestCode("KakaoGameAPI.requestInvitationEventList", "{}"));
		assertEquals("https://kakao.stub/invitation/1", ((Map<?, ?>) requestOk("KakaoGameAPI.requestInvitationEvent",
				"{'eventId': 1}").get("invitationEvent")).get("invitationUrl"));
		// Only invitees that are platform players (2001 is none), with their player ids.
		assertEquals(List.of("100001", "100002"), values(ok(() -> NZKakaoGameAPI.requestInvitationStates(1)), "playerId"));
		assertEquals(List.of("100003"), values(requestOk("KakaoGameAPI.requestInvitationStates", "{'eventId': 2}")
				.get("invitationStates"), "playerId"));
		assertEquals("100001", ok(() -> NZKakaoGameAPI.requestInvitationSender(1)).getPlayerId());
		assertEquals("100001", ((Map<?, ?>) requestOk("KakaoGameAPI.requestInvitationSender", "{'eventId': 1}")
				.get("invitationSender")).get("playerId"));
		// The sender must be a platform player, and 4002 is returned otherwise.
		assertEquals(4002, code(() -> NZKakaoGameAPI.requestInvitationSender(2)));  // 1004 is no player
		String path = png(2, 2);
		// The upload URL ends with the uploaded file's own name.
		assertEquals("https://kakao.stub/game/images/" + new File(path).getName(),
				requestOk("KakaoGameAPI.requestGameImageUpload", "{'imagePath': '" + path + "'}").get("imageUrl"));
	}

	private static Map<String, String> args() {
		// A new mutable map holding the bare name key and the already wrapped ${level} key.
		return new LinkedHashMap<>(Map.of("name", "민지", "${level}", "7"));
	}

	private String png(int width, int height) throws Exception {
		// Writes a blank ARGB PNG of the given size into a temporary file and returns its path;
		// the rule deletes it after the test.
		File file = folder.newFile();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file.getPath();
	}
}
