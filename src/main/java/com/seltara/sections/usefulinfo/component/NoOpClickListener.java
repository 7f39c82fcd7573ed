/*
 * Dialog button listener whose click does nothing; it keeps the cell passed to its constructor but
 * never reads it.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	
	final UsefulInfoCellWithTwoNumbers owner; 
	
	NoOpClickListener (UsefulInfoCellWithTwoNumbers owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
        //do nothing
	}
}
