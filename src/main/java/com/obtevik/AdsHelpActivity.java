/*
 * Shows a help web page in a WebView, under a custom title bar with a back button and a load
 * progress bar. onCreate sets up the views and calls initRes. initRes configures the WebView and
 * loads either the address passed in the "vpnpath" extra or a built-in help page. The isCreate
 * flag lets the first onWindowFocusChanged after creation size the title bar once. Both the
 * hardware back key and the title-bar back button step back through the page history before
 * leaving the activity.
 */
package com.obtevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavenor.Helper;
import com.umeng.analytics.MobclickAgent;
import com.utils.ViewParamsUtils;
import com.view.CustomWebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class AdsHelpActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rback_btn;
	private WebView helpWebView = null;
	private RelativeLayout back_btn = null;
	private ProgressBar mProgressBar = null;
	/**
	 * Set in onCreate and cleared once the title bar is sized, so the layout change runs once per
	 * creation and not on every focus change.
	 */
	private boolean isCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		View topView = findViewById(R.id.help_top_back_btn);
		topView.setLayoutParams(ViewParamsUtils.getBtnParams(this));

		rback_btn = (RelativeLayout) findViewById(R.id.help_top_back_btn_rl);
		rback_btn.setLayoutParams(ViewParamsUtils.getBtnRlParams(this));

		mProgressBar = (ProgressBar) findViewById(R.id.WebViewProgress);
		mProgressBar.setProgress(0);

		isCreate = true;
		Helper.initSystemBar(this);
		initRes();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initializeWebView(WebView webView) {
		WebSettings webViewSetting = webView.getSettings();
		if (null != webViewSetting) {

			// Script, cookies, app cache, database and DOM storage are all enabled for the loaded
			// pages.
			webViewSetting.setJavaScriptEnabled(true);
			CookieManager.getInstance().setAcceptCookie(true);
			webViewSetting.setAppCacheEnabled(true);
			webViewSetting.setDatabaseEnabled(true);
			webViewSetting.setDomStorageEnabled(true);

			// Load progress from 0 to 100 drives the progress bar that onCreate reset to 0.
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					mProgressBar.setProgress(progress);

				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isCreate) {
			RelativeLayout title_bar_rl = (RelativeLayout) this
					.findViewById(R.id.help_titlebar);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Helper.getdpbypx(110,
							this));
			// The top margin equals the status bar height, which moves the title bar below the
			// status bar.
			ll_params.topMargin = Helper.getStatusBarHeight(this);
			title_bar_rl.setLayoutParams(ll_params);
			isCreate = false;
		}

	}

	private void initRes() {
		back_btn = (RelativeLayout) findViewById(R.id.help_top_back_btn_rl);
		back_btn.setOnClickListener(this);

		helpWebView = (WebView) findViewById(R.id.help_web);
		helpWebView.setWebViewClient(new CustomWebViewClient(this));
		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		initializeWebView(helpWebView);
		// The cache is cleared before loading, so the page is fetched fresh on each creation.
		helpWebView.clearCache(true);

		// Without the extra, the built-in help page is loaded.
		String url = getIntent().getStringExtra("vpnpath");
		if (url != null) {
			helpWebView.loadUrl(url);
		} else {
			helpWebView.loadUrl("http://m.flowhelp.example/help/faq.html");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Downloads are not handled in the WebView; the URL is handed in a view intent to whatever app
	 * can open it.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	public void onLoadUrlError(int errorCode, String description) {

	}

	public void onPageFinished() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first, and only with no history left does the
		// default handling run and close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && helpWebView.canGoBack()) {
			helpWebView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_top_back_btn_rl:
			// Same rule as the back key: go back in the page history if possible, otherwise
			// finish.
			if (helpWebView.canGoBack())
				helpWebView.goBack();
			else
				finish();
			break;
		default:
			break;
		}
	}

}
