/*
 * Stand-in for the Kakao SDK's blocking REST call (not the real Kakao SDK). Opens no connection:
 * each request is recorded (kind "api": name, method, url, params, headers, parts) and answered
 * in-process from the request itself:
 *   talk/profile/post/feed    -> {"status_code": 0, "feed_id": <feed_id>}
 *   talk/profile/post/badge, talk/profile/update/badge -> {"status_code": 0}
 *   talk/friends/add          -> 200 {}, the ids join the account's "plusFriends"
 *   playgame/v2/kage/upload   -> {"images": {<file name>: <url>}}
 * Without an open session the answer is 401; an unknown URL gives 404.
 */
package com.kakao.auth;

import com.kakao.auth.network.request.ApiRequest;
import com.kakao.network.multipart.FilePart;
import com.kakao.network.multipart.Part;
import com.kakao.network.response.ResponseData;

import org.json.simple.JSONValue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.kakao.KakaoCalls;
import stubs.kakao.KakaoStub;

/**
 * Unlike the Kakao SDK's task, which sends the request over the network, this stub builds every
 * answer in-process from the request. It records each request first, even one refused for a closed
 * session or an unknown URL. Its answers say nothing about the real server's.
 */
public class SingleNetworkTask {

	/** Where the stand-in says uploaded images are. */
	public static final String IMAGE_URL_BASE = "https://kakao.stub/";

	@SuppressWarnings("unchecked")
	public ResponseData requestApi(ApiRequest request) {
		String url = request.getUrl();
		Map<String, String> params = request.getParams();
		List<Part> parts = request.getMultiPartList();
		URI uri = URI.create(url);
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> query = parseQuery(uri.getRawQuery());

		String name;
		if (path.endsWith("/v1/api/talk/profile/post/feed")) {
			name = "feed";
		} else if (path.endsWith("/v1/api/talk/profile/post/badge")) {
			name = "badge";
		} else if (path.endsWith("/v1/api/talk/profile/update/badge")) {
			name = "badgeUpdate";
		} else if (path.endsWith("/v1/api/talk/friends/add")) {
			name = "addPlusFriends";
		} else if (path.endsWith("/playgame/v2/kage/upload")) {
			name = "kageUpload";
		} else {
			name = "unknown";
		}

		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("name", name);
		fields.put("method", request.getMethod());
		fields.put("url", url);
		fields.put("params", params == null ? null : new LinkedHashMap<String, String>(params));
		fields.put("headers", request.getHeaders());
		List<Map<String, Object>> partList = new ArrayList<Map<String, Object>>();
		if (parts != null) {
			for (Part part : parts) {
				Map<String, Object> partMap = new LinkedHashMap<String, Object>();
				partMap.put("name", part.getName());
				if (part instanceof FilePart) {
					File file = ((FilePart) part).getFile();
					partMap.put("file", file == null ? null : file.getPath());
					partMap.put("length", file == null ? 0L : file.length());
				}
				partList.add(partMap);
			}
		}
		fields.put("parts", partList);
		KakaoStub.record("api", fields);

		Session session = Session.getCurrentSession();
		if (session == null || !session.isOpened()) {
			return answer(401, error(KakaoCalls.ERROR_SESSION_CLOSED, "session is closed"));
		}

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		if ("feed".equals(name)) {
			body.put("status_code", 0);
			body.put("feed_id", params == null ? null : params.get("feed_id"));
			return answer(200, body);

		} else if ("badge".equals(name) || "badgeUpdate".equals(name)) {
			body.put("status_code", 0);
			return answer(200, body);

		} else if ("addPlusFriends".equals(name)) {
			Object ids = params == null ? null : JSONValue.parse(String.valueOf(params.get("plus_friend_ids")));
			if (ids instanceof List) {
				synchronized (KakaoStub.class) {
					Object plusFriends = KakaoStub.getData().get("plusFriends");
					if (!(plusFriends instanceof List)) {
						plusFriends = new ArrayList<Object>();
						KakaoStub.getData().put("plusFriends", plusFriends);
					}
					for (Object id : (List<Object>) ids) {
						if (!((List<Object>) plusFriends).contains(id)) {
							((List<Object>) plusFriends).add(id);
						}
					}
				}
			}
			return answer(200, body);

		} else if ("kageUpload".equals(name)) {
			Map<String, Object> images = new LinkedHashMap<String, Object>();
			if (parts != null) {
				for (Part part : parts) {
					if (part instanceof FilePart && ((FilePart) part).getFile() != null) {
						String fileName = ((FilePart) part).getFile().getName();
						images.put(fileName, IMAGE_URL_BASE + "kage/" + query.get("image_type") + "/" + fileName);
					}
				}
			}
			body.put("images", images);
			return answer(200, body);
		}
		return answer(404, error(KakaoCalls.ERROR_NOT_FOUND, "unknown api: " + url));
	}

	private static Map<String, Object> error(int code, String message) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("code", code);
		body.put("msg", message);
		return body;
	}

	private static ResponseData answer(int status, Map<String, Object> body) {
		String text = JSONValue.toJSONString(body);
		KakaoStub.log("api answer " + status + " " + text);
		return new ResponseData(status, text);
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				query.put(pair.substring(0, index), pair.substring(index + 1));
			} else if (!pair.isEmpty()) {
				query.put(pair, "");
			}
		}
		return query;
	}
}
