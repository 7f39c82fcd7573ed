/*
 * Combines Volley's JSONObject success and error listeners with one extra callback taking an error
 * message.
 */
package com.elrevik.core.network;

import com.android.volley.Response;

import org.json.JSONObject;

public interface AbstractResponse extends Response.Listener<JSONObject>, Response.ErrorListener {
	void resultFalseHandler(String errorMessage);

}
