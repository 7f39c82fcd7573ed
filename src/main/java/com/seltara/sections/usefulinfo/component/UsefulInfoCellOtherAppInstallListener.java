/*
 * Dialog button listener that opens the owning cell's install link: it builds an ACTION_VIEW
 * intent from owner._sIntallLink and starts it with the cell's stored context, as the cell's own
 * button does.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UsefulInfoCellOtherAppInstallListener implements DialogInterface.OnClickListener
{
	 final UsefulInfoCellOtherApp owner;
	 
	     UsefulInfoCellOtherAppInstallListener(UsefulInfoCellOtherApp owner)
	     {
	         this.owner=owner;
	     }
	 
	
	public void onClick(DialogInterface dialog, int id)
	{
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( owner._sIntallLink ) );
		 owner._cContext.startActivity(browse);
	}
}
