/*
 * Carries signup and login fields, all starting empty, and writes them out as two JSON shapes: a
 * login result and a signup request.
 */
package com.elrevik.core.data;

import com.elrevik.core.DCGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupData {
	public String username, email, password, userId, loginToken, expiredTime;
	public JSONObject privacySetting;
	public String profilePhotoUrl, coverPhotoUrl;
	
	public SignupData()
	{
		this.username = "";
		this.email = "";
		this.password = "";
		
		this.userId = "";
		this.loginToken = "";
		this.expiredTime = "";
		this.privacySetting = new JSONObject();

		this.profilePhotoUrl = "";
		this.coverPhotoUrl = "";
	}
	
	/**
	 * Nests the user fields under "User" beside Token and ExpiredTime; on JSONException it prints
	 * the trace and returns whatever had been put so far.
	 */
	public JSONObject toLoginResultJson() {
		JSONObject rootJson = new JSONObject();
		try {
			rootJson.put("Token", this.loginToken);
			rootJson.put("ExpiredTime", this.expiredTime);

			JSONObject userJson = new JSONObject();
			userJson.put("UserId", this.userId);
			userJson.put("FullName", this.username);
			userJson.put("ProfilePhotoUrl", this.profilePhotoUrl);
			userJson.put("CoverPhotoUrl", this.coverPhotoUrl);
			userJson.put("PrivacySetting", this.privacySetting);
			
			rootJson.put("User", userJson);
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		
		return rootJson;
	}
	
	/**
	 * The password is sent as DCGlobal.DCData.md5 of it, and a JSONException yields null, so
	 * callers must check the result.
	 */
	public JSONObject toJson() {
		JSONObject rootJson = new JSONObject();
		try {
			rootJson.put("UserEmail", this.email);
			rootJson.put("FullName", this.username);
			rootJson.put("Password", DCGlobal.DCData.md5(this.password));
			rootJson.put("StaySignin", true);
			
		} catch (JSONException e) {
			rootJson = null;
		}
		
		return rootJson;
	}
	
	/**
	 * One static slot shared across the process, null until some caller stores an instance.
	 */
	public static SignupData savedInstance = null;
}
