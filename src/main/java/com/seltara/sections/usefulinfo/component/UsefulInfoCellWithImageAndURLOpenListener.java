package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UsefulInfoCellWithImageAndURLOpenListener implements DialogInterface.OnClickListener
{
	 final UsefulInfoCellWithImageAndURL owner;
	 
	     UsefulInfoCellWithImageAndURLOpenListener(UsefulInfoCellWithImageAndURL owner)
	     {
	         this.owner=owner;
	     }
	 
	
	public void onClick(DialogInterface dialog, int id)
	{
		if(!(owner._sURL.startsWith("http://")||owner._sURL.startsWith("https://")))
		{
			owner._sURL = "http://" + owner._sURL;
		}

		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( owner._sURL ) );
		owner._cContext.startActivity(browse);
	}
}
