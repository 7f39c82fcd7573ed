/*
 * Reports whether Google Play services are usable on the device: true only for a SUCCESS status,
 * and false for every other status code.
 */
package com.seltara.mobileapp.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class TBGooglePlayServicesHelper {

	public static boolean checkPlayServices(Context activity) {
	     int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	     if (resultCode == ConnectionResult.SUCCESS) {
	         return true;
	     }else{
	    	 return false;
	     }
	}
}
