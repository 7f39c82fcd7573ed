/*
 * Dialog button listener holding an UsefulInfoCellWithImageAndURL; onClick takes no action, so
 * this button leaves everything to the dialog's own handling.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;

class UsefulInfoCellWithImageAndURLCancelListener implements DialogInterface.OnClickListener
{
	 final UsefulInfoCellWithImageAndURL owner;
	 
	     UsefulInfoCellWithImageAndURLCancelListener(UsefulInfoCellWithImageAndURL owner)
	     {
	         this.owner=owner;
	     }
	 
	
	public void onClick(DialogInterface dialog, int id)
	{

	}
}
