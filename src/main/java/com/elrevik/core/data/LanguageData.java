/*
 * Copies the en, tc, sc and code strings from a JSON object; valid is true only when all four
 * reads succeed, and on failure earlier fields keep what was read.
 */
package com.elrevik.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageData {
	
	public String en = "";
	public String tc = "";
	public String sc = "";
	public String code = "";
	public boolean valid = false;
	
	public LanguageData(JSONObject json)
	{
		try {
			this.en = json.getString("en");
			this.tc = json.getString("tc");
			this.sc = json.getString("sc");
			this.code = json.getString("code");
			
			this.valid = true;
			
		} catch (JSONException e) {

			this.valid = false;
		}
	}

}
