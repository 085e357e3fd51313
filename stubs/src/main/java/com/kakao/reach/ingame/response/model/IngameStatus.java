/*
 * Stand-in for the Kakao SDK's in-game status of reach games (not the real Kakao SDK), read from
 * the stand-in's "ingameStatus" data: with_game {show_new_badge, last_modified_at, home_url},
 * new_agreement_talk_version, enable_plus_friend_page.
 */
package com.kakao.reach.ingame.response.model;

import java.util.Map;

import stubs.kakao.KakaoStub;

/**
 * Reads a status map into final fields; with_game becomes a WithGame built from null when the
 * status is null or that entry is not a map, so getWithGame never returns null.
 */
public class IngameStatus {

	/** The game's page in KakaoTalk. */
	public static class WithGame {
		private final boolean showNewBadge;
		private final long lastModifiedAt;
		private final String homeUrl;

		public WithGame(Map<String, Object> withGame) {
			this.showNewBadge = KakaoStub.bool(withGame, "show_new_badge");
			this.lastModifiedAt = KakaoStub.longValue(withGame, "last_modified_at");
			this.homeUrl = KakaoStub.string(withGame, "home_url");
		}

		public boolean isShowNewBadge() {
			return showNewBadge;
		}

		public long getLastModifiedAt() {
			return lastModifiedAt;
		}

		public String getHomeUrl() {
			return homeUrl;
		}

		@Override
		public String toString() {
			return "WithGame{showNewBadge=" + showNewBadge + ", lastModifiedAt=" + lastModifiedAt
					+ ", homeUrl='" + homeUrl + "'}";
		}
	}

	private final WithGame withGame;
	private final String newAgreementTalkVersion;
	private final boolean enablePlusFriendPage;

	@SuppressWarnings("unchecked")
	public IngameStatus(Map<String, Object> status) {
		Object withGameData = status == null ? null : status.get("with_game");
		this.withGame = new WithGame(withGameData instanceof Map ? (Map<String, Object>) withGameData : null);
		this.newAgreementTalkVersion = KakaoStub.string(status, "new_agreement_talk_version");
		this.enablePlusFriendPage = KakaoStub.bool(status, "enable_plus_friend_page");
	}

	public WithGame getWithGame() {
		return withGame;
	}

	public String getNewAgreementTalkVersion() {
		return newAgreementTalkVersion;
	}

	public boolean isEnablePlusFriendPage() {
		return enablePlusFriendPage;
	}

	@Override
	public String toString() {
		return "IngameStatus{withGame=" + withGame + ", newAgreementTalkVersion='" + newAgreementTalkVersion
				+ "', enablePlusFriendPage=" + enablePlusFriendPage + "}";
	}
}
