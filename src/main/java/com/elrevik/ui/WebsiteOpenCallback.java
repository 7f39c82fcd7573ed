/*
 * A dialog callback: confirming opens the cell's websiteUrl, read at click time, in a browser
 * through the cell's context, and cancelling does nothing.
 */
package com.elrevik.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elrevik.core.delegate.CustomDialogCallback;

class WebsiteOpenCallback implements CustomDialogCallback  {

	private final SubCategorySelectionCell cell;

	WebsiteOpenCallback(SubCategorySelectionCell cell) {
		this.cell = cell;
	}

	@Override
	public void positiveButtonClicked(DialogInterface dialog, int which) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(cell.websiteUrl));
		cell.getContext().startActivity(browserIntent);	
	}

	@Override
	public void negativeButtonClicked(DialogInterface dialog, int which) {
		// Nothing.
	}
	
}
