/*
 * Stand-in for the Kakao sign-in service (not the real Kakao SDK): the account data the com.kakao.*
 * stand-in answers from, and the record of what the SDK sent to it.
 *
 * The data is one JSON file named by the system property "kakao.stub.data"; without it, the file
 * example/data/kakao.json relative to the working directory. Sections: me, talkProfile, friends {invitable, reachInvitable (optional),
 * registered, recommended}, multiChats, invitationEvents, invitationStates {eventId: [..]},
 * invitationSenders {eventId: ..}, ageAuth, ingameStatus, plusFriends.
 */
package stubs.kakao;

import android.util.Log;

import org.json.simple.JSONValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KakaoStub {
	private static final String TAG = "KakaoStub";

	/** The system property that names the data file. */
	public static final String DATA_PROPERTY = "kakao.stub.data";
	private static final String DEFAULT_DATA_FILE = "example/data/kakao.json";

	private static Map<String, Object> data;
	private static final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();

	/**
	 * The account data (loaded on first use). The map is live: a test may change it.
	 */
	public static synchronized Map<String, Object> getData() {
		if (data == null) {
			data = load();
		}
		return data;
	}

	/**
	 * Everything the SDK sent so far, oldest first. Each entry has "kind" (inviteMessage,
	 * gameMessage, recommendedInviteMessage, imageMessage, multiChatMessage, api, gameImageUpload,
	 * ageAuthDialog, messageBlockDialog, signup, unlink, logout, ingame) and its fields.
	 */
	public static List<Map<String, Object>> getSent() {
		synchronized (sent) {
			return new ArrayList<Map<String, Object>>(sent);
		}
	}

	/** The entries of one kind. */
	public static List<Map<String, Object>> getSent(String kind) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> entry : getSent()) {
			if (kind.equals(entry.get("kind"))) {
				list.add(entry);
			}
		}
		return list;
	}

	/**
	 * Starts the service afresh: forgets the record, reloads the data and drops the in-memory
	 * session and adapter. The "logged in" flag saved in SharedPreferences stays.
	 */
	public static void reset() {
		synchronized (sent) {
			sent.clear();
		}
		synchronized (KakaoStub.class) {
			data = load();
		}
		restart();
	}

	/**
	 * A new start of the game's process: drops only the in-memory session and adapter. The account
	 * data (signed up, age auth, ...), the record and the "logged in" flag saved in
	 * SharedPreferences stay, so Session.implicitOpen re-opens a session opened before.
	 */
	public static void restart() {
		com.kakao.auth.Session.resetCurrentSession();
		com.kakao.auth.KakaoSDK.resetAdapter();
		log("restart");
	}

	/** Adds an entry to the record, and logs it. */
	public static void record(String kind, Map<String, Object> fields) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("kind", kind);
		entry.putAll(fields);
		synchronized (sent) {
			sent.add(entry);
		}
		log("sent " + JSONValue.toJSONString(entry));
	}

	public static void log(String message) {
		try {
			Log.i(TAG, message);
		} catch (Throwable e) {
			System.out.println(TAG + ": " + message);
		}
	}

	// ---- data access

	/** The user's own account ("me"). */
	public static Map<String, Object> me() {
		return section("me");
	}

	/** A section that is an object, created empty when missing. */
	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> section(String name) {
		Object value = getData().get(name);
		if (!(value instanceof Map)) {
			value = new LinkedHashMap<String, Object>();
			getData().put(name, value);
		}
		return (Map<String, Object>) value;
	}

	/** A list inside a map, or an empty list. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof List) {
			return (List<Map<String, Object>>) value;
		}
		return Collections.emptyList();
	}

	/** A list section of the data, or an empty list. */
	public static List<Map<String, Object>> list(String name) {
		return list(getData(), name);
	}

	/** The entries of one page: from offset, at most limit. */
	public static <T> List<T> page(List<T> list, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), list.size());
		int to = Math.min(from + Math.max(limit, 0), list.size());
		return new ArrayList<T>(list.subList(from, to));
	}

	public static String string(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}

	public static long longValue(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? 0L : Long.parseLong(value.toString());
	}

	public static boolean bool(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && Boolean.parseBoolean(value.toString());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load() {
		String property = System.getProperty(DATA_PROPERTY);
		try {
			String text = null;
			String source = null;
			if (property != null && property.length() > 0) {
				File file = new File(property);
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				source = file.getPath();
			} else {
				File file = new File(DEFAULT_DATA_FILE);
				if (file.isFile()) {
					text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					source = file.getPath();
				}
			}
			if (text == null) {
				log("no account data found, starting empty");
				return new LinkedHashMap<String, Object>();
			}
			Object parsed = JSONValue.parse(text);
			log("account data loaded from " + source);
			return parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<String, Object>();
		} catch (Exception e) {
			throw new IllegalStateException("kakao stand-in data can't be read: " + e, e);
		}
	}
}
