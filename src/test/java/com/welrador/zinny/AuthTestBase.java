package com.welrador.zinny;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.host.Host;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.kakao.KakaoStub;
import stubs.platform.PlatformServer;

/** The host's part for the sign-in tests: each test is a new start of the game against fresh stand-ins. */
public abstract class AuthTestBase {

	protected Host host;
	protected Activity activity;

	/** Changes the platform stand-in's infodesk before the SDK loads it. */
	protected void infodesk(Map<String, Object> infodesk) {
	}

	@Before
	@SuppressWarnings("unchecked")
	public void startSdk() throws Exception {
		host = new Host().start();
		KakaoStub.reset();
		infodesk((Map<String, Object>) host.platform.section("infodesk"));
		// The platform's own view of a connection, for the checks.
		host.platform.register("test_instance://v2/test/whoami",
				call -> PlatformServer.Reply.ok(Collections.singletonMap(call.client.playerId, call.client.accessToken)));
		newProcess();
	}

	@After
	public void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * A new start of the game's process: the SDK's and Kakao's in-memory state go, what they saved
	 * stays; the game sets the configuration and initializes the SDK.
	 */
	protected void newProcess() throws Exception {
		KakaoStub.restart();
		setStatic(CoreImpl.class, "initialized", false);
		setStatic(CoreManager.class, "instance", null);
		host.configure();
		assertSuccess(call(() -> NZApplication.initialize(activity = host.activity)));
	}

	protected <T> T call(Callable<T> callable) {
		return host.call(callable);
	}

	/** Zinny://&lt;method&gt; with its parameters: the reply [code, desc, content, message]. */
	@SuppressWarnings("unchecked")
	protected List<Object> request(String method, String params) {
		return host.reply("Zinny://" + method, params);
	}

	/** {playerId: accessToken} of the SDK's session as the platform stand-in sees it. */
	protected Map<String, Object> whoami() {
		return call(() -> CoreManager.getInstance().request("test_instance://v2/test/whoami", null, null, 0)).getContent();
	}

	/** How many times the platform was asked for uri ("auth/login", ...). */
	protected int platformCalls(String uri) {
		int count = 0;
		for (String entry : host.platform.getLog()) {
			count += entry.startsWith("auth_instance://v2/" + uri + " ") ? 1 : 0;
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> platformSection(String... path) {
		Object section = host.platform.section(path[0]);
		for (int i = 1; i < path.length; i++) {
			section = ((Map<String, Object>) section).get(path[i]);
		}
		return (Map<String, Object>) section;
	}

	protected static void assertSuccess(NZResult<?> result) {
		assertTrue(String.valueOf(result), result.isSuccess());
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
