package com.seltara.mobileapp.db;
import android.net.ParseException;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.MyJournal;
import com.seltara.mobileapp.dao.MyJournalAsset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
	
	/**
	 * When true, every step is logged, including full request bodies with the login token and
	 * encoded photo data.
	 */
	private boolean isDebug = true;

	private JournalExecutor journalExecutor = null;
	private APIExecutor apiExecutor;

	private String loginTokenStr, userGuidStr;

	private void performCreateMyJournalToServer(final DBManagerListener listener) throws JSONException, ParseException {
		if (isDebug) {
			// Element 0 of a fresh exception's stack trace is the current method, so the log names
			// it without hard-coding.
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		// Only the first pending journal is sent. Each success clears its new-record flag and
		// calls this method again, so the queue drains one request at a time until it is empty.
		List<MyJournal> newJournals = journalExecutor.performGetJournalListByNewRecord(userGuidStr);

		if (newJournals.size() > 0) {
			final MyJournal myJournal = newJournals.get(0);
			
			// Captured before the success path replaces the GUID with the server's JournalId, so
			// failure logs still show the local id.
			final String tempJournalGUID = myJournal.getGuid();
			JSONObject journalDetailObject = new JSONObject();
			journalDetailObject.put("JournalName", myJournal.getName());
			// Milliseconds since the epoch wrapped for the server's JSON date form, e.g. getTime()
			// 1400000000000 gives "/Date(1400000000000)/".
			journalDetailObject.put("JournalDate", "/Date(" + myJournal.getJournalDate().getTime() + ")/");
			journalDetailObject.put("JournalContent", myJournal.getJournalContent());
			journalDetailObject.put("CheckinPoi", new JSONObject(myJournal.getCheckinPoi()));
			journalDetailObject.put("MetaTagList", new JSONArray(myJournal.getMetaTagList()));
			journalDetailObject.put("PrivacyWhoCanSee", myJournal.getPrivacySetting());
			journalDetailObject.put("IsFaved", myJournal.getIsFave());
			journalDetailObject.put("FaveCount", myJournal.getFavCount());
			// true leaves PhotoStatus out of each entry; a brand-new journal has no earlier server
			// state for a status to refer to.
			journalDetailObject.put("PhotoList", constructMyJournalAssetList(true, myJournal));

			JSONObject uploadJournalObject = new JSONObject();
			uploadJournalObject.put("LoginToken", loginTokenStr);
			uploadJournalObject.put("Journal", journalDetailObject);

			if (isDebug) {
				Log.d("DBManager", new Exception().getStackTrace()[0].getMethodName() + " before call online API:" + uploadJournalObject);
			}

			// The request completes asynchronously; onResponse, onErrorResponse or
			// resultFalseHandler each end this step, and only a true Result continues the chain.
			apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_journal_create), uploadJournalObject, new AbstractResponse() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getBoolean("Result")) {
							if (isDebug) {
								Log.d("DBManager", "performCreateMyJournalToServer success response:" + response.toString());
							}

							// The server's JournalId replaces the local GUID, and assets created
							// below are tagged with it.
							myJournal.setGuid(response.getString("JournalId"));
							myJournal.setLastActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
							myJournal.setNewRecord(false);
							myJournal.setLastActionDate(new Date());

							if (journalExecutor.performUpdateMyJournal(myJournal)) {
								List<MyJournalAsset> myJournalAssets = myJournal.getAssets();
								
								for (MyJournalAsset myJournalAsset : myJournalAssets) {
									// Status 0 marks an asset not yet on the server. Setting it to
									// 1 keeps later syncs from resending its file, since only
									// status 0 entries carry PhotoFile.
									if (myJournalAsset.getStatus().intValue() == 0) {
										myJournalAsset.setStatus(1);
										myJournalAsset.setJournalGUID(response.getString("JournalId"));

										journalExecutor.performUpdateMyJournalAsset(myJournalAsset);
									}
								}
							}
							
							if (isDebug) {
								Log.d("DBManager", "Create Journal Success with Journal Id : " + response.getString("JournalId"));
							}
							
							performCreateMyJournalToServer(listener);

						} else {
							if (isDebug) {
								Log.d("DBManager", "Create Journal Failue with Journal Id : " + response.getString("JournalId"));
							}
							
							listener.onError("Error to Create My Journal to Server: " + response.toString());
						}
					} catch (JSONException e) {
						if (isDebug) {
							Log.d("DBManager", "Create Journal Failue with Journal Id : " + tempJournalGUID);
						}
						
						listener.onError("Error to Create My Journal to Server: " + response.toString() + " " + e.getMessage());
						e.printStackTrace();
					} catch (ParseException e) {
						if (isDebug) {
							Log.d("DBManager", "Create Journal Failue with Journal Id : " + tempJournalGUID);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (isDebug) {
						Log.d("DBManager", "Create Journal Failue with Journal Id : " + tempJournalGUID);
					}
					
					listener.onError("Error to Create My Journal to Server (VolleyError): " + error.getMessage());
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					if (isDebug) {
						Log.d("DBManager", "Update Journal Failue with Journal Id : " + tempJournalGUID);
					}
					
					listener.onError("Error to Create My Journal to Server (resultFalseHandler): " + errorCode);
				}
			});

		} else {
			// The drain ends here: onSuccess is reported only once no new records remain, never
			// after each upload.
			listener.onSuccess("No New Record");
		}
	}

	private void performUpdateMyJournalToServer(final DBManagerListener listener) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		// Same one-at-a-time drain as create, keyed on the updated-record flag instead.
		List<MyJournal> updateJournals = journalExecutor.performGetJournalListByUpdateRecord(userGuidStr);

		if (updateJournals.size() > 0) {
			final MyJournal myJournal = updateJournals.get(0);
			
			JSONObject journalDetailObject = new JSONObject();
			journalDetailObject.put("JournalId", myJournal.getGuid());
			journalDetailObject.put("JournalName", myJournal.getName());
			journalDetailObject.put("JournalDate", "/Date(" + myJournal.getJournalDate().getTime() + ")/");
			journalDetailObject.put("JournalContent", myJournal.getJournalContent());
			journalDetailObject.put("PrivacyWhoCanSee", myJournal.getPrivacySetting());
			journalDetailObject.put("CheckinPoi", new JSONObject(myJournal.getCheckinPoi()));
			journalDetailObject.put("MetaTagList", new JSONArray(myJournal.getMetaTagList()));
			journalDetailObject.put("PhotoList", constructMyJournalAssetList(false, myJournal));

			JSONObject uploadJournalObject = new JSONObject();
			uploadJournalObject.put("LoginToken", loginTokenStr);
			uploadJournalObject.put("Journal", journalDetailObject);

			if (isDebug) {
				Log.d("DBManager", new Exception().getStackTrace()[0].getMethodName() + " before call online API:" + uploadJournalObject);
			}

			apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_journal_update), uploadJournalObject, new AbstractResponse() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getBoolean("Result")) {
							myJournal.setLastActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
							// Clearing the flag is what lets the recursive call below pick the
							// next updated journal.
							myJournal.setUpdatedRecord(false);

							if (journalExecutor.performUpdateMyJournal(myJournal)) {
								List<MyJournalAsset> myJournalAssets = myJournal.getAssets();
								for (MyJournalAsset myJournalAsset : myJournalAssets) {
									if (myJournalAsset.getStatus().intValue() == 0) {
										myJournalAsset.setStatus(1);

										journalExecutor.performUpdateMyJournalAsset(myJournalAsset);
									}
								}
							}
							
							if (isDebug) {
								Log.d("DBManager", "Update Journal Success with Journal Id : " + myJournal.getGuid());
							}
							
							performUpdateMyJournalToServer(listener);

						} else {
							if (isDebug) {
								Log.d("DBManager", "Fail to Update My Journal to Server " + response.toString());
							}
							
							listener.onError("Fail to Update My Journal to Server " + response.toString());
						}
					} catch (JSONException e) {
						if (isDebug) {
							Log.d("DBManager", "Error to Update My Journal to Server: " + response.toString() + " " + e.getMessage());
						}
						listener.onError("Error to Update My Journal to Server: " + response.toString() + " " + e.getMessage());
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (isDebug) {
						Log.d("DBManager", "Fail to Update My Journal to Server " + error.toString());
					}
					
					listener.onError("Fail to Update My Journal to Server " + error.toString());
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					if (isDebug) {
						Log.d("DBManager", "Fail to Update My Journal to Server " + errorCode);
					}
					
					listener.onError("Fail to Update My Journal to Server " + errorCode);
				}
			});
		} else {
			// Unlike create, an empty update queue is reported through onError, so a caller that
			// drains to the end sees this message.
			listener.onError("No Journal Found in Local");
		}
	}

	/**
	 * Merges an asset list into local storage for one journal. Status 0 means a new asset and 2 a
	 * removal. It returns false on the first failed insert, and assets handled before it stay
	 * stored.
	 */
	public Boolean createUpdateMyJournalAsset(long journalKeyId, String journalGUID, JSONArray assetListArr) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		
		boolean isCreateUpdateSuccess = true;

		String assetGUIDStr;
		int statusInt;
		boolean isVideo;

		// get(0) throws IndexOutOfBoundsException if no journal has this GUID.
		MyJournal myJournal = (MyJournal) journalExecutor.performGetJournalListByJournalGUID(journalGUID).get(0);

		for (int i = 0; i < assetListArr.length(); i++) {
			assetGUIDStr = assetListArr.getJSONObject(i).optString("PhotoId", "");
			statusInt = assetListArr.getJSONObject(i).getInt("Status");
			isVideo = assetListArr.getJSONObject(i).getBoolean("IsVideo");

			if (assetGUIDStr.equalsIgnoreCase("")) {
				// An entry without PhotoId gets a generated id, written back into the caller's
				// array so the caller sees the same id.
				assetGUIDStr = journalExecutor.performGetNonConflictingJournalAssetId();
				assetListArr.getJSONObject(i).put("PhotoId", assetGUIDStr);
			}

			// For a journal never sent to the server, a removed asset is deleted outright. For a
			// synced journal it is kept with status 2 so the next update can send it as "Remove".
			if (myJournal.getNewRecord()) {
				List<MyJournalAsset> myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(assetGUIDStr);

				if (myJournalAssets.size() > 0) {
					if (statusInt == 2) {
						journalExecutor.performRemoveMyJournalAsset(myJournalAssets.get(0));
					}

				} else {
					// Only status 0 entries with no local row are inserted; other combinations
					// leave storage unchanged.
					if (statusInt == 0) {

						if (isVideo) {
							if (!createMyJournalAssetVideo(journalKeyId, journalGUID, assetListArr.getJSONObject(i))) {
								return false;
							}

						} else {
							if (!createMyJournalAssetPhoto(journalKeyId, journalGUID, assetListArr.getJSONObject(i))) {
								return false;
							}
						}
					}
				}

			} else {
				List<MyJournalAsset> myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(assetGUIDStr);

				if (myJournalAssets.size() > 0) {
					if (statusInt == 2) {
						MyJournalAsset currentJournalAsset = myJournalAssets.get(0);
						currentJournalAsset.setStatus(2);

						journalExecutor.performUpdateMyJournalAsset(currentJournalAsset);
					}

				} else {
					if (statusInt == 0) {

						if (isVideo) {
							if (!createMyJournalAssetVideo(journalKeyId, journalGUID, assetListArr.getJSONObject(i))) {
								return false;
							}

						} else {
							if (!createMyJournalAssetPhoto(journalKeyId, journalGUID, assetListArr.getJSONObject(i))) {
								return false;
							}
						}
					}
				}
			}
		}

		return isCreateUpdateSuccess;
	}

	/**
	 * Map-based twin of the JSON version with the same rules. Status must be an Integer and
	 * IsVideo a Boolean, or the casts and unboxing throw.
	 */
	public Boolean createUpdateMyJournalAsset(long journalKeyId, String journalGUID, ArrayList<HashMap<String, Object>> assetListArr) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		boolean isCreateUpdateSuccess = true;

		String assetGUIDStr;
		
		MyJournal myJournal = (MyJournal) journalExecutor.performGetJournalListByJournalGUID(journalGUID).get(0);

		for (HashMap<String, Object> assetMap : assetListArr) {

			// A PhotoId key mapped to null counts as present, so no id is generated for it.
			if (assetMap.containsKey("PhotoId")) {
				assetGUIDStr = (String) assetMap.get("PhotoId");
			} else {
				assetGUIDStr = journalExecutor.performGetNonConflictingJournalAssetId();
				assetMap.put("PhotoId", assetGUIDStr);
			}

			if (myJournal.getNewRecord()) {
				List<MyJournalAsset> myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(assetGUIDStr);

				if (myJournalAssets.size() > 0) {
					if (((Integer) assetMap.get("Status")).intValue() == 2) {
						journalExecutor.performRemoveMyJournalAsset(myJournalAssets.get(0));
					}

				} else {
					if (((Integer) assetMap.get("Status")).intValue() == 0) {

						if ((Boolean) assetMap.get("IsVideo")) {
							if (!createMyJournalAssetVideo(journalKeyId, journalGUID, assetMap)) {
								return false;
							}

						} else {
							if (!createMyJournalAssetPhoto(journalKeyId, journalGUID, assetMap)) {
								return false;
							}
						}
					}
				}

			} else {
				List<MyJournalAsset> myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(assetGUIDStr);

				if (myJournalAssets.size() > 0) {
					if (((Integer) assetMap.get("Status")).intValue() == 2) {
						MyJournalAsset currentJournalAsset = myJournalAssets.get(0);
						currentJournalAsset.setStatus(2);

						journalExecutor.performUpdateMyJournalAsset(currentJournalAsset);
					}

				} else {
					if (((Integer) assetMap.get("Status")).intValue() == 0) {

						if ((Boolean) assetMap.get("IsVideo")) {
							if (!createMyJournalAssetVideo(journalKeyId, journalGUID, assetMap)) {
								return false;
							}

						} else {
							if (!createMyJournalAssetPhoto(journalKeyId, journalGUID, assetMap)) {
								return false;
							}
						}
					}
				}
			}
		}

		return isCreateUpdateSuccess;
	}

	/**
	 * Videos are stored as a row only, with no file copy, and LocalPath is taken as given.
	 */
	private Boolean createMyJournalAssetVideo(long journalKeyId, String journalGUID, JSONObject jsonObject) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		String assetGUIDStr;
		int statusInt;
		boolean isVideo;
		String assetUrlStr, serverPathStr, localPathStr;

		assetGUIDStr = jsonObject.optString("PhotoId", "");
		statusInt = jsonObject.getInt("Status");
		isVideo = jsonObject.getBoolean("IsVideo");

		assetUrlStr = jsonObject.optString("AssetUrl", "");
		serverPathStr = jsonObject.optString("ServerPath", "");
		localPathStr = jsonObject.optString("LocalPath", "");

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, assetGUIDStr, assetUrlStr, isVideo, journalKeyId, journalGUID, localPathStr, serverPathStr, statusInt);

		// Any positive result from the insert counts as success.
		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	private Boolean createMyJournalAssetVideo(long journalKeyId, String journalGUID, HashMap<String, Object> mediaMap) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, (String) mediaMap.get("PhotoId"), (String) mediaMap.get("AssetUrl"), (Boolean) mediaMap.get("IsVideo"), journalKeyId, journalGUID, (String) mediaMap.get("LocalPath"), (String) mediaMap.get("ServerPath"), (Integer) mediaMap.get("Status"));

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	private Boolean createMyJournalAssetPhoto(long journalKeyId, String journalGUID, JSONObject jsonObject) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		String assetGUIDStr;
		int statusInt;
		boolean isVideo;
		String assetUrlStr, serverPathStr, localPathStr;

		assetGUIDStr = jsonObject.optString("PhotoId", "");
		statusInt = jsonObject.getInt("Status");
		isVideo = jsonObject.getBoolean("IsVideo");

		assetUrlStr = jsonObject.optString("AssetUrl", "");
		serverPathStr = jsonObject.optString("ServerPath", "");
		localPathStr = jsonObject.optString("LocalPath", "");

		// The photo at AssetUrl is read and saved again as "<PhotoId>.jpg"; the path of that copy
		// replaces any LocalPath supplied.
		String byteString = fileToByteString(assetUrlStr);
		localPathStr = saveByteToFile(byteString, assetGUIDStr + ".jpg");

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, assetGUIDStr, assetUrlStr, isVideo, journalKeyId, journalGUID, localPathStr, serverPathStr, statusInt);

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	private Boolean createMyJournalAssetPhoto(long journalKeyId, String journalGUID, HashMap<String, Object> mediaMap) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		String byteString = fileToByteString((String) mediaMap.get("AssetUrl"));
		String localPathStr = saveByteToFile(byteString, (String) mediaMap.get("AssetUrl") + ".jpg");

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, (String) mediaMap.get("PhotoId"), (String) mediaMap.get("AssetUrl"), (Boolean) mediaMap.get("IsVideo"), journalKeyId, journalGUID, localPathStr, (String) mediaMap.get("ServerPath"), (Integer) mediaMap.get("Status"));

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	/**
	 * Builds the PhotoList payload. Videos are skipped entirely, and the file bytes are attached
	 * only for status 0 assets that have a non-empty AssetUrl.
	 */
	public JSONArray constructMyJournalAssetList(Boolean isNewJournal, MyJournal myJournal) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		JSONObject photoObject;
		JSONArray photoList = new JSONArray();

		// The asset list is read before the reset below, so this loop iterates the list fetched
		// here.
		List<MyJournalAsset> myJournalAssets = myJournal.getAssets();

		((MyJournal) journalExecutor.performGetJournalListByJournalGUID(myJournal.getGuid()).get(0)).resetAssets();

		for (MyJournalAsset myJournalAsset : myJournalAssets) {
			if (!myJournalAsset.getIsVideo()) {
				photoObject = new JSONObject();
				photoObject.put("PhotoId", myJournalAsset.getGuid());
				if (!myJournalAsset.getAssetUrl().equalsIgnoreCase("") && myJournalAsset.getStatus().intValue() == 0) {
					photoObject.put("PhotoFile", fileToByteString(myJournalAsset.getAssetUrl()));
					photoObject.put("PhotoExt", "jpg");
				}
				
				if (!isNewJournal) {
					// Status travels only on updates, as "New" for 0, "Remove" for 2 and
					// "Unchange" for anything else.
					photoObject.put("PhotoStatus", getStatusString(myJournalAsset.getStatus().intValue()));
				}

				photoList.put(photoObject);
			}
		}

		return photoList;
	}
	
	/**
	 * Any code other than 0 or 2, including 1 for an already-uploaded asset, maps to "Unchange".
	 */
	private String getStatusString(int statusInt) {
		String statusString = "Unchange";
		
		switch (statusInt) {
		case 0:
			statusString = "New";
			break;
		case 2:
			statusString = "Remove";
			break;
		}
		
		return statusString;
	}
}
