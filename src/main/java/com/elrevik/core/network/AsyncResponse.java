package com.elrevik.core.network;

import com.android.volley.Response;

import org.apache.http.Header;
import org.json.JSONObject;

/**于AbstractResponse不同，AsyncResponse供AsyncHttpClient使用
 * 
 *
 */
public interface AsyncResponse extends Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * Declared again because this interface does not extend AbstractResponse.
	 */
	void resultFalseHandler(String errorMessage);
	
	/**
	 * Called when LoopJ Http Request File failed
	 * @param statusCode
	 * @param headers
	 * @param responseBody
	 * @param error
	 */
	void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
	
	/**
	 * Called when the LoopJ Http File download finised
	 * @param fileName
	 */
	void onFinish(String fileName);
}
