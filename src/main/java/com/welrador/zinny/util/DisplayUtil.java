/*
 * Any orientation other than landscape, including undefined, counts as portrait.
 */
package com.welrador.zinny.util;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * 화면 정보를 읽습니다.
 */
public class DisplayUtil {

	public static boolean isScreenPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
