package com.seltara.mobileapp.db;

import android.net.ParseException;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal.DCData;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideHistory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the user's guides between the local store behind guideExecutor and the server. A pull
 * sorts server records into create and update batches, and an upload sends locally changed guides
 * one at a time. The record flags below are shared working state, reset for each guide before it
 * is built.
 */
public class DBManager {

    int faveCount;
    boolean isClonedRecord;
    boolean isDeletedRecord;
    boolean isFave;
    boolean isNewRecord;
    boolean isUpdatedRecord;
    /**
     * Set once at the start of each create or update batch. Every guide in that batch with a null
     * CreateDate gets this same timestamp.
     */
    Date today;

    private boolean isDebug = true;

    private GuideExecutor guideExecutor = null;
    private APIExecutor apiExecutor;
    private DefaultRetryPolicy syncRetryPolicy;

    private String loginTokenStr;
    private String userGuidStr;

    public void performGetGuideFromServer(final DBManagerListener listener, Boolean isMyGuide, Boolean isMyFavourite, Boolean forCache) throws JSONException {
        // Element 0 of a fresh exception's stack trace is the frame that created it, so this logs
        // the enclosing method's name.
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        JSONObject params = new JSONObject();
        params.put("LoginToken", loginTokenStr);
        params.put("MyGuide", isMyGuide);
        params.put("MyFavourite", isMyFavourite);
        params.put("ForCache", forCache);


        // Only this pull uses syncRetryPolicy. The upload call goes through callOnlineAPI without
        // it.
        apiExecutor.callOnlineAPIWithDefaultRetryPolicy(syncRetryPolicy, AbstractApplication.getInstance().getString(R.string.url_guide_get_all), params, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDebug)
                    Log.d("DBManager", "onErrorResponse (performGetGuideFromServer): " + error.getMessage());
                listener.onError("Request Error (performGetGuideFromServer): " + error.getMessage());
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("Result")) {

                        JSONArray myGuideList = response.getJSONArray("MyGuideList");
                        JSONArray myFavouriteGuideList = response.getJSONArray("MyFavouriteList");

                        JSONArray createGuideArr = new JSONArray();
                        JSONArray updateGuideArr = new JSONArray();
                        JSONArray createFavouriteGuideArr = new JSONArray();
                        JSONArray updateFavouriteGuideArr = new JSONArray();

                        int listSize = myGuideList.length();
                        //////////// My Guide /////////////
                        List<String> guideFromServer = new ArrayList<String>();

                        // A server guide counts as new only when no local row exists for this user
                        // and GuideId. Any match, even one that turns out unchanged, goes to the
                        // update batch.
                        for (int i = 0; i < listSize; i++) {
                            JSONObject guideObject = myGuideList.getJSONObject(i);
                            guideFromServer.add(guideObject.getString("GuideId"));

                            List<Guide> guideList = guideExecutor.performGetGuideListByGuideGUID(userGuidStr, guideObject.getString("GuideId"));

                                if (guideList.size() == 0) {
                                    createGuideArr.put(guideObject);
                                } else {
                                    updateGuideArr.put(guideObject);
                                }
                        }
                        // Local non-bookmark guides whose GUID the server did not list are deleted
                        // before anything is stored.
                        List<Guide> guides = guideExecutor.performGetGuideListByUserGUID(userGuidStr, false);

                        for (Guide guide : guides) {
                            if (!guideFromServer.contains(guide.getGuid())) {
                                guideExecutor.performDeleteGuide(guide);
                            }
                        }


                        //////////// Favourite Guide /////////////

                        listSize = myFavouriteGuideList.length();
                        for (int i = 0; i < listSize; i++) {
                            JSONObject guideObject = myFavouriteGuideList.getJSONObject(i);
                            List<Guide> guideList = guideExecutor.performGetGuideListByGuideGUID(userGuidStr, guideObject.getString("GuideId"));

                                if (guideList.size() == 0) {
                                    createFavouriteGuideArr.put(guideObject);
                                } else {
                                    updateFavouriteGuideArr.put(guideObject);
                                }
                        }
                        // The bookmarked guides are checked against guideFromServer, which holds
                        // only the My Guide IDs collected above.
                        guides = guideExecutor.performGetGuideListByUserGUID(userGuidStr, true);

                        for (Guide guide : guides) {
                            if (!guideFromServer.contains(guide.getGuid())) {
                                guideExecutor.performDeleteGuide(guide);
                            }
                        }
                        if (isDebug)
                            Log.d("DBManager", "New Guides from server: " + createGuideArr.length());
                        if (isDebug)
                            Log.d("DBManager", "Update / Unchange Guides from server: " + updateGuideArr.length());
                        if (isDebug)
                            Log.d("DBManager", "New Favourite Guides from server: " + createFavouriteGuideArr.length());
                        if (isDebug)
                            Log.d("DBManager", "Update / Unchange Favourite Guides from server: " + updateFavouriteGuideArr.length());

                        // Runs after all local deletes and before any create or update step.
                        performRemoveGuideComment();

                        //////////// Store in local database /////////////
                        if (performCreateGuideFromServer(createGuideArr, false)) {
                            if (performUpdateGuideFromServer(updateGuideArr, false)) {
                                if (isDebug) Log.d("DBManager", "Update Guides from server success");
                                if (performCreateGuideFromServer(createFavouriteGuideArr, true)) {
                                    if (performUpdateGuideFromServer(updateFavouriteGuideArr, false)) {
                                        if (isDebug)
                                            Log.d("DBManager", "Update Favourite Guides from server success");
                                        listener.onSuccess(response);
                                    } else {
                                        if (isDebug)
                                            Log.d("DBManager", "Request Error (performGetGuideFromServer): performUpdateGuideFromServer - Favourite Guide");
                                        listener.onError("Request Error (performGetGuideFromServer): performUpdateGuideFromServer - Favourite Guide");
                                    }
                                } else {
                                    if (isDebug)
                                        Log.d("DBManager", "Request Error (performGetGuideFromServer): performCreateGuideFromServer - Favourite Guide");
                                    listener.onError("Request Error (performGetGuideFromServer): performCreateGuideFromServer - Favourite Guide");
                                }
                            } else {
                                if (isDebug)
                                    Log.d("DBManager", "Request Error (performGetGuideFromServer): performUpdatGuideFromServer ");
                                listener.onError("Request Error (performGetGuideFromServer): performUpdatGuideFromServer");
                            }
                        } else {
                            if (isDebug)
                                Log.d("DBManager", "Request Error (performGetGuideFromServer): performCreateGuideFromServer ");
                            listener.onError("Request Error (performGetGuideFromServer): performCreateGuideFromServer");
                        }

                    } else {
                        listener.onError("Request Error performGetGuideFromServer " + response.toString());
                    }
                } catch (JSONException e) {
                    listener.onError("Request Error performGetGuideFromServer " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFalseHandler(String errorCode) {
                if (isDebug)
                    Log.d("DBManager", "Request Error (performGetMyJournalFromServer): Error Code - " + errorCode);
                listener.onError("Request Error (performGetMyJournalFromServer): Error Code - " + errorCode);
            }
        }, apiExecutor.getDefaultTag());
    }

    /**
     * Inserts each server guide as a local record. GuideId, GuideName, AuthorUserId, AuthorName,
     * PrivacyWhoCanSee and LastUpdateDate are required, and a missing one throws JSONException
     * part-way through the batch. The other fields fall back to defaults. Returns false on the
     * first insert that yields an id of 0 or less; guides inserted before it stay stored.
     */
    private Boolean performCreateGuideFromServer(JSONArray guideArr, boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        today=new Date();

        int listSize = guideArr.length();

        boolean isCreateSuccess = true;
        List<Guide> guides = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            JSONObject guideObject = guideArr.getJSONObject(i);

            String guid;
            String name;
            String guideOwnerId;
            String guideOwnerName;
            String guideDescription;
            int likeCount = 0;
            String thumbnailURL;
            Date guideArrivalDate;
            int duration;
            String privacySetting;
            Date createDate;
            String participants;
            String poiList;
            Date actionDate;
            Boolean isFavourite;

            guid = guideObject.getString("GuideId");
            name = guideObject.getString("GuideName");
            guideOwnerId = guideObject.getString("AuthorUserId");
            guideOwnerName = guideObject.getString("AuthorName");
            guideDescription = guideObject.optString("Description");
            likeCount = guideObject.optInt("FaveCount", 0);
            thumbnailURL = guideObject.optString("ThumbnailUrl", "");


            // A null ArrivalDate is stored as null rather than parsed.
            if (guideObject.isNull("ArrivalDate")) {
                guideArrivalDate = null;
            } else {
                String dateStr = guideObject.getString("ArrivalDate");
                guideArrivalDate = DCData.getDateFromJSONDate(dateStr);
            }

            duration = guideObject.optInt("Duration", 0);
            privacySetting = guideObject.getString("PrivacyWhoCanSee");

            if (guideObject.isNull("CreateDate")){
                createDate=today;
            }else{
                createDate = DCData.getDateFromJSONDate(guideObject.getString("CreateDate"));
            }

            participants = guideObject.optString("ParticipantList", "");
            poiList = guideObject.optString("GuideSlots", "");
            isFavourite = guideObject.optBoolean("IsFaved", false);
            actionDate = DCData.getDateFromJSONDate(guideObject.getString("LastUpdateDate"));

            long guideId;

            // All four flags are stored as false, so a record taken from the server is kept as
            // already in sync and is not marked for upload.
            isNewRecord = false;
            isClonedRecord = false;
            isDeletedRecord = false;
            isUpdatedRecord = false;

            if (isDebug) Log.d("DBManager", "GuideId " + guid);

            Guide newGuide = new Guide(null, guid, actionDate, guideArrivalDate, guideOwnerId, guideOwnerName, createDate, duration, guideDescription, isFavourite, likeCount, name, participants, poiList, privacySetting, thumbnailURL, userGuidStr, isNewRecord, "", isClonedRecord, isDeletedRecord, isUpdatedRecord, isBookmark);
            guideId = guideExecutor.performCreateGuide(newGuide, isBookmark);


            if(!isBookmark) {

                // GuideCommentList arrives as a string holding a JSON object, and its "Items"
                // array holds the comments. Bookmarked guides are stored without comments.
                JSONObject object = new JSONObject(guideObject.getString("GuideCommentList"));
                JSONArray guideCommentList = object.getJSONArray("Items");
                performCreateGuideCommentFromServer(guideId, guid, guideCommentList);
            }
            guides.add(newGuide);
            if (guideId <= 0L) {
                isCreateSuccess = false;
                return isCreateSuccess;
            }

        }
        // POIs are handled on a background-priority thread, and this method returns without
        // waiting for it. The thread is started even for an empty batch, but it never starts when
        // the loop returned early on a failed insert.
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    performHandlePOI(guides);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Both branches return isCreateSuccess, which is still true here, so an empty array counts
        // as success.
        if (listSize == 0) {
            isCreateSuccess = true;
            return isCreateSuccess;
        } else {
            return isCreateSuccess;
        }
    }

    /**
     * Applies server records to guides that already exist locally. The get(0) below relies on the
     * caller putting a guide in the update batch only when a local row was found. Returns false on
     * the first failed write; guides written before it keep their changes and no POI thread is
     * started.
     */
    private Boolean performUpdateGuideFromServer(JSONArray guideArr, boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        today = new Date();
        int listSize = guideArr.length();
        List<Guide> guides = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            JSONObject guideObject = guideArr.getJSONObject(i);
            long guideId;

            String guid;
            String name;
            String guideOwnerId;
            String guideOwnerName;
            String guideDescription;
            int likeCount = 0;
            String thumbnailURL;
            Date guideArrivalDate;
            int duration;
            String privacySetting;
            Date createDate;
            String participants;
            String poiList;
            Date actionDate;
            Boolean isFavourite;

            guid = guideObject.getString("GuideId");
            name = guideObject.getString("GuideName");
            guideOwnerId = guideObject.getString("AuthorUserId");
            guideOwnerName = guideObject.getString("AuthorName");

            guideDescription = guideObject.optString("Description");
            likeCount = guideObject.optInt("FaveCount", 0);
            thumbnailURL = guideObject.optString("ThumbnailUrl", "");

            if (guideObject.isNull("ArrivalDate")) {
                guideArrivalDate = null;
            } else {
                String dateStr = guideObject.getString("ArrivalDate");
                guideArrivalDate = DCData.getDateFromJSONDate(dateStr);
            }

            duration = guideObject.optInt("Duration", 0);
            privacySetting = guideObject.getString("PrivacyWhoCanSee");

            if (guideObject.isNull("CreateDate")){
                createDate=today;
            }else{
                createDate = DCData.getDateFromJSONDate(guideObject.getString("CreateDate"));
            }

            participants = guideObject.optString("ParticipantList", "");
            poiList = guideObject.optString("GuideSlots", "");
            isFavourite = guideObject.optBoolean("IsFaved", false);
            actionDate = DCData.getDateFromJSONDate(guideObject.getString("LastUpdateDate"));

            isNewRecord = false;
            isClonedRecord = false;
            isDeletedRecord = false;
            isUpdatedRecord = false;

            // The existing local id is reused so that the update replaces this row instead of
            // adding another.
            Guide currentGuide = guideExecutor.performGetGuideListByGuideGUID(userGuidStr, guid).get(0);
            guideId = currentGuide.getId();


            // Comments are written before the timestamps are compared, so they are stored even
            // when the guide itself is skipped below.
            if(!isBookmark) {
                JSONObject object = new JSONObject(guideObject.getString("GuideCommentList"));
                JSONArray guideCommentList = object.getJSONArray("Items");
                performCreateGuideCommentFromServer(guideId, guid, guideCommentList);
            }

            Guide updateGuide;
            // Last write wins, compared on action date. A newer local record is written back
            // unchanged with its own flags, and a newer server record replaces it with all flags
            // cleared. On equal dates the guide is skipped entirely, with no write and no POI
            // handling.
            if (currentGuide.getActionDate().after(actionDate)) {
                updateGuide = currentGuide;

            } else if (currentGuide.getActionDate().before(actionDate)) {

                updateGuide = new Guide(guideId, guid, actionDate, guideArrivalDate, guideOwnerId, guideOwnerName, createDate, duration, guideDescription, isFavourite, likeCount, name, participants, poiList, privacySetting, thumbnailURL, userGuidStr, isNewRecord, "", isClonedRecord, isDeletedRecord, isUpdatedRecord, isBookmark);
            } else {
                continue;
            }
            guides.add(updateGuide);
            if (!guideExecutor.performUpdateGuide(updateGuide)) {
                return false;
            }
        }

        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    performHandlePOI(guides);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        return true;
    }


    /**
     * Uploads pending guides one per request, starting with the first one the query returns. On
     * success it calls itself to send the next, so onSuccess("No New Record") fires only once,
     * when none are left. An error stops the chain and leaves the remaining guides pending.
     */
    private void performUpdateGuideToServer(final DBManagerListener listener, final boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());/* Init Guide Setting Object */

        final List<Guide> guides = guideExecutor.performGetGuideListByUpdateRecord(userGuidStr, isBookmark);
        if (guides.size() > 0) {
            final Guide currentGuide = guides.get(0);
            JSONObject guideSetting = new JSONObject();
            // Null fields are sent as an empty string, except privacy, which falls back to
            // "Everyone".
            guideSetting.put("GuideName", (currentGuide.getName() == null) ? "" : currentGuide.getName());
            guideSetting.put("ArrivalDate", (currentGuide.getArrivalDate() == null) ? "" : javaDateToJSONDate(currentGuide.getArrivalDate()));
            guideSetting.put("Duration", (currentGuide.getDuration() == null) ? "" : currentGuide.getDuration());
            guideSetting.put("PrivacyWhoCanSee", (currentGuide.getPrivacySetting() == null) ? "Everyone" : currentGuide.getPrivacySetting());
            guideSetting.put("Description", (currentGuide.getGuideDescription() == null) ? "" : currentGuide.getGuideDescription());

            /* Init Params */
            JSONObject params = new JSONObject();
            params.put("LoginToken", loginTokenStr);
            params.put("GuideId", currentGuide.getGuid());
            /* Init HistoryList */
            final List<GuideHistory> guideHistories = guideExecutor.performGetGuideHistoryListByGuideGUID(currentGuide.getGuid());
            JSONArray guideHistoryArray = new JSONArray();
            // UpdateSetting and UpdateSlots are always sent as true, so the history checks below
            // can only add UpdateParticipant.
            params.put("UpdateSetting", true);
            params.put("UpdateSlots", true);
            for (int i = 0; i < guideHistories.size(); i++) {
                if (guideHistories.get(i).getAction().equalsIgnoreCase("GuidePricacyChange") || guideHistories.get(i).getAction().equalsIgnoreCase("GuideNameChange")) {
                    params.put("UpdateSetting", true);
                }
                if (guideHistories.get(i).getAction().equalsIgnoreCase("PoiAdd") || guideHistories.get(i).getAction().equalsIgnoreCase("PoiRemove")) {
                    params.put("UpdateSlots", true);
                }
                if (guideHistories.get(i).getAction().equalsIgnoreCase("ParticipantAdd") || guideHistories.get(i).getAction().equalsIgnoreCase("ParticipantRemove")) {
                    params.put("UpdateParticipant", true);
                }
                // Every pending history entry is sent with its action, details and time, including
                // actions that set no flag.
                JSONObject guideHistory = new JSONObject();
                guideHistory.put("Action", guideHistories.get(i).getAction());
                guideHistory.put("Affected", guideHistories.get(i).getDetails());
                guideHistory.put("Time", javaDateToJSONDate(guideHistories.get(i).getTime()));

                guideHistoryArray.put(guideHistory);
            }
            params.put("HistoryList", guideHistoryArray);
            params.put("ThumbnailUrl", (currentGuide.getThumbnailURL() == null) ? "" : currentGuide.getThumbnailURL());

            /* Add Guide Setting to params*/

            params.put("GuideSetting", guideSetting);

            JSONArray participantList = new JSONArray();

            JSONArray participantsArray = null;

            if (currentGuide.getParticipants() == null) {
                params.put("ParticipantList", participantList);
            } else {

                // Participants are stored as a JSON array of objects, and only their "UserId"
                // values are sent.
                participantsArray = new JSONArray(currentGuide.getParticipants());
                for (int i = 0; i < participantsArray.length(); i++) {
                    participantList.put(participantsArray.getJSONObject(i).getString("UserId"));
                }
                params.put("ParticipantList", participantList);
            }

            JSONArray poiList = new JSONArray(currentGuide.getPoiList());
            params.put("GuideSlots", poiList);
            // Keep the login token out of the log
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.remove("LoginToken");
            Log.d("DBManager", "Update to Server: " + loggedParams.toString());
            apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_guide_update), params, new AbstractResponse() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isDebug)
                        Log.d("DBManager", "Update Guide Failue to Server with Guide Id : " + currentGuide.getGuid());
                    listener.onError("Error to Update My Guide to Server (VolleyError): " + error.getMessage());
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("DBManager", "Response: " + response.toString());
                    try {
                        if (response.getBoolean("Result")) {
                            // The updated flag is cleared and saved before the recursive call
                            // below queries pending guides again. The action date is also set to
                            // the server's CurrentTime, so the next pull finds equal dates and
                            // skips this guide.
                            currentGuide.setUpdatedRecord(false);
                            currentGuide.setActionDate(DCData.getDateFromJSONDate(response.getString("CurrentTime")));
                            guideExecutor.performUpdateGuide(currentGuide);
                            // Only the histories loaded for this request are deleted, and only
                            // after the server accepted them.
                            for (GuideHistory guideHistory : guideHistories) {
                                guideExecutor.performDeleteGuideHistory(guideHistory);
                            }
                            performUpdateGuideToServer(listener, isBookmark);
                        } else {
                            listener.onError("Update Guide Failue to Server with Guide Id : " + currentGuide.getGuid());
                        }
                    } catch (JSONException e) {
                        listener.onError("Update Guide Failue to Server with Guide Id : " + currentGuide.getGuid() + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void resultFalseHandler(String reason) {
                    if (isDebug)
                        Log.d("DBManager", "Update Guide Failue with Guide Id : " + currentGuide.getGuid());
                    listener.onError("Error to Update Guide to Server (resultFalseHandler): " + reason);
                }
            });

        } else {
            listener.onSuccess("No New Record");
        }


    }



}
