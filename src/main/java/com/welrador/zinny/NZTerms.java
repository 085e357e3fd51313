package com.welrador.zinny;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 약관 API 입니다.<br>
 * 약관 버전은 인포데스크의 terms.version 이고, 플레이어가 동의한 버전과 항목(E001, N002 ...)은 플랫폼 서버가 보관합니다.
 */
public class NZTerms {

	private static final String TAG = "NZTerms";

	/** 플레이어의 동의 정보 조회. content: {version, agreements: {id: Boolean}} */
	private static final String URI_GET_AGREEMENT = "terms_instance://v2/terms/getAgreement";
	/** 플레이어의 동의 정보 저장. body: {version, agreements: {id: Boolean}} */
	private static final String URI_SAVE_AGREEMENT = "terms_instance://v2/terms/saveAgreement";

	private static final long TIMEOUT = 10 * 1000;

	private NZTerms() {
	}

	/**
	 * 보관할 것이 없으므로 로그만 남깁니다.
	 */
	static void initialize(Context context) {
		NZLog.d(TAG, "initialize");
	}

	/**
	 * 인포데스크의 약관 버전을 반환합니다.
	 * @return 약관 버전, 인포데스크나 약관 정보가 없으면 null
	 */
	public static String getTermsVersion() {
		InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
		if (infodesk == null) {
			return null;
		}
		JSONObject terms = infodesk.getTerms();
		if (terms == null || terms.get("version") == null) {
			return null;
		}
		return String.valueOf(terms.get("version"));
	}

	/**
	 * 로그인한 플레이어가 동의한 약관 버전이 인포데스크의 약관 버전과 다른지 확인합니다.
	 * @return 새 약관이 있으면 true. 로그인 전이거나 약관 버전이 없거나 조회에 실패하면 false
	 */
	public static boolean hasNewTerms() {
		if (!CoreManager.getInstance().isAuthorized()) {
			return false;
		}

		String termsVersion = getTermsVersion();
		if (TextUtils.isEmpty(termsVersion)) {
			return false;
		}

		NZResult<Map<String, Object>> agreementResult = getAgreement();
		if (!agreementResult.isSuccess()) {
			NZLog.w(TAG, "hasNewTerms: getAgreement failed: " + agreementResult);
			return false;
		}

		Object agreedVersion = agreementResult.getContent() == null ? null : agreementResult.getContent().get("version");
		boolean hasNewTerms = agreedVersion == null || !termsVersion.equals(String.valueOf(agreedVersion));
		NZLog.d(TAG, "hasNewTerms: " + termsVersion + " : " + agreedVersion + " : " + hasNewTerms);
		return hasNewTerms;
	}

	/**
	 * 로그인한 플레이어의 약관 동의 정보를 서버에 저장합니다. 보낸 항목만 바뀌고 동의 버전은 version 이 됩니다.
	 *
	 * @param version 동의한 약관 버전
	 * @param agreements 약관 항목 ID 별 동의 여부 (예: N002 - 플레이어 푸시, N003 - 야간 푸시)
	 * @return NZResult 결과값. 로그인 전이면 3002
	 */
	public static NZResult<Void> saveAgreement(String version, Map<String, Boolean> agreements) {
		NZLog.d(TAG, "saveAgreement: " + version + " : " + agreements);

		try {
			if (!CoreManager.getInstance().isAuthorized()) {
				return NZResult.getResult(3002, "not authorized");
			}

			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("version", version);
			body.put("agreements", agreements != null ? agreements : new LinkedHashMap<String, Boolean>());

			NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_SAVE_AGREEMENT,
					new LinkedHashMap<String, Object>(), body, TIMEOUT);
			if (!result.isSuccess()) {
				NZLog.w(TAG, "saveAgreement failed: " + result);
				return NZResult.getResult(result.getCode(), result.getDescription());
			}
			return NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 로그인한 플레이어의 약관 동의 정보를 서버에서 읽습니다.
	 * @return content: {"version": 동의한 약관 버전 또는 null, "agreements": {약관 항목 ID: Boolean}}. 로그인 전이면 3002
	 */
	public static NZResult<Map<String, Object>> getAgreement() {
		try {
			if (!CoreManager.getInstance().isAuthorized()) {
				return NZResult.getResult(3002, "not authorized");
			}
			NZResult<Map<String, Object>> result = CoreManager.getInstance().request(URI_GET_AGREEMENT,
					new LinkedHashMap<String, Object>(), new LinkedHashMap<String, Object>(), TIMEOUT);
			NZLog.d(TAG, "getAgreement: " + result);
			return result;
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
