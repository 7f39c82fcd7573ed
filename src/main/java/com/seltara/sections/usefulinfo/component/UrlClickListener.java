/*
 * Dialog button listener that takes the owning cell's first content string as a URI and, on click,
 * starts an ACTION_VIEW intent for it from that cell's context.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UrlClickListener implements DialogInterface.OnClickListener {
	
	final UsefulInfoCellWithTwoNumbers owner; 
	
	UrlClickListener (UsefulInfoCellWithTwoNumbers owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( this.owner._sContent ) );
		this.owner.getContext().startActivity( browse );
	}
}
