package com.welrador.zinny.push;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZPush;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZTerms;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 로그인한 플레이어의 푸시 수신 옵션을 플랫폼 서버에서 읽고 씁니다.<br>
 * "player" 와 "night" 는 약관 항목 N002, N003 의 동의로 저장되므로({@link NZPush#enablePush}) 약관 동의 정보에서 읽고,
 * 그 밖의 사용자 정의 옵션은 push 서비스에 저장합니다.
 */
public class PushOptionManager {
	private static final String TAG = "PushOptionManager";

	/** content: {"options": {옵션 이름: Boolean}} */
	private static final String URI_GET_PUSH_OPTIONS = "push_instance://v2/push/getPushOptions";
	/** body: {"options": {옵션 이름: Boolean}}, 보낸 옵션만 바뀐다. */
	private static final String URI_SET_PUSH_OPTION = "push_instance://v2/push/setPushOption";

	private static final String TERMS_ID_PLAYER_PUSH = "N002";
	private static final String TERMS_ID_NIGHT_PUSH = "N003";

	private static final long TIMEOUT = 10 * 1000;

	/**
	 * 푸시 옵션을 읽습니다.
	 * @return 옵션 이름별 수신 여부. 저장된 적 없는 옵션은 없으며, 로그인 전이거나 읽지 못하면 비어 있다.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Boolean> getPushOptions() {
		Map<String, Boolean> pushOptions = new LinkedHashMap<String, Boolean>();

		if (!CoreManager.getInstance().isAuthorized()) {
			NZLog.w(TAG, "getPushOptions: not authorized");
			return pushOptions;
		}

		// 1. 사용자 정의 옵션
		NZResult<Map<String, Object>> optionsResult = CoreManager.getInstance().request(URI_GET_PUSH_OPTIONS,
				new LinkedHashMap<String, Object>(), new LinkedHashMap<String, Object>(), TIMEOUT);
		if (optionsResult.isSuccess() && optionsResult.getContent() != null
				&& optionsResult.getContent().get("options") instanceof Map) {
			Map<String, Object> options = (Map<String, Object>) optionsResult.getContent().get("options");
			for (Map.Entry<String, Object> entry : options.entrySet()) {
				pushOptions.put(entry.getKey(), toBoolean(entry.getValue()));
			}
		} else {
			NZLog.w(TAG, "getPushOptions failed: " + optionsResult);
		}

		// 2. 약관과 연동된 옵션 (player: N002, night: N003)
		NZResult<Map<String, Object>> agreementResult = NZTerms.getAgreement();
		if (agreementResult.isSuccess() && agreementResult.getContent() != null
				&& agreementResult.getContent().get("agreements") instanceof Map) {
			Map<String, Object> agreements = (Map<String, Object>) agreementResult.getContent().get("agreements");
			if (agreements.containsKey(TERMS_ID_PLAYER_PUSH)) {
				pushOptions.put(NZPush.PUSH_OPTION_PLAYER, toBoolean(agreements.get(TERMS_ID_PLAYER_PUSH)));
			}
			if (agreements.containsKey(TERMS_ID_NIGHT_PUSH)) {
				pushOptions.put(NZPush.PUSH_OPTION_NIGHT, toBoolean(agreements.get(TERMS_ID_NIGHT_PUSH)));
			}
		} else {
			NZLog.w(TAG, "getAgreement failed: " + agreementResult);
		}

		NZLog.d(TAG, "getPushOptions: " + pushOptions);
		return pushOptions;
	}

	/**
	 * 사용자 정의 푸시 옵션을 저장합니다.
	 *
	 * @param options 옵션 이름별 수신 여부
	 * @return NZResult 결과값. 로그인 전이면 3002
	 */
	public static NZResult<Void> setPushOption(Map<String, Boolean> options) {
		NZLog.d(TAG, "setPushOption: " + options);

		if (!CoreManager.getInstance().isAuthorized()) {
			return NZResult.getResult(3002, "not authorized");
		}

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("options", options);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_SET_PUSH_OPTION,
				new LinkedHashMap<String, Object>(), body, TIMEOUT);
		if (!result.isSuccess()) {
			NZLog.w(TAG, "setPushOption failed: " + result);
			return NZResult.getResult(result.getCode(), result.getDescription());
		}
		return NZResult.getSuccessResult();
	}

	private static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && ("y".equalsIgnoreCase(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}
}
