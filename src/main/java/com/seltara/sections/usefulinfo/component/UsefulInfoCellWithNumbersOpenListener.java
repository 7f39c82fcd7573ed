package com.seltara.sections.usefulinfo.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UsefulInfoCellWithNumbersOpenListener implements DialogInterface.OnClickListener
{
	 final UsefulInfoCellWithNumbers owner;
	 
	     UsefulInfoCellWithNumbersOpenListener(UsefulInfoCellWithNumbers owner)
	     {
	         this.owner=owner;
	     }
	 
	
	public void onClick(DialogInterface dialog, int id)
	{
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://" + owner._sContent ) );
		
		owner.getContext().startActivity(browse);
	}
}
