package com.welrador.zinny.idp.kakao;

import static com.welrador.zinny.idp.kakao.KakaoSession.code;
import static com.welrador.zinny.idp.kakao.KakaoSession.ok;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestCode;
import static com.welrador.zinny.idp.kakao.KakaoSession.requestOk;
import static com.welrador.zinny.idp.kakao.KakaoSession.sentSince;
import static com.welrador.zinny.idp.kakao.KakaoSession.values;
import static org.junit.Assert.assertEquals;

import com.welrador.zinny.util.json.JSONValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
		KakaoSession.start(() -> {});
	}

	@Test
	public void postFeed() {
		int mark = KakaoStub.getSent().size();
		assertEquals("f1", ok(() -> NZKakaoTalkAPI.postFeed("f1", "title", "d", "i", Map.of("stage", "3"), null, null)));
		assertEquals("f2", KakaoSession.host.<String>await(cb -> NZKakaoTalkAPI.postFeed("f2", "t", "d", "i", null, null, null, cb)).getContent());
		assertEquals("f3", requestOk("KakaoTalkAPI.postFeed", "{'feedId': 'f3', 'title': 't', 'description': 'd'}").get("feedId"));
		List<Map<String, Object>> sent = sentSince(mark, "api");
		assertEquals(List.of("feed", "feed", "feed"), values(sent, "name"));
		assertEquals(Map.of("stage", "3"), JSONValue.parse((String) params(sent.get(0)).get("exec_params")));
	}

	@Test
	public void postAndUpdateBadge() {
		int mark = KakaoStub.getSent().size();
		Map<String, String> images = Map.of("100x100", "https://img/b.png");
		ok(() -> NZKakaoTalkAPI.postBadge("b1", "title", "sub", images, null, null, null));
		ok(() -> NZKakaoTalkAPI.updateBadge("b1", "title", "sub", images, null, null, null));
		KakaoSession.host.<Void>await(cb -> NZKakaoTalkAPI.postBadge("b2", "t", null, images, null, null, null, cb));
		KakaoSession.host.<Void>await(cb -> NZKakaoTalkAPI.updateBadge("b2", "t", null, images, null, null, null, cb));
		requestOk("KakaoTalkAPI.postBadge", "{'badgeId': 'b3', 'title': 't', 'badgeImages': {'1x1': 'u'}}");
		requestOk("KakaoTalkAPI.updateBadge", "{'badgeId': 'b3', 'title': 't', 'badgeImages': {'1x1': 'u'}}");
		List<Map<String, Object>> sent = sentSince(mark, "api");
		assertEquals(List.of("badge", "badgeUpdate", "badge", "badgeUpdate", "badge", "badgeUpdate"), values(sent, "name"));
		// Two steps: first the params map of each record, then its badge_id. b1, b2 and b3 each
		// appear once for the post and once for the update.
		assertEquals(List.of("b1", "b1", "b2", "b2", "b3", "b3"), values(values(sent, "params"), "badge_id"));
		// Record 1 is the first updateBadge; badge_images travels as the JSON text of the image
		// map.
		assertEquals(images, JSONValue.parse((String) params(sent.get(1)).get("badge_images")));
	}

	@Test
	public void uploadKageImage() throws Exception {
		File file = folder.newFile("kage.png");
		assertEquals("https://kakao.stub/kage/MAGAZINE1/kage.png", ok(() -> NZKakaoTalkAPI.uploadKageImage("MAGAZINE1", file)));
		assertEquals("https://kakao.stub/kage/MAGAZINE2/kage.png",
				KakaoSession.host.<String>await(cb -> NZKakaoTalkAPI.uploadKageImage("MAGAZINE2", file, cb)).getContent());
		assertEquals("https://kakao.stub/kage/MAGAZINE3/kage.png", requestOk("KakaoTalkAPI.uploadKageImage",
				"{'imageType': 'MAGAZINE3', 'imagePath': '" + file.getPath() + "'}").get("imageUrl"));
		// A file that does not exist gives 4000, and a bridge call with no imageType gives 9999.
		assertEquals(4000, code(() -> NZKakaoTalkAPI.uploadKageImage("MAGAZINE1", new File(file.getPath() + "-none"))));
		assertEquals(9999, requestCode("KakaoTalkAPI.uploadKageImage", "{'imagePath': '" + file.getPath() + "'}"));
	}

	private static Map<?, ?> params(Map<String, Object> sent) {
		return (Map<?, ?>) sent.get("params");
	}
}
