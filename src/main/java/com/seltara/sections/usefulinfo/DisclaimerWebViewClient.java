/*
 * WebViewClient that sends each link the user follows in its WebView to an external viewer. It
 * does this with an ACTION_VIEW intent started from the stored context, instead of loading the
 * link in place.
 */
package com.seltara.sections.usefulinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DisclaimerWebViewClient extends WebViewClient {
	
	Context mContext;
	
	public DisclaimerWebViewClient(Context context) {
		mContext = context;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		// Links in the disclaimer are opened in an external browser
		String targetURL = url;
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(targetURL));
		mContext.startActivity(browse);
		// Returning true tells the WebView that the URL was handled, so the WebView does not
		// navigate itself.
		return true;
	}
}
