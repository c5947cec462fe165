/*
 * Shows a banner's web page in a WebView, with the title taken from the "title" extra. The URL is
 * the "click_url" extra, or, when that is empty, the base URL plus the notice_url resource
 * formatted with the "id" extra. The Back key steps back through web history before closing the
 * screen, and finish opens EntryActivity when this is the last activity on the stack.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;

/**
 * 首页轮播 详情
 */
public class BannerActivity extends BaseSlideClosableActivity {
	/** ID */
	public static final String INTENT_ID = "id";
	/** 标题 */
	public static final String INTENT_TITLE = "title";
	/** 点击后的url */
	public static final String INTENT_CLICK_URL = "click_url";
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_banner);
		initTitle();
		mWebView = (WebView) findViewById(R.id.id_web_view);
		String url = getIntent().getStringExtra(INTENT_CLICK_URL);
		if (StringUtils.isEmpty(url)) {
			// The "id" extra defaults to 0 when absent and is formatted into notice_url, and the
			// result is appended to ApiUrls.getBaseUrl().
			url = ApiUrls.getBaseUrl() + getString(R.string.notice_url, getIntent().getLongExtra(INTENT_ID, 0));
		}
		mWebView.loadUrl(url);
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes the screen once the WebView has no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTitle() {
		// mActionBar comes from the base activity; a missing title extra passes null.
		mActionBar.setTitle(getIntent().getStringExtra(INTENT_TITLE));
	}

	@Override
	public void finish() {
		super.finish();
		// 栈中没有其他页面时回到入口页
		if (ActivityStack.getInstance().getActivities().size() <= 1) {
			startActivity(new Intent(this, EntryActivity.class));
		}
	}
}
