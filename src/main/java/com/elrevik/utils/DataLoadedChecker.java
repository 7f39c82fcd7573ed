/*
 * Tracks named objects as not loaded or loaded, and hides the shared loading dialog once none is
 * left unloaded. Callers register each object with addObject before its loading can finish, then
 * call setObjectLoaded as each one completes.
 */
package com.elrevik.utils;

import android.content.Context;
import android.util.Log;

import com.elrevik.core.Global;

import java.util.HashMap;
import java.util.Map;

public class DataLoadedChecker {
	private final static String TAG = "DataLoadedChecker";
	private Map<String,Boolean> isObjectLoadedBooleans;
	
	
	private Context _context;
	
	
	public DataLoadedChecker(Context context){
		isObjectLoadedBooleans = new HashMap<String,Boolean>();
		_context = context;
	}
	
	/**
	 * Returns true when no entry is false, which includes an empty map.
	 */
	public boolean isAllSectionLoaded(){
		boolean isAllLoaded = true;
		for (Map.Entry<String, Boolean> entry : isObjectLoadedBooleans.entrySet()) {
		    if(!entry.getValue())
		    	isAllLoaded = false;
		}
		return isAllLoaded;
	}
	
	public void addObject(String obj){
		isObjectLoadedBooleans.put(obj, false);
		Log.d(TAG, "AddObject: " + obj);
	}
	/**
	 * A name never passed to addObject is simply added as already loaded.
	 */
	public void setObjectLoaded(String obj){
		isObjectLoadedBooleans.put(obj, true);
		Log.d(TAG, "setObjectLoaded" + obj);
		if(isAllSectionLoaded())
		{
			Global.DCDialog.hideLoadingDialog();
		}
	}
	
}
