/*
 * Callback pair an implementer receives when a dialog's negative or positive button is clicked.
 */
package com.elrevik.core.delegate;

import android.content.DialogInterface;

public interface CustomDialogCallback {
	//Button click callback
	
	void negativeButtonClicked(DialogInterface dialog, int which);
	
	void positiveButtonClicked(DialogInterface dialog, int which);
	
}
