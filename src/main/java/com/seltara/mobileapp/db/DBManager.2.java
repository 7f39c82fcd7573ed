package com.seltara.mobileapp.db;

import android.net.ParseException;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.MyJournal;
import com.seltara.mobileapp.dao.MyJournalAsset;
import com.seltara.mobileapp.dao.MyJournalComment;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges journal rows in the local DB, read through journalExecutor, and journal JSON from the
 * server. The per-journal fields below are scratch values overwritten on every loop pass. After a
 * call they hold the last journal processed.
 */
public class DBManager {

	private boolean isDebug = true;
	private APIExecutor apiExecutor;
	private String loginTokenStr, userGuidStr, lcidStr;
	String journalGUIDStr, checkinPoiStr, poiAddressIdStr, 
					journalContentStr, metaTagListStr, nameStr, thumbnailURLStr, typeStr, privacySettingStr;
	private JournalExecutor journalExecutor = null;
	int faveCount;
	long journalKeyId;
	boolean isFave, isNewRecord, isClonedRecord, isDeletedRecord, isUpdatedRecord;
	Date today;
	JSONObject journalObject;
	private DefaultRetryPolicy syncRetryPolicy;

	public JSONArray performGetMyJournal() throws org.json.JSONException{
		if (isDebug == true) {
			// Element 0 of a fresh stack trace is the current method, so its name is logged.
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		JSONArray myJournalArr = new JSONArray();
		JSONObject tempMyJournalObject;
		// Builds the JSON from local rows of the current userGuidStr. Comments come from the
		// comment table, not from myJournal.getComments().
		for (MyJournal myJournal : journalExecutor.performGetJournalListByUserGUID(userGuidStr)) {
			tempMyJournalObject = new JSONObject();
			tempMyJournalObject.put("JournalId", myJournal.getGuid());
			tempMyJournalObject.put("JournalName", myJournal.getName());
			tempMyJournalObject.put("IsFaved", myJournal.getIsFave());
			tempMyJournalObject.put("JournalDate", javaDateToJSONDate(myJournal.getJournalDate()));
			tempMyJournalObject.put("JournalContent", myJournal.getJournalContent());
			// The stored checkinPoi must be JSON object text. The sync paths store "{}" when the
			// server sends null.
			tempMyJournalObject.put("CheckinPoi", new JSONObject(myJournal.getCheckinPoi()));
			tempMyJournalObject.put("FaveCount", myJournal.getFavCount());
			// metaTagList is stored as JSON array text, written by the sync paths from
			// MetaTagList.
			tempMyJournalObject.put("MetaTagList", new JSONArray(myJournal.getMetaTagList()));
			tempMyJournalObject.put("Type", myJournal.getType());
			Log.d("DBManager", "performGetMyJournal - id:" + myJournal.getGuid());
			// Get comment JSON
			List<MyJournalComment> myJournalCommentList = journalExecutor.performGetJournalCommentListByJournalGUID(myJournal.getGuid());
			Log.d("DBManager", "performGetMyJournal - List:" + myJournalCommentList);
			JSONArray myJournalCommentArr = new JSONArray();
			JSONObject tempMyJournalCommentObject;
			for (MyJournalComment myJournalComment : myJournalCommentList) {
				tempMyJournalCommentObject = new JSONObject();
				tempMyJournalCommentObject.put("IsYou", myJournalComment.getIsYou());
				tempMyJournalCommentObject.put("UserName", myJournalComment.getUserName());
				tempMyJournalCommentObject.put("ProfilePhotoUrl", myJournalComment.getProfilePhotoUrl());
				tempMyJournalCommentObject.put("CreateTime", javaDateToJSONDate(myJournalComment.getCreatedDate()));
				tempMyJournalCommentObject.put("Content", myJournalComment.getContent());
				myJournalCommentArr.put(tempMyJournalCommentObject);
			}
			tempMyJournalObject.put("CommentList", myJournalCommentArr);
			Log.d("DBManager", "CommentList:" + myJournalCommentArr + " ServerCommentList:" + myJournalCommentList);
			
			List<MyJournalAsset> myJournalAssetList = myJournal.getAssets();
			JSONArray myJournalAssetArr = new JSONArray();
			JSONObject tempMyJournalAssetObject;
			for (MyJournalAsset myJournalAsset : myJournalAssetList) {
				tempMyJournalAssetObject = new JSONObject();
				tempMyJournalAssetObject.put("AssetUrl", myJournalAsset.getAssetUrl());
				tempMyJournalAssetObject.put("Guid", myJournalAsset.getGuid());
				tempMyJournalAssetObject.put("IsVideo", myJournalAsset.getIsVideo());
				tempMyJournalAssetObject.put("JournalId", myJournalAsset.getJournalGUID());
				tempMyJournalAssetObject.put("LocalPath", myJournalAsset.getLocalPath());
				tempMyJournalAssetObject.put("ServerPath", myJournalAsset.getServerPath());
				tempMyJournalAssetObject.put("Status", myJournalAsset.getStatus());
				myJournalAssetArr.put(tempMyJournalAssetObject);
			}	
			tempMyJournalObject.put("PhotoList", myJournalAssetArr);
			
			tempMyJournalObject.put("LastUpdateDate", javaDateToJSONDate(myJournal.getLastActionDate()));
			
			
			//Put planned POI JSON into JournalList
			tempMyJournalObject.put("PlannedPoiList", new JSONArray().put(constructPlannedPOIList()));
			
			myJournalArr.put(tempMyJournalObject);

		}
		return myJournalArr;
	}






	/**
	 * Same shape as performGetMyJournal but for one GUID. It adds PrivacyWhoCanSee and omits Type.
	 * CheckinPoi stays a string, and comments come from the journal object.
	 */
	public JSONArray performGetMyJournalWithJournalId(String journalGuid) throws org.json.JSONException{
		if (isDebug == true) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		JSONArray myJournalArr = new JSONArray();
		JSONObject tempMyJournalObject;
		for (MyJournal myJournal : journalExecutor.performGetJournalListByJournalGUID(journalGuid)) {
			tempMyJournalObject = new JSONObject();
			tempMyJournalObject.put("JournalId", myJournal.getGuid());
			tempMyJournalObject.put("JournalName", myJournal.getName());
			tempMyJournalObject.put("IsFaved", myJournal.getIsFave());
			tempMyJournalObject.put("JournalDate", javaDateToJSONDate(myJournal.getJournalDate()));
			tempMyJournalObject.put("JournalContent", myJournal.getJournalContent());
			// The raw stored string is put here, not a parsed JSONObject as in
			// performGetMyJournal.
			tempMyJournalObject.put("CheckinPoi", myJournal.getCheckinPoi());
			tempMyJournalObject.put("FaveCount", myJournal.getFavCount());
			tempMyJournalObject.put("MetaTagList", new JSONArray(myJournal.getMetaTagList()));
			tempMyJournalObject.put("PrivacyWhoCanSee", myJournal.getPrivacySetting());
			List<MyJournalComment> myJournalCommentList = myJournal.getComments();
			JSONArray myJournalCommentArr = new JSONArray();
			JSONObject tempMyJournalCommentObject;
			for (MyJournalComment myJournalComment : myJournalCommentList) {
				tempMyJournalCommentObject = new JSONObject();
				tempMyJournalCommentObject.put("IsYou", myJournalComment.getIsYou());
				tempMyJournalCommentObject.put("UserName", myJournalComment.getUserName());
				tempMyJournalCommentObject.put("ProfilePhotoUrl", myJournalComment.getProfilePhotoUrl());
				tempMyJournalCommentObject.put("CreateTime", javaDateToJSONDate(myJournalComment.getCreatedDate()));
				tempMyJournalCommentObject.put("Content", myJournalComment.getContent());
				myJournalCommentArr.put(tempMyJournalCommentObject);
			}
			tempMyJournalObject.put("CommentList", myJournalCommentArr);
			List<MyJournalAsset> myJournalAssetList = myJournal.getAssets();
			JSONArray myJournalAssetArr = new JSONArray();
			JSONObject tempMyJournalAssetObject;
			for (MyJournalAsset myJournalAsset : myJournalAssetList) {
				tempMyJournalAssetObject = new JSONObject();
				tempMyJournalAssetObject.put("AssetUrl", myJournalAsset.getAssetUrl());
				tempMyJournalAssetObject.put("Guid", myJournalAsset.getGuid());
				tempMyJournalAssetObject.put("IsVideo", myJournalAsset.getIsVideo());
				tempMyJournalAssetObject.put("JournalId", myJournalAsset.getJournalGUID());
				tempMyJournalAssetObject.put("LocalPath", myJournalAsset.getLocalPath());
				tempMyJournalAssetObject.put("ServerPath", myJournalAsset.getServerPath());
				tempMyJournalAssetObject.put("Status", myJournalAsset.getStatus());
				myJournalAssetArr.put(tempMyJournalAssetObject);
			}	
			tempMyJournalObject.put("PhotoList", myJournalAssetArr);
			tempMyJournalObject.put("LastUpdateDate", javaDateToJSONDate(myJournal.getLastActionDate()));
			// Empty placeholder for the planned POI list
			tempMyJournalObject.put("PlannedPoiList", new JSONArray());
			myJournalArr.put(tempMyJournalObject);
		}
		return myJournalArr;
	}

	/**
	 * Sends the login token, LCID and the planned POI flag with syncRetryPolicy. The response
	 * callback performs the whole local sync and reports through the listener.
	 */
	public void performGetMyJournalFromServer(final DBManagerListener listener, Boolean plannedPoiList) throws org.json.JSONException{
		if (isDebug == true) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		JSONObject tempData = new JSONObject();
		tempData.put("LoginToken", loginTokenStr);
		tempData.put("PlannedPoiList", plannedPoiList);
		tempData.put("LCID", lcidStr);

		apiExecutor.callOnlineAPIWithDefaultRetryPolicy(syncRetryPolicy, AbstractApplication.getInstance().getString(R.string.url_journal_get_myjournal), tempData,
				new AbstractResponse() {

					@Override
					public void onResponse(JSONObject response) {
						
						// Check the result flag
						try {
							// A false Result passes the full response text to onError.
							if (response.getBoolean("Result")) {
								
								/* Compare the server data & local DB data
								 * - If server data is newer, update local DB data
								 * - Otherwise, do nothing & leave local DB data
								 */
								
								JSONArray journalListArr = response.getJSONArray("JournalList");
								
								
								JSONObject tempJournalObject;
								
								// List - Journal need to update
								JSONArray updateJournalArr = new JSONArray();
								
								// List - Journal need to create
								JSONArray createJournalArr= new JSONArray();
								
								// Organize journal need to create & update
								int listSize = journalListArr.length();



								// Sorts each server journal into one of two lists. With no local
								// row it is created. With a local row whose lastActionDate is
								// strictly before LastUpdateDate it is updated. With equal or
								// newer local dates it goes in neither list.
								for (int i = 0; i < listSize; i++) {
									// JSONObject of journalListArr at [i]
									tempJournalObject = journalListArr.getJSONObject(i);
									// Local journal (should be 1 record / empty)
									List<MyJournal> localDBJournalList = journalExecutor.performGetJournalListByJournalGUID(tempJournalObject.getString("JournalId"));
									// Check if there is the same GUID journal in local
									if (journalExecutor.performGetJournalListByJournalGUID(tempJournalObject.getString("JournalId")).size() == 0) {
										// No local journal found => Need to create new journal
										createJournalArr.put(tempJournalObject);
									} else {
										// Local journal found
										if (localDBJournalList.get(0).getLastActionDate().before(DCGlobal.DCData.getDateFromJSONDate(tempJournalObject.getString("LastUpdateDate")))) {
											// Server journal is newer than local journal => Need to update local journal
											updateJournalArr.put(tempJournalObject);
										}
									}
								}

								
								if (isDebug == true) {
									Log.d("DBManager", "New Journals from server: " + createJournalArr.length());
									Log.d("DBManager", "Update / Unchange Journal from server: " + updateJournalArr.length());
								}
								
								// Import journal
								if (performCreateMyJournalFromServer(createJournalArr)) {
									// Comments of every server journal are rebuilt only when no
									// journal needs an update. This runs after the creates, so
									// each JournalId in the list already has a local row and
									// get(0) below finds it. performUpdateMyJournalFromServer then
									// gets an empty array, returns true, and onSuccess follows.
									if(updateJournalArr.length()==0){
										for (int i = 0; i < listSize; i++) {
											// JSONObject of journalListArr at [i]
											tempJournalObject = journalListArr.getJSONObject(i);
											journalGUIDStr = tempJournalObject.getString("JournalId");
											// Relies on the row existing, either created just
											// above or already local before the sync.
											journalKeyId = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0).getId();
											JSONArray commentArr = tempJournalObject.getJSONArray("CommentList");
											//Remove comments
											performRemoveMyJournalComment(journalGUIDStr);
											//Add comment from server
											performCreateMyJournalCommentFromServer(journalKeyId, journalGUIDStr, commentArr);
												
										}

									}
									// Update journal
									if (performUpdateMyJournalFromServer(updateJournalArr)) {
										
										if (isDebug == true) {
											Log.d("DBManager", "Update Journals from server success");
										}
										listener.onSuccess(response);
										
									} else {

										if (isDebug == true) {
											Log.d("DBManager", "Request Error (performGetMyJournalFromServer): performUpdateMyJournalFromServer ");
										}
										listener.onError("Request Error (performGetMyJournalFromServer): performUpdateMyJournalFromServer");
										
									}
									
								} else {
									
									if (isDebug == true) {
										Log.d("DBManager", "Request Error (performGetMyJournalFromServer): performUpdateMyJournalFromServer ");
									}
									// The log line above names the update step, but this failure
									// comes from the create step.
									listener.onError("Request Error (performGetMyJournalFromServer): performCreateMyJournalFromServer");
									
								}
								
							} else {
								
								if (isDebug == true) {
									Log.d("DBManager", "Request Error (performGetMyJournalFromServer): performUpdateMyJournalFromServer ");
								}
								listener.onError("Request Error (performGetMyJournalFromServer): " + response.toString());
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (isDebug == true) {
								Log.d("DBManager", "Request Error (performGetMyJournalFromServer): " + e.getMessage());
							}
							listener.onError("Request Error (performGetMyJournalFromServer): " + e.getMessage());
							
						} catch (ParseException e) {
							// This is android.net.ParseException, the type imported by this file.
							e.printStackTrace();
							if (isDebug == true) {
								Log.d("DBManager", "Request Error (performGetMyJournalFromServer): " + e.getMessage());
							}
							listener.onError("Request Error (performGetMyJournalFromServer): " + e.getMessage());
							
						}
					}

					@Override
					public void resultFalseHandler(String resultCode) {
						if (isDebug == true) {
							Log.d("DBManager", "Request Error (performGetMyJournalFromServer): Error Code - " + resultCode);
						}
						listener.onError("Request Error (performGetMyJournalFromServer): Error Code - " + resultCode);
						
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (isDebug == true) {
							Log.d("DBManager", "Request Error (performGetMyJournalFromServer): " + error.getMessage());
						}
						listener.onError("Request Error (performGetMyJournalFromServer): " + error.getMessage());
						
					}
				}, apiExecutor.getDefaultTag());

	}
	
	/**
	 * Inserts each server journal as a new local row, then stores its photos and replaces its
	 * comments. Returns true only if every insert yields a key.
	 */
	private Boolean performCreateMyJournalFromServer(JSONArray journalArr) throws org.json.JSONException, ParseException{
		if (isDebug == true) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		JSONObject tempJournalObject;
		boolean isCreateSuccess = true;
		// Get current date time
		today = new Date();
		
		int listSize = journalArr.length();
		for (int i = 0; i < listSize; i++) {
			// JSONObject of journalListArr at [i]
			tempJournalObject = journalArr.getJSONObject(i);
			
			journalObject = tempJournalObject;
			journalGUIDStr = journalObject.getString("JournalId");

			// CheckinPoi: handle null
			if(journalObject.opt("CheckinPoi").equals(null)){
				// An empty object "{}" is stored instead of null, so readers can always build a
				// JSONObject from checkinPoi.
				checkinPoiStr = new JSONObject().toString();
				poiAddressIdStr = "";
			}
			else{
				checkinPoiStr = ( (JSONObject) journalObject.get("CheckinPoi")).toString();
				poiAddressIdStr = ((JSONObject) journalObject.get("CheckinPoi")).optString("PoiAddressId", "");
			}
			// Without a default, optString gives "" for a missing JournalContent. JournalName, by
			// contrast, is required here.
			journalContentStr = journalObject.optString("JournalContent");
			// MetaTagList
			metaTagListStr = ( (JSONArray) journalObject.get("MetaTagList")).toString();
			// JournalName
			nameStr = journalObject.getString("JournalName");
			thumbnailURLStr = journalObject.optString("ThumbnailURL", "");
			typeStr = journalObject.optString("Type", "");
			// A blank or missing Type is stored as "Journal" on create. The update path keeps it
			// blank.
			if("".equals(typeStr)){
				typeStr = "Journal";
			}
			// PrivacySetting
			privacySettingStr = journalObject.optString("PrivacyWhoCanSee", "Noone");
			// FaveCount
			faveCount = journalObject.getInt("FaveCount");
			// IsFaved
			isFave = journalObject.getBoolean("IsFaved");
			// Reset record flags to FALSE
			isNewRecord = false;
			isClonedRecord = false;
			isDeletedRecord = false;
			isUpdatedRecord = false;
			
			// PhotoList, CommentList, MetaTagList, FaveCount and IsFaved are required. A missing
			// one throws JSONException before this journal is saved.
			JSONArray photoArr = journalObject.getJSONArray("PhotoList");
			JSONArray commentArr = journalObject.getJSONArray("CommentList");
			
			// Create journal object in local DB
			if (isDebug == true) {
				Log.d("DBManager", "JournalId " + journalGUIDStr);
			}
			// A null id lets the DB assign the key. createdDate is the local sync time, not a
			// server value.
			MyJournal newJournal = new MyJournal(null,											// id: Primary Key
					journalGUIDStr,
					poiAddressIdStr,
					checkinPoiStr,													// checkinPoi
					today,															// createdDate
					faveCount,														// favCount
					isFave,															// isFave
					journalContentStr,												// journalContent
					DCGlobal.DCData.getDateFromJSONDate(journalObject.getString("JournalDate")),	// journalDate
					DCGlobal.DCData.getDateFromJSONDate(journalObject.getString("LastUpdateDate")),	// lastActionDate
					metaTagListStr,													// metaTagList
					nameStr,														// name
					thumbnailURLStr,												// thumbnailURL
					typeStr,                                                        // type
					userGuidStr,													// userId
					privacySettingStr,												// privacySetting
					isNewRecord,													// isNewRecord
					isClonedRecord,													// isClonedRecord
					isDeletedRecord,
					isUpdatedRecord);
			
			// Save to DB
			journalKeyId = journalExecutor.performCreateMyJournal(newJournal);
			
			// A key above 0 counts as a saved row. The first failure returns false at once.
			// Journals earlier in the array stay saved with their photos and comments.
			if (journalKeyId > 0) {
				// Create or update photos
				performCreateUpdatePhotoFromServer(journalKeyId, journalGUIDStr, photoArr);
				// Remove all comments
				performRemoveMyJournalComment(journalGUIDStr);
				// Add comments from server
				performCreateMyJournalCommentFromServer(journalKeyId, journalGUIDStr, commentArr);
			} else {
				return false;
			}
			
		}
		
		return isCreateSuccess;
	}
	
	/**
	 * For journals already stored locally, replaces photos and comments and, when the server copy
	 * is newer, rewrites the row under the existing key.
	 */
	private Boolean performUpdateMyJournalFromServer(JSONArray journalArr) throws org.json.JSONException, ParseException{
		if (isDebug == true) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		JSONObject tempJournalObject;
		// Get current date time
		today = new Date();
		
		int updateJournalSize = journalArr.length();
		for (int i = 0; i < updateJournalSize; i++) {
			// JSONObject of journalListArr at [i]
			tempJournalObject = journalArr.getJSONObject(i);
			
			journalObject = tempJournalObject;
			journalGUIDStr = journalObject.getString("JournalId");

			// CheckinPoi: handle null
			if(journalObject.opt("CheckinPoi").equals(null)){
				checkinPoiStr = new JSONObject().toString();
				poiAddressIdStr = "";
			}
			else{
				checkinPoiStr = ( (JSONObject) journalObject.get("CheckinPoi")).toString();
				poiAddressIdStr = ((JSONObject) journalObject.get("CheckinPoi")).optString("PoiAddressId", "");
			}
			journalContentStr = journalObject.optString("JournalContent", "");
			// MetaTagList
			metaTagListStr = ( (JSONArray) journalObject.get("MetaTagList")).toString();
			// JournalName
			nameStr = journalObject.optString("JournalName", "");
			thumbnailURLStr = journalObject.optString("ThumbnailURL", "");
			typeStr = journalObject.optString("Type", "");
			// PrivacySetting
			privacySettingStr = journalObject.optString("PrivacyWhoCanSee", "Noone");
			// FaveCount
			faveCount = journalObject.getInt("FaveCount");
			// IsFaved
			isFave = journalObject.getBoolean("IsFaved");
			// Reset record flags to FALSE
			isNewRecord = false;
			isClonedRecord = false;
			isDeletedRecord = false;	
			isUpdatedRecord = false;

			if (isDebug == true) {
				Log.d("DBManager", "JournalId " + journalGUIDStr);
			}

			// Update journal object in local DB
			JSONArray photoArr = journalObject.getJSONArray("PhotoList");
			JSONArray commentArr = journalObject.getJSONArray("CommentList");
			// The journal must already exist locally. It reached the update list only because a
			// local row with this GUID was found.
			journalKeyId = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0).getId();
			// Create or update photos
			performCreateUpdatePhotoFromServer(journalKeyId, journalGUIDStr, photoArr);
			// Remove all comments
			performRemoveMyJournalComment(journalGUIDStr);
			// Add comments from server
			performCreateMyJournalCommentFromServer(journalKeyId, journalGUIDStr, commentArr);
					
			// Photos and comments above are replaced before this date check, so they follow the
			// server even when the journal row itself is kept. The row is rewritten only when the
			// local lastActionDate is strictly before the server LastUpdateDate. Equal dates, or a
			// newer local date, leave it unchanged.
			if (journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0).getLastActionDate().after(DCGlobal.DCData.getDateFromJSONDate(journalObject.getString("LastUpdateDate")))) {
				// Journal in server is older than local
				MyJournal journal = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0);

			} else if (journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0).getLastActionDate().before(DCGlobal.DCData.getDateFromJSONDate(journalObject.getString("LastUpdateDate")))) {
				// Server journal is newer than local journal => Need to update local journal
				MyJournal updateJournal = new MyJournal(journalKeyId,										// id: Primary Key
						journalGUIDStr,
						poiAddressIdStr,
						checkinPoiStr,													// checkinPoi
						today,															// createdDate
						faveCount,														// favCount
						isFave,															// isFave
						journalContentStr,												// journalContent
						DCGlobal.DCData.getDateFromJSONDate(journalObject.getString("JournalDate")),		// journalDate
						DCGlobal.DCData.getDateFromJSONDate(journalObject.getString("LastUpdateDate")),	// lastActionDate
						metaTagListStr,													// metaTagList
						nameStr,														// name
						thumbnailURLStr,												// thumbnailURL
						typeStr,														// type
						userGuidStr,													// userId
						privacySettingStr,												// privacySetting
						isNewRecord,													// isNewRecord
						isClonedRecord,													// isClonedRecord
						isDeletedRecord,
						isUpdatedRecord);
				
				// Update data
				if (!journalExecutor.performUpdateMyJournal(updateJournal)) {
					// Stops at the first failed update. Journals earlier in the array keep their
					// new photos, comments and row data.
					return false;
				}
				
			}
			
		}
		
		return true;
	}
	
}
