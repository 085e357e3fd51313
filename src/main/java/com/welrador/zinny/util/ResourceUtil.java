/*
 * Static helpers that read strings by resource name or id and inflate layouts.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 리소스를 읽습니다.
 */
public class ResourceUtil {

	/**
	 * 이름으로 문자열 리소스를 찾습니다.
	 * @return 문자열, 없으면 ""
	 */
	public static String getString(Context context, String resName) {
		int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
		// getIdentifier gives 0 for an unknown name, so answer with an empty string instead of
		// failing.
		if (resId == 0) {
			return "";
		}
		return context.getString(resId);
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getString(Context context, int resId, Object... formatArgs) {
		return context.getString(resId, formatArgs);
	}

	public static View getLayout(Context context, int layoutId) {
		// No parent is given, so the view comes back unattached.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
