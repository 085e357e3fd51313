/*
 * Stand-in for the Kakao SDK's in-game service of reach games (not the real Kakao SDK). The status
 * comes from the stand-in's "ingameStatus" data; the views (web view button, web view, plus friend
 * view) show nothing here: each call is recorded (kind "ingame") and answered 0. Every call needs
 * an open session and a signed-up user; answers come on the main thread.
 */
package com.kakao.reach.ingame;

import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.kakao.KakaoCalls;
import stubs.kakao.KakaoStub;

public class IngameService {

	public static void requestIngameStatus(IngameStatusResponseCallback callback) {
		KakaoStub.log("IngameService.requestIngameStatus");
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		KakaoCalls.success(callback, new IngameStatus(KakaoStub.section("ingameStatus")));
	}

	public static void isEnableNewBadge(ResponseCallback<Boolean> callback) {
		KakaoStub.log("IngameService.isEnableNewBadge");
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		IngameStatus status = new IngameStatus(KakaoStub.section("ingameStatus"));
		KakaoCalls.success(callback, status.getWithGame().isShowNewBadge());
	}

	public static void showIngameWebViewButton(ResponseCallback<Integer> callback) {
		showView("showIngameWebViewButton", callback);
	}

	public static void hideIngameWebViewButton(ResponseCallback<Integer> callback) {
		showView("hideIngameWebViewButton", callback);
	}

	public static void showIngameWebView(ResponseCallback<Integer> callback) {
		showView("showIngameWebView", callback);
	}

	public static void showPlusFriendView(ResponseCallback<Integer> callback) {
		showView("showPlusFriendView", callback);
	}

	private static void showView(String name, ResponseCallback<Integer> callback) {
		KakaoStub.log("IngameService." + name);
		if (!KakaoCalls.checkAccount(callback)) {
			return;
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("name", name);
		KakaoStub.record("ingame", fields);
		KakaoCalls.success(callback, 0);
	}
}
