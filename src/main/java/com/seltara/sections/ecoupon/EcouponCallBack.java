/*
 * Base callback for coupon requests. onResponse does nothing by default and is meant to be
 * overridden. onErrorResponse turns the error codes "online" and "login" into matching alerts, and
 * any other code into a generic retry alert.
 */
package com.seltara.sections.ecoupon;

import android.content.Context;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.Global;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcouponCallBack {
	
    private static final int rRequestLoginAgainMessage = R.string.General_WarningMsg_LoginAgainRequired;
    private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	
	public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int serverCount){
	}
	
	public void onErrorResponse(Context context, String error, Boolean showAlert) {
	    
		// With showAlert false nothing is shown. When it is true, error must be non-null, because
		// equalsIgnoreCase is called on it.
		if(showAlert){
		    if(error.equalsIgnoreCase("online")){
		        Global.DCDialog.showAlertDialog(context, rRequestOnlineMessage);
		    }else if(error.equalsIgnoreCase("login")){
	            Global.DCDialog.showAlertDialog(context, rRequestLoginAgainMessage);
	        }else{
	            Global.DCDialog.showAlertDialog(context, rUnknownErrorMessage);
	        }
		}
	}
}
