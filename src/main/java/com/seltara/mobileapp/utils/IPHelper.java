package com.seltara.mobileapp.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;

import org.json.JSONObject;

/**
 * Country of the device's network address, asked of the API (GetCountryCodeByIP) and kept for the
 * process, like TBLocationHelper's country code.
 */
public class IPHelper {

	private static String ipCountryCode = "";

	public static void checkIPAddress(Context context) {
		TBDataManager.callOnlineAPI("GetCountryCodeByIP", null, new AbstractResponse() {
			@Override
			public void onResponse(JSONObject response) {
				ipCountryCode = response.optString("CountryCode");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void resultFalseHandler(String errorMessage) {
			}
		});
	}

	/**
	 * Never null: "" until a lookup has answered.
	 */
	public static String getCountryCodeByIPAddress(Context context) {
		return ipCountryCode;
	}
}
