/*
 * Static hub that connects the app's screens to the local database, the network executor and
 * shared preferences. initDataManager must run first, because it builds the executor and dbManager
 * and stores mApplication, and most methods use these. Journal, guide, comment and wish-list calls
 * go to dbManager with a listener. The listener turns the result into a standard JSON reply
 * (Result, ErrorCode) or a VolleyError for the caller's response object, and the read methods
 * convert database records into JSON using the key names the screens expect. Language, login token
 * and user id live in static fields; all three go to dbManager, and the language is also added as
 * LCID to every callOnlineAPI request. Category, district, badge, check-star and coupon data are
 * kept in preferences or app files, seeded from bundled assets by installDefaultContent.
 */
package com.elrevik.core.data;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideComment;
import com.seltara.mobileapp.dao.MyJournal;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIAddressWithMaster;
import com.seltara.mobileapp.dao.POIMaster;
import com.seltara.mobileapp.dao.WishList;
import com.seltara.mobileapp.db.DBManager;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.checkstar.BadgeObject;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.prisavex.socialmedialibrary.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below are shared by all callers in the process and nothing
 * here is per-instance.
 */
public class TBDataManager {
	private static final String DEBUG_TAG="TBDB_DataManager";
	/**
	 * Local database layer used by every journal, guide, POI and wish-list method. It is created
	 * in initDataManager and kept in step with LANGUAG_STRING, LOGIN_TOKEN and USER_GUID by
	 * setLanguagePreference and setLoginTokenAndUserId.
	 */
	private static DBManager dbManager;
	/**
	 * Network layer behind callOnlineAPI, callFullPathJSONObject and the cancel methods; it is
	 * null until initDataManager runs.
	 */
	private static APIExecutor executor;
	/**
	 * Context used for assets, the files directory, language lookups and image loading; it is set
	 * in initDataManager and read by the asset, badge and district helpers.
	 */
	public static Application mApplication;
	
	/**
	 * Debug switch, off here. When true, insertOfflinePoiList exports the database file after a
	 * batch insert, and installDefaultContent returns before copying the bundled database.
	 */
	private static Boolean LOAD_DATA_MODE = false;

	
	/**
	 * The API's domain: the system property "tb.api.domain" when set (a run points it at a server
	 * on this machine, e.g. http://127.0.0.1:8080), else http://api.example.
	 */
	public static String getDomain() {
		// The property is read on each call, but the executor and dbManager take the domain only
		// when initDataManager or setLoginTokenAndUserId builds them. A later change therefore
		// reaches getOnlineBadgeList's image URLs but not those existing objects.
		return System.getProperty("tb.api.domain", "http://api.example");
	}

	public static String getAPIVersion(String apiString) {
		// Prefixes the executor's number with "v", so a version of 2 for the given API name yields
		// "v2".
		return "v" + executor.getAPIVersion(apiString);
	}

	/**
	 * Order matters here. The executor and mApplication come first. dbManager is then built with
	 * the token, user id and language currently held in the static fields (initially "", "Guest"
	 * and "en-US"). Finally the saved language preference is applied and default content is
	 * installed if needed.
	 */
	public static void initDataManager(Application application){
		executor = new APIExecutor(application);
		executor.setDomain(getDomain());
		executor.setDefaultTag("HKTB");
		
		mApplication = application;
		
		// dbManager must exist before the language step below, because setLanguagePreference calls
		// dbManager.setLcid.
		dbManager = new DBManager(application, getDomain(), LOGIN_TOKEN,USER_GUID,LANGUAG_STRING);
		
		//for default content
		Log.d("checking", "DCSharedPreferences.getSharedPreferences().getInt(\"appVersion\", 0):" + DCSharedPreferences.getSharedPreferences().getInt("defaultContentVersion", 0));
		Log.d("checking", "AppGlobal.getAppVersionCode(application.getApplicationContext():" + Global.AppGlobal.getAppVersionCode(application.getApplicationContext()));
		
		//setup language preference
		setLanguagePreference(DCGlobal.DCLanguage.getLanguagePref(mApplication));
		
		// Installation runs when the default-content flag was never set or the stored
		// defaultContentVersion differs from the app's version code. The argument is true only on
		// the very first install, so the bundled sqlite file overwrites the local database only
		// then; an upgrade refreshes lists and images but keeps the database. Example: first
		// launch calls installDefaultContent(true), while an upgrade from version code 10 to 11
		// calls installDefaultContent(false). The flag and version are written only when the call
		// returns true, so a failed database copy is retried on the next start.
		if( (!DCSharedPreferences.getSharedPreferences().getBoolean(key_defaultContent, false) || DCSharedPreferences.getSharedPreferences().getInt("defaultContentVersion", 0) != Global.AppGlobal.getAppVersionCode(application.getApplicationContext()))//not setup
		&&  installDefaultContent(!DCSharedPreferences.getSharedPreferences().getBoolean(key_defaultContent, false))){
			//installed
			DCSharedPreferences.getSharedPreferences().edit().putBoolean(key_defaultContent, true).commit();
			// Storing the current version code makes the next start with the same version skip
			// installation.
			DCSharedPreferences.getSharedPreferences().edit().putInt("defaultContentVersion", Global.AppGlobal.getAppVersionCode(application.getApplicationContext())).commit();
		}
	}
	
	/**
	 * Passing two empty strings makes setLoginTokenAndUserId fall back to the Guest values. The
	 * saved check-star history and earned-badge list are then replaced by empty arrays, so they no
	 * longer show the previous account's entries.
	 */
	public static void accountLogoutHandling(){
		setLoginTokenAndUserId("", "");
		setOfflineCheckStarHistoryList(new JSONArray());
		setOfflineEarnedBadgeList(new JSONArray());
	}
	
	public static void cancelAllRequest(){
		// Cancels every pending request the executor holds, whatever its tag.
		executor.cancelAllRequest();
	}
	
	public static void cancelAllRequest(Object tag){
		// Cancels only requests queued with this tag, such as those sent through the four-argument
		// callOnlineAPI.
		executor.cancelRequest(tag);
	}
	
	//call apis
	private static final String DEFAULT_VALUE="Guest";
	/**
	 * Current LCID. It is set only through setLanguagePreference, added to each callOnlineAPI
	 * request and passed to dbManager.
	 */
	private static String LANGUAG_STRING= "en-US";
	/**
	 * Starts as "" but becomes "Guest" once setLoginTokenAndUserId receives two empty strings;
	 * postCommentToJournal sends this value as LoginToken.
	 */
	private static String LOGIN_TOKEN= "";
	/**
	 * Read by checkIsPoiAddedToWishList; holds "Guest" whenever no user is signed in through
	 * setLoginTokenAndUserId.
	 */
	private static String USER_GUID= DEFAULT_VALUE;
	
	/**
	 * Passes the full URL, params and header straight to the executor; unlike callOnlineAPI, it
	 * adds no LCID.
	 */
	public static void callFullPathJSONObject(String fullPath, JSONObject params,Response.Listener<Object> successListener, Response.ErrorListener errorListener, Object tag, Map<String, String> header){
		executor.callFullPathJSONObject(fullPath,params,successListener,errorListener,tag, header);
	}
	
	/**
	 * A null params object is replaced by an empty one. Otherwise the caller's object is changed
	 * in place, and any LCID it already held is overwritten with LANGUAG_STRING. A failed put is
	 * only logged, and the request is still sent.
	 */
	public static void callOnlineAPI(String paramString, JSONObject paramJSONObject,AbstractResponse tbResponse){
		if(paramJSONObject == null) paramJSONObject = new JSONObject();
		try {
			paramJSONObject.put("LCID", LANGUAG_STRING);
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "callOnlineAPI insertLangString exception");
			e.printStackTrace();
		}
		executor.callOnlineAPI(paramString, paramJSONObject,tbResponse);
	}
	
	/**
	 * Same as the three-argument form, but the request carries tag so that cancelAllRequest(tag)
	 * can drop it later.
	 */
	public static void callOnlineAPI(String paramString, JSONObject paramJSONObject,AbstractResponse tbResponse, Object tag){
		if(paramJSONObject == null) paramJSONObject = new JSONObject();
		try {
			paramJSONObject.put("LCID", LANGUAG_STRING);
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "callOnlineAPI insertLangString exception");
			e.printStackTrace();
		}
		executor.callOnlineAPI(paramString, paramJSONObject,tbResponse, tag);
	}
	
	/**
	 * Maps the stored preference index to a locale string: 0 gives en-US, 1 gives zh-HK and 2
	 * gives zh-CN. Any other value, for example -1 or 5, falls back to en-US. dbManager must
	 * already exist, because the new value is pushed to it at once.
	 */
	public static void setLanguagePreference(int newPref){
		switch (newPref) {
			case 0:
				LANGUAG_STRING = "en-US";
				break;
			case 1:
				LANGUAG_STRING = "zh-HK";
				break;
			case 2:
				LANGUAG_STRING = "zh-CN";
				break;
			default:
				LANGUAG_STRING = "en-US";
				break;
		}
		dbManager.setLcid(LANGUAG_STRING);
	}
	
	/**
	 * The Guest fallback applies only when both values are empty. With one empty and one set, for
	 * example ("", "abc"), the empty token and "abc" are stored as given. The language preference
	 * is then re-read, and the existing dbManager is updated in place or a new one is built from
	 * the new values.
	 */
	public static void setLoginTokenAndUserId(String newToken, String newUserId){
		if(TextUtils.isEmpty(newToken) && TextUtils.isEmpty(newUserId)){
			LOGIN_TOKEN = DEFAULT_VALUE;
			USER_GUID = DEFAULT_VALUE;
		}else{
			LOGIN_TOKEN = newToken;
			USER_GUID = newUserId;
		}
		Log.d(DEBUG_TAG, "setLoginTokenAndUserId guid"+USER_GUID);
		setLanguagePreference(DCGlobal.DCLanguage.getLanguagePref(mApplication));
		
		if(dbManager != null){
			dbManager.setLcid(LANGUAG_STRING);
			dbManager.setLoginToken(LOGIN_TOKEN);
			dbManager.setUserGuid(USER_GUID);
		}else{
			dbManager = new DBManager(mApplication, getDomain(), LOGIN_TOKEN,USER_GUID,LANGUAG_STRING);
		}
	}

	/**
	 * MyJournal
	 */
	private static void ______________________________MyJournal(){}
	/**
	 * Adds mediaArray to the caller's journal object under PhotoList and asks dbManager to create
	 * the journal. On success the reply has Result true, an empty ErrorCode and the new JournalId.
	 * A database error calls onErrorResponse with null. A JSONException from the put is only
	 * logged, so in that case no callback fires.
	 */
	public static void createJournal(JSONObject journalJsonObject,JSONArray mediaArray, AbstractResponse tbResponse, Object tag){
		DBManagerListener listener = new DBManagerListener() {
			
			@Override
			public void onSuccess(Object object) {
				Log.d(DEBUG_TAG, "onSuccess"+object.toString());
				
				// The listener is expected to pass the created MyJournal; its guid becomes the
				// JournalId in the reply.
				MyJournal journalObj = (MyJournal)object;
				JSONObject jsonObject = createStandardResponseJsonObject(true, "");
				try{
				jsonObject.put("JournalId", journalObj.getGuid());
				}catch(JSONException e){
					e.printStackTrace();
				}
				tbResponse.onResponse(jsonObject);
			}
			
			@Override
			public void onError(String err) {
				Log.d(DEBUG_TAG, "error:"+err);
				tbResponse.onErrorResponse(null);
			}
		};
		
		try {
			journalJsonObject.put("PhotoList", mediaArray);
			dbManager.performCreateMyJournal(listener, journalJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops a journal the server never had and marks any other one deleted, which keeps it out of
	 * the lists. The deletion stays on this device (the app has no journal removal API): the server
	 * keeps the journal, and a sync brings it back only if the server's copy is newer.
	 */
	public static void deleteJournal(String journalIdString){
		// There is no caller callback: success is ignored and an error is only logged.
		dbManager.performDeleteMyJournal(new DBManagerListener() {
			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onError(String err) {
				Log.d(DEBUG_TAG, "deleteJournal:" + err);
			}
		}, journalIdString);
	}
	
	/**
	 * Uses the same PhotoList merge as createJournal. Database errors reach the caller as a
	 * VolleyError carrying the database message, and a JSONException while merging is reported as
	 * "exception".
	 */
	public static void updateJournal(JSONObject journalJsonObject,JSONArray mediaArray, AbstractResponse tbResponse, Object tag){
		DBManagerListener dbManagerListener = new DBManagerListener() {
			@Override
			public void onSuccess(Object object) {
				JSONObject jsonObject = createStandardResponseJsonObject(true, "");
				tbResponse.onResponse( jsonObject);
			}

			@Override
			public void onError(String err) {
				VolleyError error = new VolleyError( err);
				tbResponse.onErrorResponse( error);
			}
		};
		try {
			journalJsonObject.put("PhotoList", mediaArray);
			dbManager.performUpdateMyJournal(dbManagerListener,journalJsonObject);
		} catch (JSONException e) {
			tbResponse.onErrorResponse(createStandardVolleyErrorResponseObject("exception"));
			e.printStackTrace();
		}
	}
	
	/**
	 * Result is set to true before the journals are processed, so a JSONException anywhere
	 * replaces it with false and adds ErrorCode; JournalList is then absent if the failure came
	 * before it was put. Each journal must hold a PhotoList array, because getJSONArray throws for
	 * a missing one and fails the whole list.
	 */
	public static JSONObject getMyJournalList(){
		JSONObject jsonObject = new JSONObject();
		try{
			JSONArray myJournal =  dbManager.performGetMyJournal();
			jsonObject.put("Result", true);
			Map<String,Object> map = new HashMap<String, Object>();
			ArrayList<String> teStrings = new ArrayList<String>();
			
			map.put("Jey", teStrings);
			for (int i = 0; i < myJournal.length(); i++) {
				// Changes each journal's photo objects in place, before the array is put into the
				// reply.
				setPhotoUrlToObjectInPhotoList(((JSONObject)myJournal.get(i)).getJSONArray("PhotoList"));
			}
			jsonObject.put("JournalList", myJournal);
		}catch(JSONException e){
			e.printStackTrace();
			try{
			jsonObject.put("Result", false);
			jsonObject.put("ErrorCode", e);
			}catch(JSONException e2){
				e2.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * Sets PhotoUrl on each photo in place: ServerPath when it is non-empty, else LocalPath.
	 * Example: {ServerPath:"", LocalPath:"/p.jpg"} gets PhotoUrl "/p.jpg". optString gives "" for
	 * a missing ServerPath, so that case also falls back. A photo without LocalPath then throws,
	 * is logged and left unchanged, and the loop moves on to the next photo.
	 */
	private static void setPhotoUrlToObjectInPhotoList(JSONArray photolistArray){
		for (int i = 0; i < photolistArray.length(); i++) {
			try {
				JSONObject curPhotoJsonObject = (JSONObject)photolistArray.get(i);
				if (!curPhotoJsonObject.optString("ServerPath").isEmpty()) {
					curPhotoJsonObject.put("PhotoUrl", curPhotoJsonObject.getString("ServerPath"));
				}else{
					curPhotoJsonObject.put("PhotoUrl", curPhotoJsonObject.getString("LocalPath"));
				}
			} catch (JSONException e) {
				Log.d(DEBUG_TAG, "setPhotoUrlToObjectInPhotoList");
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Always answers with a Result flag and an empty ErrorCode. When the database lookup throws,
	 * Result is false and Journal is an empty array.
	 */
	public static JSONObject getJournalDetailsWithJournalId(String journalIdString){
		
		Boolean isResult = true;
		JSONArray journalArray = new JSONArray();
		
		try {
			journalArray = dbManager.performGetMyJournalWithJournalId(journalIdString);
			Log.d("JournalDetails","JournalDetails"+journalArray);

		} catch (JSONException e) {
			e.printStackTrace();
			isResult = false;
		}
		
		JSONObject object = createStandardResponseJsonObject(isResult, "");
		
		setJsonObjectKey(object, "Journal", journalArray);
		return object;
	}
	
	/**
	 * The request carries the static LOGIN_TOKEN. Database errors and JSON exceptions both reach
	 * onErrorResponse as a VolleyError holding their message text.
	 */
	public static void postCommentToJournal(String journalIdString,String commentString, final AbstractResponse tbResponse){
		JSONObject requestParam = new JSONObject();
		setJsonObjectKey(requestParam, "JournalId", journalIdString);
		setJsonObjectKey(requestParam, "Comment", commentString);
		setJsonObjectKey(requestParam, "LoginToken", LOGIN_TOKEN);
		
		try {
			Log.d("DBLOG", "postCommentToJournal");
			dbManager.performCreateMyJournalComment(new DBManagerListener() {
				
				@Override
				public void onSuccess(Object object) {
					
					JSONObject replyParamJsonObject = createStandardResponseJsonObject(true, "");
					tbResponse.onResponse( replyParamJsonObject);
				}
				
				@Override
				public void onError(String err) {
					tbResponse.onErrorResponse( createStandardVolleyErrorResponseObject(err));
				}
			}, requestParam);
		} catch (JSONException e) {
			tbResponse.onErrorResponse( createStandardVolleyErrorResponseObject(e.toString()));
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike postCommentToJournal, this takes the token from DCAccountManager. Any exception while
	 * building the request or calling the database is only printed, so the caller gets no callback
	 * in that case.
	 */
	public static void setFaveToJouranl(String journalIdString,Boolean isFaveBoolean, Object tag, final AbstractResponse abstractResponse) {
		try {
			JSONObject paramJSONObject = new JSONObject();
			paramJSONObject.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			paramJSONObject.put("JournalId", journalIdString);
			paramJSONObject.put("Fave", isFaveBoolean);
			dbManager.performSetFaveToMyJournal(new DBManagerListener() {
				@Override
				public void onSuccess(Object object) {
					abstractResponse.onResponse(createStandardResponseJsonObject(true, ""));
				}
				
				@Override
				public void onError(String err) {
					abstractResponse.onErrorResponse(createStandardVolleyErrorResponseObject(err));
				}
			}, paramJSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sync
	 */
	
	
	private static void ______________________________Sync(){}
	
	/**
	 * The key follows the runtime type of the argument: a Guide selects the guide key, a MyJournal
	 * selects the journal key, and anything else, null included, selects the overall key. The
	 * stored value is in epoch milliseconds; 0, the default when nothing was saved, yields null.
	 */
	public static Date getLastSyncTime(Object type){
		String key = TBConstant.LASTSYNC_OVERALL_KEY;
		if(type instanceof Guide){
			key = TBConstant.LASTSYNC_GUIDE_KEY;
		}else if(type instanceof MyJournal){
			key = TBConstant.LASTSYNC_JOURNAL_KEY;
		}
		
		Long lastSync =  DCSharedPreferences.getSharedPreferences().getLong(key, 0);
		return (lastSync!=0)?new Date(lastSync):null;
	}
	
	/**
	 * Uses the same type-to-key choice as getLastSyncTime and stores the current time. Callers
	 * pass a throwaway instance, or null, only to pick the key.
	 */
	private static void setLastSyncTime(Object type){
		String key = TBConstant.LASTSYNC_OVERALL_KEY;
		if(type instanceof Guide){
			key = TBConstant.LASTSYNC_GUIDE_KEY;
		}else if(type instanceof MyJournal){
			key = TBConstant.LASTSYNC_JOURNAL_KEY;
		}
		
		Date date = new Date();
		DCSharedPreferences.getSharedPreferences().edit().putLong(key, date.getTime()).commit();
	}
	
	/**
	 * Journal sync runs first, and guide sync starts from its onResponse. syncMyJournal calls
	 * onResponse(null) on success, on error and on JSONException, so in each of those cases the
	 * guide sync follows. The wish-list sync starts at once on its own thread, in parallel with
	 * both. tbResponse is answered only by syncMyGuide.
	 */
	public static void syncLocalDb(final AbstractResponse tbResponse){
		
		syncMyJournal(new TBResponse() {
			@Override
			public void onResponse(JSONObject response) {
				syncMyGuide(tbResponse);
			}
			@Override
			public void resultFalseHandler(String errorCode) {
			}
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		
		syncWishList();
		
	}
	
	/**
	 * Starts a new thread on each call and runs the guide sync there. Success records both the
	 * guide and the overall sync time. An error or JSONException still calls onResponse(null) but
	 * leaves the times unchanged, so getLastSyncTime, not the callback, shows whether the sync
	 * went through. tbResponse may be null, and it is not moved to the main thread here.
	 */
	public static void syncMyGuide(final AbstractResponse tbResponse){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(DEBUG_TAG, "performSyncMyGuide1");
					dbManager.performSyncGuide(new DBManagerListener() {
						@Override
						public void onSuccess(Object object) {
							setLastSyncTime(new Guide());
							setLastSyncTime(null);
							
							Log.d(DEBUG_TAG, "performSyncMyGuide - onsuccess");
							if(tbResponse!= null){
								try{
								// A NullPointerException thrown inside the caller's handler is
								// caught and printed, so it does not propagate into the database
								// listener.
								tbResponse.onResponse(null);
								}catch(NullPointerException e){
									e.printStackTrace();
								}
							}
						}
						@Override
						public void onError(String err) {
							if(tbResponse!= null){
								try{
								tbResponse.onResponse(null);
								}catch(NullPointerException e){
									e.printStackTrace();
								}
							}
							Log.d(DEBUG_TAG, "performSyncMyGuide - onerror");
						}
					});
				} catch (JSONException e) {
					if(tbResponse!= null){
						tbResponse.onResponse(null);
					}
					Log.d(DEBUG_TAG, "performSyncMyGuide - JSONException");
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Follows the same pattern as syncMyGuide. It records the journal and overall sync times on
	 * success, and calls onResponse(null) on success, on error and on JSONException; syncLocalDb
	 * relies on that to chain the guide sync.
	 */
	public static void syncMyJournal(final AbstractResponse tbResponse){
		Log.d(DEBUG_TAG, "SyncMyJournal 1");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					dbManager.performSyncMyJournal(new DBManagerListener() {
						@Override
						public void onSuccess(Object object) {
							setLastSyncTime(new MyJournal());
							setLastSyncTime(null);
							if(tbResponse!= null){
								try{
								tbResponse.onResponse(null);
								}catch(NullPointerException e){
									e.printStackTrace();
								}
							}
						}
						@Override
						public void onError(String err) {
							if(tbResponse!= null){
								try{
								tbResponse.onResponse(null);
								}catch(NullPointerException e){
									e.printStackTrace();
								}
							}
						}
					}, false);
				} catch (JSONException e) {
					if(tbResponse!= null){
						tbResponse.onResponse(null);
					}
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Background sync with no caller callback. Every outcome, including an exception, is only
	 * logged.
	 */
	public static void syncWishList(){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
				
					dbManager.performSyncWishList(new DBManagerListener() {
						@Override
						public void onSuccess(Object object) {
							Log.d(DEBUG_TAG, "SyncWishList onSuccess");
						}
			
						@Override
						public void onError(String err) {
							Log.d(DEBUG_TAG, "SyncWishList onError:"+err);
						}
					});
				} catch (Exception e) {
					Log.d(DEBUG_TAG, "SyncWishList Exception:");
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
		
	}
	

	
	
	//utility
	private static String resultKeyString = "Result";
	/**
	 * Builds the reply shape used throughout this class: Result plus ErrorCode, where ErrorCode is
	 * left out only for a null code. Example: (true, "") gives {"Result":true,"ErrorCode":""}.
	 */
	private static JSONObject createStandardResponseJsonObject(boolean isResult,String errorCodeString){
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put(resultKeyString, isResult);
			if(errorCodeString != null){
				jsonObject.put("ErrorCode", errorCodeString);
			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG, Thread.currentThread().getStackTrace()[0].getMethodName()+ "exception");
			e.printStackTrace();
		} 
		
		return jsonObject;
	}
	
	private static VolleyError createStandardVolleyErrorResponseObject(String errorString){
		return new VolleyError(errorString);
	}

	/**
	 * Puts one value and swallows the JSONException that put declares, which is thrown for a
	 * non-finite number or a null key. With org.json, a null value removes the key instead of
	 * storing JSON null.
	 */
	private static void setJsonObjectKey(JSONObject jsonObject,String key, Object value){
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * MyGuide
	 */
	private static void ______________________________MyGuide(){}
	
	/**
	 * Chooses one guide from getMyGuideList, checked in this order. First, a guide running now
	 * whose current-day slot has POIs in the current part of the day is returned at once.
	 * Otherwise the last running guide seen is returned, else the last guide arriving within the
	 * next three days, else an empty object. Guides whose fields fail to parse are skipped.
	 */
	public static JSONObject getNearestUpcomingGuide(){
		JSONArray guideList = getMyGuideList();
		Calendar cal = Calendar.getInstance();
		
		Boolean haveCurrentGuide= false;
		JSONObject upComingGuide = new JSONObject(); 
		JSONObject todayActiveGuide = new JSONObject();
		Date currentDate = new Date();
		long currentTime = currentDate.getTime();
		
		for (int i = 0; i < guideList.length(); i++) {
			try {
				JSONObject jsonObject = guideList.getJSONObject(i);
				String arrivalDate = jsonObject.getString("ArrivalDate");
				Date date = DCGlobal.DCData.getDateFromJSONDate(arrivalDate);
				long arrivalTime = date.getTime();
				int duration = jsonObject.getInt("Duration");
				// The 24L keeps the product in long arithmetic. A 30-day guide spans 2,592,000,000
				// ms, which is beyond the int limit of 2,147,483,647; in int math any span from 25
				// days (2,160,000,000 ms) upward would overflow.
				long endTime = arrivalTime + (duration*24L*60*60*1000);
				
				// A guide that is not in progress counts only as upcoming: its arrival must be
				// after now and no more than three days (259,200,000 ms) ahead.
				if(currentTime < arrivalTime || currentTime > endTime){
					//for future
					int dayDifferent = date.compareTo(cal.getTime());
					if(dayDifferent > 0){
						long endTime1 = currentTime + 3* 24*60*60*1000;
						if(arrivalTime >= currentTime && arrivalTime <= endTime1){
							//will arrive in 3 days
							upComingGuide = jsonObject;
						}
					}
					continue;
				}
				
				//Current day
				float timeDifference = (currentTime-arrivalTime)/(24*60*60*1000f);
				// Days since arrival, rounded up, give a 1-based day number. Example: an arrival 2
				// days and 1 hour ago gives 2.04, which rounds up to 3, so the slot at index 2
				// (the third day) is checked. At the exact arrival instant the value is 0, and
				// index -1 yields null, which counts as no POIs.
				int dayDifference = (int)Math.ceil(timeDifference);
				String  guideSlotsArrayString =jsonObject.optString("GuideSlots");
				JSONArray guideSlotsArray = new JSONArray(guideSlotsArrayString);
				// optJSONObject returns null for an index outside the slot array instead of
				// throwing.
				JSONObject curDayGuideSlot = guideSlotsArray.optJSONObject(dayDifference-1);
				if(!containsPoiInCurrentDayPeriod(curDayGuideSlot)){
					todayActiveGuide = jsonObject;
					haveCurrentGuide = true;
					continue;
				}
				//active guide with POI in the current period of the day
				return jsonObject;
			} catch (JSONException e) {
				//skip guides that cannot be parsed
				continue;
			}
		}
		
		return haveCurrentGuide? todayActiveGuide:upComingGuide;
	}
	
	/**
	 * Picks the period from the device's current hour: 5 to 11 is Morning, 12 to 17 is Afternoon,
	 * and every other hour, 0 to 4 included, is Evening. Example: at 03:00 the Evening array is
	 * checked. A null day slot gives false. A period counts only when its key is present, is not
	 * JSON null, and holds at least one entry.
	 */
	private static Boolean containsPoiInCurrentDayPeriod(JSONObject guideSlots){
		Log.d(DEBUG_TAG, "containsPoiInCurrentDayPeriod start:"+guideSlots);
		Boolean isResult = false;
		if (guideSlots == null) {
			isResult = false;
		}else{
			int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (hourOfDay > 4 && hourOfDay < 12) {
				if (!guideSlots.isNull("Morning") && guideSlots.optJSONArray("Morning").length() != 0) {
					isResult = true;
				}else{
					Log.d(DEBUG_TAG, "containsPoiInCurrentDayPeriod - Morning:  0");
				}
			}else if(hourOfDay >= 12 && hourOfDay < 18){
				if (!guideSlots.isNull("Afternoon") && guideSlots.optJSONArray("Afternoon").length() != 0) {
					isResult = true;
				}else{
					Log.d(DEBUG_TAG, "containsPoiInCurrentDayPeriod - Afternoon:  0");
				}
			}else{
				if (!guideSlots.isNull("Evening") && guideSlots.optJSONArray("Evening").length() != 0) {
					isResult = true;
				}else{
					Log.d(DEBUG_TAG, "containsPoiInCurrentDayPeriod - Evening:  0");
				}
			}
		}
		
		return isResult;
		
	}
	
	/**
	 * Database errors pass their message on; a ParseException or JSONException is reported with an
	 * empty message.
	 */
	public static void deleteGuide(AbstractResponse response, String guideGUID){
		try {
			dbManager.performDeleteGuide(new DBManagerListener() {
				
				@Override
				public void onSuccess(Object object) {
					response.onResponse(createStandardResponseJsonObject(true, ""));
					
					
				}
				
				@Override
				public void onError(String err) {
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
				}
			}, guideGUID);
		} catch (ParseException e) {
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
		} catch (JSONException e) {
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
			e.printStackTrace();
		}
	}
	
	public static List<Guide> getTodayActiveGuideList(){
		// This method and the two after it return dbManager's results unchanged.
		return dbManager.performGetTodayActiveGuideList();
	}
	
	public static List<String> getCurrentActiveGuideNameList(){
		return dbManager.performGetCurrentActiveGuideNameList();
	}
	
	public static int getNumberOfMyGuide(){
		return dbManager.performGetNumberOfMyGuide();
	}
	
	/**
	 * Filters in place: each period of every day in the given array loses any POI whose event end
	 * date has passed. The method returns whether anything was removed. All three periods are
	 * filtered before the results are combined, so a removal in Morning does not skip the other
	 * two. A null array gives false.
	 */
	public static Boolean hasGuideContainsExpiredEvents(JSONArray guideSlotsArray){
		Boolean hasExpired = false;
		if (guideSlotsArray != null) {
			for (int i = 0; i < guideSlotsArray.length(); i++) {
				JSONObject curDay = guideSlotsArray.optJSONObject(i);
				Boolean expiredInMorning = massageDayObject(curDay, "Morning");
				Boolean expiredInAfternoon = massageDayObject(curDay, "Afternoon");
				Boolean expiredInEvening = massageDayObject(curDay, "Evening");
				Boolean hasExpiredCurrently  = expiredInMorning || expiredInAfternoon || expiredInEvening;
				if (hasExpiredCurrently) {
					hasExpired = true;
				}
			}
		}
		
		return hasExpired;
	}
	
	/**
	 * Replaces the period only when something expired, so untouched periods keep their original
	 * array object. A missing or non-array period is left alone.
	 */
	private static Boolean massageDayObject(JSONObject curDay,String key){
		Boolean hasExpired = false;
		JSONArray periodArray = curDay.optJSONArray(key);
		if (periodArray != null) {
			JSONObject massagedArray = removeExpiredPoiInArray(periodArray);
			if (massagedArray.optBoolean("HasExpiredPoi", false)) {
				try {
					curDay.put(key, massagedArray.optJSONArray("PeriodArray"));
				} catch (JSONException e) {
					Log.d(DEBUG_TAG, "hasGuideContainsExpiredEvents Exception");
					e.printStackTrace();
				}
				hasExpired = true;
				
			}
		}
		Log.d(DEBUG_TAG, "massageDayObject - curDay After: "+ curDay);
		return hasExpired;
	}
	
	/**
	 * Returns {PeriodArray: kept POIs, HasExpiredPoi: flag}. A POI whose EventEndDate isStringNull
	 * reports as null is kept; a POI whose end date lies before the current time is dropped.
	 * Example: a POI ending yesterday is dropped, one ending tomorrow stays, and one with no end
	 * date stays.
	 */
	private static JSONObject removeExpiredPoiInArray(JSONArray periodArray){
		Boolean hasExpired = false;
		JSONArray newPeriodArray = new JSONArray();
		for (int j = 0; j <periodArray.length(); j++) {
			Boolean currentHasExpired = false;
			JSONObject poiObject = periodArray.optJSONObject(j);
			String currentEventEndDate = poiObject.optString("EventEndDate");
			if (!DCGlobal.DCData.isStringNull(currentEventEndDate)) {
				
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				c.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
				Date localToday = c.getTime();
				
				if (DCGlobal.DCData.getDateFromJSONDate(currentEventEndDate).before(localToday)) {
					hasExpired = true;
					currentHasExpired = true;
				}
			}
			if (!currentHasExpired) {
				newPeriodArray.put(poiObject);
			}
		}
		JSONObject resultObject = new JSONObject();
		try {
			resultObject.put("PeriodArray", newPeriodArray);
			resultObject.put("HasExpiredPoi", hasExpired);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject;
	}
	
	/**
	 * Converts the JSON into a Guide with convertJSONObjectToGuideObject and asks dbManager to
	 * clone it. The value the listener passes back is put under GuideId unchanged.
	 */
	public static void copyToMyGuide(JSONObject guideJSONObject,final TBResponse response){
		
		Guide guideObject = convertJSONObjectToGuideObject(guideJSONObject);
		try {
			dbManager.performCloneGuide(new DBManagerListener() {
				
				@Override
				public void onSuccess(Object object) {
					JSONObject jsonObject = createStandardResponseJsonObject(true, "");
					try {
						jsonObject.put("GuideId", object);
						Log.d(DEBUG_TAG, "Clone Guide Success, guideID:"+object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					response.onResponse(jsonObject);
				}
				
				@Override
				public void onError(String err) {
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
				}
			}, guideObject);
		} catch (ParseException e) {
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
			e.printStackTrace();
		} catch (JSONException e) {
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
			e.printStackTrace();
		}
	}

	/**
	 * Database errors pass their message on; a JSONException is reported with an empty message.
	 */
	public static void setFaveToMyGuide(String guideId, Boolean isFave, final TBResponse response) {
		try {
			dbManager.performSetFaveToGuide(new DBManagerListener() {
				@Override
				public void onSuccess(Object object) {
					response.onResponse(createStandardResponseJsonObject(true, ""));
				}
				
				@Override
				public void onError(String err) {
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
				}
			}, guideId, isFave);
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "SetFaveToMyGuideException");
			e.printStackTrace();
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
		}
	}
	
	/**
	 * Expects the editor's shape: GuideId and ThumbnailUrl at the top level, and ArrivalDate,
	 * GuideName, Duration and PrivacyWhoCanSee inside GuideSetting. The last three use the
	 * throwing getters, so a missing one ends the conversion early. Fields set before it stay, the
	 * participants and POI list stay unset, and the partly filled Guide is still returned. Without
	 * GuideSetting, those four fields are skipped. A missing or null ParticipantList is stored as
	 * "[]".
	 */
	public static Guide convertJSONObjectToGuideObject(JSONObject jsonObject){
		Guide guideObject =new Guide();
		try {
			guideObject.setGuid(jsonObject.optString("GuideId"));
			guideObject.setThumbnailURL(jsonObject.optString("ThumbnailUrl"));
			
			JSONObject guideSettingJsonObject = jsonObject.optJSONObject("GuideSetting");
			if(guideSettingJsonObject != null){
				
				String arrivalDateStr= guideSettingJsonObject.optString("ArrivalDate");
				// An empty or missing ArrivalDate leaves the date unset instead of parsing "".
				if (!TextUtils.isEmpty(arrivalDateStr)) {
					guideObject.setArrivalDate(DCGlobal.DCData.getDateFromJSONDate(arrivalDateStr));
				}
				
				guideObject.setName(guideSettingJsonObject.getString("GuideName"));
				guideObject.setDuration(guideSettingJsonObject.getInt("Duration"));
				guideObject.setPrivacySetting(guideSettingJsonObject.getString("PrivacyWhoCanSee"));
			}
			
			if(!jsonObject.isNull("ParticipantList")){
				guideObject.setParticipants(jsonObject.optJSONArray("ParticipantList").toString()); 
			}else{
				JSONArray tmpArray = new JSONArray();
				guideObject.setParticipants(tmpArray.toString());
			}
			
			String poiList = jsonObject.optString("GuideSlots");
			if(poiList !="" && poiList != null){
				guideObject.setPoiList(poiList);
			}else{
				JSONArray tmpArray = new JSONArray();
				guideObject.setPoiList(tmpArray.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return guideObject;
	}
	
	/**
	 * Builds the detail view of one guide. PoiCount counts every slot entry across all days and
	 * periods, duplicates included; getMyGuideList instead counts distinct PoiAddressId values.
	 * Example: one POI in day 1 Morning and again in day 2 Evening counts 2 here and 1 there. Each
	 * day needs Morning, Afternoon and Evening arrays; a missing one throws, and the object is
	 * returned with only the keys set before that point.
	 */
	public static JSONObject convertGuideObjectToJSONObject(Guide curGuide){
		JSONObject guideObject = new JSONObject();
		try{
		guideObject.put("GuideId", curGuide.getGuid() );
		guideObject.put("GuideName", curGuide.getName());
		guideObject.put("AuthorUserId", curGuide.getOwnerGUID());
		guideObject.put("AuthorName", curGuide.getOwnerName());
		guideObject.put("Description", curGuide.getGuideDescription());
		
		int poiCount = 0;
		// A null POI list becomes "", which the JSONArray constructor rejects. The catch then
		// returns at most the first five keys.
		JSONArray poiListJSonArray = new JSONArray(optStringObject(curGuide.getPoiList()));
		for (int i = 0; i < poiListJSonArray.length(); i++) {
			
			JSONObject daySlot = (JSONObject)poiListJSonArray.get(i);
			JSONArray periodArray = daySlot.getJSONArray("Morning");
			poiCount += periodArray.length();
			
			JSONArray afternoArray = daySlot.getJSONArray("Afternoon");
			poiCount += afternoArray.length();
			
			JSONArray eveArray = daySlot.getJSONArray("Evening");
			poiCount += eveArray.length();
			
		}
		
		guideObject.put("PoiCount", poiCount);
		guideObject.put("FaveCount", curGuide.getFavCount() );
		
		guideObject.put("Duration",curGuide.getDuration());
		guideObject.put("IsFaved",curGuide.getIsFave());
		guideObject.put("PrivacyWhoCanSee",curGuide.getPrivacySetting());
		
		Date aDate = curGuide.getArrivalDate();
		if(aDate != null){
			// The date is written through convertDateToJSONDateString from epoch milliseconds; a
			// missing arrival date leaves the key out.
			guideObject.put("ArrivalDate",DCGlobal.DCData.convertDateToJSONDateString(curGuide.getArrivalDate().getTime()));
		}
		guideObject.put("LastUpdateDate", curGuide.getActionDate());
		guideObject.put("ParticipantList", curGuide.getParticipants());
		
		// Replaces slot entries with full POI records in place, before the array is stored under
		// GuideSlots.
		addPoiDetailsToGuideSlots(poiListJSonArray);
		guideObject.put("GuideSlots", poiListJSonArray);
		}catch(JSONException e){
			Log.d(DEBUG_TAG,"convertGuideObjectToJSONObject - Exception");
			e.printStackTrace();
		}
		return guideObject;
	}
	
	/**
	 * Works day by day. A day lacking one of the period arrays throws at that period and skips its
	 * later periods, but the remaining days are still processed.
	 */
	private static void addPoiDetailsToGuideSlots(JSONArray guideSlotArray){
		for (int i = 0; i < guideSlotArray.length(); i++) {
			try {
				JSONObject object = (JSONObject)guideSlotArray.get(i);
				JSONArray periodArray = object.getJSONArray("Morning");
				addPoiDetailsToADayPeriodArray(periodArray);
				
				periodArray = object.getJSONArray("Afternoon");
				addPoiDetailsToADayPeriodArray(periodArray);
				
				periodArray = object.getJSONArray("Evening");
				addPoiDetailsToADayPeriodArray(periodArray);
				
			} catch (JSONException e) {
				Log.d(DEBUG_TAG,"addPoiDetailsToGuideSlots - Exception");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each entry with a PoiAddressId found in the local POI data is replaced by that POI's full
	 * record from getPoiDetails. Because the whole entry is replaced, fields it held beyond the
	 * detail keys are not carried over. Entries without an id, or whose id is not found, stay as
	 * they were.
	 */
	private static void addPoiDetailsToADayPeriodArray(JSONArray periodArray){
		for(int j=0;j<periodArray.length();j++){
			try {
				String poiAddress = periodArray.getJSONObject(j).optString("PoiAddressId");
				if(!poiAddress.isEmpty()) {
					//get POI details
					if(getPoiDetails(poiAddress) != null){
						JSONObject curPoi = getPoiDetails(poiAddress);
						if(curPoi != null){
							periodArray.put(j, curPoi);
						}
					}
				}
			} catch (JSONException e) {
				Log.d(DEBUG_TAG,"addPoiDetailsToADayPeriodArray - Exception");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A guide id the database does not know gives an empty object, not null.
	 */
	public static JSONObject getGuideDetails(String guideGUID){
		JSONObject resultjSonObject;
		
		Guide guideObj = dbManager.performGetGuideDetailWithGuideId(guideGUID);
		if (guideObj == null) {
			resultjSonObject = new JSONObject();
		}else{
			resultjSonObject = convertGuideObjectToJSONObject(guideObj);
		}
		return resultjSonObject;
	}
	
	/**
	 * Converts the JSON with convertJSONObjectToGuideObject, then hands off to the Guide overload,
	 * which sends the reply.
	 */
	public static void createGuide(JSONObject newGuideJsonObject, TBResponse response){
		Log.d(DEBUG_TAG, "create Guide");
		Guide guideObject = convertJSONObjectToGuideObject(newGuideJsonObject);
		createGuide(guideObject, response);
	}
	
	/**
	 * Builds the list view of all local guides. PoiCount is the number of distinct PoiAddressId
	 * values over every day and period, not the slot total. Example: day 1 Morning [A, B] and day
	 * 2 Evening [A] give 2. GuideSlots is stored as the raw string from the Guide, not as an
	 * array.
	 */
	public static JSONArray getMyGuideList(){
		ArrayList<Guide> myGuideList = dbManager.performGetMyGuideList();
		Log.d(DEBUG_TAG, "My Guide List Size:"+ myGuideList.size());
		JSONArray myGuideJsonArray = new JSONArray();
		int j = 0;
		for (Guide curGuide: myGuideList){
			JSONObject guideObject = new JSONObject();
			try {
				guideObject.put("GuideId", curGuide.getGuid() );
				guideObject.put("GuideName", curGuide.getName());
				j++;
				guideObject.put("AuthorUserId", curGuide.getOwnerGUID());
				guideObject.put("AuthorName", curGuide.getOwnerName());
				guideObject.put("Description", curGuide.getGuideDescription());
				
				int poiCount = 0;
				ArrayList<String> poiAddressIdArrayList = new ArrayList<String>();
				JSONArray poiListJSonArray = new JSONArray(optStringObject(curGuide.getPoiList()));
				for (int i = 0; i < poiListJSonArray.length(); i++) {
					
					JSONObject daySlot = (JSONObject)poiListJSonArray.get(i);
					JSONArray periodArray = daySlot.getJSONArray("Morning");
					for (int k = 0; k < periodArray.length(); k++) {
						JSONObject curPoi = (JSONObject)periodArray.get(k);
						String curAddrId = curPoi.optString("PoiAddressId");
						if(!poiAddressIdArrayList.contains(curAddrId)){
							poiAddressIdArrayList.add(curAddrId);
						}
					}
					poiCount += periodArray.length();
					
					periodArray = daySlot.getJSONArray("Afternoon");
					for (int k = 0; k < periodArray.length(); k++) {
						JSONObject curPoi = (JSONObject)periodArray.get(k);
						String curAddrId = curPoi.optString("PoiAddressId");
						if(!poiAddressIdArrayList.contains(curAddrId)){
							poiAddressIdArrayList.add(curAddrId);
						}
					}
					poiCount += periodArray.length();
					
					periodArray = daySlot.getJSONArray("Evening");
					for (int k = 0; k < periodArray.length(); k++) {
						JSONObject curPoi = (JSONObject)periodArray.get(k);
						String curAddrId = curPoi.optString("PoiAddressId");
						if(!poiAddressIdArrayList.contains(curAddrId)){
							poiAddressIdArrayList.add(curAddrId);
						}
					}
					poiCount += periodArray.length();
				}
				
				// Overwrites the running slot total summed above with the distinct count; entries
				// without an id add "" to the set once.
				poiCount = poiAddressIdArrayList.size();
				guideObject.put("PoiCount", poiCount);
				guideObject.put("FaveCount", curGuide.getFavCount() );
				
				guideObject.put("Duration",curGuide.getDuration());
				guideObject.put("PrivacyWhoCanSee",curGuide.getPrivacySetting());
				if(curGuide.getArrivalDate() != null ){
					guideObject.put("ArrivalDate",DCGlobal.DCData.convertDateToJSONDateString(curGuide.getArrivalDate().getTime()));
				}
				
				guideObject.put("LastUpdateDate", curGuide.getActionDate());
				guideObject.put("CreateDate", curGuide.getCreatedDate());
				guideObject.put("ParticipantList", curGuide.getParticipants());
				guideObject.put("GuideSlots", curGuide.getPoiList());
				guideObject.put("ThumbnailUrl", curGuide.getThumbnailURL());
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// The finally block appends the guide even after a JSONException, so the list has
				// one entry per guide, possibly with missing keys.
				myGuideJsonArray.put(guideObject);
				Log.d(DEBUG_TAG, "Guide Obj "+j+":"+curGuide.getName());
			}	
		}
		
		
		return myGuideJsonArray;
	}
	
	public static void updateGuideDetails(JSONObject param, TBResponse response){
		Guide updatedGuide = convertJSONObjectToGuideObject(param);
		
		updateGuide(updatedGuide, response);
	}
	
	/**
	 * Sends the Guide to dbManager as given. Success answers with the standard true reply,
	 * database errors pass their message on, and a JSONException reports an empty message.
	 */
	public static void updateGuide(Guide updatedGuide, final TBResponse response){
		try {
			Log.d(DEBUG_TAG, "update guide start, guid:"+updatedGuide.getGuid());
			dbManager.performUpdateGuide(new DBManagerListener() {
				
				@Override
				public void onSuccess(Object object) {
					Log.d(DEBUG_TAG, "Update Guide Success: "+object.toString());
					response.onResponse(createStandardResponseJsonObject(true, ""));
				}
				
				@Override
				public void onError(String err) {
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
					Log.d(DEBUG_TAG, "Update Guide failed: "+err);
					
				}
			}, updatedGuide);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(DEBUG_TAG, "update guide exception ");
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
		}
	}
	
	/**
	 * The created Guide passed to the listener supplies GuideId in the reply. A ParseException or
	 * JSONException is reported with a short fixed message instead of the database text.
	 */
	public static void createGuide(Guide newGuide, final  TBResponse response){
		try {
			dbManager.performCreateGuide(new DBManagerListener() {
				@Override
				public void onSuccess(Object object) {
					Log.d(DEBUG_TAG, "createGuide success ");
					
					Guide guideObj = (Guide)object;
					JSONObject jsonObject = createStandardResponseJsonObject(true, "");
					try {
						jsonObject.put("GuideId", guideObj.getGuid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					response.onResponse(jsonObject);
				}
				@Override
				public void onError(String err) {
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
					Log.d(DEBUG_TAG, "performGuidefailed: "+err);
				}
			},newGuide);
		} catch (ParseException e) {
			Log.d(DEBUG_TAG, "createGuide ParseException");
			e.printStackTrace();
			
			response.onErrorResponse(createStandardVolleyErrorResponseObject("Andoird.net.parseexception"));
			
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "createGuide JSONException");
			e.printStackTrace();
			
			response.onErrorResponse(createStandardVolleyErrorResponseObject("JSONException"));
			
		}
	}
	
	/**
	 * Converts each stored comment for the guide into JSON. CreateTime is added only when the
	 * comment has a date. IsYou is true when the comment's user guid equals the signed-in user's
	 * id, ignoring case. The finally block appends each item even if a put failed.
	 */
	public static JSONArray getGuideCommentList(String guideGUID){
		List<GuideComment> guideComments = dbManager.performGetGuideCommentListByGuideGUID(guideGUID);
		
		JSONArray result = new JSONArray();
		for (int i = 0; i < guideComments.size(); i++) {
			GuideComment curComment = guideComments.get(i);
			JSONObject curItem = new JSONObject();
			try {
				curItem.put("UserName", curComment.getUserName());
				curItem.put("Content", curComment.getContent());
				curItem.put("ProfilePhotoUrl", curComment.getProfilePhotoUrl());
				
				Date commentDate = curComment.getCreatedDate();
				if(commentDate != null){
					curItem.put("CreateTime", DCGlobal.DCData.convertDateToJSONDateString(commentDate.getTime()));
				}
				
				Log.d(DEBUG_TAG, "comment UserGUID:"+curComment.getUserGUID()+ "  current userId:"+DCAccountManager.getInstance().getUserId());
				Boolean isYou = curComment.getUserGUID().equalsIgnoreCase(DCAccountManager.getInstance().getUserId());
				curItem.put("IsYou", isYou);
				
			} catch (JSONException e) {
				Log.d(DEBUG_TAG, "getGuideCommentList Exception");
				e.printStackTrace();
			}finally{
				result.put(curItem);
			}
		}
		return result;
	}
	
	/**
	 * Only the content, the current time and the guide id are set here before dbManager creates
	 * the comment; errors reach the caller as a VolleyError.
	 */
	public static void postCommentToGuide(String guideId, String content, final TBResponse response){
		GuideComment newComment = new GuideComment();
		newComment.setContent(content);
		newComment.setCreatedDate(new Date());
		newComment.setGuideGUID(guideId);
		
		try {
			dbManager.performCreateGuideComment(new DBManagerListener() {
				
				@Override
				public void onSuccess(Object object) {
					response.onResponse(createStandardResponseJsonObject(true, ""));
				}
				
				@Override
				public void onError(String err) {
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
				}
			}, newComment);
		} catch (JSONException e) {
			response.onErrorResponse(createStandardVolleyErrorResponseObject(""));
			Log.d(DEBUG_TAG, "postCommentToGuide Exception");
			e.printStackTrace();
		}
	}
	

	/**
	 * POI
	 */
	private static void ______________________________POI(){}
	
	/**
	 * Returns false only when the batch insert throws JSONException; otherwise returns true.
	 */
	public static Boolean insertOfflinePoiList(JSONArray poiListArray){
		try {
			dbManager.performInsertPoiBatch(poiListArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		//DEBUG
		if(LOAD_DATA_MODE)
			dbManager.exportDBFile();
		return true;
	}
	
	/**
	 * Returns null, not an empty object, when no guide is active today. Otherwise each active
	 * guide's slot for today is merged into shared Morning, Afternoon and Evening arrays in guide
	 * order, and every entry is then swapped for its full POI record. Any exception for one guide
	 * skips that guide silently.
	 */
	public static JSONObject getTodayPlannedPoiList(){
		List<Guide> todayPlannedGuideList = dbManager.performGetTodayActiveGuideList();
		Long dayDifInLong;
		Date today = new Date();
		JSONObject plannedPoiLIst = null; 
		if (todayPlannedGuideList.size() >0 ) {
			plannedPoiLIst = new JSONObject();
			JSONArray morningArray = new JSONArray();
			JSONArray afternoArray = new JSONArray();
			JSONArray eveningArray = new JSONArray();
			
			for (Guide guide:todayPlannedGuideList){
				try {
					Date guideDate =guide.getArrivalDate();
					// Whole days since arrival, rounded down, index today's slot from 0. Example:
					// an arrival 2 days and 5 hours ago gives 2, which is the third day.
					dayDifInLong = (today.getTime() - guideDate.getTime())/(24*60*60*1000);
					int dayDifInInt = dayDifInLong.intValue();
					Log.d(DEBUG_TAG, "day Different:"+dayDifInInt +"  guide:"+guide.getName());
					JSONArray poiListJSonArray = new JSONArray(optStringObject(guide.getPoiList()));
					if(poiListJSonArray.length() >= dayDifInInt){
						JSONObject curDay = poiListJSonArray.getJSONObject(dayDifInInt);
						if (curDay.optJSONArray("Morning") != null) {
							JSONArray array = curDay.optJSONArray("Morning");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								morningArray.put(object);
							}
						}
						
						if (curDay.optJSONArray("Afternoon") != null) {
							JSONArray array = curDay.optJSONArray("Afternoon");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								afternoArray.put(object);
							}
						}
						
						if (curDay.optJSONArray("Evening") != null) {
							JSONArray array = curDay.optJSONArray("Evening");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								eveningArray.put(object);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Details are added only after all guides are merged, in one pass per period.
			try{
				addPoiDetailsToADayPeriodArray(morningArray);
				plannedPoiLIst.put("Morning", morningArray);
				
				addPoiDetailsToADayPeriodArray(afternoArray);
				plannedPoiLIst.put("Afternoon", afternoArray);
				addPoiDetailsToADayPeriodArray(eveningArray);
				plannedPoiLIst.put("Evening", eveningArray);
				Log.d(DEBUG_TAG, "MorningArray:"+morningArray);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return plannedPoiLIst;
	}
	
	/**
	 * Returns null when the POI id is not found locally. Result is first set to false, so a failed
	 * nearby search leaves false in the reply. A missing coordinate comes through optDouble as
	 * NaN.
	 */
	public static JSONObject getOfflineNearbyPoiList(String poiAddrId){
		JSONObject details = getPoiDetails(poiAddrId);
		JSONObject resultObject;
		
		if(details == null){
			resultObject = null;
		}else{
			resultObject = new JSONObject();
			try{
				double lat = details.optDouble("Latitude");
				double longitude = details.optDouble("Longitude");
				resultObject.put("Result", false);
				JSONArray poiList = dbManager.performSearchNearbyPoi(lat, longitude);
				resultObject.put("PoiList", poiList);
				resultObject.put("Result", true);
				
			}catch(JSONException e){
				Log.d(DEBUG_TAG, "getOfflineNearbyPoiList Exception");
				e.printStackTrace();
			}
			
		}
		
		return resultObject;
	}
	
	public static List<String> getOfflineSuggestKeywordList(String searchWordString){
		return dbManager.performSearchPOIByNameAndAddress(searchWordString);
	}
	
	/**
	 * Adds one entry per category in CategoryData.CAT_ID_LIST: the first address of the first
	 * master that the random query returns, converted to JSON. A category whose query returns null
	 * adds nothing.
	 */
	public static JSONArray getOfflineRandomPoiListForCategories(){
		JSONArray resultArray = new JSONArray();
		ArrayList<String> catList = CategoryData.CAT_ID_LIST;
		for(int i=0;i<catList.size();i++){
			String curCatString = catList.get(i);
			List<POIMaster> curMaster = dbManager.performGetRandomPOIMasterByCategoryGUID(curCatString);
			if(curMaster != null){
				POIAddressWithMaster  curDetails = dbManager.performGetPoiAddressWithMasterWithPoiAddressId(curMaster.get(0).getAddresses().get(0).getGuid());
				resultArray.put(convertPOIAddressWithMasterObjectToJSONObject(curDetails));
			}
		}
		return resultArray;
	}
	
	/**
	 * Adds one nearby record per category id, only when the database returns one; a JSONException
	 * skips just that category.
	 */
	public static JSONArray getOfflineRandomPoiListForCategoryWithLocation(double latitude, double longitude){
		JSONArray resultArray = new JSONArray();
		ArrayList<String> catList = CategoryData.CAT_ID_LIST;
		for(int i=0;i<catList.size();i++){
			String curCatString = catList.get(i);
			try {
				JSONObject curJsonObject = dbManager.performSearchNearbyPoiWithCategoryId(latitude, longitude,curCatString);
				if(curJsonObject !=null){
					resultArray.put(curJsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(DEBUG_TAG, "getOfflineRandomPoiListForCategoryWithLocation result:"+resultArray);
		return resultArray;
	}
	
	public static JSONArray getOfflinePoiListM(ArrayList<String> catList, String keyword, String lang,int limit, int offset){
		Log.d(DEBUG_TAG,"GetOfflinePoiListM: Launch"+limit+offset);
		// An empty category list means every known category. Reassigning the parameter leaves the
		// caller's list untouched.
		if(catList.size() == 0 ) catList = CategoryData.CAT_ID_LIST;
		List<POIAddressWithMaster> resultList = dbManager.performSearchPOIByCategoryGUID(catList, keyword,lang, limit, offset);
		JSONArray resultJsonArray = new JSONArray();
		for (POIAddressWithMaster item: resultList){
			resultJsonArray.put(convertPOIAddressWithMasterObjectToJSONObject(item));
		}
		Log.d(DEBUG_TAG, "GetOfflinePoiListM: "+resultJsonArray);
		return resultJsonArray;
	}
	
	/**
	 * Returns all addresses of one POI master, converted in the order the database returns them.
	 */
	public static JSONArray getOfflinePoiAddressList(String masterGuid){
		JSONArray resultArray = new JSONArray();
		List<POIAddressWithMaster> masterlist = dbManager.performGetPoiAddressWithPoiMasterGuid(masterGuid);
		Iterator<POIAddressWithMaster> iterator = masterlist.iterator();
		while(iterator.hasNext()){
			POIAddressWithMaster curItem = iterator.next();
			JSONObject curObject= convertPOIAddressWithMasterObjectToJSONObject(curItem);
			resultArray.put(curObject);
		}
		return resultArray;
	}
	
	/**
	 * Returns null when the address id is unknown. Name and PoiName both carry the same name.
	 * DistrictName first takes the record's own value. It is then replaced by the localized name
	 * from the saved district list, when the record has a district id that list contains.
	 */
	public static JSONObject getPoiDetails(String poiAddrId){
		JSONObject poiDetailsJsonObject =null;
		POIAddressWithMaster poiAddressWithMaster = dbManager.performGetPoiAddressWithMasterWithPoiAddressId(poiAddrId);
		
		if(poiAddressWithMaster == null){
			poiDetailsJsonObject = null;
		}else{
			poiDetailsJsonObject = new JSONObject();
			try{
				
				poiDetailsJsonObject.put("PoiId",poiAddressWithMaster.POIGUID);
				poiDetailsJsonObject.put("PoiAddressId",poiAddressWithMaster.POIAddressGUID);
				poiDetailsJsonObject.put("ThumbnailUrl",poiAddressWithMaster.thumbnailUrl);
				poiDetailsJsonObject.put("Address",poiAddressWithMaster.address);
				poiDetailsJsonObject.put("DistrictName",poiAddressWithMaster.districtName);
				poiDetailsJsonObject.put("CategoryId",poiAddressWithMaster.categoryGUID);
				poiDetailsJsonObject.put("CategoryName",poiAddressWithMaster.categoryName);
				poiDetailsJsonObject.put("SubCategoryList",poiAddressWithMaster.subCategoryList);
				poiDetailsJsonObject.put("Name",poiAddressWithMaster.name);
				poiDetailsJsonObject.put("PoiName",poiAddressWithMaster.name);
				poiDetailsJsonObject.put("Tel",poiAddressWithMaster.tel);
				poiDetailsJsonObject.put("HowToGetThere",poiAddressWithMaster.howToGetThere);
				poiDetailsJsonObject.put("OpeningHours",poiAddressWithMaster.openingHours);
				poiDetailsJsonObject.put("MobileDescription",poiAddressWithMaster.mobileDescription);
				poiDetailsJsonObject.put("About",poiAddressWithMaster.about);
				
				poiDetailsJsonObject.put("CheckinCount",poiAddressWithMaster.checkInCount);
				poiDetailsJsonObject.put("FaveCount",poiAddressWithMaster.faveCount);
				poiDetailsJsonObject.put("Longitude",poiAddressWithMaster.longitude);
				poiDetailsJsonObject.put("Latitude",poiAddressWithMaster.latitude);
				poiDetailsJsonObject.put("Status",poiAddressWithMaster.getStatus());
				
				if(poiAddressWithMaster.districtGUID != null){
					String districtName = getDistrictNameString(poiAddressWithMaster.districtGUID);
					if(districtName != null){
						poiDetailsJsonObject.put("DistrictName", districtName);
					}
				}
			}catch(JSONException e){
				Log.d(DEBUG_TAG, "getPoiDetails Exception");
				e.printStackTrace();
			}
		}
		return poiDetailsJsonObject;
	}
	
	/**
	 * Writes the same fields as getPoiDetails plus AddressTotal, but DistrictName keeps the
	 * record's value with no lookup in the district list.
	 */
	private static JSONObject convertPOIAddressWithMasterObjectToJSONObject(POIAddressWithMaster poiAddressWithMaster){
		JSONObject resultObject = new JSONObject();
		try{
			resultObject.put("PoiId",poiAddressWithMaster.POIGUID);
			resultObject.put("PoiAddressId",poiAddressWithMaster.POIAddressGUID);
			resultObject.put("ThumbnailUrl",poiAddressWithMaster.thumbnailUrl);
			resultObject.put("Address",poiAddressWithMaster.address);
			resultObject.put("DistrictName",poiAddressWithMaster.districtName);
			resultObject.put("Name",poiAddressWithMaster.name);
			resultObject.put("PoiName",poiAddressWithMaster.name);
			resultObject.put("Tel",poiAddressWithMaster.tel);
			resultObject.put("HowToGetThere",poiAddressWithMaster.howToGetThere);
			
			resultObject.put("OpeningHours",poiAddressWithMaster.openingHours);
			resultObject.put("MobileDescription",poiAddressWithMaster.mobileDescription);
			resultObject.put("About",poiAddressWithMaster.about);
			
			resultObject.put("CheckinCount",poiAddressWithMaster.checkInCount);
			resultObject.put("FaveCount",poiAddressWithMaster.faveCount);
			resultObject.put("Longitude",poiAddressWithMaster.longitude);
			resultObject.put("Latitude",poiAddressWithMaster.latitude);
			
			resultObject.put("CategoryId",poiAddressWithMaster.categoryGUID);
			resultObject.put("CategoryName",poiAddressWithMaster.categoryName);
			resultObject.put("SubCategoryList",poiAddressWithMaster.subCategoryList);
			resultObject.put("AddressTotal",poiAddressWithMaster.poiMasterAddressTotal);
			resultObject.put("Status",poiAddressWithMaster.getStatus());
			
		}catch(JSONException e){
			Log.d(DEBUG_TAG, "convertPOIAddressWithMasterObjectToJSONObject Exception");
			e.printStackTrace();
		}
		return resultObject;
	}
	/**
	 * Wish List
	 */
	
	public static void removeFromWishList(String poiAddressId , final TBResponse response){
		// response may be null, in which case the outcome is dropped.
		dbManager.performRemoveWishList(new DBManagerListener() {
			@Override
			public void onSuccess(Object object) {
				if(response != null){
					response.onResponse(createStandardResponseJsonObject(true, ""));
				}
			}
			
			@Override
			public void onError(String err) {
				if(response != null){
					response.onErrorResponse(createStandardVolleyErrorResponseObject(err));
				}
			}
		}, poiAddressId);
	}
	
	/**
	 * Required fields use getString, so a missing one throws. The setters after it are skipped and
	 * performHandlePOI is not called, but the finally block still saves the item. Example: with no
	 * Tel key, opening hours, category and description stay unset, while id, name, thumbnail and
	 * district are saved. The database outcome is only logged.
	 */
	public static void addToWishList(JSONObject wishListObject){
		WishList newItem = new WishList();
		try {
			newItem.setPoiAddressId(wishListObject.getString("PoiAddressId"));
			newItem.setPoiId(wishListObject.getString("PoiId"));
			newItem.setPoiName(wishListObject.getString("PoiName"));
			newItem.setThumbnailUrl(wishListObject.getString("ThumbnailUrl"));
			newItem.setDistrictId(wishListObject.getString("DistrictId"));
			newItem.setDistrictName(wishListObject.getString("DistrictName"));
			newItem.setTel(wishListObject.getString("Tel"));
			newItem.setOpeningHours(wishListObject.getString("OpeningHours"));
			newItem.setCategoryId(wishListObject.optString("CategoryId"));
			newItem.setCategoryName(wishListObject.optString("CategoryName"));
			newItem.setMobileDescription(wishListObject.optString("MobileDescription"));
			
			ArrayList<String> poiAddressIds = new ArrayList<String>();
			poiAddressIds.add(wishListObject.getString("PoiAddressId"));
			dbManager.performHandlePOI(poiAddressIds);
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "Add to wishlist exception");
			e.printStackTrace();
		}finally{
			dbManager.performCreateWishList(new DBManagerListener() {
				
				@Override
				public void onSuccess(Object object) {
					Log.d(DEBUG_TAG, "Add to wishlist onSuccess:");
				}
				
				@Override
				public void onError(String err) {
					Log.d(DEBUG_TAG, "Add to wishlist onError:"+err);
				}
			}, newItem);
		}
	}
	
	/**
	 * Each saved item gets its Address from the local POI record when one exists. If either Tel or
	 * OpeningHours is missing or empty, both are replaced from that record. Example: Tel "123"
	 * with an empty OpeningHours gets both overwritten.
	 */
	public static JSONArray getWishList(){
		List<WishList> wishlistArrayList =  dbManager.performGetWishList();
		
		JSONArray result = new JSONArray();
		for (int i = 0 ;i<wishlistArrayList.size();i++){
			WishList wList = wishlistArrayList.get(i);
			
			JSONObject addressDetail = getPoiDetails(wList.getPoiAddressId());
			if(addressDetail != null){
				wList.setAddress(addressDetail.optString("Address"));
			}
			if((wList.getTel()==null || wList.getOpeningHours()==null|| wList.getTel().isEmpty() || wList.getOpeningHours().isEmpty())&&addressDetail!=null){
				wList.setTel(addressDetail.optString("Tel"));
				wList.setOpeningHours(addressDetail.optString("OpeningHours"));
			}
			
			result.put( convertWishListObjectToJsonObject(wList));
		}
		
		return result;
	}
	
	/**
	 * Checks against the static USER_GUID, which is "Guest" when nobody is signed in.
	 */
	public static Boolean checkIsPoiAddedToWishList(String poiAddressId){
		return dbManager.performGetIsAddedToWishList(USER_GUID, poiAddressId);
	}
	
	/**
	 * Latitude, Longitude and Address are read from the WishList object as is; getWishList fills
	 * Address before calling this.
	 */
	public static JSONObject convertWishListObjectToJsonObject(WishList wishList){
		JSONObject wishlistObject = new JSONObject();
		
		try {
			wishlistObject.put("PoiId", wishList.getPoiId());
			wishlistObject.put("PoiAddressId", wishList.getPoiAddressId());
			
			wishlistObject.put("PoiName", wishList.getPoiName());
			wishlistObject.put("CategoryId", wishList.getCategoryId());
			wishlistObject.put("CategoryName", wishList.getCategoryName());
			wishlistObject.put("DistrictId", wishList.getDistrictId());
			wishlistObject.put("DistrictName", wishList.getDistrictName());
			
			wishlistObject.put("ThumbnailUrl", wishList.getThumbnailUrl());
			wishlistObject.put("Latitude", wishList.getLatitude());
			wishlistObject.put("Longitude", wishList.getLongitude());
			wishlistObject.put("Address", wishList.getAddress());
			
			wishlistObject.put("Tel", wishList.getTel());
			wishlistObject.put("OpeningHours", wishList.getOpeningHours());
			wishlistObject.put("MobileDescription", wishList.getMobileDescription());
			
		} catch (JSONException e) {
			Log.d(DEBUG_TAG, "convertWishListObjectToJsonObject - exception");
			e.printStackTrace();
		}
		
		return wishlistObject;
	}
	
	/**
	 * Unpacks the zip into the external cache's imageCache folder, creating the folder if needed
	 * and overwriting files of the same name. Returns true only when every entry was handled. An
	 * error midway returns false and keeps the files already written.
	 */
	public static Boolean insetImagePackage(Context context, final File imagePackage, String categoryIdString){

		File cacheDir = new File(context.getExternalCacheDir(),"imageCache");
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		 Boolean result = false;
		
		 try {
				ZipInputStream zin = new ZipInputStream(new FileInputStream(imagePackage));
			try {
				FileOutputStream fout;
				ZipEntry ze = null;
				String cacheDirPath = cacheDir.getCanonicalPath();
				while ((ze = zin.getNextEntry()) != null) {
					String path = cacheDir+File.separator+ze.getName();
					File unzipFile = new File(path);
					// Each entry path is resolved to its canonical form and must still lie under
					// the cache folder. An entry such as ../x therefore stops the whole extraction
					// with an IOException.
					if(!unzipFile.getCanonicalPath().startsWith(cacheDirPath)){
						throw new IOException("Zip entry outside of cache directory: " + ze.getName());
					}
					
					if(ze.isDirectory()){
						unzipFile.mkdirs();
					}else{
						fout = new FileOutputStream(path, false);
						try{
							// Copies one byte per read call until the current entry ends with -1.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							zin.closeEntry();
						}finally{
							fout.close();
						}
					}

				}
				result = true;
			}catch(Exception e){
				Log.d(DEBUG_TAG, "insetImagePackage Exception 1");
				e.printStackTrace();
			}finally{
				// Closed in finally, so the archive is released on both success and failure.
				zin.close();
			}
		}catch(FileNotFoundException e1){
			Log.d(DEBUG_TAG, "insetImagePackage Exception e1");
			e1.printStackTrace();
		}catch(Exception e){
			Log.d(DEBUG_TAG, "insetImagePackage Exception 2");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Counts MediaStore image rows whose file path starts with the app-named folder under the
	 * public Pictures directory. The LIKE pattern with "/%" also matches files in its subfolders.
	 * The sort order has no effect on the count, and the cursor is closed in finally.
	 */
	public static int getNumberOfLocalPhoto(Context context){
		String[] projection = { MediaStore.Files.FileColumns._ID };
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));

		String selection = MediaStore.Images.Media.DATA + " LIKE ? "+ " AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "= ? " + ")";
		Uri queryUri = MediaStore.Files.getContentUri("external");

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(queryUri, projection, selection,
		new String[]{ mediaStorageDir.getAbsolutePath() + "/%", String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
		},
		MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
	private static String optStringObject(String object){
		// Maps null to "" and returns any other string unchanged, before the value is parsed as a
		// JSONArray.
		return (object == null)?"":object;
	}
	
	/** 
	 * Misc Data
	 */
	private static void ______________________________AssetManagement(){}
	
	
	/**
	 * Preference key for the flag that initDataManager reads and sets.
	 */
	private static String key_defaultContent = "KEY_DEFAULTCONTENT";
	/**
	 * Runs these steps in order: e-coupon company categories; categories and badges from
	 * CategoryOfflineContent.json; districts; the defaultImages assets copied into
	 * files/imageCache. Last, and only when isResetSQL is true, the bundled tb_database.sqlite is
	 * copied over dbManager's local database file. Failures in the earlier steps are only logged;
	 * false is returned only when the database copy fails.
	 */
	public static Boolean installDefaultContent(boolean isResetSQL){
		//clean up the ecoupon company category list
		updateEcouponCompanyOfflineData();
		
		String catData = loadJSONFromAsset(mApplication, "CategoryOfflineContent.json", "UTF-8");
		JSONObject catJsonObject;
		try {
			catJsonObject = new JSONObject(catData);
			JSONArray catList = catJsonObject.optJSONArray("CategoryList");
			if(catList != null){
				// setBadgeList also starts downloading each badge thumbnail.
				setCategoryList(catList);
			}
			
			JSONArray badgeList = catJsonObject.optJSONArray("BadgeList");
			if(badgeList != null){
				setBadgeList(badgeList);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		String dData = loadJSONFromAsset(mApplication, "DistrictOfflineContent.json", "UTF-8");
		JSONObject districtObject;
		try {
			districtObject = new JSONObject(dData);
			JSONArray disList = districtObject.optJSONArray("DistrictList");
			if(disList != null){
				setDistrictList(disList);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		try {
			String defaultImgFolder = "defaultImages";
			String[] files = mApplication.getAssets().list(defaultImgFolder);
			String destinationPath = mApplication.getFilesDir().getAbsolutePath()+"/imageCache/";
			File dirFile = new File(destinationPath);
			
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			for(String file: files){
				// Each asset file is copied under the same name, replacing any earlier copy.
				copyFromAssetsToStorage(mApplication,defaultImgFolder+"/"+file,destinationPath+"/"+file);
			}
		}catch (IOException e1) {
			Log.d(DEBUG_TAG,"Image installDefault exception");
			e1.printStackTrace();
		}

		//DEBUG Purpose
		if(LOAD_DATA_MODE){
			return true;
		}
		
		// Without a reset, the existing local database is left as it is.
		if(!isResetSQL) return true;
		
		//install DB
		Log.d(DEBUG_TAG, "installDefaultContent install poi data");
		InputStream inStream;
		try {
			inStream = mApplication.getAssets().open("tb_database.sqlite");
			try {
				// Writes straight over the database file at dbManager's path.
				FileOutputStream fs = new FileOutputStream(dbManager.getLocalDBPath());
				try {
					byte[] buffer = new byte[1444];
					int byteread =0;
					while((byteread = inStream.read(buffer))!=-1){
						fs.write(buffer,0,byteread);
					}
				} finally {
					fs.close();
				}
			} finally {
				inStream.close();
			}
		} catch (IOException e1) {
			Log.d(DEBUG_TAG, "installDefaultContent exception");
			e1.printStackTrace();
			return false;
		}
		
		return true;
	}
	 
	public static void updateEcouponCompanyOfflineData(){
		// Reads the same asset file as installDefaultContent but uses only its
		// EcouponCompanyCategoryList array, which setEcouponCompanyCategoryList filters by Status.
		String ecouponCompanyCatData = loadJSONFromAsset(mApplication, "CategoryOfflineContent.json", "UTF-8");
		JSONObject catJsonObject;
		try {
			catJsonObject = new JSONObject(ecouponCompanyCatData);
			JSONArray catList = catJsonObject.optJSONArray("EcouponCompanyCategoryList");
			setEcouponCompanyCategoryList(catList);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Opens both streams and closes them in nested finally blocks, so the asset is closed even
	 * when the destination cannot be created. An existing destination file is overwritten.
	 */
	private static void copyFromAssetsToStorage(Context context, String sourceFile, String destinationFile) throws IOException {
		InputStream inputStream  = context.getAssets().open(sourceFile);
		try {
			OutputStream outputStream = new FileOutputStream(destinationFile);
			try {
				CopyStream(inputStream, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}
	 
	/**
	 * Copies in chunks until read reports end of stream with -1.
	 */
	private static void CopyStream(InputStream input, OutputStream output) throws IOException
	{
	  byte[] buffer = new byte[5120];
	  int length = input.read(buffer);
	  while (length > 0)
	  {
	    output.write(buffer, 0, length);
	    length = input.read(buffer);
	  }
	}
	
	/**
	 * Joins the asset's lines with no separators; JSON text stays valid because line breaks are
	 * only whitespace outside strings. Returns null when the asset cannot be opened, or the text
	 * read so far when a later read fails.
	 */
	public static String loadJSONFromAsset (Context context, String fileNameString, String charsetString){
		String json = null;
		try {
			
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileNameString)));
			try {
				String line = null;
				json = "";
				while((line = in.readLine()) != null) {
					json += line;
				}
			} finally {
				in.close();
			}
			
		}catch (IOException ex) {
			Log.d(DEBUG_TAG, "loadJSONFromAsset Exception");
			ex.printStackTrace();
			return json;  
		}
		return json; 
	}
	
	/**
	 * Reads the file into a buffer sized by available() and decodes it with the given charset. Any
	 * IOException, including an unknown charset name, returns null.
	 */
	public static String loadJSONFromFilePath (Context context, String filePath, String charsetString){
		String json = null;
		try {
			
			   InputStream is = new FileInputStream(filePath);
			   int size = is.available();

			   byte[] buffer = new byte[size];
			   try {
				   is.read(buffer);
			   } finally {
				   is.close();
			   }

			   json = new String(buffer, charsetString);
		}catch (IOException ex) {
			Log.d(DEBUG_TAG, "loadJSONFromAsset Exception");
			ex.printStackTrace();
			return json;  
		}
		return json; 
	}

	/**
	 * Records when an offline content category finished installing, by its category id.
	 */
	public static void setOfflineContentInstalledCompleted(String catId, Date installedDate){
		DCSharedPreferences.getSharedPreferences().edit().putLong("OfflineContentInstalled_" + catId, installedDate.getTime()).commit();
	}

	/**
	 * Removes the key that setOfflineContentInstalledCompleted writes for the same category id.
	 */
	public static void setOfflineContentDeleteCompleted(String catId){
		DCSharedPreferences.removeKey("OfflineContentInstalled_" + catId);
	}

	/**
	 * Returns null when the asset JSON is missing or is not a valid array.
	 */
	public static JSONArray getLocalPackageList(){
		JSONArray localPackageList = null;
		try{
			localPackageList = new JSONArray(loadJSONFromAsset(mApplication, "LocalOfflinePackageList.json", "UTF-8"));
		}catch (JSONException e){
			
		}
		return localPackageList;
	}

	/**
	 * Local Lists
	 */
	private static void ______________________________LocalLists(){};
	public static void setDistrictList(JSONArray newDistrictListArray){
		// Saves the whole list under the district key, where getDistrictNameString reads it back.
		DCSharedPreferences.saveJSONArray(TBConstant.DISTRICT_LIST_KEY, newDistrictListArray);
	}
	
	/**
	 * Returns the display name, in the app's current language code, of the first district whose
	 * DistrictId matches ignoring case. Returns null when the list is missing or has no match. A
	 * match without that language key gives "".
	 */
	public static String getDistrictNameString(String districtId){
		String s;
		Log.d(DEBUG_TAG, "GetDistrictNameString, districtId: "+districtId);
		JSONArray districtList = getDistrictList();
		if (districtList != null) {
			JSONObject curDistrict;
			for (int i = 0; i < districtList.length(); i++) {
				curDistrict = districtList.optJSONObject(i);
				if(curDistrict != null){
					if(curDistrict.optString("DistrictId").equalsIgnoreCase(districtId)){
						Log.d(DEBUG_TAG, "getDistictName found");
						s = curDistrict.optJSONObject("DisplayName").optString(DCGlobal.DCLanguage.getLanguageCode(mApplication));
						return s;
					}
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	public static JSONArray getDistrictList(){
		return DCSharedPreferences.loadJSONArray(TBConstant.DISTRICT_LIST_KEY);
	}
	
	//category/sub-category management
	public static JSONArray getCategoryList(){
		return DCSharedPreferences.loadJSONArray(TBConstant.CATEGORY_LIST_KEY);
	}
	
	/**
	 * Scans every category and keeps the last match's SubCategoryList. With no match the result is
	 * an empty array; a matching category that lacks the list gives null.
	 */
	public static JSONArray getSubCategoryList(String catId){
		JSONArray catList = getCategoryList();
		JSONArray subCatList = new JSONArray();
		for (int i = 0; i < catList.length(); i++) {
			JSONObject curCat = catList.optJSONObject(i);
			if(curCat.optString("CategoryId").equalsIgnoreCase(catId)){
				subCatList = curCat.optJSONArray("SubCategoryList");
			}
		}
		
		return subCatList;
	}
	
	/**
	 * Each category is checked first, then its subcategories, in list order, and the first match
	 * with a DisplayName wins. A top-level match without a DisplayName falls through to the
	 * subcategory search. Returns "" when nothing matches.
	 */
	public static String getSubCategoryString(String subCatId){
		JSONArray catList = getCategoryList();
		for (int i = 0; i < catList.length(); i++) {
			JSONObject curCat = catList.optJSONObject(i);
			if(curCat.optString("CategoryId").equalsIgnoreCase(subCatId)){
				JSONObject displayName = curCat.optJSONObject("DisplayName");
				if(displayName != null){
					return displayName.optString(DCGlobal.DCLanguage.getLanguageCode(mApplication));
				}
			}
			JSONArray subCatList = curCat.optJSONArray("SubCategoryList");
			if(subCatList != null){
				for (int j = 0; j < subCatList.length(); j++) {
					JSONObject curSubCat = subCatList.optJSONObject(j);
					if(curSubCat.optString("CategoryId").equalsIgnoreCase(subCatId)){
						JSONObject displayName = curSubCat.optJSONObject("DisplayName");
						if(displayName != null){
							return displayName.optString(DCGlobal.DCLanguage.getLanguageCode(mApplication));
						}
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Keeps only categories with Status true and, inside them, only subcategories with Status
	 * true; a missing Status counts as false. Kept category objects are changed in place to hold
	 * the filtered subcategory list. Example: a category with Status true and subcategories [true,
	 * false] is saved with one subcategory. The result is saved and also pushed to Global's
	 * subcategory map.
	 */
	public static void setCategoryList(JSONArray newCatListArray){
		JSONArray catListToSave = new JSONArray();
		for(int i=0 ; i<newCatListArray.length();i++){
			JSONObject curCat = newCatListArray.optJSONObject(i);
			if(curCat != null && curCat.optBoolean("Status") == true){
				
				JSONArray subCatList = curCat.optJSONArray("SubCategoryList");
				JSONArray subCatListToSave = new JSONArray();
				
				for (int j = 0; j < subCatList.length(); j++) {
					JSONObject curSubCat = subCatList.optJSONObject(j);
					if (curSubCat != null && curSubCat.optBoolean("Status") == true) {
						subCatListToSave.put(curSubCat);
					}
				}
				
				try {
					curCat.put("SubCategoryList",subCatListToSave);
				} catch (JSONException e) {
					Log.d(DEBUG_TAG, "setCategoryList Exception");
					e.printStackTrace();
				}
				
				catListToSave.put(curCat);
				
			}
		}

		DCSharedPreferences.saveJSONArray(TBConstant.CATEGORY_LIST_KEY, catListToSave);
		Global.AppGlobal.setSubcategoryMap(catListToSave);
	}

	
	/**
	 * Requests the badge list with the account's login token and stores any BadgeList received.
	 * The three badge page images (en-US, zh-HK, zh-CN) are fetched when the server's
	 * LastUpdateDate is later than the stored one, or when none is stored.
	 */
	public static void getOnlineBadgeList(){
		Log.d(DEBUG_TAG, "getOnlineBadgeList");
		
		JSONObject params = new JSONObject();
		try {
			params.put("LoginToken",DCAccountManager.getInstance().getLoginToken() );
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The application is passed as the tag, so cancelAllRequest(mApplication) can cancel this
		// request.
		TBDataManager.callOnlineAPI("GetBadgeList", params, new AbstractResponse() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(DEBUG_TAG, "getOnlineBadgeList - onErrorResponse");
			}
			
			@Override
			public void onResponse(JSONObject response) {
				JSONArray badgeList = response.optJSONArray("BadgeList");
				if(badgeList != null){
					TBDataManager.setBadgeList(badgeList);
				}
				
				if(response.optString("LastUpdateDate") != null){
					Date serverLastUpdateDate = DCGlobal.DCData.getDateFromJSONDate(response.optString("LastUpdateDate"));
					String BADGE_IMAGELAST_UPDATEDATEKEY = "BadgeImageLastUpdateDateKey";
					Boolean needsUpdate = false;
					// needsUpdate starts false and becomes true when no date is stored or the
					// server date is after the stored one.
					if(DCSharedPreferences.getSharedPreferences().contains(BADGE_IMAGELAST_UPDATEDATEKEY)){
						Date localLastUpdateDate = DCGlobal.DCData.getDateFromJSONDate(DCSharedPreferences.getSharedPreferences().getString(BADGE_IMAGELAST_UPDATEDATEKEY, ""));
						if(serverLastUpdateDate.after(localLastUpdateDate)){
							needsUpdate = true;
						}
					}else{
						needsUpdate = true;
					}
					
					if(needsUpdate){
						// The same path is used three times, each with a different LCID value
						// appended.
						String filePath = "/Image/GetImage?fileName=mobile-badges-page.jpg&type=Default&LCID=";
						String urlString = getDomain()+filePath+"en-US";
						
						UrlImageViewHelper.loadUrlDrawable(mApplication, urlString, 1000, new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								Log.d(DEBUG_TAG, "getOnlineBadgeList - onLoaded EN");
								String fileNameString = "checkstar_badgeImg_en-US.jpg";
								ImageCacheManager.getInstance(mApplication).putBitmapToCache(fileNameString, loadedBitmap);
								
								// The stored date is written only when an image loads, so if none
								// of the three loads, the next call fetches them again. Each
								// callback writes the same server value.
								DCSharedPreferences.getSharedPreferences().edit().putString(BADGE_IMAGELAST_UPDATEDATEKEY, response.optString("LastUpdateDate")).commit();
							}
						});
						
						urlString = getDomain() + filePath+"zh-HK";
						UrlImageViewHelper.loadUrlDrawable(mApplication, urlString, 1000, new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								Log.d(DEBUG_TAG, "getOnlineBadgeList - onLoaded HK");
								
								String fileNameString = "checkstar_badgeImg_zh-HK.jpg";
								ImageCacheManager.getInstance(mApplication).putBitmapToCache(fileNameString, loadedBitmap);
								
								DCSharedPreferences.getSharedPreferences().edit().putString(BADGE_IMAGELAST_UPDATEDATEKEY, response.optString("LastUpdateDate")).commit();
							}
						});
						
						urlString = getDomain() + filePath+"zh-CN";
						UrlImageViewHelper.loadUrlDrawable(mApplication, urlString, 1000, new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								Log.d(DEBUG_TAG, "getOnlineBadgeList - onLoaded CN");
								String fileNameString = "checkstar_badgeImg_zh-CN.jpg";
								ImageCacheManager.getInstance(mApplication).putBitmapToCache(fileNameString, loadedBitmap);
								DCSharedPreferences.getSharedPreferences().edit().putString(BADGE_IMAGELAST_UPDATEDATEKEY, response.optString("LastUpdateDate")).commit();
							}
						});
					}
				}
			}
			
			@Override
			public void resultFalseHandler(String errorCode) {
				Log.d(DEBUG_TAG, "getOnlineBadgeList resultfalse:"+errorCode);
			}
		}, mApplication);
	}
	
	public static void downloadImageFromServer(String url, final String fileName){
		// The loaded bitmap is cached under the given file name, not under its URL.
		UrlImageViewHelper.loadUrlDrawable(mApplication, url, 1000, new UrlImageViewCallback() {
			
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				ImageCacheManager.getInstance(mApplication).putBitmapToCache(fileName, loadedBitmap);
			}
		});
	}
	
	public static JSONArray getBadgeList(){
		return DCSharedPreferences.loadJSONArray(TBConstant.BADGE_LIST_KEY);
	}
	
	/**
	 * Entries that are not JSON objects are skipped; each remaining badge becomes a BadgeObject
	 * built with the given context.
	 */
	public static ArrayList<BadgeObject> getBadgeObjectList(Context connectionContext){
		ArrayList<BadgeObject> arrayList = new ArrayList<BadgeObject>();
		JSONArray badgeList = getBadgeList();
		for (int i = 0; i < badgeList.length(); i++) {
			try {
				JSONObject badge = badgeList.getJSONObject(i);
				BadgeObject badgeObject = new BadgeObject(connectionContext, badge);
				arrayList.add(badgeObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	/**
	 * Saves the list, then starts one download per badge's MobileThumbnailUrl and caches each
	 * bitmap under its URL. Badges without that key are skipped after logging.
	 */
	public static void setBadgeList(JSONArray badgeList){
		Log.d(DEBUG_TAG, "setBadgeList:"+badgeList.toString());
		DCSharedPreferences.saveJSONArray(TBConstant.BADGE_LIST_KEY, badgeList);
		for (int i = 0; i < badgeList.length(); i++) {
			try {
				final JSONObject badge = badgeList.getJSONObject(i);
				String url = badge.getString("MobileThumbnailUrl");
				UrlImageViewHelper.loadUrlDrawable(mApplication, url, new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
						ImageCacheManager imageCacher = ImageCacheManager.getInstance(mApplication);
						imageCacher.putBitmapToCache(url, loadedBitmap,true);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Check In
	 */
	
	private static void ______________________________CheckStar(){};
	/**
	 * Preference key under which the check-star history is stored as JSON text.
	 */
	private static String CHECKSTAR_KEY = "CheckStarListKey";
	/**
	 * A null list is ignored, which leaves the stored history unchanged.
	 */
	public static void setOfflineCheckStarHistoryList(JSONArray checkStarHistoryList){
		if(checkStarHistoryList != null){
			DCSharedPreferences.getSharedPreferences().edit().putString(CHECKSTAR_KEY, checkStarHistoryList.toString()).commit();
		}
	}
	
	public static JSONArray getOfflineCheckStarHistoryList(){
		// A missing, empty or unparsable stored value gives an empty array.
		String checkStarString = DCSharedPreferences.getSharedPreferences().getString(CHECKSTAR_KEY, "");
		JSONArray checkStarJSONArray  = new JSONArray();
		if(checkStarString != null && checkStarString != ""){
			try {
				checkStarJSONArray = new JSONArray(checkStarString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return checkStarJSONArray;
	}
	
	/**
	 * The new entry goes first, followed by at most 99 of the stored entries, so this method
	 * leaves at most 100. Example: with 120 stored, the new entry and the first 99 are kept and
	 * the last 21 are dropped. Always returns true.
	 */
	public static Boolean insertNewOfflineCheckStar(JSONObject newCheckStar){
		JSONArray checkStarArray = TBDataManager.getOfflineCheckStarHistoryList();
		JSONArray newCheckStarArray = new JSONArray();
		
		newCheckStarArray.put(newCheckStar);
		
		int length = checkStarArray.length();
		
		// Caps the count of older entries at 99; a shorter history is copied whole.
		while(length>99){
			length--;
		}
		
		for (int i = 0; i < length; i++) {
			try {
				newCheckStarArray.put(checkStarArray.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		TBDataManager.setOfflineCheckStarHistoryList(newCheckStarArray);
		
		return true;
	}
	
	private static String EARNED_BADGE_KEY = "EarnedBadgeListKey";
	/**
	 * Handles null the same way as the check-star setter; accountLogoutHandling clears the list
	 * with an empty array.
	 */
	public static void setOfflineEarnedBadgeList(JSONArray earnedBadgeList){
		if(earnedBadgeList != null){
			DCSharedPreferences.getSharedPreferences().edit().putString(EARNED_BADGE_KEY, earnedBadgeList.toString()).commit();
		}
	}
	
	public static JSONArray getOfflineEarnedBadgeList(){
		// Uses the same empty-array fallback as the check-star history.
		String badgeString = DCSharedPreferences.getSharedPreferences().getString(EARNED_BADGE_KEY, "");
		JSONArray badgeArray = new JSONArray();
		if(badgeString != null && badgeString != ""){
			try {
				badgeArray = new JSONArray(badgeString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return badgeArray;
	}
	
	/**
	 * Copies newBadgeList by reparsing its text, so the caller's array is not changed, and places
	 * it first. At most 99 stored badges are then appended. The total can exceed 100 when the new
	 * list is large: 3 new with 150 stored gives 102. Returns false only when that reparsing
	 * fails.
	 */
	public static Boolean insertNewOfflineBadge(JSONArray newBadgeList){
		JSONArray badgeArray = TBDataManager.getOfflineEarnedBadgeList();
		JSONArray newBadgeArray;
		try {
			newBadgeArray = new JSONArray(newBadgeList.toString());
			int length = badgeArray.length();
			
			while(length>99){
				length--;
			}
			
			for (int i = 0; i < length; i++) {
				try {
					newBadgeArray.put(badgeArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			TBDataManager.setOfflineEarnedBadgeList(newBadgeArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Utility
	 */
	
	public static String convertDateStr(Context context, String dateStr) {
		// Reads year, month and day from fixed positions 0 to 3, 5 to 6 and 8 to 9, so the text
		// must start with a yyyy-MM-dd pattern; a shorter string or non-digits throw. The month is
		// reduced by one because Calendar months count from 0, and the time of day stays at the
		// current time.
		int year = Integer.parseInt(dateStr.substring(0, 4));
		int month = Integer.parseInt(dateStr.substring(5, 7)) - 1;
		int day = Integer.parseInt(dateStr.substring(8, 10));
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		Date date = cal.getTime();
		return TBDateFormatter.getGernalDayFormat(context, date);
	}

	
	/**
	 * E-coupon Company Category List Management
	 */
	
	public static void setEcouponCompanyCategoryList(JSONArray newEcouponCompanyCatListArray) {

		// Keeps only entries with Status true, where a missing Status counts as false, and saves
		// them under the e-coupon company key.
		JSONArray catListToSave = new JSONArray();
		JSONObject curCat;
		
		for(int i=0 ; i<newEcouponCompanyCatListArray.length();i++){
			curCat = newEcouponCompanyCatListArray.optJSONObject(i);
			if(curCat != null && curCat.optBoolean("Status") == true){
				catListToSave.put(curCat);
			}
		}

		DCSharedPreferences.saveJSONArray(TBConstant.ECOUPON_COMPANY_CATEGORY_LIST_KEY, catListToSave);
	}
	
	public static JSONArray getEcouponCompanyCategoryList() {
		return DCSharedPreferences.loadJSONArray(TBConstant.ECOUPON_COMPANY_CATEGORY_LIST_KEY);
	}

	
	/**
	 * E-coupon Basket Management
	 */

	private static String getEcouponLocalPath(Context context){
		// Creates the folder and an empty basket file if they are missing, on every call, so
		// readers always get a path to an existing file.
		String path = context.getFilesDir()+"/hktb/";
    	File folder = new File( path );
    	folder.mkdirs();
		path = path + "myEcouponBakset.json";
		File file = new File(path);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	private static JSONArray getLocalBasket(Context context){
		// Reads only the first line, which must hold the whole JSON array. An empty file, a read
		// error or bad JSON all give an empty array.
		JSONArray localBasketList = new JSONArray();
		try {
		    BufferedReader br = new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(getEcouponLocalPath(context)))));
		    try {
		    	String line = br.readLine();
		    	if ( line != null ) {
		    		localBasketList = new JSONArray(line);
		    	}
		    } finally {
		    	br.close();
		    }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return localBasketList;
	}
	
	public static JSONObject getMyLocalBasket(Context context) {
		// Picks the last entry whose UserId equals the signed-in user id, ignoring case. With no
		// match, or with no signed-in user id, the result is an empty object.
		JSONArray localBasket = getLocalBasket(context);
		JSONObject myLocalBasket = new JSONObject();
		
		for ( int i=0; i<localBasket.length(); i++ ) {
			String basketUserId = localBasket.optJSONObject(i).optString("UserId");
			if ( basketUserId != null && DCAccountManager.getInstance().getUserId() != null && DCAccountManager.getInstance().getUserId().equalsIgnoreCase(basketUserId) ) {
				myLocalBasket = localBasket.optJSONObject(i);
			}
		}
		
		return myLocalBasket;
	}
	
	private static JSONArray getLocalRemovalList(Context context) {
		// Empty when the user's basket has no RemovalList.
		JSONArray removalList = new JSONArray();
		try {
			removalList = getMyLocalBasket(context).getJSONArray("RemovalList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("checking", "getLocalRemovalList() - removalList: " + removalList);
		return removalList;
	}
	
	public static String getLocalLastUpdate(Context context) {
		// "" when the basket or its CouponBasket.LastUpdateDate is missing.
		String lastUpdateDate = new String();
		try {
			lastUpdateDate = getMyLocalBasket(context).getJSONObject("CouponBasket").getString("LastUpdateDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("checking", "getLocalLastUpdate() - lastUpdateDate: " + lastUpdateDate);
		return lastUpdateDate;
	}
	
	public static int getLocalBasketBadgeNumber(Context context) {
		// 0 when the basket or its CouponBasket.Available is missing.
		int badgeNo = 0;
		try {
			badgeNo = getMyLocalBasket(context).getJSONObject("CouponBasket").getInt("Available");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("checking", "getLocalBasketBadgeNumber() - badgeNo: " + badgeNo);
		return badgeNo;
	}
	
	private static Boolean stringComparison(String valA, String valB){
		// Case-insensitive equality used by removalCheck.
		if(valA.equalsIgnoreCase(valB)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True when any RemovalList entry's couponId key equals the id, ignoring case. Entries without
	 * that key are skipped after logging.
	 */
	private static Boolean removalCheck(Context context, String couponId) {
		Boolean isRemoved = false;
		
		Log.d("checking", "removalCheck() call getLocalRemovalList()");
		JSONArray removalList = getLocalRemovalList(context);
		for (int i=0; i<removalList.length(); i++) {
			try {
				if(stringComparison(couponId, removalList.getJSONObject(i).getString("couponId"))) {
					isRemoved = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("checking", "removalCheck() - couponId: " + couponId + ", isRemoved: " + isRemoved);
		return isRemoved;
	}
	
	public static Boolean hasGrouping(String categoryId){
		// Looks up the category's subcategories through getSubCategoryList before checking them.
		return hasGrouping(getSubCategoryList(categoryId));
	}
	
	/**
	 * True when any subcategory has a Grouping other than "" or "null", ignoring case. The "null"
	 * test is needed because getString on a JSON null returns the text "null". A subcategory
	 * without a Grouping key is skipped.
	 */
	public static Boolean hasGrouping(JSONArray subCategoryArray){
		Boolean hasGrouping = false;
		for (int j = 0; j < subCategoryArray.length(); j++) {
			try {
				String grouping = subCategoryArray.getJSONObject(j).getString("Grouping");
				if (!grouping.equalsIgnoreCase("") && !grouping.equalsIgnoreCase("null")) {
					hasGrouping = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hasGrouping;
	}
	
	public static String getFirstOption(String categoryId){
		return getFirstOption(getSubCategoryList(categoryId));
	}
	
	/**
	 * Uses only the first subcategory: its Grouping when set, otherwise its CategoryId. Returns ""
	 * for an empty list or when the keys are missing.
	 */
	public static String getFirstOption(JSONArray subCategoryArray){
		String firstOption = "";
		if (subCategoryArray.length() > 0) {
			try {
				String grouping = subCategoryArray.getJSONObject(0).getString("Grouping");
				if (!grouping.equalsIgnoreCase("") && !grouping.equalsIgnoreCase("null")) {
					firstOption = grouping;
				} else {
					firstOption = subCategoryArray.getJSONObject(0).getString("CategoryId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return firstOption;
	}
	
	/**
	 * Builds a map of category id to (subcategory id to selected). An empty categoryId applies
	 * selection to every category; otherwise only the matching category gets any true values.
	 * Within such a category, if grouping is used only subcategories in the first group are true;
	 * otherwise all are. Example: subcategories x (group g1), y (g2) and z (g1) give x and z true
	 * and y false.
	 */
	public static HashMap<String, HashMap<String, Boolean>> getCurrentSelection(String categoryId){
		
		HashMap<String, HashMap<String, Boolean>> currentSelection = new HashMap<String,HashMap<String,Boolean>>();
		JSONArray categoryArray = getCategoryList();
		for (int i=0; i<categoryArray.length(); i++) {
			try {
				JSONObject catObject = categoryArray.getJSONObject(i);
				String catId = catObject.getString("CategoryId");
				HashMap<String, Boolean> subMap = new HashMap<String, Boolean>();
				JSONArray subCatArray = catObject.getJSONArray("SubCategoryList");
				// Declared once per category, so in a category that is not selected it stays false
				// for every subcategory.
				Boolean isSelected = false;
				for (int j=0; j<subCatArray.length(); j++){
					try {
						JSONObject subCatObject = subCatArray.getJSONObject(j);
						String subCatId = subCatObject.getString("CategoryId");
						String grouping = subCatObject.getString("Grouping");
						if(categoryId.isEmpty() || categoryId.equalsIgnoreCase(catId)) {
							if(hasGrouping(subCatArray)){
								String firstGroup = getFirstOption(subCatArray);
								if(subCatId.equalsIgnoreCase(firstGroup) || grouping.equalsIgnoreCase(firstGroup)) {
									isSelected =  true;
								} else {
									isSelected = false;
								}
							}else {
								isSelected = true;
							}
						}
						subMap.put(subCatId, isSelected);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				currentSelection.put(catObject.getString("CategoryId"), subMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return currentSelection;
	}
	
	/**
	 * Handles each requested id in order. A top-level category id expands to its first-group
	 * subcategory ids when grouping is used, or stays as itself otherwise. A subcategory id is
	 * kept when it is found under any category, and ids matching nothing are dropped. Example:
	 * ["A", "s5"], where A has x and z in its first group and s5 belongs to B, gives ["x", "z",
	 * "s5"].
	 */
	public static JSONArray getCatListWithOptionalSubCat(JSONArray categoryList){
		JSONArray newCatList = new JSONArray();
		
		JSONArray catArray = getCategoryList();
		for (int i=0; i<categoryList.length(); i++) {
			for (int j=0; j<catArray.length(); j++) {
				try {
					JSONObject catObject = catArray.getJSONObject(j);
					String catId = catObject.getString("CategoryId");
					JSONArray subCatArray = catObject.getJSONArray("SubCategoryList");
					if(categoryList.getString(i).equalsIgnoreCase(catId)) {
						if (hasGrouping(subCatArray)) {
							String firstGroup = getFirstOption(subCatArray);
							for (int k=0; k<subCatArray.length(); k++) {
								try {
									String subCatId = subCatArray.getJSONObject(k).getString("CategoryId");
									String grouping = subCatArray.getJSONObject(k).getString("Grouping");
									if(subCatId.equalsIgnoreCase(firstGroup) || grouping.equalsIgnoreCase(firstGroup)) {
										newCatList.put(subCatId);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							newCatList.put(categoryList.get(i));
						}
					} else {
						for (int k=0; k<subCatArray.length(); k++) {
							try {
								String subCatId = subCatArray.getJSONObject(k).getString("CategoryId");
								if(subCatId.equalsIgnoreCase(categoryList.getString(i))){
									newCatList.put(subCatId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return newCatList;
	}
	
	/**
	 * Returns a list of the same length as the input, with each id replaced by its main category
	 * id, or by "" when unknown.
	 */
	public static JSONArray getCatListWithMainCat(JSONArray categoryList) {
		JSONArray newCatList = new JSONArray();
		for (int i=0; i<categoryList.length(); i++) {
			try {
				newCatList.put(getMainCategoryIdFromCatId(categoryList.getString(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newCatList;
	}
	
	/**
	 * A top-level match ends the scan at once. A subcategory match only leaves that category's
	 * inner loop, so a later category holding the same id, top-level or sub, replaces the result.
	 * Returns "" when nothing matches.
	 */
	public static String getMainCategoryIdFromCatId(String categoryId) {
		String mainCatId = "";
		JSONArray catArray = getCategoryList();
		for (int i=0; i<catArray.length(); i++) {
			try {
				JSONObject catObject = catArray.getJSONObject(i);
				String catId = catObject.getString("CategoryId");
				if (categoryId.equalsIgnoreCase(catId)) {
					mainCatId = catId;
					break;
				} else {
					try {
						JSONArray subCatArray = catObject.getJSONArray("SubCategoryList");
						for ( int j=0; j<subCatArray.length(); j++ ) {
							if ( categoryId.equalsIgnoreCase(subCatArray.getJSONObject(j).getString("CategoryId")) ) {
								mainCatId = catId;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mainCatId;
	}
	
	
}
