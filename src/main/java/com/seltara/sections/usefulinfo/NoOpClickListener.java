/*
 * Dialog click listener that keeps a DisclaimerWebViewClient reference and ignores the click.
 */
package com.seltara.sections.usefulinfo;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	
	final DisclaimerWebViewClient client;

	NoOpClickListener(DisclaimerWebViewClient client) {
		this.client = client;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// no op
		
	}

};
