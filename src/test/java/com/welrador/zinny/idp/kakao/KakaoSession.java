package com.welrador.zinny.idp.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.json.JSONValue;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.kakao.KakaoStub;

/** The stand-ins, SDK start and Kakao login of this package's tests: once per class, as the SDK keeps static state. */
final class KakaoSession {
	static Host host;
	/** What the host saw and the Kakao stand-in received up to the login. */
	static List<String> loginDialogs;
	static List<Map<String, Object>> loginSent;

	/** Once per class: starts the stand-ins, runs prepare (it may change their data), the SDK, and a kakao2 login. */
	static Host start(Runnable prepare) throws Exception {
		if (host != null) {
			// Robolectric gives each test a new application: the SDK moves to a new game activity.
			host.activity = Robolectric.buildActivity(Activity.class).setup().get();
			call(() -> NZApplication.initialize(host.activity));
			return host;
		}
		host = new Host().start();
		KakaoStub.reset();
		prepare.run();
		host.configure();
		ok(() -> {
			NZApplication.initialize(host.activity);
			NZApplication.start(host.activity);
			return NZAuth.login(host.activity, "kakao2");
		});
		loginDialogs = List.copyOf(host.dialogs);
		loginSent = KakaoStub.getSent();
		return host;
	}

	/** Sets a value of the platform stand-in's infodesk: "kakaoGame", "appOption.reachKakao", ... */
	@SuppressWarnings("unchecked")
	static void infodesk(String path, Object value) {
		Map<String, Object> map = (Map<String, Object>) host.platform.section("infodesk");
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.get(keys[i]);
		}
		map.put(keys[keys.length - 1], value);
	}

	static <T> T call(Callable<T> callable) {
		return host.call(callable);
	}

	static <T> T ok(Callable<NZResult<T>> callable) {
		NZResult<T> result = call(callable);
		assertTrue(String.valueOf(result), result.isSuccess());
		return result.getContent();
	}

	static int code(Callable<? extends NZResult<?>> callable) {
		return call(callable).getCode();
	}

	/** Zinny://uri with params (' for ") through host.request: the reply [code, desc, content, message]. */
	@SuppressWarnings("unchecked")
	static List<Object> request(String uri, String params) {
		return (List<Object>) JSONValue.parse(host.request("[\"Zinny://" + uri + "\", " + params.replace('\'', '"') + "]"));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> requestOk(String uri, String params) {
		List<Object> reply = request(uri, params);
		assertEquals(String.valueOf(reply), 200L, reply.get(0));
		return (Map<String, Object>) reply.get(2);
	}

	static long requestCode(String uri, String params) {
		return (Long) request(uri, params).get(0);
	}

	/** What the Kakao stand-in received of a kind since mark (a size of KakaoStub.getSent()). */
	static List<Map<String, Object>> sentSince(int mark, String kind) {
		List<Map<String, Object>> sent = KakaoStub.getSent();
		sent = sent.subList(mark, sent.size());
		sent.removeIf(entry -> !kind.equals(entry.get("kind")));
		return sent;
	}

	static List<Object> values(Object list, String key) {
		List<Object> values = new ArrayList<>();
		for (Object map : (List<?>) list) {
			values.add(((Map<?, ?>) map).get(key));
		}
		return values;
	}
}
