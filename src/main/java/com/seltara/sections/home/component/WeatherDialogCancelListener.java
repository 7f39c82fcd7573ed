/*
 * Dialog button listener for the cancel choice. It holds a warning cell, and its onClick takes no
 * action.
 */
package com.seltara.sections.home.component;

import android.content.DialogInterface;

class WeatherDialogCancelListener implements DialogInterface.OnClickListener{
	
	final HomeWeatherWarningCell cell;
	
	WeatherDialogCancelListener(final HomeWeatherWarningCell cell) {
		this.cell = cell;
	}

	@Override
	public void onClick(final DialogInterface dialog, int id) {
	}
}
