package com.seltara.mobileapp.dao;

/**
 * The listener interface for loading database results.
 */
public interface DBManagerListener {

	/**
	 * On error.
	 *
	 * @param error the error
	 */
	void onError(String error);
	
	/**
	 * On success.
	 *
	 * @param obj the obj
	 */
	void onSuccess(Object obj);
	
}
