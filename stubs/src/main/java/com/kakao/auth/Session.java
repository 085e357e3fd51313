/*
 * Stand-in for the Kakao SDK's session (not the real Kakao SDK). There is no KakaoTalk app here:
 * open() opens at once for the account of the stand-in's data and tells the session callbacks on
 * the main thread. Whether a session was opened is kept in memory and in the SharedPreferences of
 * the adapter's context, so implicitOpen() re-opens it after a new start.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.kakao.KakaoCalls;
import stubs.kakao.KakaoStub;

public class Session {
	private static final String PREFERENCES = "kakao_stub_session";
	private static final String KEY_OPENED_BEFORE = "openedBefore";

	private static Session currentSession;
	private static int tokenCount;

	private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<ISessionCallback>();
	private volatile boolean opened;
	private volatile boolean openedBefore;
	private volatile String accessToken;

	public static synchronized Session getCurrentSession() {
		if (currentSession == null) {
			currentSession = new Session();
		}
		return currentSession;
	}

	/** Stand-in only: drops the in-memory session (KakaoStub.reset). */
	public static synchronized void resetCurrentSession() {
		currentSession = null;
	}

	public void addCallback(ISessionCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	/** Opens the session for the stand-in's account at once. */
	public void open(AuthType authType, Activity activity) {
		KakaoStub.log("Session.open " + authType + " " + activity);
		openNow();
	}

	/**
	 * Re-opens a session that was opened before (in this process or, through SharedPreferences,
	 * an earlier one). Returns false when there is none.
	 */
	public boolean implicitOpen() {
		boolean before = openedBefore || readOpenedBefore();
		KakaoStub.log("Session.implicitOpen: " + before);
		if (!before) {
			return false;
		}
		openNow();
		return true;
	}

	public boolean isOpened() {
		return opened;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void close() {
		KakaoStub.log("Session.close");
		opened = false;
		openedBefore = false;
		accessToken = null;
		saveOpenedBefore(false);
	}

	/** No KakaoTalk app answers here, so there is never a pending sign-in to take the result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		KakaoStub.log("Session.handleActivityResult " + requestCode + " " + resultCode + " " + data);
		return false;
	}

	private void openNow() {
		synchronized (Session.class) {
			tokenCount++;
			accessToken = "kakao-token-" + KakaoStub.string(KakaoStub.me(), "id") + "-" + tokenCount;
		}
		opened = true;
		openedBefore = true;
		saveOpenedBefore(true);
		KakaoStub.log("session opened: " + accessToken);
		KakaoCalls.post(new Runnable() {
			@Override
			public void run() {
				for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
					callback.onSessionOpened();
				}
			}
		});
	}

	private static SharedPreferences preferences() {
		KakaoAdapter adapter = KakaoSDK.getAdapter();
		if (adapter == null || adapter.getApplicationConfig() == null) {
			return null;
		}
		Context context = adapter.getApplicationConfig().getApplicationContext();
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean readOpenedBefore() {
		SharedPreferences preferences = preferences();
		return preferences != null && preferences.getBoolean(KEY_OPENED_BEFORE, false);
	}

	private static void saveOpenedBefore(boolean value) {
		SharedPreferences preferences = preferences();
		if (preferences != null) {
			preferences.edit().putBoolean(KEY_OPENED_BEFORE, value).apply();
		}
	}
}
