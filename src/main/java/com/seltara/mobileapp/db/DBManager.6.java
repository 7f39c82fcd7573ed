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
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideComment;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
    /**
     * Gates most of the Log.d calls in this class.
     */
    private boolean isDebug = true;
    private GuideExecutor guideExecutor = null;
    Date today;
    private String loginTokenStr;
    private String userGuidStr;
    private APIExecutor apiExecutor;

    /**
     * Saves the comment locally first, then tries to send every pending comment to the server. The
     * guide with the comment's GUID must already be in the local DB. The lookup above takes
     * get(0), which fails on an empty list.
     */
    public void performCreateGuideComment(final DBManagerListener listener, final GuideComment guideComment) throws JSONException {
        if (isDebug) {
            // Element 0 of a freshly created exception's stack trace is the current method, so
            // this logs the method's own name.
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //Link the comment to its local guide
        guideComment.setGuideKeyId(guideExecutor.performGetGuideListByGuideGUID(guideComment.getGuideGUID()).get(0).getId());
        guideComment.setUserGUID(userGuidStr);
        guideComment.setNewRecord(true);
        // A result above zero counts as a successful local insert. Zero or less fails without any
        // upload attempt.
        if (guideExecutor.performCreateGuideComment(guideComment) > 0) {

            //Upload new comments to server
            performCreateGuideCommentToServer(new DBManagerListener() {
                //If success on upload or not uploadable to server
                @Override
                public void onSuccess(Object result) {
                    listener.onSuccess(result);
                    if (isDebug) {
                        Log.d("DBManager", "Create Guide Comment success");
                    }
                }

                //If failed to upload to server
                @Override
                public void onError(String err) {
                    if (isDebug) {
                        Log.d("DBManager", "Create Local Guide Comment success but not in Server " + err);
                    }
                    // A failed upload is still reported through onSuccess, with the error text as
                    // the result. The comment is already saved locally and stays flagged new, so
                    // any later call to this upload sends it.
                    listener.onSuccess(err);
                }
            });
        } else {
            listener.onError("Create Guide Comment Fail");
        }
    }

    /**
     * Stores comments fetched from the server under the given local guide. Each row gets the
     * current user's GUID, and authorship comes from the "isYou" field. Rows are saved with the
     * new flag false, so the upload never resends them.
     */
    private Boolean performCreateGuideCommentFromServer(long _guideKeyId, String _guideGUID, JSONArray _comments) throws JSONException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //Save server comments to local DB
        for(int i = 0; i < _comments.length(); i ++) {
            GuideComment tmpComment = new GuideComment(
                    null,
                    _guideKeyId,
                    _guideGUID,
                    userGuidStr,
                    _comments.getJSONObject(i).getString("UserName"),
                    _comments.getJSONObject(i).getString("Content"),
                    DCGlobal.DCData.getDateFromJSONDate(_comments.getJSONObject(i).getString("CreateTime")),
                    _comments.getJSONObject(i).getBoolean("isYou"),
                    false,
                    _comments.getJSONObject(i).getString("ProfilePhotoUrl")
            );

            // Stops at the first failed insert and returns false. Comments inserted before it stay
            // in the DB.
            if (guideExecutor.performCreateGuideComment(tmpComment) <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uploads this user's pending comments one request at a time. The listener gets exactly one
     * callback: onSuccess once nothing is left, or onError at the first failure. Comments not yet
     * sent keep their new flag and go out on the next call.
     */
    private void performCreateGuideCommentToServer(final DBManagerListener listener) throws JSONException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        today = new Date();

        //Get comments not yet uploaded
        final List<GuideComment> newCommentList = guideExecutor.performGetGuideCommentListByNewRecord(userGuidStr);
        // This log is written even when isDebug is false.
        Log.d("DBManager", "Comment Size: " + newCommentList.size());

        //Upload comment by one by one
        if (newCommentList.size() > 0) {
            // Only the head of the list is handled per call. The rest are picked up by the
            // recursive call after this one succeeds.
            final GuideComment myComment = newCommentList.get(0);

            //JSONObject
            JSONObject jsonPara = new JSONObject();
            //Login Token
            jsonPara.put("LoginToken", loginTokenStr);
            //Guide GUID
            jsonPara.put("GuideId", myComment.getGuideGUID());
            //Comment Content
            jsonPara.put("Comment", myComment.getContent());


            if (isDebug) {
                Log.d("DBManager", "Create Guide Comment to Server " + jsonPara);
            }

            apiExecutor.callOnlineAPI(
                    AbstractApplication.getInstance().getString(R.string.url_guide_create_comment),
                    jsonPara,
                    new AbstractResponse() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing "Result" key throws JSONException and is reported
                                // through onError below.
                                if (response.getBoolean("Result")) {
                                    if (isDebug) {
                                        Log.d("DBManager", "Create Guide Comment to Server Success ");
                                    }
                                    // This flag must be cleared and saved before the recursive
                                    // call. Otherwise the same comment stays first in the
                                    // new-record list and is sent again on every pass.
                                    myComment.setNewRecord(false);
                                    guideExecutor.performUpdateGuideComment(myComment);    //Mark comment as uploaded in local DB

                                    // Recursing only after the update above is what ends the loop.
                                    // The next query no longer returns this comment, so each call
                                    // uploads one comment until the query comes back empty.
                                    performCreateGuideCommentToServer(listener);    //Upload next comment (if have) to server
                                } else {
                                    if (isDebug) {
                                        Log.d("DBManager", "Error to Create Guide Comment to Server: ");
                                    }
                                    // A false Result stops the chain. This comment and any after
                                    // it keep their new flag.
                                    listener.onError("Error to Create Guide Comment to Server: ");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (isDebug) {
                                    Log.d("DBManager", "Exception to Create Guide Comment to Server: " + e.getMessage());
                                }
                                listener.onError("Exception to Create Guide Comment to Server: " + e.getMessage());

                            }
                        }
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isDebug) {
                                Log.d("DBManager", "Error to Create Guide Comment to Server: " + error.getMessage());
                            }
                            listener.onError("Error to Create Guide Comment to Server: " + error.getMessage());

                        }
                        @Override
                        public void resultFalseHandler(String errCode) {
                            if (isDebug) {
                                Log.d("DBManager", "Error to Create Guide Comment to Server: " + errCode);
                            }
                            listener.onError("Error to Create Guide Comment to Server: " + errCode);

                        }
                    }
            );
        } else {
            if (isDebug) {
                Log.d("DBManager", "No New Guide Comments for Sync to Server");
            }
            // This is also the final callback of a fully successful upload chain.
            listener.onSuccess("No New Guide Comments for Sync to Server");
        }
    }

    /**
     * Removes this user's already-uploaded comments one by one. It returns false at the first
     * failed removal, with earlier ones already gone, and true when all are removed or the list is
     * empty.
     */
    private Boolean performRemoveGuideComment() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        boolean isRemoveMyCommentSuccess = true;

        //Get my old comments in local DB
        List<GuideComment> myCommentList = guideExecutor.performGetGuideCommentListByOldRecord(userGuidStr);

        //Delete comments one by one
        for (GuideComment myComment : myCommentList) {
            if (!guideExecutor.performRemoveGuideComment(myComment)) {
                return false;
            }
        }

        return isRemoveMyCommentSuccess;
    }

    public ArrayList<Guide> performGetMyFavouriteList() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // The cast holds only if the executor returns an ArrayList. Any other List type throws
        // ClassCastException here.
        return (ArrayList<Guide>) guideExecutor.performGetGuideListByUserGUID(userGuidStr, true);
    }

    public void performCreateMyFavouriteGuide(final DBManagerListener listener, final Guide guide) throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }


        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //Clear Setting
        guide.setId(null);
        guide.setIsFave(false);
        guide.setFavCount(0);
        guide.setUserGUID(userGuidStr);
        guide.setClonedFrom("");
        guide.setClonedRecord(false);
        guide.setDeletedRecord(false);
        guide.setUpdatedRecord(false);
        // The new flag is what the bookmark upload selects on. Together with the null id and the
        // resets above, the guide is inserted as a fresh row owned by the current user.
        guide.setNewRecord(true);

        if (guideExecutor.performCreateGuide(guide, true) > 0) {
            performCreateDeleteFavouriteGuideToServer(new DBManagerListener() {
                //If success on upload or not uploadable to server
                @Override
                public void onSuccess(Object result) {
                    listener.onSuccess(result);
                }
                //If failed to upload to server
                @Override
                public void onError(String err) {
                    // A failed upload still counts as success for the caller. The bookmark stays
                    // flagged new and is sent by the next upload pass, because that pass takes
                    // every new bookmark.
                    listener.onSuccess("Create Local Favourite Guide success but not in Server");
                }
            }, true);
        } else {
            listener.onError("Create Favourite Guide Fail");
        }
    }

    public void performDeleteMyFavouriteGuide(final DBManagerListener listener, final String guideGUID) throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        // The listener is called only when the local removal succeeds.
        if (guideExecutor.performRemoveGuide(userGuidStr, guideGUID)) {
            performCreateDeleteFavouriteGuideToServer(new DBManagerListener() {
                //If success on upload or not uploadable to server
                @Override
                public void onSuccess(Object result) {
                    listener.onSuccess(result);
                }
                //If failed to upload to server
                @Override
                public void onError(String err) {
                    // Same rule as for create: the local removal stands even if the server call
                    // fails.
                    listener.onSuccess("Delete Local Favourite Guide success but not in Server");
                }
            }, false);
        }
    }

    /**
     * Local state changes only after the server returns Result true. Network errors, a false
     * result or a parse failure leave the local guide untouched.
     */
    public void performSetFaveToFavouriteGuide(final DBManagerListener listener, final String guideGUID, boolean isFave) throws JSONException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //JSONObject
        JSONObject jsonPara = new JSONObject();
        //Login Token
        jsonPara.put("LoginToken", loginTokenStr);
        //Guide GUID
        jsonPara.put("GuideId", guideGUID);
        //Fave flag
        jsonPara.put("Fave", isFave);

        // A final copy is needed so the anonymous callback can read the flag.
        final boolean mIsFave = isFave;

        //Access to API
        apiExecutor.callOnlineAPI(
                AbstractApplication.getInstance().getString(R.string.url_guide_set_fave),
                jsonPara,
                new AbstractResponse() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Result")) {
                                //Get Guide
                                Guide guide = guideExecutor.performGetGuideListByGuideGUID(guideGUID).get(0);
                                //Change Guide is fave (Local DB)
                                guide.setIsFave(mIsFave);

                                //Change Guide Fav Count (Local DB)
                                if (mIsFave) {
                                    // The local count is adjusted by one rather than read back
                                    // from the server. For example, 4 becomes 5 on fave.
                                    guide.setFavCount(guide.getFavCount() + 1);
                                } else {
                                    // The count is never lowered below zero. An unfave at 0 stays
                                    // 0.
                                    if (guide.getFavCount() > 0) {
                                        guide.setFavCount(guide.getFavCount() - 1);
                                    }
                                }

                                guideExecutor.performUpdateGuide(guide);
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
                    public void resultFalseHandler(String errCode) {
                        if (isDebug) {
                            Log.d("DBManager", "Set Fave to Guide Fail : " + errCode);
                        }
                        listener.onError(errCode);
                    }
                }
        );
    }

    /**
     * Sends this user's new guides one per request, filtered by isBookmark. Null fields go out as
     * empty strings, privacy defaults to "Everyone", and GuideSlots is always an empty array.
     */
    private void performCreateGuideToServer(final DBManagerListener listener, final boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //Get guides not yet uploaded
        final List<Guide> newGuideList = guideExecutor.performGetGuideListByNewRecord(userGuidStr, isBookmark);

        //Upload guides one by one
        if (newGuideList.size() > 0) {
            final Guide currentGuide = newGuideList.get(0);

            JSONObject jsonGuideSetting = new JSONObject();
            // Null name is sent as an empty string, since the server payload always carries every
            // setting field.
            jsonGuideSetting.put("GuideName", currentGuide.getName() == null?"":currentGuide.getName());
            // ArrivalDate goes out in the server's JSON date format, or as an empty string when
            // unset.
            jsonGuideSetting.put("ArrivalDate", currentGuide.getArrivalDate() == null ? "" : javaDateToJSONDate(currentGuide.getArrivalDate()));
            jsonGuideSetting.put("Duration", currentGuide.getDuration() == null?"":currentGuide.getDuration());
            jsonGuideSetting.put("PrivacyWhoCanSee", currentGuide.getPrivacySetting() == null?"Everyone":currentGuide.getPrivacySetting());
            jsonGuideSetting.put("Description", currentGuide.getGuideDescription() == null?"":currentGuide.getGuideDescription());

            //Slot List
            JSONArray jsonGuideSlotList = new JSONArray();

            //JSONObject for Guide
            JSONObject jsonGuide = new JSONObject();
            //Login Token
            jsonGuide.put("LoginToken", loginTokenStr);

            //Thumbnail URL
            jsonGuide.put("ThumbnailUrl", currentGuide.getThumbnailURL() == null?"":currentGuide.getThumbnailURL());
            //Guide Setting
            jsonGuide.put("GuideSetting", jsonGuideSetting);

            //Participant List
            JSONArray jsonParticipantList = new JSONArray();
            if (currentGuide.getParticipants() != null) {
                // Participants are parsed as a JSON array of objects. Only each object's "UserId"
                // string is sent.
                JSONArray participantArray = new JSONArray(currentGuide.getParticipants());
                for(int i = 0; i < participantArray.length(); i ++) {
                    //Add participant
                    jsonParticipantList.put(participantArray.getJSONObject(i).getString("UserId"));
                }

                // ParticipantList is always present in the request, as an empty array when there
                // are no participants.
                jsonGuide.put("ParticipantList", jsonParticipantList);
            } else {
                jsonGuide.put("ParticipantList", jsonParticipantList);
            }

            //Guide Slot List
            jsonGuide.put("GuideSlots", jsonGuideSlotList);

            //Upload Guide
            apiExecutor.callOnlineAPI(
                    AbstractApplication.getInstance().getString(R.string.url_guide_create),
                    jsonGuide,
                    new AbstractResponse() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isDebug) {
                                Log.d("DBManager", "Create Guide Failue to Server with Guide Id : " + currentGuide.getGuid());
                            }
                            listener.onError("Error to Create My Guide to Server (VolleyError): " + error.getMessage());
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // Logged regardless of isDebug.
                            Log.d("DBManager", "Response: " + response.toString());
                            try {
                                if (response.getBoolean("Result")) {
                                    // The server's GuideId replaces the local GUID. This and the
                                    // server CurrentTime as action date must be stored before the
                                    // next guide is sent.
                                    currentGuide.setGuid(response.getString("GuideId"));
                                    currentGuide.setNewRecord(false);
                                    currentGuide.setActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
                                    guideExecutor.performUpdateGuide(currentGuide);

                                    // The guide was saved above with its server GuideId and new
                                    // flag cleared. Recursing now moves to the next unsent guide,
                                    // so the chain ends with onSuccess("No New Record").
                                    performCreateGuideToServer(listener, isBookmark);
                                } else {
                                    listener.onError("Create Guide Failue to Server with Guide Id : " + currentGuide.getGuid());
                                }
                            } catch (JSONException e) {
                                listener.onError("Create Guide Failue to Server with Guide Id : " + currentGuide.getGuid() + " " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void resultFalseHandler(String errCode) {
                            if (isDebug) {
                                Log.d("DBManager", "Create Guide Failue with Guide Id : " + currentGuide.getGuid());
                            }
                            listener.onError("Error to Create Guide to Server (resultFalseHandler): " + errCode);
                        }
                    }
            );

        } else {
            listener.onSuccess("No New Record");
        }
    }

    /**
     * Sends the removal of each guide flagged as deleted for this user, one request at a time. The
     * false argument selects non-bookmark guides, matching the upload in
     * performCreateGuideToServer.
     */
    private void performDeleteGuideToServer(final DBManagerListener listener) throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //Get guides marked as deleted
        final List<Guide> deleteGuideList = guideExecutor.performGetGuideListByDeleteRecord(userGuidStr, false);
        //Upload delete guide action to server
        if (deleteGuideList.size() > 0) {
            //JSONObject
            JSONObject jsonPara = new JSONObject();
            //Login Token
            jsonPara.put("LoginToken", loginTokenStr);
            //Guide ID
            jsonPara.put("GuideId", deleteGuideList.get(0).getGuid());

            //Access to API
            apiExecutor.callOnlineAPI(
                    AbstractApplication.getInstance().getString(R.string.url_guide_remove),
                    jsonPara,
                    new AbstractResponse() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isDebug) {
                                Log.d("DBManager", "Delete Guide Failue to Server with Guide Id : " + deleteGuideList.get(0).getGuid());
                            }

                            //Delete Guide
                            List<GuideComment> tmpCommentList = deleteGuideList.get(0).getComments();
                            for(GuideComment comment : tmpCommentList) {
                                guideExecutor.performRemoveGuideComment(comment);
                            }
                            guideExecutor.performDeleteGuide(deleteGuideList.get(0));

                            listener.onError("Error to Delete My Guide to Server (VolleyError): " + error.getMessage());
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("DBManager", "Response: " + response.toString());
                            try {
                                if (response.getBoolean("Result")) {
                                    //Delete guide in local db
                                    guideExecutor.performDeleteGuide(deleteGuideList.get(0));
                                    // The local delete happens first, so the recursive query no
                                    // longer returns this guide. The chain ends when no
                                    // deleted-flagged guides are left.
                                    performDeleteGuideToServer(listener);
                                } else {
                                    listener.onError("Create Guide Failue to Server with Guide Id : " + deleteGuideList.get(0).getGuid());
                                }
                            } catch (JSONException e) {
                                listener.onError("Create Guide Failue to Server with Guide Id : " + deleteGuideList.get(0).getGuid() + " " + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void resultFalseHandler(String errCode) {
                            if (isDebug) {
                                Log.d("DBManager", "Create Guide Failue with Guide Id : " + deleteGuideList.get(0).getGuid());
                            }
                            listener.onError("Error to Create Guide to Server (resultFalseHandler): " + errCode);
                        }
                    }
            );
        } else {
            listener.onSuccess("No New Record");
        }
    }

    /**
     * setCreate picks which bookmarks are sent: true takes those flagged new, false takes those
     * flagged deleted. Both paths drain the list one request per call.
     */
    private void performCreateDeleteFavouriteGuideToServer(final DBManagerListener listener, final boolean setCreate) throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        List<Guide> favouriteGuideList = null;

        //Get bookmarked guide list by New / Delete Record
        if (setCreate) {
            favouriteGuideList = guideExecutor.performGetGuideListByNewRecord(userGuidStr, true);
        } else {
            favouriteGuideList = guideExecutor.performGetGuideListByDeleteRecord(userGuidStr, true);
        }

        //Upload favourite guide to Server one by one
        if (favouriteGuideList.size() > 0) {

            // Only the first bookmark is sent per call.
            final Guide currentFavouriteGuide = favouriteGuideList.get(0);

            JSONObject jsonPara = new JSONObject();
            //Login Token
            jsonPara.put("LoginToken", loginTokenStr);
            //Guide ID
            jsonPara.put("GuideId", currentFavouriteGuide.getGuid());
            //Set as Favourite (Bookmark)
            jsonPara.put("Bookmark", true);

            //Access to API
            apiExecutor.callOnlineAPI(
                    AbstractApplication.getInstance().getString(R.string.url_guide_bookmark),
                    jsonPara,
                    new AbstractResponse() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isDebug) {
                                Log.d("DBManager", "Create / Delete Favourite Guide Failue to Server with Guide Id : " + currentFavouriteGuide.getGuid());
                            }
                            listener.onError("Error to Create / Delete Favourite Guide to Server (VolleyError): " + error.getMessage());
                        }
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("DBManager", "Response: " + response.toString());
                            try {
                                // Anything other than Result true stops the chain, leaving this
                                // and later bookmarks flagged for the next pass.
                                if (response.getBoolean("Result")) {
                                    if (setCreate) {    //Mark the favourite guide as uploaded in local db
                                        currentFavouriteGuide.setNewRecord(false);
                                        guideExecutor.performUpdateGuide(currentFavouriteGuide);

                                        // Recursing after the flag is saved uploads the remaining
                                        // new bookmarks one by one until the list is empty.
                                        performCreateDeleteFavouriteGuideToServer(listener, setCreate);
                                    } else {
                                        //Delete the favourite guide in local db
                                        guideExecutor.performDeleteGuide(currentFavouriteGuide);

                                        // The local row is removed before recursing, so the next
                                        // query returns the following deleted bookmark.
                                        performCreateDeleteFavouriteGuideToServer(listener, setCreate);
                                    }
                                } else {
                                    listener.onError("Create / Delete Favourite Guide Failue to Server with Guide Id : " + currentFavouriteGuide.getGuid());
                                }
                            } catch (JSONException e) {
                                listener.onError("Create / Delete Favourite Guide Failue to Server with Guide Id : " + currentFavouriteGuide.getGuid() + " " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void resultFalseHandler(String errCode) {
                            if (isDebug) {
                                Log.d("DBManager", "Create / Delete Favourite Guide Failue with Guide Id : " + currentFavouriteGuide.getGuid());
                            }
                            listener.onError("Error to Create / Delete Favourite Guide to Server (resultFalseHandler): " + errCode);
                        }
                    }
            );
        } else {
            listener.onSuccess("No New Record");
        }
    }
}
