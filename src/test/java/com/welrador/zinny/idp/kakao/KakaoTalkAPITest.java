package com.welrador.zinny.idp.kakao;

import static com.welrador.zinny.idp.kakao.KakaoSession.callback;
import static com.welrador.zinny.idp.kakao.KakaoSession.code;
import static com.welrador.zinny.idp.kakao.KakaoSession.ok;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestCode;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestOk;
import static com.welrador.zinny.idp.kakao.KakaoSession.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoStub;

/** NZKakaoTalkAPI: its REST requests reach the Kakao stand-in, which answers from them. */
@RunWith(RobolectricTestRunner.class)
public class KakaoTalkAPITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		KakaoSession.start();
	}

	@Test
	public void postFeed() {
		int mark = KakaoStub.getSent().size();
		assertEquals("feed-1", ok(() -> NZKakaoTalkAPI.postFeed("feed-1", "title", "desc", "https://img/1.png",
				Map.of("stage", "3"), "https://web", null)));
		NZResult<String> delivered = callback(cb -> NZKakaoTalkAPI.postFeed("feed-2", "t", "d", "i", null, null, null, cb));
		assertEquals("feed-2", delivered.getContent());
		assertEquals("feed-3", requestOk("KakaoTalkAPI.postFeed", "{\"feedId\": \"feed-3\", \"title\": \"t\", "
				+ "\"description\": \"d\", \"imageUrl\": \"i\", \"extras\": {\"k\": \"v\"}}").get("feedId"));

		List<Map<String, Object>> sent = sentSince(mark, "api");
		assertEquals(3, sent.size());
		Map<String, Object> params = params(sent.get(0));
		assertEquals("https://kapi.kakao.com/v1/api/talk/profile/post/feed", sent.get(0).get("url"));
		assertEquals("title", params.get("title"));
		assertEquals(Map.of("stage", "3"), JSONValue.parse((String) params.get("exec_params")));
		assertEquals("https://web", params.get("web_url"));
		assertEquals(Map.of("k", "v"), JSONValue.parse((String) params(sent.get(2)).get("extras")));
	}

	@Test
	public void postAndUpdateBadge() {
		int mark = KakaoStub.getSent().size();
		Map<String, String> images = Map.of("100x100", "https://img/b.png");
		ok(() -> NZKakaoTalkAPI.postBadge("badge-1", "title", "sub", images, null, null, null));
		assertTrue(KakaoSession.<Void>callback(cb -> NZKakaoTalkAPI.updateBadge("badge-1", "title2", "", images, null, null, null, cb)).isSuccess());
		String params = "{\"badgeId\": \"badge-2\", \"title\": \"t\", \"badgeImages\": {\"50x50\": \"u\"}}";
		requestOk("KakaoTalkAPI.postBadge", params);
		requestOk("KakaoTalkAPI.updateBadge", params);
		assertTrue(KakaoSession.<Void>callback(cb -> NZKakaoTalkAPI.postBadge("badge-3", "t", null, images, null, null, null, cb)).isSuccess());
		ok(() -> NZKakaoTalkAPI.updateBadge("badge-3", "t", null, images, null, null, null));

		List<Map<String, Object>> sent = sentSince(mark, "api");
		String[] names = {"badge", "badgeUpdate", "badge", "badgeUpdate", "badge", "badgeUpdate"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], sent.get(i).get("name"));
		}
		assertEquals("sub", params(sent.get(0)).get("sub_title"));
		// An empty sub title is left out.
		assertEquals(false, params(sent.get(1)).containsKey("sub_title"));
		assertEquals(images, JSONValue.parse((String) params(sent.get(1)).get("badge_images")));
		assertEquals("badge-2", params(sent.get(3)).get("badge_id"));
	}

	@Test
	public void uploadKageImage() throws Exception {
		File file = folder.newFile("kage.png");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		assertEquals("https://kakao.stub/kage/MAGAZINE1/kage.png",
				ok(() -> NZKakaoTalkAPI.uploadKageImage(NZKakaoTalkAPI.IMAGE_TYPE_MAGAZINE1, file)));
		assertEquals("https://kakao.stub/kage/MAGAZINE2/kage.png",
				KakaoSession.<String>callback(cb -> NZKakaoTalkAPI.uploadKageImage(NZKakaoTalkAPI.IMAGE_TYPE_MAGAZINE2, file, cb)).getContent());
		assertEquals("https://kakao.stub/kage/MAGAZINE3/kage.png", requestOk("KakaoTalkAPI.uploadKageImage",
				"{\"imageType\": \"MAGAZINE3\", \"imagePath\": \"" + file.getPath() + "\"}").get("imageUrl"));

		int mark = KakaoStub.getSent().size();
		assertEquals(4000, code(() -> NZKakaoTalkAPI.uploadKageImage("MAGAZINE1", new File(file.getPath() + ".missing"))));
		assertEquals(4000, code(() -> NZKakaoTalkAPI.uploadKageImage("", file)));
		assertEquals(9999, requestCode("KakaoTalkAPI.uploadKageImage", "{\"imagePath\": \"" + file.getPath() + "\"}"));
		assertEquals(0, KakaoStub.getSent().size() - mark);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> params(Map<String, Object> sent) {
		return (Map<String, Object>) sent.get("params");
	}
}
