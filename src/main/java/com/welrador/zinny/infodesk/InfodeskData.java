package com.welrador.zinny.infodesk;

import com.welrador.zinny.util.json.JSONObject;

import java.util.Map;

/**
 * 플랫폼 서버에서 받은 인포데스크입니다.
 * publisherData (고객센터, 공지, 이벤트 당첨자, 약관 동의 URL), sdk (csUrl, socialPushMessage 등), appOption,
 * kakaoGame, terms 와 선택 항목 notice, appUpdate 를 담습니다.
 */
public class InfodeskData extends JSONObject {
	private static final long serialVersionUID = 1L;

	private static final String KEY_PUBLISHER_DATA = "publisherData";
	private static final String KEY_SDK = "sdk";
	private static final String KEY_APP_OPTION = "appOption";
	private static final String KEY_KAKAO_GAME = "kakaoGame";
	private static final String KEY_TERMS = "terms";
	private static final String KEY_NOTICE = "notice";
	private static final String KEY_APP_UPDATE = "appUpdate";

	private final InfodeskPublisherData publisherData;
	private final InfodeskSdk sdk;

	public InfodeskData(Map<String, Object> content) {
		super(content);
		this.publisherData = new InfodeskPublisherData(getObject(KEY_PUBLISHER_DATA));
		this.sdk = new InfodeskSdk(getObject(KEY_SDK));
	}

	public InfodeskPublisherData getPublisherData() {
		return publisherData;
	}

	public InfodeskSdk getSdk() {
		return sdk;
	}

	public JSONObject getAppOption() {
		return getObject(KEY_APP_OPTION);
	}

	public JSONObject getTerms() {
		return getObject(KEY_TERMS);
	}

	/**
	 * @return 공지, 없으면 null
	 */
	public JSONObject getNotice() {
		return get(KEY_NOTICE) instanceof Map ? getObject(KEY_NOTICE) : null;
	}

	/**
	 * @return 마켓별 업데이트 정보, 없으면 null
	 */
	public JSONObject getAppUpdate() {
		return get(KEY_APP_UPDATE) instanceof Map ? getObject(KEY_APP_UPDATE) : null;
	}

	public boolean isKakaoGame() {
		return Boolean.TRUE.equals(get(KEY_KAKAO_GAME));
	}

	/**
	 * 키의 맵을 JSONObject 로 돌려준다. 없으면 빈 JSONObject.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getObject(String key) {
		Object value = get(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof Map) {
			return new JSONObject((Map<String, Object>) value);
		}
		return new JSONObject();
	}
}
