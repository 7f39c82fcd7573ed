/*
 * Keeps the photo and gallery screens' loading dialog in one static field, so at most one dialog
 * from here is open at a time, and shows a plain one-button alert.
 */
package com.seltara.sections.journal.photo.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.DiscoverHongKong.MyHKGuide.R;

/**
 * Dialogs of the photo picker and the gallery: one shared progress dialog and a plain alert.
 */
public class Utils {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		// Any earlier dialog is dismissed and dropped first, so repeated calls replace the dialog
		// instead of stacking them.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.General_Label_Loading), true, false);
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.General_Btn_OK, null)
				.show();
	}
}
