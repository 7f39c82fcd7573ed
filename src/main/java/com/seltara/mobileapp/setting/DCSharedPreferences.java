/*
 * Wraps one private preference file, named by PRE_STRING, and stores JSON arrays and objects in it
 * as strings under keys the caller supplies. All methods read the static context, so setContext
 * must be called before any of them. That includes getSharedPreferences, which the other settings
 * classes use.
 */
package com.seltara.mobileapp.setting;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCSharedPreferences {
	private static Context mContext;
	
	private static final String PRE_STRING = "HKTB_Pref";

	public static SharedPreferences getSharedPreferences(){
		return mContext.getSharedPreferences(PRE_STRING, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null for a missing key, whose fallback "[]" parses to a zero-length array, and also
	 * for text that fails to parse; callers cannot tell these cases apart from a stored empty
	 * array.
	 */
	public static JSONArray loadJSONArray(String key) {
		SharedPreferences test = mContext.getSharedPreferences(PRE_STRING, Context.MODE_PRIVATE);
		JSONArray resultJSON = null;
		try {
			JSONArray ret = new JSONArray(test.getString(key, "[]"));
			if (ret.length() != 0) {
				resultJSON = ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJSON;
	}

	/**
	 * Same contract as loadJSONArray: a missing key, an empty object or unparsable text all yield
	 * null.
	 */
	public static JSONObject loadJSONObject(String key) {
		SharedPreferences test = mContext.getSharedPreferences(PRE_STRING, Context.MODE_PRIVATE);
		JSONObject resultJSON = null;
		try {
			JSONObject ret = new JSONObject(test.getString(key, "{}"));
			if (ret.length() != 0) {
				resultJSON = ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJSON;
	}

	public static void removeKey(String key) {
		SharedPreferences test = mContext.getSharedPreferences(PRE_STRING, Context.MODE_PRIVATE);
		if (test.contains(key)) {
			SharedPreferences.Editor editor = test.edit();
			editor.remove(key);
			editor.commit();
		}
	}
	
	/**
	 * Overwrites any previous value; loadJSONArray parses it back from this toString text.
	 */
	public static void saveJSONArray(String key, JSONArray jsonArray) {
		SharedPreferences test = mContext.getSharedPreferences(PRE_STRING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = test.edit();
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}

	public static void saveJSONObject(String key, JSONObject jsonArray) {
		SharedPreferences test = mContext.getSharedPreferences(PRE_STRING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = test.edit();
		editor.putString(key, jsonArray.toString());
		editor.commit();
	}

	public static void setContext(Context context) {
		mContext = context;
	}
}
