/*
 * Dialog click listener that opens its stored URL with an ACTION_VIEW intent. The intent is
 * started from the context of the DisclaimerWebViewClient the listener was built with.
 */
package com.seltara.sections.usefulinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	
	final DisclaimerWebViewClient client;
	final String targetUrl;
	
	OpenUrlClickListener(DisclaimerWebViewClient client, String url) {
		this.client = client;
		targetUrl = url;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(targetUrl));
        
        // This uses the client's mContext, so that field must be non-null when the button is
        // pressed.
        client.mContext.startActivity(browse);
	}

};
