/*
 * Parses one journal feed record into the fields the list needs and classifies it by its keys. A
 * null record becomes EMPTY, a record with CheckStarPoi becomes CHECKSTAR, one with BadgeId
 * becomes BADGE, and any other becomes JOURNAL. The CheckStarPoi test runs first, so a record with
 * both keys is a check-star. Each step catches its own JSON errors, so a missing field keeps its
 * default and parsing continues.
 */
package com.seltara.sections.journal;

import android.content.Context;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalListObject {
	public enum JournalObjectType {
		JOURNAL, CHECKSTAR, BADGE, HEADER,EMPTY
	}

	/**
	 * Location of a check-in. Latitude and longitude start as NaN and stay NaN when the source has
	 * no numeric value, because optDouble returns NaN in that case.
	 */
	public class CheckinPoi {
		public String PoiName;
		public String PoiId;
		public String PoiAddressId;
		public double latitude=Double.NaN;
		public double longitude=Double.NaN;

	}

	private String name;
	private String thumbnailUrl;
	private JournalObjectType type;
	/**
	 * Creation time in epoch milliseconds, read from CreateDate, EarnedTime or JournalDate
	 * depending on the type. It is 0 when absent and for EMPTY.
	 */
	private long createDate;
	private JSONObject dataObject;
	/**
	 * Holds the badge id for badges and the journal id for journals. It is never set for
	 * check-stars or EMPTY.
	 */
	private String journalId;
	private CheckinPoi checkinPoi;
	/**
	 * Tags read by the adapter's tag filter. Stays null for EMPTY records.
	 */
	private ArrayList<String> tagList;

	public JournalListObject(JSONObject object, Context context) {
		this.dataObject = object;
		
		if(object==null)
		{
			type = JournalObjectType.EMPTY;
		}
		else {

			if (object.has("CheckStarPoi")) {
				this.type = JournalObjectType.CHECKSTAR;

				try {
					this.createDate = DCGlobal.DCData.getDateFromJSONDate(this.dataObject.getString("CreateDate")).getTime();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					JSONObject checkStarPoi = this.dataObject.getJSONObject("CheckStarPoi");

					// optString returns an empty string instead of throwing, so only a
					// CheckStarPoi value that is not an object reaches the catch.
					this.name = checkStarPoi.optString("PoiName");

					this.thumbnailUrl = checkStarPoi.optString("ThumbnailUrl");

					checkinPoi = new CheckinPoi();

					checkinPoi.PoiName=name;
					checkinPoi.PoiId=checkStarPoi.optString("PoiId");
					checkinPoi.PoiAddressId=checkStarPoi.optString("PoiAddressId");

					checkinPoi.latitude=checkStarPoi.optDouble("Latitude");
					checkinPoi.longitude=checkStarPoi.optDouble("Longitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				this.tagList = new ArrayList<String>();
				// A check-star's only tag is the CheckStar_Star label, so filtering by that label
				// finds it.
				tagList.add(context.getString(R.string.CheckStar_Star));
			} else if (object.has("BadgeId")) {
				this.type = JournalObjectType.BADGE;

				try {
					this.createDate = DCGlobal.DCData.getDateFromJSONDate(this.dataObject.getString("EarnedTime")).getTime();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				this.journalId = this.dataObject.optString("BadgeId");

				// Finds the catalog badge whose BadgeId matches case-insensitively, skipping
				// entries that fail to parse. With no catalog or no match, the thumbnail and
				// display list stay null and the name is never set.
				JSONArray badgeList = TBDataManager.getBadgeList();
				JSONObject selectedBadge = null;

				for (int i = 0; badgeList != null && i < badgeList.length(); i++) {
					try {
						JSONObject badge = badgeList.getJSONObject(i);
						String badgeId = badge.getString("BadgeId");

						if (badgeId.equalsIgnoreCase(this.journalId)) {
							selectedBadge = badge;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				this.thumbnailUrl = selectedBadge == null ? null : selectedBadge.optString("MobileThumbnailUrl");

				JSONArray displayList = selectedBadge == null ? null : selectedBadge.optJSONArray("DisplayList");
				Log.d("Journal List Ob", "getBadge. DisplayList:" + displayList + " selectedBadge:" + selectedBadge);
				String languageStr;
				// Maps the language preference to an LCID: 0 to en-US, 1 to zh-HK, any other value
				// to zh-CN. The first display entry with that LCID supplies the name.
				int language = DCGlobal.DCLanguage.getLanguagePref(context);
				if (language == 0) {
					languageStr = "en-US";
				} else if (language == 1) {
					languageStr = "zh-HK";
				} else {
					languageStr = "zh-CN";
				}
				for (int j = 0; displayList != null && j < displayList.length(); j++) {
					String lcid = null;
					try {
						lcid = displayList.getJSONObject(j).getString("LCID");
						if (lcid.equalsIgnoreCase(languageStr)) {
							this.name = displayList.getJSONObject(j).getJSONObject("DisplayItem").getString("BadgeName");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				this.tagList = new ArrayList<String>();
				// Badges get the same tag as check-stars, so one filter shows both.
				tagList.add(context.getString(R.string.CheckStar_Star));
			} else {
				this.type = JournalObjectType.JOURNAL;
				try {
					this.createDate = DCGlobal.DCData.getDateFromJSONDate(this.dataObject.getString("JournalDate")).getTime();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				this.name = this.dataObject.optString("JournalName");

				this.thumbnailUrl = this.dataObject.optString("ThumbnailUrl");

				this.journalId = this.dataObject.optString("JournalId");

				try {

					JSONObject checkinPoiObj = this.dataObject.getJSONObject("CheckinPoi");
					
					DCGlobal.DCLog.logJSONObject(checkinPoiObj,"Checkin Poi b4 in JournalListObject");

					// A check-in location is recorded only when Latitude is present and not JSON
					// null. PoiId and PoiAddressId are left unset for journals.
					if(!checkinPoiObj.isNull("Latitude"))
					{

					checkinPoi = new CheckinPoi();

					checkinPoi.PoiName=checkinPoiObj.optString("PoiName");

					checkinPoi.latitude=checkinPoiObj.optDouble("Latitude");
					checkinPoi.longitude=checkinPoiObj.optDouble("Longitude");

					}

				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				this.tagList = new ArrayList<String>();
				// Tags come from MetaTagList when present. An entry that fails to read is skipped
				// and the rest are kept.
				JSONArray metaTagList = this.dataObject.optJSONArray("MetaTagList");
				if (metaTagList != null) {
					for (int i = 0; i < metaTagList.length(); i++) {
						try {
							tagList.add(metaTagList.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public String getName() {
		return this.name;
	}

	public long getCreateDate() {
		return this.createDate;
	}

	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public String getJournalId() {
		return this.journalId;
	}

	public JournalObjectType getType() {
		return this.type;
	}

	public CheckinPoi getCheckinPoi() {
		return checkinPoi;
	}


	public JSONObject getDataObject() {
		return this.dataObject;
	}

	public ArrayList<String> getTagList() {
		return tagList;
	}

	@Override
	public String toString() {
		// Any object that is not a check-star, including badges and empty records, is labelled
		// Journal.
		return "Type:" + ((type == JournalObjectType.CHECKSTAR) ? "CheckStar" : "Journal") + ",Name:" + name + " ,CreateDate:" + createDate;
	}
}
