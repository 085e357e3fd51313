package com.welrador.zinny.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.common.UiThreadManager;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 웹 페이지가 SDK 에 보내는 프로토콜 링크를 처리합니다.<br>
 * 링크 형식은 "zinny://&lt;핸들러 이름&gt;?&lt;쿼리&gt;" 입니다 (예: "zinny://AgreementOk?E001=y&amp;N002=n").
 * 핸들러는 생성될 때 자기 이름으로 등록되며(이름은 대소문자를 가리지 않고, 같은 이름은 나중 것이 쓰인다),
 * WebViewContainer 가 붙은 WebView 가 그 링크로 이동하면 {@link #handleInternal(WebView, Uri)} 가 UI 스레드에서 불립니다.
 * "zinny://deeplink?url=..." 는 플랫폼 딥링크이며 ui.DeepLinkManager 가 처리합니다.
 */
public abstract class WebAppProtocolHandler {
	private static final String TAG = "WebAppProtocolHandler";

	/** 프로토콜 링크의 scheme */
	public static final String SCHEME = "zinny";

	private static final Map<String, WebAppProtocolHandler> handlers = new ConcurrentHashMap<String, WebAppProtocolHandler>();

	private final String name;

	protected WebAppProtocolHandler(String name) {
		this.name = name;
		handlers.put(name.toLowerCase(Locale.US), this);
		NZLog.d(TAG, "register: " + name);
	}

	public String getName() {
		return name;
	}

	/**
	 * 프로토콜 링크를 처리합니다.
	 *
	 * @param webView 링크를 연 WebView
	 * @param uri 링크 (쿼리에 페이지가 보낸 값이 있다)
	 * @return WebView 에 이어서 열 URL ("javascript:..." 도 된다), 없으면 null
	 */
	protected abstract String handleInternal(WebView webView, Uri uri);

	/**
	 * 프로토콜 링크인지 확인합니다.
	 */
	public static boolean isProtocolUrl(Uri uri) {
		return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * 링크의 이름(host)으로 등록된 핸들러에 링크를 넘깁니다. 핸들러는 UI 스레드에서 불립니다.
	 *
	 * @param webView 링크를 연 WebView
	 * @param uri 링크
	 * @return 등록된 핸들러가 있으면 true
	 */
	public static boolean handle(final WebView webView, final Uri uri) {
		if (!isProtocolUrl(uri) || uri.getHost() == null) {
			return false;
		}

		final WebAppProtocolHandler handler = handlers.get(uri.getHost().toLowerCase(Locale.US));
		if (handler == null) {
			NZLog.w(TAG, "handler is not registered: " + uri);
			return false;
		}

		NZLog.i(TAG, "handle: " + handler.getName() + " : " + uri);
		UiThreadManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String nextUrl = handler.handleInternal(webView, uri);
				if (nextUrl != null && webView != null) {
					webView.loadUrl(nextUrl);
				}
			}
		});
		return true;
	}
}
