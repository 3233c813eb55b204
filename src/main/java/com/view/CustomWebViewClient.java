package com.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtevik.AdsHelpActivity;

public class CustomWebViewClient extends WebViewClient {

	private AdsHelpActivity mActivity;

	public CustomWebViewClient(AdsHelpActivity activity) {
		mActivity = activity;
	}

	// 链接在本WebView内打开
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mActivity.onPageFinished();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mActivity.onLoadUrlError(errorCode, description);
	}
}
