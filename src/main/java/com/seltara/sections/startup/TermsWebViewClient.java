package com.seltara.sections.startup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes every link tapped in the terms and consent WebViews to an external viewer through an
 * ACTION_VIEW intent.
 */
class TermsWebViewClient extends WebViewClient {

	Context mContext;

	public TermsWebViewClient(Context context) {
		mContext = context;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
		mContext.startActivity(browse);
		return true;
	}
}
