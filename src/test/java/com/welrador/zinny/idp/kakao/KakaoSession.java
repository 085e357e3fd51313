package com.welrador.zinny.idp.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.host.Host;
import com.welrador.zinny.util.json.JSONValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import stubs.kakao.KakaoStub;

/**
 * The stand-ins, the SDK start and the Kakao login of this package's tests. The SDK keeps static state
 * within a test class, so they are done once per class and every test of the class shares them.
 */
final class KakaoSession {
	static Host host;

	/** Once per class: starts the stand-ins with the infodesk's appOption pairs, the SDK, and logs in with kakao2. */
	@SuppressWarnings("unchecked")
	static Host start(String... appOption) throws Exception {
		if (host == null) {
			host = new Host().start();
			KakaoStub.reset();
			Map<String, Object> infodesk = (Map<String, Object>) host.platform.section("infodesk");
			for (int i = 0; i < appOption.length; i += 2) {
				((Map<String, Object>) infodesk.get("appOption")).put(appOption[i], appOption[i + 1]);
			}
			host.request("[\"Zinny://Application.setConfiguration\", {\"configuration\": "
					+ JSONValue.toJSONString(host.configuration()) + "}]");
			NZResult<Void> login = call(() -> {
				NZApplication.initialize(host.activity);
				NZApplication.start(host.activity);
				return NZAuth.login(host.activity, "kakao2");
			});
			assertTrue(String.valueOf(login), login.isSuccess());
		}
		return host;
	}

	static <T> T call(Callable<T> callable) {
		return host.call(callable);
	}

	/** A blocking call that must succeed; its content. */
	static <T> T ok(Callable<NZResult<T>> callable) {
		NZResult<T> result = call(callable);
		assertTrue(String.valueOf(result), result.isSuccess());
		return result.getContent();
	}

	/** A callback overload: the result it delivers on the main thread. */
	static <T> NZResult<T> callback(Consumer<NZResultCallback<T>> start) {
		return call(() -> {
			CompletableFuture<NZResult<T>> delivered = new CompletableFuture<>();
			start.accept(delivered::complete);
			return delivered.get();
		});
	}

	/** The code of a blocking call's result. */
	static int code(Callable<? extends NZResult<?>> callable) {
		return call(callable).getCode();
	}

	/** Zinny://uri with params through host.request: the reply [code, desc, content, message]. */
	static List<Object> request(String uri, String params) {
		return (List<Object>) JSONValue.parse(host.request("[\"Zinny://" + uri + "\", " + params + "]"));
	}

	/** A request that must succeed: its content. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> requestOk(String uri, String params) {
		List<Object> reply = request(uri, params);
		assertEquals(String.valueOf(reply), 200L, reply.get(0));
		return (Map<String, Object>) reply.get(2);
	}

	static long requestCode(String uri, String params) {
		return (Long) request(uri, params).get(0);
	}

	/** The entries of a kind the Kakao stand-in received since the mark (a count of getSent()). */
	static List<Map<String, Object>> sentSince(int mark, String kind) {
		List<Map<String, Object>> sent = KakaoStub.getSent();
		sent = sent.subList(mark, sent.size());
		sent.removeIf(entry -> !kind.equals(entry.get("kind")));
		return sent;
	}
}
