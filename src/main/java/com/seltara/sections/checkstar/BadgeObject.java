/*
 * Turns one badge JSON object into fields. From its DisplayList it keeps a badge name and a
 * thumbnail URL for each of three language codes, and on request it picks the name that matches
 * the user's language preference.
 */
package com.seltara.sections.checkstar;

import android.content.Context;
import android.util.Log;

import com.elrevik.core.DCGlobal;

import org.json.JSONArray;
import org.json.JSONObject;

/* This class parse JsonObject to Variables */ 
public class BadgeObject {
	private Context mContext;
	private String badgeId;
	private String mobileThumbnailUrl;
	
	private String badgeNameEnString;
	private String mobileThumbnailUrlEnString;
	
	private String badgeNameTcString;
	private String mobileThumbnailUrlTcString;
	
	private String badgeNameScString;
	private String mobileThumbnailUrlScString;
	
	public BadgeObject(Context context, JSONObject jsonObject) {
		super();
		// optString yields an empty string for a missing key. DisplayList, by contrast, must be
		// present, because the log line below dereferences it without a check.
		this.badgeId = jsonObject.optString("BadgeId");
		this.mobileThumbnailUrl = jsonObject.optString("MobileThumbnailUrl");
		JSONArray displayList = jsonObject.optJSONArray("DisplayList");
		
		this.mContext = context;
		
		Log.d("TAG", "displayList:"+ displayList.toString());
		int i = 0;
		// Each entry's LCID is compared case-insensitively with three codes. Entries with other
		// codes are ignored, and a later entry with the same code overwrites an earlier one. A
		// language absent from the list leaves its two fields null.
		for (i = 0; i < displayList.length(); i++) {
			JSONObject displayListIteamJSON = displayList.optJSONObject(i);
			String language = displayListIteamJSON.optString("LCID");
			
			JSONObject displayItemJSON = displayListIteamJSON.optJSONObject("DisplayItem");
			String badgeName = displayItemJSON.optString("BadgeName");
			String mobileThumbnailURL = displayItemJSON.optString("MobileThumbnailUrl");
			
			if (language.equalsIgnoreCase("en-US"))
			{
				badgeNameEnString = badgeName;
				mobileThumbnailUrlEnString = mobileThumbnailURL;
			}
			if (language.equalsIgnoreCase("zh-HK"))
			{
				badgeNameTcString = badgeName;
				mobileThumbnailUrlTcString = mobileThumbnailURL;
			}
			if (language.equalsIgnoreCase("zh-CN"))
			{
				badgeNameScString = badgeName;
				mobileThumbnailUrlScString = mobileThumbnailURL;
			}
		}
	}

	public String getBadgeId()
	{
		return badgeId;
	}

	/**
	 * Returns the en-US thumbnail taken from DisplayList, not the top-level MobileThumbnailUrl,
	 * which only toString uses.
	 */
	public String getMobileThumbnailUrl()
	{
		return mobileThumbnailUrlEnString;
	}

	public String getBadgeName()
	{
		String rBadgeName = null;
        // Any preference outside 0 to 2 falls back to English. The result is null when the chosen
        // language had no DisplayList entry.
        int language = DCGlobal.DCLanguage.getLanguagePref(mContext);
        // 0: English, 1: Traditional Chinese, 2: Simplified Chinese
        switch (language)
        {
            case 0:
            {
                rBadgeName = badgeNameEnString;
                break;
            }
            case 1:
            {
                rBadgeName = badgeNameTcString;
                break;
            }
            case 2:
            {
                rBadgeName = badgeNameScString;
                break;
            }
            default:
            {
                rBadgeName = badgeNameEnString;
                break;
            }
        }
		return rBadgeName;
	}
	@Override
	public String toString()
	{
		return "BadgeId:" + badgeId + "," +
			   "BadgeName:" + badgeNameEnString + "," +
			   "MobileThumbnailUrl:" + mobileThumbnailUrl;
	}
}
