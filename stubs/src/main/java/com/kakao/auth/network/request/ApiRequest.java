/*
 * Stand-in for the Kakao SDK's REST request (not the real Kakao SDK): method, URL, form
 * parameters, headers and multipart parts, as SingleNetworkTask reads them.
 */
package com.kakao.auth.network.request;

import com.kakao.network.multipart.Part;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ApiRequest {

	public abstract String getMethod();

	public abstract String getUrl();

	public Map<String, String> getParams() {
		return new LinkedHashMap<String, String>();
	}

	/** A new, changeable map each time. */
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return headers;
	}

	public List<Part> getMultiPartList() {
		return new ArrayList<Part>();
	}

	/** https://authority/path */
	public static String createBaseURL(String authority, String path) {
		return "https://" + authority + "/" + path;
	}
}
