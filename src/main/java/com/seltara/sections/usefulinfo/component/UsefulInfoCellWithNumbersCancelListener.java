/*
 * Dialog button listener holding an UsefulInfoCellWithNumbers; onClick takes no action, leaving
 * only the dialog's own handling.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;

class UsefulInfoCellWithNumbersCancelListener implements DialogInterface.OnClickListener
{
	 final UsefulInfoCellWithNumbers owner;
	 
	     UsefulInfoCellWithNumbersCancelListener(UsefulInfoCellWithNumbers owner)
	     {
	         this.owner=owner;
	     }
	 
	
	public void onClick(DialogInterface dialog, int id)
	{

	}
}
