package com.seltara.mobileapp.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.util.Base64;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.MyJournal;
import com.seltara.mobileapp.dao.MyJournalAsset;
import com.seltara.mobileapp.dao.MyJournalComment;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIMaster;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

    /**
     * All debug logging in this class is gated by this flag.
     */
    private boolean isDebug = true;

    // DBManager
    private Context context;
    private JournalExecutor journalExecutor = null;
    private GuideExecutor guideExecutor = null;
    private  POIExecutor poiExecutor = null;
    private APIExecutor apiExecutor;

    // Variables
    private String loginTokenStr;
    private String userGuidStr;
    private String lcidStr;

    // Class Variables
    Date today;
    /**
     * These fields are shared by several methods and overwritten on each call, so their values
     * only hold until the next call.
     */
    long journalKeyId;
    String journalGUIDStr;
    boolean isNewRecord;

    /**
     * Construct Planned POI List:
     * The POIs planned in guides of the last seven days are listed into three sections
     * - Morning
     * - Afternoon
     * - Evening
     *
     * @return Morning, Afternoon and Evening Array POI List
     * @throws JSONException
    */
    public JSONObject constructPlannedPOIList() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only the field is set here. The local declared below shadows it for the rest of this
        // method.
        today = new Date();

        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);

        JSONArray mornings = new JSONArray();
        JSONArray afternoons = new JSONArray();
        JSONArray evenings = new JSONArray();

        for (int i = 7; i > 0; i--) {
            // Step i looks back i-1 days, so i=7 is six days before today's midnight and i=1 is
            // today. The offset is int arithmetic: 6*24*3600*1000 = 518,400,000 fits, but a window
            // past 24 days would overflow int before the subtraction.
            Date date = new Date(today.getTime() - (i - 1) * 24 * 3600 * 1000);
            List<Guide> gl = guideExecutor.performGetByDate(date, userGuidStr);
            for (Guide g : gl) {
                // For a guide starting i-1 days ago, today is its day i. Example: a guide started
                // 2 days ago (i=3) with Duration 4 contributes its Day 3 entries; with Duration 2
                // it has already ended and is skipped.
                if (g.getDuration() >= i) {
                    JSONArray poiArray = new JSONArray(g.getPoiList());
                    for (int j = 0; j < poiArray.length(); j++) {
                        // Each day entry must carry "Day" and all three of "Morning", "Afternoon"
                        // and "Evening", otherwise a JSONException ends the whole build.
                        if (poiArray.getJSONObject(j).getInt("Day") == i) {
                            for (int k = 0; k < poiArray.getJSONObject(j).getJSONArray("Morning").length(); k++) {
                                mornings.put(poiArray.getJSONObject(j).getJSONArray("Morning").getJSONObject(k));
                            }
                            for (int k = 0; k < poiArray.getJSONObject(j).getJSONArray("Afternoon").length(); k++) {
                                afternoons.put(poiArray.getJSONObject(j).getJSONArray("Afternoon").getJSONObject(k));
                            }
                            for (int k = 0; k < poiArray.getJSONObject(j).getJSONArray("Evening").length(); k++) {
                                evenings.put(poiArray.getJSONObject(j).getJSONArray("Evening").getJSONObject(k));
                            }
                        }
                    }
                }
            }
        }

        JSONArray morningArray = new JSONArray();
        for (int i = 0; i < mornings.length(); i++) {
            JSONObject poiObject = new JSONObject();

            // Each queued PoiId and PoiAddressId must resolve to at least one row, or get(0)
            // throws. A missing detail record yields an empty name rather than an error.
            POIMaster pm = poiExecutor.performGetPOIMasterByPOIGUIDWithDetail(mornings.getJSONObject(i).getString("PoiId"), lcidStr).get(0);
            POIAddress pa = poiExecutor.performGetPOIAddressByPOIAddressGUIDWithDetail(mornings.getJSONObject(i).getString("PoiAddressId"), lcidStr).get(0);

            // The key is spelled "Longtitude", and readers of this JSON must use the same
            // spelling.
            poiObject.put("PoiId", pm.getGuid())
                    .put("PoiAddressId", pa.getGuid())
                    .put("PoiName", pm.getPOIMasterDetail() == null ? "" : pm.getPOIMasterDetail().getName())
                    .put("ThumbnailUrl", pm.getThumbnailUrl())
                    .put("CategoryId", pm.getCategoryGUID())
                    .put("CategoryName", pm.getPOIMasterDetail() == null ? "" : pm.getPOIMasterDetail().getCategoryName())
                    .put("DistrictId", pa.getDistrictGUID())
                    .put("DistrictName", pa.getPOIAddressDetail() == null ? "" : pa.getPOIAddressDetail().getDistrictName())
                    .put("Latitude", pa.getLatitude())
                    .put("Longtitude", pa.getLongitude());
            morningArray.put(poiObject);
        }
        jsonObject.put("Morning", morningArray);

        JSONArray afternoonArray = new JSONArray();
        for (int i = 0; i < afternoons.length(); i++) {
            JSONObject poiObject = new JSONObject();

            POIMaster pm = poiExecutor.performGetPOIMasterByPOIGUIDWithDetail(afternoons.getJSONObject(i).getString("PoiId"), lcidStr).get(0);
            POIAddress pa = poiExecutor.performGetPOIAddressByPOIAddressGUIDWithDetail(afternoons.getJSONObject(i).getString("PoiAddressId"), lcidStr).get(0);

            poiObject.put("PoiId", pm.getGuid())
                    .put("PoiAddressId", pa.getGuid())
                    .put("PoiName", pm.getPOIMasterDetail() == null ? "" : pm.getPOIMasterDetail().getName())
                    .put("ThumbnailUrl", pm.getThumbnailUrl())
                    .put("CategoryId", pm.getCategoryGUID())
                    .put("CategoryName", pm.getPOIMasterDetail() == null ? "" : pm.getPOIMasterDetail().getCategoryName())
                    .put("DistrictId", pa.getDistrictGUID())
                    .put("DistrictName", pa.getPOIAddressDetail() == null ? "" : pa.getPOIAddressDetail().getDistrictName())
                    .put("Latitude", pa.getLatitude())
                    .put("Longtitude", pa.getLongitude());
            afternoonArray.put(poiObject);
        }
        jsonObject.put("Afternoon", afternoonArray);

        JSONArray eveningArray = new JSONArray();
        for (int i = 0; i < evenings.length(); i++) {
            JSONObject poiObject = new JSONObject();

            POIMaster pm = poiExecutor.performGetPOIMasterByPOIGUIDWithDetail(evenings.getJSONObject(i).getString("PoiId"), lcidStr).get(0);
            POIAddress pa = poiExecutor.performGetPOIAddressByPOIAddressGUIDWithDetail(evenings.getJSONObject(i).getString("PoiAddressId"), lcidStr).get(0);

            poiObject.put("PoiId", pm.getGuid())
                    .put("PoiAddressId", pa.getGuid())
                    .put("PoiName", pm.getPOIMasterDetail() == null ? "" : pm.getPOIMasterDetail().getName())
                    .put("ThumbnailUrl", pm.getThumbnailUrl())
                    .put("CategoryId", pm.getCategoryGUID())
                    .put("CategoryName", pm.getPOIMasterDetail() == null ? "" : pm.getPOIMasterDetail().getCategoryName())
                    .put("DistrictId", pa.getDistrictGUID())
                    .put("DistrictName", pa.getPOIAddressDetail() == null ? "" : pa.getPOIAddressDetail().getDistrictName())
                    .put("Latitude", pa.getLatitude())
                    .put("Longtitude", pa.getLongitude());
            eveningArray.put(poiObject);
        }
        jsonObject.put("Evening", eveningArray);
        return jsonObject;
    }

    private String fileToByteString(String fileName) {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        // The file must decode as an image, because decodeFile gives null otherwise. The image is
        // re-encoded as JPEG at quality 100 whatever its original format, and Base64.DEFAULT
        // inserts line breaks into the output.
        Bitmap bm = BitmapFactory.decodeFile(fileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    private String saveByteToFile(String byteStr, String path) {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        String filePath = "";
        try {
            // The path is relative to the app's private files directory.
            filePath = context.getFilesDir() + "/" + path;
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(Base64.decode(byteStr, Base64.DEFAULT));
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when the write failed, so the return value does not show
        // success.
        return filePath;
    }

    /**
     * Create/Update local photos when sync to Server
     *
     * @param journalId - Journal Id in local database
     * @param journalGUIDStr - Journal GUID
     * @param pj - Array of photo JSON Object
     * @throws JSONException
     */
    public void performCreateUpdatePhotoFromServer(long journalId, String journalGUIDStr, JSONArray pj) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        // The journal must already exist locally for this GUID; get(0) throws on an empty result.
        MyJournal myJournal = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0);
        List<MyJournalAsset> myJournalAssets = myJournal.getAssets();
        for (MyJournalAsset mj : myJournalAssets) {
            if (!mj.getIsVideo()) {
                // Every local photo is first marked 2 and then set back to 1 only if the server
                // list contains it, so photos the server no longer has stay at 2. Videos are never
                // touched. This order must be kept.
                mj.setStatus(2);
                journalExecutor.performUpdateMyJournalAsset(mj);
            }
        }

        for (int i = 0; i < pj.length(); i++) {
            myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(pj.getJSONObject(i).getString("PhotoId"));
            if (myJournalAssets.size() > 0) { // Existing photo
                MyJournalAsset myJournalAsset = myJournalAssets.get(0);
                myJournalAsset.setStatus(1);
                journalExecutor.performUpdateMyJournalAsset(myJournalAsset);
            } else { // New photo
                // A photo unknown locally is created from the server's PhotoId and PhotoUrl with
                // status 1, attached to the given local journal id and GUID.
                MyJournalAsset myJournalAsset = new MyJournalAsset(null, pj.getJSONObject(i).getString("PhotoId"), "", true, journalId, journalGUIDStr, "", pj.getJSONObject(i).getString("PhotoUrl"), 1);
                journalExecutor.performCreateMyJournalAsset(myJournalAsset);
            }
        }
    }

    /**
     * Create Journal Comment locally and sync new comments to Server
     *
     * @param dbManagerListener - async callback
     * @param journalObject - Comment JSON Object
     * @throws JSONException
     * @throws ParseException
     */
    public void performCreateMyJournalComment(final DBManagerListener dbManagerListener, JSONObject journalObject) throws JSONException, ParseException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        today = new Date();

        String content = journalObject.getString("Comment");
        boolean isMine = true;
        String journalId = journalObject.getString("JournalId");
        // This local shadows the isNewRecord field; the field itself is left unchanged here.
        boolean isNewRecord = true;
        String profileUrl = journalObject.optString("ProfilePhotoUrl", "");
        String userName = journalObject.optString("UserName", "");

        // The comment is linked to the local journal row by its key id as well as by the journal
        // GUID.
        journalKeyId = journalExecutor.performGetJournalListByJournalGUID(journalId).get(0).getId();
        final MyJournalComment myJournalComment = new MyJournalComment(null, userGuidStr, content, today, isMine, journalKeyId, journalId, isNewRecord, profileUrl, userName);
        long result = journalExecutor.performCreateMyJournalComment(myJournalComment);
        if (result > 0) {
            // The journal is fetched again and its comment list reset, so a later read picks up
            // the comment just inserted.
            journalExecutor.performGetJournalListByJournalGUID(journalId).get(0).resetComments();
            // The comment is already stored locally with the new-record flag, so the caller gets
            // onSuccess even when the server push fails. The unsynced comment is retried by a
            // later push.
            performCreateMyJournalCommentToServer(new DBManagerListener() {
                @Override
                public void onSuccess(Object result) {
                    if (isDebug) Log.d("DBManager", "Create My Journal Success : " + result.toString());
                    dbManagerListener.onSuccess(myJournalComment);
                }

                @Override
                public void onError(String err) {
                    if (isDebug) Log.d("DBManager", "Create My Journal Success but not Server: " + err);
                    dbManagerListener.onSuccess(myJournalComment);
                }
            });
        } else {
            if (isDebug) Log.d("DBManager", "Create My Journal Comment Error");
            dbManagerListener.onError("Create My Journal Comment Error");
        }
    }

    private Boolean performCreateMyJournalCommentFromServer(long myJournalId, String journalId, JSONArray cj) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        boolean isCreate = true;
        List<MyJournalComment> myJournalComments = new ArrayList<>();
        // An empty array inserts nothing and returns true.
        for (int i = 0; i < cj.length(); i++) {
            String content = cj.getJSONObject(i).getString("Content");
            boolean isMine = cj.getJSONObject(i).getBoolean("isYou");

            Date createdDate = DCGlobal.DCData.getDateFromJSONDate(cj.getJSONObject(i).getString("CreateTime"));
            String profileUrl = cj.getJSONObject(i).getString("ProfilePhotoUrl");
            String userName = cj.getJSONObject(i).getString("UserName");
            // This writes the shared field rather than a local, and every server comment is stored
            // as already synced.
            isNewRecord = false;
            MyJournalComment myJournalComment = new MyJournalComment(null, userGuidStr, content, createdDate, isMine, myJournalId, journalGUIDStr, isNewRecord, profileUrl, userName);
            myJournalComments.add(myJournalComment);
        }
        // Sorting by creation date ascending inserts the comments in chronological order, whatever
        // order the server sent them in.
        Collections.sort(myJournalComments, new Comparator<MyJournalComment>() {
            @Override
            public int compare(MyJournalComment lhs, MyJournalComment rhs) {
                return lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
            }
        });

        for (int i = 0; i < myJournalComments.size(); i++) {
            MyJournalComment mjc = myJournalComments.get(i);

            long result = journalExecutor.performCreateMyJournalComment(mjc);
            // Stops at the first failed insert. Comments inserted before it stay in the database.
            if (result <= 0) {
                return false;
            }
        }
        return isCreate;
    }

    private void performCreateMyJournalCommentToServer(final DBManagerListener dbManagerListener) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        today = new Date();
        final List<MyJournalComment> newJournalComments = journalExecutor.performGetJournalCommentListByNewRecord(userGuidStr);
        if (newJournalComments.size() > 0) {
            final MyJournalComment myJournalComment = newJournalComments.get(0);
            JSONObject parameters = new JSONObject();
            parameters.put("LoginToken", loginTokenStr);
            parameters.put("JournalId", myJournalComment.getJournalGUID());
            parameters.put("Comment", myJournalComment.getContent());
            apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_journal_create_comment), parameters, new AbstractResponse() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getBoolean("Result")) {
                            // A comment loses its new-record flag only after the server accepts
                            // it, so a failed push leaves it queued for the next sync.
                            myJournalComment.setNewRecord(false);
                            journalExecutor.performUpdateMyJournalComment(myJournalComment);
                            // Comments are pushed one at a time: after the server confirms one, it
                            // is marked synced and this call repeats for the next. The listener
                            // hears onSuccess only once none remain, or onError at the first
                            // failure.
                            performCreateMyJournalCommentToServer(dbManagerListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isDebug) Log.d("DBManager", "Error to Create Comment to Server: " + e.getMessage());
                        dbManagerListener.onError("Error to Create Comment to Server: " + e.getMessage());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isDebug) Log.d("DBManager", "Error to Create Comment to Server: " + error.getMessage());
                    dbManagerListener.onError("Error to Create Comment to Server: " + error.getMessage());
                }

                @Override
                public void resultFalseHandler(String resultMsg) {
                    if (isDebug) Log.d("DBManager", "Error to Create Comment to Server: " + resultMsg);
                    dbManagerListener.onError("Error to Create Comment to Server: " + resultMsg);
                }
            });
        } else {
            if (isDebug) Log.d("DBManager", "No New Comments for Sync to Server");
            dbManagerListener.onSuccess("No New Comments for Sync to Server");
        }
    }

    private Boolean performRemoveMyJournalComment(String journalGUIDStr) {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        boolean isRemove = true;
        List<MyJournalComment> myJournalComments = journalExecutor.performGetJournalCommentListByJournalGUIDAndUserGUID(journalGUIDStr, userGuidStr);
        for (MyJournalComment myJournalComment : myJournalComments) {
            // Only the current user's comments on this journal are removed. It stops at the first
            // failure, and earlier removals are not undone.
            if (!journalExecutor.performRemoveMyJournalComment(myJournalComment)) {
                return false;
            }
        }
        return isRemove;
    }

    /**
     * Update journal Fave
     *
     * @param dbManagerListener - async callback
     * @param jsonObject - Journal JSON Object
     * @throws JSONException
     */
    public void performSetFaveToMyJournal(final DBManagerListener dbManagerListener, JSONObject jsonObject) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        final String journalGUIDStrArray = jsonObject.optString("JournalId");
        final boolean isFave = jsonObject.optBoolean("Fave");
        // The journal must already exist locally; an empty list from the lookup makes get(0) throw
        // before any request is made.
        final MyJournal myJournal = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStrArray).get(0);

        // LoginToken is added to the caller's own JSONObject, which is then sent as the request
        // body.
        jsonObject.put("LoginToken", loginTokenStr);
        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_journal_set_fave), jsonObject, new AbstractResponse() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("Result")) {
                        // The local journal changes only after the server reports success. An
                        // unfave never takes the count below zero.
                        myJournal.setIsFave(isFave);
                        if (isFave) {
                            myJournal.setFavCount(myJournal.getFavCount() + 1);
                        } else {
                            if (myJournal.getFavCount()>0) {
                                myJournal.setFavCount(myJournal.getFavCount() - 1);
                            }
                        }
                        journalExecutor.performUpdateMyJournal(myJournal);
                        if (isDebug) Log.d("DBManager", "Set Fave to Journal Success");
                        dbManagerListener.onSuccess(response);
                    } else {
                        if (isDebug) Log.d("DBManager", "Set Fave to Journal Fail");
                        dbManagerListener.onError(response.toString());
                    }
                } catch (JSONException e) {
                    if (isDebug) Log.d("DBManager", "Set Fave to Journal Fail : " + e.getMessage());
                    dbManagerListener.onError(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDebug) Log.d("DBManager", "Set Fave to Journal Fail : " + error.getMessage());
                dbManagerListener.onError(error.getMessage());
            }

            @Override
            public void resultFalseHandler(String resultMsg) {
                if (isDebug) Log.d("DBManager", "Set Fave to Journal Fail : " + resultMsg);
                dbManagerListener.onError(resultMsg);
            }
        });
    }

    private String javaDateToJSONDate(Date date) {
        // Produces the "/Date(ms)/" form from epoch milliseconds. For example, 1000 ms gives
        // "/Date(1000)/".
        return "/Date("+ date.getTime() +")/";
    }
}
