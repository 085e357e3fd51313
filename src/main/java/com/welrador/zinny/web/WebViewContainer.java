package com.welrador.zinny.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZSystem;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.ui.DeepLinkManager;
import com.welrador.zinny.web.protocol.WebAppProtocolHandler;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * SDK 의 WebView 설정과 URL 처리를 맡습니다. 생성하면 WebView 에 WebViewClient 와 WebChromeClient 를 붙이며,
 * WebView 가 여는 URL 을 다음 순서로 처리합니다.
 * <ol>
 * <li>플랫폼 딥링크 "zinny://deeplink?url=..." : {@link #onPlatformDeepLink(WebView, String)}</li>
 * <li>프로토콜 링크 "zinny://&lt;핸들러 이름&gt;?..." : 등록된 {@link WebAppProtocolHandler}</li>
 * <li>http, https, about, javascript, file, data 가 아닌 scheme (market:, tel:, intent: ...) : {@link #handleCustomScheme(Activity, String)}</li>
 * <li>나머지는 WebView 가 연다.</li>
 * </ol>
 * 페이지 제목과 로드 완료는 {@link #onReceivedTitle(WebView, String)}, {@link #onPageFinished(WebView, String)} 로 전달됩니다.
 */
public class WebViewContainer {
	private static final String TAG = "WebViewContainer";

	private static final String[] WEB_SCHEMES = {"http", "https", "about", "javascript", "file", "data"};

	protected final Activity activity;
	protected final WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewContainer(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(view, url);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleUrl(view, request.getUrl().toString());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				NZLog.d(TAG, "onPageFinished: " + url);
				WebViewContainer.this.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				WebViewContainer.this.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * 페이지 제목을 받았을 때 불립니다.
	 */
	protected void onReceivedTitle(WebView view, String title) {
	}

	/**
	 * 페이지 로드가 끝났을 때 불립니다.
	 */
	protected void onPageFinished(WebView view, String url) {
	}

	/**
	 * 페이지가 플랫폼 딥링크를 열었을 때 불립니다. 기본 동작은 DeepLinkManager 에 넘기는 것입니다.
	 *
	 * @param view WebView
	 * @param url 플랫폼 딥링크
	 */
	protected void onPlatformDeepLink(WebView view, String url) {
		NZResult<String> result = DeepLinkManager.handlePlatformDeepLink(activity, url);
		NZLog.i(TAG, "handlePlatformDeepLink: " + result);
	}

	/**
	 * 웹 페이지가 쓰는 플랫폼 쿠키(accessToken, idpCode, market, appVersion, languageCode, sdkVersion)를 url 의 도메인에
	 * 설정합니다. 로그인 전에는 accessToken, idpCode 가 없습니다.
	 *
	 * @param context Context
	 * @param url 쿠키를 설정할 URL
	 */
	public static void initCookies(Context context, String url) {
		NZLog.d(TAG, "initCookies: " + url);
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Map<String, String> cookies = new LinkedHashMap<String, String>();
		CoreManager coreManager = CoreManager.getInstance();
		if (coreManager.isAuthorized()) {
			cookies.put("accessToken", coreManager.getAccessToken());
			NZIdpAccount account = coreManager.getAuthData();
			if (account != null) {
				cookies.put("idpCode", account.getIdpCode());
			}
		}
		NZConfiguration configuration = coreManager.getConfiguration();
		if (configuration != null) {
			cookies.put("market", configuration.getMarket());
			cookies.put("appVersion", configuration.getAppVersion());
		}
		cookies.put("languageCode", NZSystem.getLanguageCode());
		cookies.put("sdkVersion", SdkManager.getSdkVersion());

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (cookie.getValue() != null) {
				cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue() + "; path=/");
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		}
	}

	/**
	 * 웹 페이지가 아닌 scheme (market:, tel:, mailto:, intent: ...) 의 URL 을 시스템에 넘깁니다(ACTION_VIEW).
	 * http, https, about, javascript, file, data 와 SDK 의 "zinny" scheme 은 넘기지 않습니다.
	 *
	 * @param activity Activity
	 * @param url URL
	 * @return 넘겼으면 true
	 */
	public static boolean handleCustomScheme(Activity activity, String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (WebAppProtocolHandler.SCHEME.equals(scheme)) {
			return false;
		}
		for (String webScheme : WEB_SCHEMES) {
			if (webScheme.equals(scheme)) {
				return false;
			}
		}

		NZLog.i(TAG, "handleCustomScheme: " + url);
		try {
			Intent intent;
			if ("intent".equals(scheme)) {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// 웹 페이지가 앱 내부 컴포넌트를 지정하지 못하게 한다.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		return true;
	}

	//-------------------------------------------------------------------
	// Private Method
	//-------------------------------------------------------------------

	private boolean handleUrl(WebView view, String url) {
		NZLog.d(TAG, "shouldOverrideUrlLoading: " + url);
		if (url == null) {
			return false;
		}

		if (DeepLinkManager.isPlatformDeepLink(activity, url)) {
			onPlatformDeepLink(view, url);
			return true;
		}

		Uri uri = Uri.parse(url);
		if (WebAppProtocolHandler.isProtocolUrl(uri)) {
			// 등록된 핸들러가 없는 프로토콜 링크도 WebView 가 열지 않는다.
			WebAppProtocolHandler.handle(view, uri);
			return true;
		}

		return handleCustomScheme(activity, url);
	}
}
