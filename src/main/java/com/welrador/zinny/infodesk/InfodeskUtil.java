package com.welrador.zinny.infodesk;

import com.welrador.zinny.core.CoreManager;

/**
 * 인포데스크 조회 도우미.
 */
public class InfodeskUtil {

	private InfodeskUtil() {
	}

	/**
	 * @return 불러온 인포데스크가 카카오 게임으로 되어 있으면 true, 인포데스크가 없으면 false
	 */
	public static boolean isKakaoGame() {
		InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
		return infodesk != null && infodesk.isKakaoGame();
	}
}
