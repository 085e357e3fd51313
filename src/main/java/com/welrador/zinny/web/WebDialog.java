/*
 * Shows a URL full screen in a WebView below an optional bar with the page title and a close
 * button, all built in code in onCreate. Styling setters work before or after show: they store the
 * value that onCreate reads and apply it to the bar once it exists. Page titles flow into the bar.
 * A platform deep link is handed to DeepLinkManager, its URL is kept on success, and the dialog is
 * dismissed either way.
 */
package com.welrador.zinny.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.ui.DeepLinkManager;
import com.welrador.zinny.util.ResourceUtil;

/**
 * URL 을 여는 전체 화면 웹 다이얼로그입니다. 위쪽 바에 페이지 제목과 닫기 버튼이 있습니다.<br>
 * 페이지가 플랫폼 딥링크("zinny://deeplink?url=...")를 열면 그 URL 을 보관하고({@link #getDeepLinkUrl()}) 닫힙니다.
 * 뷰의 tag: WebView "webview", 위쪽 바 "topbar", 제목 "title", 닫기 버튼 "close".
 */
public class WebDialog extends Dialog {
	private static final String TAG = "WebDialog";

	private static final int DEFAULT_TOPBAR_BG_COLOR = Color.parseColor("#FF333333");
	private static final int TOPBAR_HEIGHT_DP = 48;

	private final Activity activity;
	private final String url;

	private int topbarBgColor = DEFAULT_TOPBAR_BG_COLOR;
	private boolean showTopbar = true;

	private View topbarView;
	private TextView titleView;
	private WebView webView;

	/**
	 * Written from the deep-link callback and read through getDeepLinkUrl; volatile makes the
	 * write visible to a reader on another thread. It stays null unless a deep link succeeded.
	 */
	private volatile String deepLinkUrl;

	public WebDialog(Activity activity, String url) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NZLog.d(TAG, "onCreate: " + url);

		// Converts the 48 dp bar height to pixels. At density 2.0 that is 96 px, and the title and
		// close paddings use a third of it, 32 px.
		int topbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOPBAR_HEIGHT_DP,
				activity.getResources().getDisplayMetrics());

		LinearLayout mainView = new LinearLayout(activity);
		mainView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topbar = new LinearLayout(activity);
		topbar.setTag("topbar");
		topbar.setOrientation(LinearLayout.HORIZONTAL);
		topbar.setGravity(Gravity.CENTER_VERTICAL);
		topbar.setBackgroundColor(topbarBgColor);
		topbar.setVisibility(showTopbar ? View.VISIBLE : View.GONE);

		titleView = new TextView(activity);
		titleView.setTag("title");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setPadding(topbarHeight / 3, 0, 0, 0);
		// Width 0 with weight 1 lets the title take all the width the close button leaves, so long
		// titles end with an ellipsis instead of pushing the button off.
		topbar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView closeView = new TextView(activity);
		closeView.setTag("close");
		closeView.setText(ResourceUtil.getString(activity, R.string.zinny_sdk_web_close));
		closeView.setTextColor(Color.WHITE);
		closeView.setGravity(Gravity.CENTER);
		closeView.setPadding(topbarHeight / 3, 0, topbarHeight / 3, 0);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		topbar.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mainView.addView(topbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topbarHeight));

		webView = new WebView(activity);
		webView.setTag("webview");
		// Height 0 with weight 1 gives the WebView everything below the bar, or the whole screen
		// when the bar is gone.
		mainView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		topbarView = topbar;
		setContentView(mainView);

		// Attaches the clients and JavaScript settings before the first load, so the first page's
		// title and links already go through the container.
		new WebViewContainerImpl(activity, webView);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the page history; it closes the dialog only at the first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 위쪽 바의 배경색을 바꿉니다.
	 * @param color ARGB 색
	 */
	public void setTopbarBgColor(int color) {
		this.topbarBgColor = color;
		if (topbarView != null) {
			topbarView.setBackgroundColor(color);
		}
	}

	/**
	 * 위쪽 바를 숨깁니다.
	 */
	public void hideTopbar() {
		this.showTopbar = false;
		if (topbarView != null) {
			topbarView.setVisibility(View.GONE);
		}
	}

	/**
	 * 페이지가 고른 딥링크 URL 입니다.
	 * @return 게임에 전달할 URL, 페이지가 고르지 않았으면 null
	 */
	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	private class WebViewContainerImpl extends WebViewContainer {

		WebViewContainerImpl(Activity activity, WebView webView) {
			super(activity, webView);
		}

		@Override
		protected void onReceivedTitle(WebView view, String title) {
			if (titleView != null) {
				titleView.setText(title);
			}
		}

		@Override
		protected void onPageFinished(WebView view, String url) {
			// An empty page title leaves the bar's current text in place.
			if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
				titleView.setText(view.getTitle());
			}
		}

		@Override
		protected void onPlatformDeepLink(WebView view, String url) {
			NZResult<String> result = DeepLinkManager.handlePlatformDeepLink(activity, url);
			NZLog.i(TAG, "handlePlatformDeepLink: " + result);
			if (result.isSuccess()) {
				deepLinkUrl = result.getContent();
			}
			dismiss();
		}
	}
}
