/*
 * Dialog button listener that opens an external weather page in a browser. It uses the same
 * language switch as the warning cell's tap handler: values 1 and 2 pick their own pages, and any
 * other value gets the case-0 page. The cell supplies the context for both the preference read and
 * the activity launch.
 */
package com.seltara.sections.home.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elrevik.core.DCGlobal;

class WeatherWebsiteClickListener implements DialogInterface.OnClickListener {

	final HomeWeatherWarningCell cell;

	WeatherWebsiteClickListener(final HomeWeatherWarningCell cell) {
		this.cell = cell;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		String urlString = "http://www.weather.gov.hk/contente.htm";

		switch(DCGlobal.DCLanguage.getLanguagePref(this.cell.getContext()))
		{
		case 0:
		default:
			urlString = "http://www.weather.gov.hk/contente.htm";
			break;
		case 1:
			urlString = "http://www.weather.gov.hk/contentc.htm";
			break;
		case 2:
			urlString = "http://gb.weather.gov.hk/contentc.htm";
			break;
		}

		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(urlString));

		this.cell.getContext().startActivity(browse);

	}
}
