package com.seltara.mobileapp.db;
import android.net.ParseException;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideComment;
import com.seltara.mobileapp.dao.GuideHistory;
import com.seltara.mobileapp.dao.MyJournal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
    Date today;
    private boolean isDebug = true;

    private String loginTokenStr;
    private String userGuidStr;

    private JournalExecutor journalExecutor = null;
    private GuideExecutor guideExecutor = null;

    private APIExecutor apiExecutor;


    //================This section is for MyJournal================
    public JSONArray performGetNewMyJournal() throws JSONException {
        // Builds one JSON object for each journal the executor flags as a new record for the
        // current user. Comment, photo and planned-POI lists are always sent as empty arrays.
        // Dates go through javaDateToJSONDate.
        JSONArray myJournalArr = new JSONArray();
        for (MyJournal myJournal : journalExecutor
                .performGetJournalListByNewRecord(userGuidStr)) {
            JSONObject myJournalObject = new JSONObject();
            myJournalObject.put("JournalId", myJournal.getGuid());
            myJournalObject.put("JournalName", myJournal.getName());
            myJournalObject.put("IsFaved", myJournal.getIsFave());
            myJournalObject.put("JournalDate",
                    javaDateToJSONDate(myJournal.getJournalDate()));
            myJournalObject.put("JournalContent",
                    myJournal.getJournalContent());
            myJournalObject.put("CheckinPoi", myJournal.getCheckinPoi());
            myJournalObject.put("FaveCount", myJournal.getFavCount());
            myJournalObject.put("MetaTagList", new JSONArray(
                    myJournal.getMetaTagList()));

            myJournalObject.put("CommentList", new JSONArray());

            myJournalObject.put("PhotoList", new JSONArray());

            myJournalObject.put("LastUpdateDate",
                    javaDateToJSONDate(myJournal.getLastActionDate()));
            myJournalObject.put("PlannedPoiList", new JSONArray());

            myJournalArr.put(myJournalObject);
        }
        return myJournalArr;
    }

    public int performGetNewComments() {
        // Only the number of new comments is returned, not the comments themselves.
        return journalExecutor.performGetJournalCommentListByNewRecord(userGuidStr).size();
    }

    //================This section is for MyGuide================
    public void performSyncGuide(final DBManagerListener listener) throws JSONException {
        // Element 0 of a fresh exception's stack trace is this method, so the log shows the
        // current method name.
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // The steps run strictly in order, each starting only from the previous step's onSuccess:
        // fetch, then create, then update, then delete. Only a failed fetch reaches
        // listener.onError, as "Sync Error". Errors from later steps, and JSON or parse
        // exceptions, go to listener.onSuccess as a message string, so callers cannot tell success
        // from failure by the callback alone.
        performGetGuideFromServer(new DBManagerListener() {

            @Override
            public void onSuccess(Object object) {

                try {
                    performCreateGuideToServer(new DBManagerListener() {

                        @Override
                        public void onSuccess(Object object) {

                            try {
                                performUpdateGuideToServer(new DBManagerListener() {

                                    @Override
                                    public void onSuccess(Object object) {

                                        try {
                                            performDeleteGuideToServer(new DBManagerListener() {

                                                @Override
                                                public void onSuccess(Object object) {
                                                    if (isDebug) {
                                                        Log.d("DBManager", "Success " + object.toString());
                                                    }
                                                    listener.onSuccess(object);
                                                }

                                                @Override
                                                public void onError(String err) {
                                                    listener.onSuccess(err);
                                                    if (isDebug) {
                                                        Log.d("DBManager", err);
                                                    }
                                                }
                                            });
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            listener.onSuccess(e.getMessage());
                                            if (isDebug) {
                                                Log.d("DBManager", e.getMessage());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            listener.onSuccess(e.getMessage());
                                            if (isDebug) {
                                                Log.d("DBManager", e.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String err) {
                                        listener.onSuccess(err);
                                        if (isDebug) {
                                            Log.d("DBManager", err);
                                        }
                                    }
                                }, false);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                listener.onSuccess(e.getMessage());
                                if (isDebug) {
                                    Log.d("DBManager", e.getMessage());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onSuccess(e.getMessage());
                                if (isDebug) {
                                    Log.d("DBManager", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String err) {
                            listener.onSuccess(err);
                            if (isDebug) {
                                Log.d("DBManager", err);
                            }
                        }
                    }, false);
                } catch (JSONException e) {
                    listener.onSuccess(e.getMessage());
                    e.printStackTrace();
                } catch (ParseException e) {
                    listener.onSuccess(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                listener.onError("Sync Error");
                if (isDebug) {
                    Log.d("DBManager", "Get My Journal From Server " + err);
                }
            }
        }, true, true, true);

        // This starts right away, not after the guide chain above, so it runs alongside that
        // chain. Its result is only logged and never reaches the listener.
        performCreateGuideCommentToServer(new DBManagerListener() {

            @Override
            public void onSuccess(Object object) {
                if (isDebug) {
                    Log.d("DBManager", "Success " + object.toString());
                }
            }

            @Override
            public void onError(String err) {
                if (isDebug) {
                    Log.d("DBManager", "performCreateGuideCommentToServer Error: " + err);
                }
            }
        });

    }

    public int performGetNumberOfMyGuide() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // Counts the same list that performGetMyGuideList returns.
        return guideExecutor.performGetGuideListByUserGUID(userGuidStr, false).size();
    }

    public ArrayList<Guide> performGetMyGuideList() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // The cast requires the executor to return an ArrayList. Any other List type throws
        // ClassCastException.
        return (ArrayList<Guide>) guideExecutor.performGetGuideListByUserGUID(userGuidStr, false);
    }

    public Guide performGetGuideDetailWithGuideId(final String guideGUID) {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // Throws IndexOutOfBoundsException when no guide has this GUID.
        return guideExecutor.performGetGuideListByGuideGUID(guideGUID).get(0);
    }

    public void performCreateGuide(final DBManagerListener listener, final Guide guide)
            throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // The id is cleared so the local store assigns one. The GUID comes from the executor so it
        // does not clash with an existing guide. Owner and user are both set to the signed-in
        // user.
        guide.setId(null);
        guide.setGuid(guideExecutor.performGetNonConflictingGuideId());
        guide.setOwnerGUID(userGuidStr);
        guide.setIsFave(false);
        guide.setFavCount(0);
        guide.setUserGUID(userGuidStr);

        guide.setClonedFrom("");
        guide.setClonedRecord(false);
        guide.setDeletedRecord(false);
        guide.setUpdatedRecord(false);
        // Update local DB
        guide.setNewRecord(true);

        // The server call is made only after a successful local insert, where the executor returns
        // more than 0.
        if (guideExecutor.performCreateGuide(guide, false) > 0) {
            // Update to server
            performCreateGuideToServer(new DBManagerListener() {

                @Override
                public void onSuccess(Object object) {

                    listener.onSuccess(guide);
                }

                @Override
                public void onError(String err) {
                    // Create fail on server
                    if (isDebug) {
                        Log.d("DBManager", "Create Local Guide success but not in Server");
                    }
                    // A local guide that the server rejected is still reported as created. Its
                    // new-record flag stays set for a later sync.
                    listener.onSuccess(guide);
                }
            }, false);
        } else {
            listener.onError("Create Guide Fail");
        }
    }

    public void performUpdateGuide(final DBManagerListener listener, final Guide guide)
            throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        today = new Date();
        // Looks up the stored copy scoped to the current user. get(0) throws
        // IndexOutOfBoundsException if the user has no guide with this GUID.
        Guide currentGuide = guideExecutor.performGetGuideListByGuideGUID(userGuidStr, guide.getGuid()).get(0);
        GuideHistory guideHistory;
        if (isDebug) {
            Log.d("DBManager", "Update guide - poi list 1");
        }
        ArrayList<String> oldPoiAddressIds = new ArrayList<String>();
        ArrayList<String> newPoiAddressIds = new ArrayList<String>();
        JSONArray currentGuideSlotsArray = new JSONArray(currentGuide.getPoiList());
        JSONArray newGuideSlotsArray = new JSONArray(guide.getPoiList());
        JSONArray timeSlotArray;
        // Every day object must hold "Morning", "Afternoon" and "Evening" arrays, and every entry
        // needs "PoiAddressId"; otherwise a JSONException aborts the update before any history is
        // written. IDs from all days and slots go into one flat list, so moving a POI to another
        // day or slot records nothing.
        for (int i = 0; i < currentGuideSlotsArray.length(); i++) {
            timeSlotArray = currentGuideSlotsArray.getJSONObject(i).getJSONArray("Morning");
            for (int j = 0; j < timeSlotArray.length(); j++) {
                oldPoiAddressIds.add(timeSlotArray.getJSONObject(j).getString("PoiAddressId"));
            }
            timeSlotArray = currentGuideSlotsArray.getJSONObject(i).getJSONArray("Afternoon");
            for (int j = 0; j < timeSlotArray.length(); j++) {
                oldPoiAddressIds.add(timeSlotArray.getJSONObject(j).getString("PoiAddressId"));
            }
            timeSlotArray = currentGuideSlotsArray.getJSONObject(i).getJSONArray("Evening");
            for (int j = 0; j < timeSlotArray.length(); j++) {
                oldPoiAddressIds.add(timeSlotArray.getJSONObject(j).getString("PoiAddressId"));
            }
        }
        for (int i = 0; i < newGuideSlotsArray.length(); i++) {
            timeSlotArray = newGuideSlotsArray.getJSONObject(i).getJSONArray("Morning");
            for (int j = 0; j < timeSlotArray.length(); j++) {
                newPoiAddressIds.add(timeSlotArray.getJSONObject(j).getString("PoiAddressId"));
            }
            timeSlotArray = newGuideSlotsArray.getJSONObject(i).getJSONArray("Afternoon");
            for (int j = 0; j < timeSlotArray.length(); j++) {
                newPoiAddressIds.add(timeSlotArray.getJSONObject(j).getString("PoiAddressId"));
            }
            timeSlotArray = newGuideSlotsArray.getJSONObject(i).getJSONArray("Evening");
            for (int j = 0; j < timeSlotArray.length(); j++) {
                newPoiAddressIds.add(timeSlotArray.getJSONObject(j).getString("PoiAddressId"));
            }
        }
        if (isDebug) {
            Log.d("DBManager", "Update guide - poi list 2");
        }
        // The diff uses contains() on lists, not sets. Old [A, A] against new [] writes two
        // PoiRemove entries, but old [A, A] against new [A] writes none. Every history entry from
        // this call shares the same timestamp, today.
        for (int i = 0; i < oldPoiAddressIds.size(); i++) {
            // If poi not contain in new guide, then you remove this POI
            if (!newPoiAddressIds.contains(oldPoiAddressIds.get(i))) {
                guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "PoiRemove", oldPoiAddressIds.get(i), today);
                guideExecutor.performCreateGuideHistory(guideHistory);
            }
        }
        for (int i = 0; i < newPoiAddressIds.size(); i++) {
            // If old guide POI list not contain this POI id, you add this POI to old guide
            if (!oldPoiAddressIds.contains(newPoiAddressIds.get(i))) {
                guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "PoiAdd", newPoiAddressIds.get(i), today);
                guideExecutor.performCreateGuideHistory(guideHistory);
            }
        }
        if (isDebug) {
            Log.d("DBManager", "Update guide - poi list 3");
        }

        ArrayList<String> participantIds = new ArrayList<String>();
        JSONArray currentParticipantArray = new JSONArray(currentGuide.getParticipants());
        JSONArray newParticipantArray = new JSONArray(guide.getParticipants());
        for (int i = 0; i < currentParticipantArray.length(); i++) {
            participantIds.add(currentParticipantArray.getJSONObject(i).getString("UserId"));
        }
        // Participants are matched by "UserId" only. Adds are found against the stored list and
        // removes against the new list. Changes to other fields of a participant entry record no
        // history.
        for (int i = 0; i < newParticipantArray.length(); i++) {
            // If old guide participant list not contain this Participant id, you add this Participant to old guide
            if (!participantIds.contains(newParticipantArray.getJSONObject(i).getString("UserId"))) {
                guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "ParticipantAdd", newParticipantArray.getJSONObject(i).getString("UserId"), today);
                guideExecutor.performCreateGuideHistory(guideHistory);
            }
        }
        if (isDebug) {
            Log.d("DBManager", "Update guide - participant list");
        }
        participantIds.clear();
        for (int i = 0; i < newParticipantArray.length(); i++) {
            participantIds.add(newParticipantArray.getJSONObject(i).getString("UserId"));
        }
        for (int i = 0; i < currentParticipantArray.length(); i++) {
            // Remove one of current list, need to remove from guide
            if (!participantIds.contains(currentParticipantArray.getJSONObject(i).getString("UserId"))) {
                guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "ParticipantRemove", currentParticipantArray.getJSONObject(i).getString("UserId"), today);
                guideExecutor.performCreateGuideHistory(guideHistory);
            }
        }

        // Throws NullPointerException if the stored guide has no name. The history value is the
        // new name.
        if (!currentGuide.getName().equals(guide.getName())) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuideNameChange", guide.getName(), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }

        // A start date change is recorded only when both dates are non-null. Setting a date for
        // the first time, or clearing it, writes no history.
        if (guide.getArrivalDate() != null
                && currentGuide.getArrivalDate() != null
                && !currentGuide.getArrivalDate().equals(
                guide.getArrivalDate())) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuideStartDateChange", javaDateToJSONDate(guide.getArrivalDate()), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }

        // Duration history comes from the number of day entries in the POI list, not from
        // getDuration(). Going from 3 days to 5 records "5".
        if (currentGuideSlotsArray.length() != newGuideSlotsArray.length()) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuideDurationChange", Integer.toString(newGuideSlotsArray.length()), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }
        // The action string is written exactly as it stands, so any reader of the history must
        // match that spelling.
        if (!currentGuide.getPrivacySetting().equals(guide.getPrivacySetting())) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuidePricacyChange", guide.getPrivacySetting(), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }
        if (isDebug) {
            Log.d("DBManager", "Last");
        }
        // Update local DB
        currentGuide.setName(guide.getName());
        currentGuide.setArrivalDate(guide.getArrivalDate());
        currentGuide.setDuration(guide.getDuration());
        currentGuide.setGuideDescription(guide.getGuideDescription());
        currentGuide.setParticipants(guide.getParticipants());
        currentGuide.setPoiList(guide.getPoiList());
        currentGuide.setPrivacySetting(guide.getPrivacySetting());
        currentGuide.setThumbnailURL(guide.getThumbnailURL());
        currentGuide.setActionDate(today);
        currentGuide.setNewRecord(false);
        currentGuide.setUpdatedRecord(true);
        Log.d("DBManager", "Prepare to update guide");
        if (guideExecutor.performUpdateGuide(currentGuide)) {
            Log.d("DBManager", "Update guide to local success");
            // Update to server
            performUpdateGuideToServer(new DBManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    if (isDebug) {
                        Log.d("DBManager", "Update Guide Success");
                    }
                    listener.onSuccess(guide);
                }

                @Override
                public void onError(String err) {
                    // A server failure still reports success, passing a message string instead of
                    // the guide, because the local change has already been saved.
                    listener.onSuccess("Update Local Guide Success but not Server");
                }
            }, false);
        } else {
            Log.d("DBManager", "Update guide to local failed");
            listener.onError("Update Guide Fail");
        }
    }

    public void performDeleteGuide(final DBManagerListener listener, final String guideGUID)
            throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // Local removal comes first. A server failure is still reported through onSuccess, since
        // the local delete has already happened.
        if (guideExecutor.performRemoveGuide(userGuidStr, guideGUID)) {
            performDeleteGuideToServer(new DBManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    listener.onSuccess("Delete Guide Success " + object.toString());
                }

                @Override
                public void onError(String err) {
                    listener.onSuccess("Delete Local Guide Success but not Server");
                }
            });

        } else {
            listener.onError("Update Guide Fail");
        }
    }

    public void performSetFaveToGuide(final DBManagerListener listener, final String guideGUID, final boolean isFave)
            throws JSONException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("LoginToken", loginTokenStr);
        jsonObject.put("GuideId", guideGUID);
        jsonObject.put("Fave", isFave);

        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(
                R.string.url_guide_set_fave), jsonObject,
                new AbstractResponse() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The local fave state and count change only after the server returns
                            // Result true. Any other response leaves the local guide untouched.
                            if (response.getBoolean("Result")) {
                                Guide currentGuide = guideExecutor.performGetGuideListByGuideGUID(guideGUID).get(0);
                                currentGuide.setIsFave(isFave);
                                if (isFave) {
                                    currentGuide.setFavCount(currentGuide.getFavCount() + 1);
                                } else {
                                    // The count never drops below zero. Un-faving with a count of
                                    // 0 leaves it at 0.
                                    if (currentGuide.getFavCount() > 0) {
                                        currentGuide.setFavCount(currentGuide.getFavCount() - 1);
                                    }
                                }
                                guideExecutor.performUpdateGuide(currentGuide);
                                if (isDebug) {
                                    Log.d("DBManager", "Set Fave to Guide Success");
                                }
                                listener.onSuccess(response);
                            } else {
                                if (isDebug) {
                                    Log.d("DBManager", "Set Fave to Guide Fail");
                                }
                                listener.onError(response.toString());
                            }
                        } catch (JSONException e) {
                            if (isDebug) {
                                Log.d("DBManager", "Set Fave to Guide Fail : " + e.getMessage());
                            }
                            listener.onError(e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isDebug) {
                            Log.d("DBManager", "Set Fave to Guide Fail : " + error.getMessage());
                        }
                        listener.onError(error.getMessage());
                    }

                    @Override
                    public void resultFalseHandler(final String errorCode) {
                        if (isDebug) {
                            Log.d("DBManager", "Set Fave to Guide Fail : " + errorCode);
                        }
                        listener.onError(errorCode);
                    }
                });
    }

    public void performCloneGuide(final DBManagerListener listener, final Guide guide)
            throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // Unlike performCreateGuide, id, GUID and ClonedFrom are taken as passed in, and FavCount
        // is reset to 0 with ClonedRecord set to true.
        guide.setOwnerGUID(userGuidStr);
        guide.setIsFave(false);
        guide.setUserGUID(userGuidStr);

        guide.setFavCount(0);
        guide.setClonedRecord(true);
        guide.setDeletedRecord(false);
        guide.setUpdatedRecord(false);
        // Update local DB
        guide.setNewRecord(true);

        if (guideExecutor.performCreateGuide(guide, false) > 0) {
            // Handle Copy POI
            final List<Guide> guideList = new ArrayList<Guide>();
            guideList.add(guide);
            // POI handling runs on its own background-priority thread, started before the server
            // create and not awaited. A JSONException there is only printed, and the listener
            // still gets success.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Run the POI update at background priority
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        performHandlePOI(guideList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();

            // Update to server
            performCreateGuideToServer(new DBManagerListener() {

                @Override
                public void onSuccess(Object object) {

                    // A clone reports the new guide's GUID string, not the Guide object that
                    // performCreateGuide passes.
                    listener.onSuccess(guide.getGuid());
                }

                @Override
                public void onError(String err) {
                    // Create fail on server
                    if (isDebug) {
                        Log.d("DBManager", "Create Local Guide success but not in Server");
                    }
                    // A server failure here still counts as success, the same as for a plain
                    // create.
                    listener.onSuccess(guide.getGuid());
                }
            }, false);
        } else {
            listener.onError("Clone Guide Fail");
        }
    }

    public List<GuideComment> performGetGuideCommentListByGuideGUID(String guidGUID){
       return  guideExecutor.performGetGuideCommentListByGuideGUID(guidGUID);
    }
}
