/*
 * Help screen that loads the help page URL from ApiUrls into a WebView with JavaScript and zoom
 * enabled, and shows a progress bar while each page loads.
 */
package com.brirovio.android.beauty.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;

/**
 * @category 帮助中心界面
 */
public class HelpActivity extends BaseSlideClosableActivity {

	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help_center);
		mProgressBar = (ProgressBar) findViewById(R.id.id_help_progressbar);
		initWebView();
	}

	/**
	* @category 初始化Web控件
	*/
	private void initWebView() {
		final WebView webView =  (WebView) findViewById(R.id.id_help_center_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);  //支持缩放
		settings.setBuiltInZoomControls(true);  //支持缩放
		settings.setUseWideViewPort(true); //调整图片至适合webview的大小
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// The client is set before loadUrl so that the first page load already drives the progress
		// bar.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap loadedBitmap) {
				// The bar toggles for each page load, so following a link inside the help page
				// shows it again until that page finishes.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		// An exception from building or loading the URL is only printed, and the activity stays
		// open.
		try {
			webView.loadUrl(ApiUrls.getHelpUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
