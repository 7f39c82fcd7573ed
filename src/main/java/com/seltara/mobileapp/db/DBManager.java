/*
 * Keeps a local SQLite store of journals with their photos and comments, guides with their change
 * history and comments, POI masters and addresses with per-locale details, and wish-list entries,
 * and keeps each group in step with a JSON web API. Public perform* methods write locally first,
 * then push pending rows through private *ToServer methods that send one record per request and
 * call themselves from the success callback until none is left. Pending work is tracked by per-row
 * flags (new, updated, deleted, cloned) and asset status codes, which the *FromServer imports set
 * to false. Journal calls share working values in instance fields that each call overwrites.
 */
package com.seltara.mobileapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal.DCData;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.DaoMaster;
import com.seltara.mobileapp.dao.DaoSession;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.dao.GuideComment;
import com.seltara.mobileapp.dao.GuideHistory;
import com.seltara.mobileapp.dao.MyJournal;
import com.seltara.mobileapp.dao.MyJournalAsset;
import com.seltara.mobileapp.dao.MyJournalComment;
import com.seltara.mobileapp.dao.POIAddress;
import com.seltara.mobileapp.dao.POIAddressDetail;
import com.seltara.mobileapp.dao.POIAddressMapping;
import com.seltara.mobileapp.dao.POIAddressWithMaster;
import com.seltara.mobileapp.dao.POIMaster;
import com.seltara.mobileapp.dao.POIMasterDetail;
import com.seltara.mobileapp.dao.POIMasterMapping;
import com.seltara.mobileapp.dao.WishList;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

    // Local Variable declaration
    private static final String TAG                 = "DBManager";
    /**
     * Gates most of the Log.d calls in this class; a number of log calls skip the check and always
     * run.
     */
    private boolean isDebug                         = true;
    /**
     * Milliseconds given to DefaultRetryPolicy in the constructor together with zero retries and a
     * backoff multiplier of 1.0, so each download request that uses syncRetryPolicy gets a single
     * attempt of 20 seconds.
     */
    private static final int SYNC_TIMEOUT           = 20000;

    // Working values of the journal being processed
    String checkinPoiStr;
    /**
     * Like the other working fields here, overwritten by every journal create, update or import
     * call; the value only describes the most recent journal handled, and two journal calls
     * running at once would share it.
     */
    int faveCount;
    boolean isClonedRecord;
    boolean isDeletedRecord;
    boolean isFave;
    boolean isNewRecord;
    boolean isUpdatedRecord;
    String journalContentStr;
    String journalDateStr;
    String journalGUIDStr;
    /**
     * Primary key from the last journal insert or lookup; the create paths treat a value above
     * zero as a successful insert and reuse it to link asset and comment rows.
     */
    long journalKeyId;
    JSONObject journalObject;
    String metaTagListStr;
    String nameStr;
    String poiAddressIdStr;
    String privacySettingStr;
    String thumbnailURLStr;
    /**
     * Reset to the current time at the start of most write paths and used as created date and
     * last-action date of rows written by that call.
     */
    Date today;
    String typeStr;

    // Local GreenDao Database object declaration
    private DaoMaster.DevOpenHelper helper          = null;
    /**
     * Opened writable once in the constructor and never closed here; exportDBFile and
     * getLocalDBPath read its file path.
     */
    private SQLiteDatabase db                       = null;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    // Local Key Value declaration
    private Context context;
    /**
     * Put as LoginToken into each request body at the moment the body is built, so setLoginToken
     * affects only requests built afterwards.
     */
    private String loginTokenStr;
    /**
     * Scopes most local queries to the current user and is written as owner or user id on rows
     * this class creates.
     */
    private String userGuidStr;
    /**
     * Locale id used to pick the localised detail row of POI masters and addresses, and sent as
     * LCID to the journal and wish-list downloads.
     */
    private String lcidStr;

    // Local Executors & Listeners declaration
    private APIExecutor apiExecutor;
    /**
     * Used only by the three download calls (journals, guides, wish list); every upload goes
     * through callOnlineAPI without it.
     */
    private DefaultRetryPolicy syncRetryPolicy;
    /**
     * All four executors are built from the one DaoSession made in the constructor, so they work
     * on the same database connection.
     */
    private JournalExecutor journalExecutor                         = null;
    private GuideExecutor guideExecutor                             = null;
    private POIExecutor poiExecutor                                 = null;
    private WishListExecutor wishListExecutor                       = null;

    /**
     * Opens or creates the database file, then builds the DAO master and session, then the
     * executors that need the session, in that order because each step uses the one before.
     * domainStr is handed to the API executor and not stored here.
     */
    public DBManager( Context context, String domainStr, String loginTokenStr, String userGuidStr, String lcidStr ) {

        this.context        = context;
        this.loginTokenStr  = loginTokenStr;
        this.userGuidStr   = userGuidStr;
        this.lcidStr       = lcidStr;

        helper              = new DaoMaster.DevOpenHelper( context, "tb_database.sqlite", null );
        db                  = helper.getWritableDatabase();
        daoMaster           = new DaoMaster(db);
        daoSession          = daoMaster.newSession();

        journalExecutor         = new JournalExecutor( daoSession );
        guideExecutor           = new GuideExecutor( daoSession );
        poiExecutor             = new POIExecutor( daoSession );
        wishListExecutor        = new WishListExecutor( daoSession );

        // The API executor is built from the application singleton rather than the passed context;
        // request paths come from string resources at each call.
        apiExecutor             = new APIExecutor( AbstractApplication.getInstance() );
        apiExecutor.setDomain( domainStr );
        syncRetryPolicy         = new DefaultRetryPolicy(SYNC_TIMEOUT, 0, (float)1.0);
    }

    /**
     * Copies the database file byte for byte to the root of external storage under its own file
     * name. Returns true both after a copy and when the file does not exist and nothing is copied;
     * any exception, including a refused storage write, is logged and turns the result to false.
     */
    public Boolean exportDBFile() {

        Boolean isSucess;

        try {
            File oldfile =new File(db.getPath());
            if(oldfile.exists()){

                InputStream inStream = new FileInputStream(db.getPath());
                try {
                    FileOutputStream fs = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oldfile.getName());
                    try {
                        Log.d("TAG", "File save to: " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oldfile.getName());
                        byte[] buffer = new byte[1444];
                        int byteread;
                        // read returns -1 at end of stream; each pass writes only the byteread
                        // bytes actually filled, so the last, shorter chunk is not padded with
                        // stale buffer content.
                        while ( (byteread = inStream.read(buffer)) != -1)
                            fs.write(buffer, 0, byteread);
                    } finally {
                        // The nested finally blocks close the output stream before the input
                        // stream, and each stream is closed even when the copy throws.
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
            isSucess = true;
        }
        catch (Exception e) {
            Log.d("E", e.getMessage());
            isSucess = false;
        }
        return isSucess;
    }

    public String           getLocalDBPath      (           ) { return db.getPath(); }

    /**
     * Raw access to the database objects; writes made through them skip the pending flags that the
     * perform* methods set for the upload queues.
     */
    public DaoMaster.DevOpenHelper   getHelper           (           ) { return helper;      }
    public SQLiteDatabase   getDatabase         (           ) { return db;          }
    public DaoMaster        getDaoMaster        (           ) { return daoMaster;   }
    public DaoSession       getDaoSession       (           ) { return daoSession;  }

    /**
     * Setters only replace stored values; nothing is reopened or re-requested, so queued requests
     * keep the values already put in their bodies.
     */
    public void             setLoginToken       ( String s  ) { loginTokenStr = s;  }
    public String           getLoginToken       (           ) { return loginTokenStr;    }

    public void             setUserGuid        ( String s  ) { userGuidStr = s;  }
    public String           getUserGuid        (           ) { return userGuidStr;    }

    public void             setLcid             ( String s  ) { lcidStr = s;        }
    public String           getLcid             (           ) { return lcidStr;         }

    // Sync My Journal
    public void performSyncMyJournal(final DBManagerListener listener, Boolean plannedPoiList)throws JSONException {

        // Runs the journal sync as a chain: download and merge server journals, then upload
        // journals flagged new, then journals flagged updated; the caller's listener fires once at
        // the end. Only a failed download reaches onError, with "Sync Error"; failures in the
        // upload stages, and their JSON or parse exceptions, are passed to onSuccess as message
        // text.
        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());
        performGetMyJournalFromServer(new DBManagerListener() {
            @Override
            public void onSuccess(final Object object) {
                try {
                    // Runs inside the download callback, so uploads begin only after the server
                    // list has been merged into the local tables.
                    performCreateMyJournalToServer(new DBManagerListener() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
                                // performUpdateMyJournalToServer reports through onError both real
                                // failures and the empty queue it reaches after its last upload;
                                // both arrive here and go to the caller's onSuccess as the
                                // message, so this onSuccess callback is not where the chain
                                // normally ends.
                                performUpdateMyJournalToServer(new DBManagerListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        if (isDebug)
                                            Log.d(TAG, "Success " + object.toString());
                                        listener.onSuccess(object);
                                    }

                                    @Override
                                    public void onError(String err) {
                                        listener.onSuccess(err);
                                        if (isDebug) Log.d(TAG, err);
                                    }
                                });
                            }catch(JSONException e){
                                e.printStackTrace();
                                listener.onSuccess(e.getMessage());

                                if (isDebug) Log.d(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String err) {
                            listener.onSuccess(err);
                            if (isDebug) Log.d(TAG, err);
                        }
                    });
                }catch(JSONException e){
                    listener.onSuccess(e.getMessage());
                    e.printStackTrace();
                }catch(ParseException e){
                    listener.onSuccess(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                listener.onError("Sync Error");
                if (isDebug) Log.d(TAG, "Get My Journal From Server " + err);
            }
        },plannedPoiList);

        // Started right after the download request is queued, not inside the chain, so pending
        // comments upload alongside the journal sync and their result only goes to the log.
        performCreateMyJournalCommentToServer(new DBManagerListener() {
            @Override
            public void onSuccess(Object object) {
                if (isDebug) Log.d(TAG, "performCreateMyJournalCommentToServer Success");
            }

            @Override
            public void onError(String err) {
                if (isDebug) Log.d(TAG, "performCreateMyJournalCommentToServer onError" + err);
            }
        });
    }

    // My Journal - Create
    public void performCreateMyJournal(final DBManagerListener listener, final JSONObject jsonObject) throws JSONException, ParseException {

        // Creates a journal from a JSON body: assigns a fresh non-conflicting GUID, stores the row
        // flagged new, stores its photos, then starts the create upload. The listener gets the new
        // journal whether or not the server accepted it; onError is used only when the local
        // insert or asset step fails, and in the asset case the just-inserted row is removed
        // first. JournalDate, MetaTagList and PhotoList are required keys and CheckinPoi must be
        // present.
        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());
        today                   = new Date();

        // Get Next Journal Id
        journalGUIDStr      = journalExecutor.performGetNonConflictingJournalId();
        // Set Other Journal Object Data
        if(jsonObject.opt("CheckinPoi").equals(null)){
            checkinPoiStr = new JSONObject().toString();
            poiAddressIdStr = "";
        }else{
            checkinPoiStr       = ((JSONObject)jsonObject.get("CheckinPoi")).toString();
            poiAddressIdStr     = ((JSONObject)jsonObject.get("CheckinPoi")).optString( "PoiAddressId", "" );
        }
        journalContentStr   = jsonObject.optString( "JournalContent", "" );
        // getString throws when JournalDate is absent, before anything is written; the text is
        // turned into a Date by DCData.getDateFromJSONDate when the row is built.
        journalDateStr      = jsonObject.getString( "JournalDate" );
        metaTagListStr      = ((JSONArray)jsonObject.get("MetaTagList")).toString();
        nameStr             = jsonObject.optString( "JournalName", "" );
        thumbnailURLStr     = jsonObject.optString( "ThumbnailURL", "" );
        typeStr             = jsonObject.optString( "Type", "" );

        // An empty or absent Type defaults to Journal here and in the server import; the update
        // paths keep whatever Type they receive.
        if ("".equals(typeStr)) {
            typeStr = "Journal";
        }

        // An absent privacy value stores Noone.
        privacySettingStr   = jsonObject.optString("PrivacyWhoCanSee", "Noone");
        faveCount           = 0;
        isFave              = false;
        // Flagged new so that performCreateMyJournalToServer, which selects rows by that flag,
        // uploads this journal.
        isNewRecord         = true;
        isClonedRecord      = false;
        isDeletedRecord     = false;
        isUpdatedRecord     = false;

        // Create My Journal Object
        final MyJournal newJournal = new MyJournal( null, journalGUIDStr, poiAddressIdStr, checkinPoiStr, today, faveCount, isFave, journalContentStr,
                                                    DCGlobal.DCData.getDateFromJSONDate( journalDateStr ), today, metaTagListStr, nameStr, thumbnailURLStr, typeStr, userGuidStr, privacySettingStr,
                                                    isNewRecord, isClonedRecord, isDeletedRecord, isUpdatedRecord );

        // Create Journal in Database
        journalKeyId    = journalExecutor.performCreateMyJournal( newJournal );

        if (journalKeyId > 0) {

            // Update Media in Database
            if(createUpdateMyJournalAsset( journalKeyId, journalGUIDStr, jsonObject.getJSONArray( "PhotoList" ) ) == true){

                // Create My Journal on Server
                performCreateMyJournalToServer( new DBManagerListener() {

                    @Override
                    public void onSuccess( Object object ) {
                        listener.onSuccess(newJournal);
                    }

                    @Override
                    public void onError( String err ) {
                        // A server failure still counts as success locally, because the row stays
                        // flagged new and a later sync uploads it.
                        listener.onSuccess(newJournal);
                        if (isDebug) Log.d(TAG, "Create Local My Journal Success but not Server : " + err );
                    }
                } );

            }else{
                // Delete My Journal
                journalExecutor.performRemoveMyJournal( journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get( 0 ));

                if (isDebug) Log.d(TAG, "Cannot Create My Journal - Create My Journal Asset Fail");
                listener.onError("Cannot Create My Journal - Create My Journal Asset Fail");
            }

        } else {
            if (isDebug) Log.d(TAG, "Create My Journal Fail");
            listener.onError("Create My Journal Fail");
        }
    }

    // My Journal - Create
    public void performCreateMyJournal(final DBManagerListener listener, final MyJournal myJournal, final ArrayList<HashMap<String,Object>> mediaArray) throws JSONException, ParseException {

        // Same flow as the JSON overload for a prepared MyJournal and a list of media maps; the
        // caller's object is changed in place (GUID, counts, flags, last-action date) and inserted
        // as is. On server success the listener gets the upload's final message, which is "No New
        // Record" once the queue is drained, while on server failure it gets the journal.
        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());

        today = new Date();

        // Get Next Journal Id
        myJournal.setGuid(journalExecutor.performGetNonConflictingJournalId());
        myJournal.setFavCount(0);
        myJournal.setLastActionDate(today);

        myJournal.setIsFave(false);
        myJournal.setNewRecord(true);
        myJournal.setClonedRecord(false);
        myJournal.setDeletedRecord(false);
        myJournal.setUpdatedRecord(false);

        // Create Journal in Database
        journalKeyId    = journalExecutor.performCreateMyJournal( myJournal );

        if (journalKeyId > 0) {

            // Update Media in Database
            if(createUpdateMyJournalAsset( journalKeyId, myJournal.getGuid(), mediaArray ) == true){

                // Create My Journal on Server
                performCreateMyJournalToServer( new DBManagerListener() {

                    @Override
                    public void onSuccess( Object object ) {
                        listener.onSuccess(object);
                    }

                    @Override
                    public void onError( String err ) {
                        listener.onSuccess(myJournal);
                        if (isDebug) Log.d(TAG, "Create Local My Journal Success but not Server : " + err );
                    }
                } );

            }else{
                // Delete My Journal
                journalExecutor.performRemoveMyJournal( journalExecutor.performGetJournalListByJournalGUID(myJournal.getGuid()).get( 0 ));

                if (isDebug) Log.d(TAG, "Cannot Create My Journal - Create My Journal Asset Fail");
                listener.onError("Cannot Create My Journal - Create My Journal Asset Fail");
            }

        } else {
            if (isDebug) Log.d(TAG, "Create My Journal Fail");
            listener.onError("Create My Journal Fail");
        }
    }

    /**
     * Rebuilds a journal from JSON and saves it over the stored row with the same JournalId,
     * reusing that row's key. A row still flagged new stays new and is later sent with the create
     * call; any other row is flagged updated and sent with the update call. The listener gets the
     * rebuilt journal whatever the server outcome; onError only when the local update or asset
     * step fails. A JournalId with no stored row throws from get(0).
     */
    public void performUpdateMyJournal(final DBManagerListener listener, final JSONObject jsonObject) throws JSONException, ParseException {

        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());

        today                   = new Date();

        journalGUIDStr      = jsonObject.getString( "JournalId" );

        // Set Other Journal Object Data
        checkinPoiStr   = jsonObject.opt("CheckinPoi").toString();

        if( jsonObject.opt( "CheckinPoi" ).equals( null ) ) {
            checkinPoiStr   = new JSONObject().toString();
            poiAddressIdStr = "";
        } else {
            checkinPoiStr   = ( ( JSONObject ) jsonObject.get( "CheckinPoi" ) ).toString();
            poiAddressIdStr = ( ( JSONObject ) jsonObject.get( "CheckinPoi" ) ).optString( "PoiAddressId", "" );
        }

        journalContentStr       = jsonObject.optString( "JournalContent", "" );
        journalDateStr          = jsonObject.getString( "JournalDate" );
        metaTagListStr          = ( ( JSONArray ) jsonObject.opt( "MetaTagList" ) ).toString();
        nameStr                 = jsonObject.optString( "JournalName", "" );
        thumbnailURLStr         = jsonObject.optString( "ThumbnailURL", "" );
        typeStr                 = jsonObject.optString( "Type", "" );
        privacySettingStr       = jsonObject.optString("PrivacyWhoCanSee", "Noone");
        // FaveCount and IsFaved are required keys here, unlike the create path, which sets them to
        // zero and false.
        faveCount               = jsonObject.getInt( "FaveCount" );
        isFave                  = jsonObject.getBoolean( "IsFaved" );

        // The stored new flag decides the branch: a journal the server has never accepted must
        // still be created there, so editing it keeps it new instead of marking it updated.
        if (journalExecutor.performGetJournalListByJournalGUID( journalGUIDStr ).get( 0 ).getNewRecord()==true) {
            isNewRecord         = true;
            isClonedRecord      = false;
            isDeletedRecord     = false;
            isUpdatedRecord     = false;
        }else{
            isNewRecord         = false;
            isClonedRecord      = false;
            isDeletedRecord     = false;
            isUpdatedRecord     = true;
        }

        // A second lookup of the same row supplies its primary key, so the object built below
        // overwrites that row instead of inserting another.
        journalKeyId = journalExecutor.performGetJournalListByJournalGUID( journalGUIDStr ).get( 0 ).getId();

        // Create My Journal Object
        final MyJournal newJournal = new MyJournal( journalKeyId, journalGUIDStr, poiAddressIdStr, checkinPoiStr, today, faveCount, isFave, journalContentStr,
                DCGlobal.DCData.getDateFromJSONDate( journalDateStr ), today, metaTagListStr, nameStr, thumbnailURLStr, typeStr, userGuidStr, privacySettingStr,
                isNewRecord, isClonedRecord, isDeletedRecord, isUpdatedRecord );

        if( journalExecutor.performUpdateMyJournal( newJournal ) ) {

            // A record not yet on the server is created there, otherwise updated
            if( isNewRecord == true ) {

                // Photos are applied only after the row update succeeded, so a failed update never
                // leaves new assets pointing at stale journal data.
                if(createUpdateMyJournalAsset( journalKeyId, journalGUIDStr, jsonObject.getJSONArray( "PhotoList" ) ) == true){

                    // Create My Journal on Server
                    performCreateMyJournalToServer(new DBManagerListener() {

                        @Override
                        public void onSuccess( Object object ) {
                            if (isDebug) Log.d(TAG, "Update My Journal Success");
                            listener.onSuccess(newJournal);
                        }

                        @Override
                        public void onError( String err ) {
                            listener.onSuccess(newJournal);
                            if (isDebug) Log.d(TAG, "Update Local My Journal Success but not Server : " + err );
                        }

                    });

                }else{
                    if (isDebug) Log.d(TAG, "Cannot Update My Journal - Update My Journal Asset Fail");
                    listener.onError("Cannot Update My Journal - Update My Journal Asset Fail");
                }

            }else {

                // Same asset step as the new-record branch; the two branches differ only in which
                // upload they start.
                if(createUpdateMyJournalAsset( journalKeyId, journalGUIDStr, jsonObject.getJSONArray( "PhotoList" ) ) == true) {
                    // Update My Journal to Server
                    performUpdateMyJournalToServer(new DBManagerListener() {

                        @Override
                        public void onSuccess(Object object) {
                            if (isDebug) Log.d(TAG, "Update My Journal Success");
                            listener.onSuccess(newJournal);
                        }

                        @Override
                        public void onError(String err) {
                            if (isDebug)
                                Log.d(TAG, "Update Local My Journal Success but not Server " + err);
                            listener.onSuccess(newJournal);

                        }

                    });

                }else{
                    if (isDebug) Log.d(TAG, "Cannot Update My Journal - Update My Journal Asset Fail");
                    listener.onError("Cannot Update My Journal - Update My Journal Asset Fail");
                }
            }
        } else {
            if (isDebug) Log.d(TAG, "Fail Update MyJournal");
            listener.onError( "Fail Update MyJournal" );
        }
    }

    // My Journal - Delete
    public void performDeleteMyJournal( final DBManagerListener listener, String deleteJournalId ) {

        // Deletes by GUID: a row flagged new was never sent to the server and is removed outright;
        // any other row is kept with only the deleted flag set. The listener hears only errors (no
        // stored row, or a failed flag update); on success it is not called.
        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());

        // Retrieve Journal from Local Database
        List< MyJournal > journals = journalExecutor.performGetJournalListByJournalGUID( deleteJournalId );

        if( journals.size() > 0 ) {
            MyJournal journal = journals.get( 0 );

            // A record never sent to the server is removed; otherwise it is flagged as deleted
            if( journal.getNewRecord() ) {
                journalExecutor.performRemoveMyJournal( journal );
            } else {
                // Clearing the other three flags leaves deleted as the row's only pending state,
                // so it no longer carries a pending create or update.
                journal.setNewRecord( false );
                journal.setClonedRecord( false );
                journal.setDeletedRecord( true );
                journal.setUpdatedRecord( false );

                if( !journalExecutor.performUpdateMyJournal( journal ) ) {
                    listener.onError( "Can't update my Jouranl to delete" );
                }
            }
        } else {
            listener.onError( "Can't find journal to delete" );
        }
    }

    // My Journal - Update
    public void performUpdateMyJournal(final DBManagerListener listener, final MyJournal myJournal, final JSONArray mediaArray) throws JSONException, ParseException {

        // Object overload of the JSON update: the caller's journal takes the key and the
        // new-or-updated flags of the stored row with the same GUID, gets today as last-action
        // date, and is saved. mediaArray is a JSONArray, so the JSON overload of
        // createUpdateMyJournalAsset handles it.
        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());

        today                   = new Date();
        myJournal.setLastActionDate(today);

        // Same rule as the JSON update: a journal not yet accepted by the server stays new and is
        // created later, any other is marked updated.
        if (journalExecutor.performGetJournalListByJournalGUID( myJournal.getGuid() ).get( 0 ).getNewRecord()==true) {
            myJournal.setNewRecord(true);
            myJournal.setClonedRecord(false);
            myJournal.setDeletedRecord(false);
            myJournal.setUpdatedRecord(false);
        }else{
            myJournal.setNewRecord(false);
            myJournal.setClonedRecord(false);
            myJournal.setDeletedRecord(false);
            myJournal.setUpdatedRecord(true);
        }

        journalKeyId = journalExecutor.performGetJournalListByJournalGUID( myJournal.getGuid() ).get( 0 ).getId();
        myJournal.setId(journalKeyId);

        if(journalExecutor.performUpdateMyJournal(myJournal)){

            // A record not yet on the server is created there, otherwise updated
            if( myJournal.getNewRecord() == true ) {

                if(createUpdateMyJournalAsset( journalKeyId, myJournal.getGuid(), mediaArray ) == true){

                    // Create My Journal on Server
                    performCreateMyJournalToServer(new DBManagerListener() {

                        @Override
                        public void onSuccess( Object object ) {
                            if (isDebug) Log.d(TAG, "Update My Journal Success");
                            listener.onSuccess(myJournal);
                        }

                        @Override
                        public void onError( String err ) {
                            listener.onSuccess(myJournal);
                            if (isDebug) Log.d(TAG, "Update Local My Journal Success but not Server : " + err );
                        }

                    });

                }else{
                    if (isDebug) Log.d(TAG, "Cannot Update My Journal - Update My Journal Asset Fail");
                    listener.onError("Cannot Update My Journal - Update My Journal Asset Fail");
                }

            }else {

                if(createUpdateMyJournalAsset( journalKeyId, myJournal.getGuid(), mediaArray ) == true) {
                    // Update My Journal to Server
                    performUpdateMyJournalToServer(new DBManagerListener() {

                        @Override
                        public void onSuccess(Object object) {
                            if (isDebug) Log.d(TAG, "Update My Journal Success");
                            listener.onSuccess(myJournal);
                        }

                        @Override
                        public void onError(String err) {
                            if (isDebug)
                                Log.d(TAG, "Update Local My Journal Success but not Server " + err);
                            listener.onSuccess(myJournal);

                        }

                    });

                }else{
                    if (isDebug) Log.d(TAG, "Cannot Update My Journal - Update My Journal Asset Fail");
                    listener.onError("Cannot Update My Journal - Update My Journal Asset Fail");
                }
            }
        } else {
            if (isDebug) Log.d(TAG, "Fail Update MyJournal");
            listener.onError( "Fail Update MyJournal" );
        }
    }


	/**
	 * Builds the JSON list of the current user's journals for display, each with comments, photo
	 * assets, last-update date and a PlannedPoiList. Dates are written in the /Date(ms)/ form of
	 * javaDateToJSONDate. constructPlannedPOIList is called once per journal, so its guide and POI
	 * lookups repeat for every journal in the list.
	 */
	public JSONArray performGetMyJournal() throws org.json.JSONException{
		if (isDebug == true) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		JSONArray myJournalArr = new JSONArray();
		JSONObject tempMyJournalObject;
		for (MyJournal myJournal : journalExecutor.performGetJournalListByUserGUID(userGuidStr)) {
			tempMyJournalObject = new JSONObject();
			tempMyJournalObject.put("JournalId", myJournal.getGuid());
			tempMyJournalObject.put("JournalName", myJournal.getName());
			tempMyJournalObject.put("IsFaved", myJournal.getIsFave());
			tempMyJournalObject.put("JournalDate", javaDateToJSONDate(myJournal.getJournalDate()));
			tempMyJournalObject.put("JournalContent", myJournal.getJournalContent());
			// The check-in is stored as JSON text, so it is parsed back into an object here;
			// performGetMyJournalWithJournalId puts the stored text instead.
			tempMyJournalObject.put("CheckinPoi", new JSONObject(myJournal.getCheckinPoi()));
			tempMyJournalObject.put("FaveCount", myJournal.getFavCount());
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
			
			// Every asset is listed whatever its status, including assets marked for deletion, so
			// readers filter by Status themselves.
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
	 * Same shape as performGetMyJournal for the journals matching one GUID, normally zero or one,
	 * with these differences: PrivacyWhoCanSee is included, Type is not, CheckinPoi stays the
	 * stored string, comments come from the entity relation, and PlannedPoiList is an empty array.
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
	 * Downloads the user's journals with the sync retry policy and merges them: server journals
	 * with no local row are inserted, those whose LastUpdateDate is after the local last-action
	 * date are overwritten, and others are left alone. Local journals the server no longer lists
	 * are kept. plannedPoiList is sent as the PlannedPoiList request flag. The listener gets the
	 * raw response on success, and every failure goes to onError.
	 */
	public void performGetMyJournalFromServer(final DBManagerListener listener, Boolean plannedPoiList) throws org.json.JSONException{
		if (isDebug == true) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		JSONObject tempData = new JSONObject();
		tempData.put("LoginToken", loginTokenStr);
		tempData.put("PlannedPoiList", plannedPoiList);
		tempData.put("LCID", lcidStr);

		// Uses syncRetryPolicy (one 20-second attempt) and the executor's default tag, unlike the
		// uploads, which go through callOnlineAPI.
		apiExecutor.callOnlineAPIWithDefaultRetryPolicy(syncRetryPolicy, AbstractApplication.getInstance().getString(R.string.url_journal_get_myjournal), tempData,
				new AbstractResponse() {

					@Override
					public void onResponse(JSONObject response) {
						
						// Check the result flag
						try {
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



								// Classifies each server journal by GUID. Example: server
								// LastUpdateDate 10:05 and local last-action 10:00 gives an
								// update; equal times, or a newer local row, put it in neither
								// list, so the local row is left as is.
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
									// Only when no journal needs an update are comments of every
									// listed journal replaced by the server's copy; when some do,
									// the update step replaces comments for those only, new
									// journals got theirs during creation, and unchanged journals
									// keep their local comments this round.
									if(updateJournalArr.length()==0){
										for (int i = 0; i < listSize; i++) {
											// JSONObject of journalListArr at [i]
											tempJournalObject = journalListArr.getJSONObject(i);
											journalGUIDStr = tempJournalObject.getString("JournalId");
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
	 * Inserts each server journal as a local row with all pending flags false, since it already
	 * exists on the server, then stores its photos and replaces its comments. The last-action date
	 * takes the server LastUpdateDate so later merges compare server time with server time; the
	 * created date is the local import time. Returns false as soon as one insert yields no key,
	 * keeping earlier inserts; an empty array returns true.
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
				checkinPoiStr = new JSONObject().toString();
				poiAddressIdStr = "";
			}
			else{
				checkinPoiStr = ( (JSONObject) journalObject.get("CheckinPoi")).toString();
				poiAddressIdStr = ((JSONObject) journalObject.get("CheckinPoi")).optString("PoiAddressId", "");
			}
			// optString without a default gives an empty string for an absent key; JournalName, by
			// contrast, is read with getString and must be present.
			journalContentStr = journalObject.optString("JournalContent");
			// MetaTagList
			metaTagListStr = ( (JSONArray) journalObject.get("MetaTagList")).toString();
			// JournalName
			nameStr = journalObject.getString("JournalName");
			thumbnailURLStr = journalObject.optString("ThumbnailURL", "");
			typeStr = journalObject.optString("Type", "");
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
			
			JSONArray photoArr = journalObject.getJSONArray("PhotoList");
			JSONArray commentArr = journalObject.getJSONArray("CommentList");
			
			// Create journal object in local DB
			if (isDebug == true) {
				Log.d("DBManager", "JournalId " + journalGUIDStr);
			}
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
	 * For each journal the download found newer on the server: refreshes photo statuses and
	 * replaces comments first, then, when the stored last-action date is strictly before the
	 * server LastUpdateDate, rewrites the row from server values with flags cleared and the local
	 * key kept. A stored row that is equal or newer keeps its fields. Returns false at the first
	 * failed row update and true otherwise, including for an empty array.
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
			// The journal must already exist locally, as the download only routes known GUIDs
			// here; get(0) throws otherwise.
			journalKeyId = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0).getId();
			// Create or update photos
			performCreateUpdatePhotoFromServer(journalKeyId, journalGUIDStr, photoArr);
			// Remove all comments
			performRemoveMyJournalComment(journalGUIDStr);
			// Add comments from server
			performCreateMyJournalCommentFromServer(journalKeyId, journalGUIDStr, commentArr);
					
			// Example: stored 10:00 and server 10:05 takes the second branch and rewrites the row;
			// stored 10:10 takes the first and the row is left as stored; equal times take
			// neither.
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
					return false;
				}
				
			}
			
		}
		
		return true;
	}

	/**
	 * Uploads journals flagged new, one request per journal: takes the first pending row, sends it
	 * with its photos, and on success stores the server's JournalId as the row's GUID, clears the
	 * new flag, marks its new assets unchanged under the new GUID, then calls itself for the next
	 * row. When the queue is empty the listener gets onSuccess("No New Record"), so a successful
	 * run always ends that way; a failure stops the chain with onError.
	 */
	private void performCreateMyJournalToServer(final DBManagerListener listener) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		List<MyJournal> newJournals = journalExecutor.performGetJournalListByNewRecord(userGuidStr);

		if (newJournals.size() > 0) {
			// Only the first pending row is sent; the recursive call from the success callback
			// drains the rest, one request at a time.
			final MyJournal myJournal = newJournals.get(0);
			
			final String tempJournalGUID = myJournal.getGuid();
			JSONObject journalDetailObject = new JSONObject();
			journalDetailObject.put("JournalName", myJournal.getName());
			// Built the same way as javaDateToJSONDate; a journal date of 1,000 epoch milliseconds
			// is sent as /Date(1000)/.
			journalDetailObject.put("JournalDate", "/Date(" + myJournal.getJournalDate().getTime() + ")/");
			journalDetailObject.put("JournalContent", myJournal.getJournalContent());
			journalDetailObject.put("CheckinPoi", new JSONObject(myJournal.getCheckinPoi()));
			journalDetailObject.put("MetaTagList", new JSONArray(myJournal.getMetaTagList()));
			journalDetailObject.put("PrivacyWhoCanSee", myJournal.getPrivacySetting());
			journalDetailObject.put("IsFaved", myJournal.getIsFave());
			journalDetailObject.put("FaveCount", myJournal.getFavCount());
			// true leaves PhotoStatus out of each photo entry in the create request.
			journalDetailObject.put("PhotoList", constructMyJournalAssetList(true, myJournal));

			JSONObject uploadJournalObject = new JSONObject();
			uploadJournalObject.put("LoginToken", loginTokenStr);
			uploadJournalObject.put("Journal", journalDetailObject);

			if (isDebug) {
				Log.d("DBManager", new Exception().getStackTrace()[0].getMethodName() + " before call online API:" + uploadJournalObject);
			}

			apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_journal_create), uploadJournalObject, new AbstractResponse() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getBoolean("Result")) {
							if (isDebug) {
								Log.d("DBManager", "performCreateMyJournalToServer success response:" + response.toString());
							}

							// The server's JournalId replaces the locally generated GUID, and the
							// new assets below are moved to the same id.
							myJournal.setGuid(response.getString("JournalId"));
							myJournal.setLastActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
							myJournal.setNewRecord(false);
							myJournal.setLastActionDate(new Date());

							if (journalExecutor.performUpdateMyJournal(myJournal)) {
								List<MyJournalAsset> myJournalAssets = myJournal.getAssets();
								
								for (MyJournalAsset myJournalAsset : myJournalAssets) {
									// Only assets still marked new are switched to unchanged;
									// assets marked deleted keep that status.
									if (myJournalAsset.getStatus().intValue() == Constants.MYJOURNAL_ASSET_STATUS_NEW) {
										myJournalAsset.setStatus(Constants.MYJOURNAL_ASSET_STATUS_UNCHANGE);
										myJournalAsset.setJournalGUID(response.getString("JournalId"));

										journalExecutor.performUpdateMyJournalAsset(myJournalAsset);
									}
								}
							}
							
							if (isDebug) {
								Log.d("DBManager", "Create Journal Success with Journal Id : " + response.getString("JournalId"));
							}
							
							// Recurses only after a successful response, so journals are created
							// on the server strictly one after another.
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
			listener.onSuccess("No New Record");
		}
	}

	/**
	 * Uploads journals flagged updated one at a time, sending JournalId and a PhotoList with a
	 * PhotoStatus per photo. On success the row takes the server CurrentTime as last-action date,
	 * drops the updated flag, its new assets become unchanged, and the next row is sent. It never
	 * calls onSuccess: an empty queue, including the one reached after the last upload, is
	 * reported through onError("No Journal Found in Local").
	 */
	private void performUpdateMyJournalToServer(final DBManagerListener listener) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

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
			// false adds PhotoStatus (New, Remove or Unchange) to each photo, so the server learns
			// which photos to drop.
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
							// Storing the server's CurrentTime keeps the next download from
							// treating this journal as newer on the server.
							myJournal.setLastActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
							myJournal.setUpdatedRecord(false);

							if (journalExecutor.performUpdateMyJournal(myJournal)) {
								List<MyJournalAsset> myJournalAssets = myJournal.getAssets();
								for (MyJournalAsset myJournalAsset : myJournalAssets) {
									if (myJournalAsset.getStatus().intValue() == Constants.MYJOURNAL_ASSET_STATUS_NEW) {
										myJournalAsset.setStatus(Constants.MYJOURNAL_ASSET_STATUS_UNCHANGE);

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
			listener.onError("No Journal Found in Local");
		}
	}

	/**
	 * Applies a photo/video list to the asset table of one journal. Items without a PhotoId get a
	 * fresh asset GUID written back into the input array. Per item: a stored asset with delete
	 * status is removed outright while the journal is still new, otherwise only marked deleted so
	 * the update upload sends Remove; an unknown asset with new status is stored, photos also
	 * copied into app storage; all other combinations do nothing. Returns false at the first
	 * failed insert, keeping earlier items.
	 */
	public Boolean createUpdateMyJournalAsset(long journalKeyId, String journalGUID, JSONArray assetListArr) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}
		
		boolean isCreateUpdateSuccess = true;

		String assetGUIDStr;
		int statusInt;
		boolean isVideo;

		// The journal must already be stored; its new flag decides between removing and marking
		// deleted assets.
		MyJournal myJournal = journalExecutor.performGetJournalListByJournalGUID(journalGUID).get(0);

		for (int i = 0; i < assetListArr.length(); i++) {
			assetGUIDStr = assetListArr.getJSONObject(i).optString("PhotoId", "");
			statusInt = assetListArr.getJSONObject(i).getInt("Status");
			isVideo = assetListArr.getJSONObject(i).getBoolean("IsVideo");

			// An empty or absent PhotoId marks a brand-new item. Example: {Status: new, IsVideo:
			// false, no PhotoId} on a new journal gets a fresh GUID, finds no stored asset and
			// goes to createMyJournalAssetPhoto.
			if (assetGUIDStr.equalsIgnoreCase("")) {
				assetGUIDStr = journalExecutor.performGetNonConflictingJournalAssetId();
				assetListArr.getJSONObject(i).put("PhotoId", assetGUIDStr);
			}

			if (myJournal.getNewRecord()) {
				List<MyJournalAsset> myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(assetGUIDStr);

				if (myJournalAssets.size() > 0) {
					if (statusInt == Constants.MYJOURNAL_ASSET_STATUS_DELETE) {
						journalExecutor.performRemoveMyJournalAsset(myJournalAssets.get(0));
					}

				} else {
					if (statusInt == Constants.MYJOURNAL_ASSET_STATUS_NEW) {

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
					if (statusInt == Constants.MYJOURNAL_ASSET_STATUS_DELETE) {
						MyJournalAsset currentJournalAsset = myJournalAssets.get(0);
						currentJournalAsset.setStatus(Constants.MYJOURNAL_ASSET_STATUS_DELETE);

						journalExecutor.performUpdateMyJournalAsset(currentJournalAsset);
					}

				} else {
					if (statusInt == Constants.MYJOURNAL_ASSET_STATUS_NEW) {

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
	 * Map version of the same rules. Maps must hold Status as an Integer and IsVideo as a Boolean;
	 * a present PhotoId key is used even when its value is empty, while the JSON version treats an
	 * empty id as absent.
	 */
	public Boolean createUpdateMyJournalAsset(long journalKeyId, String journalGUID, ArrayList<HashMap<String, Object>> assetListArr) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		boolean isCreateUpdateSuccess = true;

		String assetGUIDStr;
		
		MyJournal myJournal = journalExecutor.performGetJournalListByJournalGUID(journalGUID).get(0);

		for (HashMap<String, Object> assetMap : assetListArr) {

			if (assetMap.containsKey("PhotoId")) {
				assetGUIDStr = (String) assetMap.get("PhotoId");
			} else {
				assetGUIDStr = journalExecutor.performGetNonConflictingJournalAssetId();
				assetMap.put("PhotoId", assetGUIDStr);
			}

			if (myJournal.getNewRecord()) {
				List<MyJournalAsset> myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(assetGUIDStr);

				if (myJournalAssets.size() > 0) {
					if (((Integer) assetMap.get("Status")).intValue() == Constants.MYJOURNAL_ASSET_STATUS_DELETE) {
						journalExecutor.performRemoveMyJournalAsset(myJournalAssets.get(0));
					}

				} else {
					if (((Integer) assetMap.get("Status")).intValue() == Constants.MYJOURNAL_ASSET_STATUS_NEW) {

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
					if (((Integer) assetMap.get("Status")).intValue() == Constants.MYJOURNAL_ASSET_STATUS_DELETE) {
						MyJournalAsset currentJournalAsset = myJournalAssets.get(0);
						currentJournalAsset.setStatus(Constants.MYJOURNAL_ASSET_STATUS_DELETE);

						journalExecutor.performUpdateMyJournalAsset(currentJournalAsset);
					}

				} else {
					if (((Integer) assetMap.get("Status")).intValue() == Constants.MYJOURNAL_ASSET_STATUS_NEW) {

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
	 * Stores a video asset row from the item's fields without touching any file; absent URL or
	 * path fields become empty strings. True when the insert returns a key above zero.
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

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	/**
	 * Map values are cast directly, so an absent String key stores null instead of an empty
	 * string.
	 */
	private Boolean createMyJournalAssetVideo(long journalKeyId, String journalGUID, HashMap<String, Object> mediaMap) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, (String) mediaMap.get("PhotoId"), (String) mediaMap.get("AssetUrl"), (Boolean) mediaMap.get("IsVideo"), journalKeyId, journalGUID, (String) mediaMap.get("LocalPath"), (String) mediaMap.get("ServerPath"), (Integer) mediaMap.get("Status"));

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	/**
	 * Re-encodes the image at AssetUrl as a quality-100 JPEG, writes it into the app's files
	 * directory as <asset GUID>.jpg, and stores that path in place of any LocalPath from the
	 * input; the original AssetUrl is kept as well.
	 */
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

		// fileToByteString returns Base64 text and saveByteToFile decodes it again, so the saved
		// file holds plain JPEG bytes.
		String byteString = fileToByteString(assetUrlStr);
		localPathStr = saveByteToFile(byteString, assetGUIDStr + ".jpg");

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, assetGUIDStr, assetUrlStr, isVideo, journalKeyId, journalGUID, localPathStr, serverPathStr, statusInt);

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	/**
	 * Map version of the photo store: same JPEG copy to <PhotoId>.jpg, with the other fields cast
	 * from the map.
	 */
	private Boolean createMyJournalAssetPhoto(long journalKeyId, String journalGUID, HashMap<String, Object> mediaMap) throws JSONException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		String byteString = fileToByteString((String) mediaMap.get("AssetUrl"));
		String localPathStr = saveByteToFile(byteString, (String) mediaMap.get("PhotoId") + ".jpg");

		MyJournalAsset myJournalAsset = new MyJournalAsset(null, (String) mediaMap.get("PhotoId"), (String) mediaMap.get("AssetUrl"), (Boolean) mediaMap.get("IsVideo"), journalKeyId, journalGUID, localPathStr, (String) mediaMap.get("ServerPath"), (Integer) mediaMap.get("Status"));

		return journalExecutor.performCreateMyJournalAsset(myJournalAsset) > 0 ? true : false;
	}

	/**
	 * Builds the PhotoList for an upload from the journal's assets, skipping videos. A photo
	 * carries PhotoFile (Base64 JPEG) and PhotoExt jpg only when it has an AssetUrl and status
	 * new; unchanged or deleted photos are sent by id alone. With isNewJournal false each entry
	 * also gets PhotoStatus from getStatusString.
	 */
	public JSONArray constructMyJournalAssetList(Boolean isNewJournal, MyJournal myJournal) throws JSONException, ParseException {
		if (isDebug) {
			Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		}

		JSONObject photoObject;
		JSONArray photoList = new JSONArray();

		List<MyJournalAsset> myJournalAssets = myJournal.getAssets();

		journalExecutor.performGetJournalListByJournalGUID(myJournal.getGuid()).get(0).resetAssets();

		for (MyJournalAsset myJournalAsset : myJournalAssets) {
			if (!myJournalAsset.getIsVideo()) {
				photoObject = new JSONObject();
				photoObject.put("PhotoId", myJournalAsset.getGuid());
				// A new photo with an empty AssetUrl is sent by id only, because there is no file
				// to read.
				if (!myJournalAsset.getAssetUrl().equalsIgnoreCase("") && myJournalAsset.getStatus().intValue() == Constants.MYJOURNAL_ASSET_STATUS_NEW) {
					photoObject.put("PhotoFile", fileToByteString(myJournalAsset.getAssetUrl()));
					photoObject.put("PhotoExt", "jpg");
				}
				
				if (!isNewJournal) {
					photoObject.put("PhotoStatus", getStatusString(myJournalAsset.getStatus().intValue()));
				}

				photoList.put(photoObject);
			}
		}

		return photoList;
	}
	
	/**
	 * Maps asset status codes to the words the update request uses: new gives New, delete gives
	 * Remove, and any other code, including unchanged, gives Unchange.
	 */
	private String getStatusString(int statusInt) {
		String statusString = "Unchange";
		
		switch (statusInt) {
		case Constants.MYJOURNAL_ASSET_STATUS_NEW:
			statusString = "New";
			break;
		case Constants.MYJOURNAL_ASSET_STATUS_DELETE:
			statusString = "Remove";
			break;
		}
		
		return statusString;
	}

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
        today = new Date();

        // A local today shadows the field and is set to the current day with hours, minutes and
        // seconds zeroed; the milliseconds are not touched.
        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);

        JSONArray mornings = new JSONArray();
        JSONArray afternoons = new JSONArray();
        JSONArray evenings = new JSONArray();

        // i runs 7 down to 1 and the date is today minus i-1 days, so i=7 is six days ago and i=1
        // is today. For each guide the executor returns for that date, a guide with duration at
        // least i contributes the POIs of its slot whose Day equals i. Example: a guide returned
        // for six days ago with duration 7 adds its Day 7 slot.
        for (int i = 7; i > 0; i--) {
            // (i - 1) * 24 * 3600 * 1000 is int arithmetic; the largest value, for i = 7, is
            // 518,400,000 ms, which fits in an int.
            Date date = new Date(today.getTime() - (i - 1) * 24 * 3600 * 1000);
            List<Guide> gl = guideExecutor.performGetByDate(date, userGuidStr);
            for (Guide g : gl) {
                if (g.getDuration() >= i) {
                    JSONArray poiArray = new JSONArray(g.getPoiList());
                    for (int j = 0; j < poiArray.length(); j++) {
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

            // Each planned POI must be stored as both master and address for the current locale,
            // since get(0) is taken without a size check.
            POIMaster pm = poiExecutor.performGetPOIMasterByPOIGUIDWithDetail(mornings.getJSONObject(i).getString("PoiId"), lcidStr).get(0);
            POIAddress pa = poiExecutor.performGetPOIAddressByPOIAddressGUIDWithDetail(mornings.getJSONObject(i).getString("PoiAddressId"), lcidStr).get(0);

            // The output key is spelled Longtitude while the value comes from getLongitude;
            // readers of this object have to use that spelling. Missing localised details give
            // empty names instead of null.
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

    /**
     * Decodes the image file, re-compresses it as JPEG at quality 100, and returns the bytes as
     * Base64 with the DEFAULT flag, which wraps the text with line breaks. decodeFile returns null
     * for a missing or unreadable file, and compress then throws NullPointerException.
     */
    private String fileToByteString(String fileName) {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        Bitmap bm = BitmapFactory.decodeFile(fileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Decodes the Base64 text and writes it to path under the app's private files directory,
     * replacing any file with that name. The full path is returned whether or not the write
     * succeeded; IO errors are only printed.
     */
    private String saveByteToFile(String byteStr, String path) {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        String filePath = "";
        try {
            filePath = context.getFilesDir() + "/" + path;
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                out.write(Base64.decode(byteStr, Base64.DEFAULT));
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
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

        // Marks every stored photo of the journal deleted, then sets the ones the server still
        // lists back to unchanged, so only photos the server dropped stay deleted. Videos are
        // skipped in the first step. Example: stored A and B, server B and C: A ends deleted, B
        // unchanged, C inserted.
        MyJournal myJournal = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStr).get(0);
        List<MyJournalAsset> myJournalAssets = myJournal.getAssets();
        for (MyJournalAsset mj : myJournalAssets) {
            if (!mj.getIsVideo()) {
                mj.setStatus(Constants.MYJOURNAL_ASSET_STATUS_DELETE);
                journalExecutor.performUpdateMyJournalAsset(mj);
            }
        }

        for (int i = 0; i < pj.length(); i++) {
            myJournalAssets = journalExecutor.performGetJournalAssetListByAssetGUID(pj.getJSONObject(i).getString("PhotoId"));
            if (myJournalAssets.size() > 0) { // Existing photo
                MyJournalAsset myJournalAsset = myJournalAssets.get(0);
                myJournalAsset.setStatus(Constants.MYJOURNAL_ASSET_STATUS_UNCHANGE);
                journalExecutor.performUpdateMyJournalAsset(myJournalAsset);
            } else { // New photo
                // A photo known only to the server is stored with no local file or asset URL, its
                // server PhotoUrl as server path, status unchanged and marked as not a video.
                MyJournalAsset myJournalAsset = new MyJournalAsset(null, pj.getJSONObject(i).getString("PhotoId"), "", false, journalId, journalGUIDStr, "", pj.getJSONObject(i).getString("PhotoUrl"), Constants.MYJOURNAL_ASSET_STATUS_UNCHANGE);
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

        // Comment and JournalId are required; absent ProfilePhotoUrl or UserName become empty
        // strings.
        String content = journalObject.getString("Comment");
        boolean isMine = true;
        String journalId = journalObject.getString("JournalId");
        boolean isNewRecord = true;
        String profileUrl = journalObject.optString("ProfilePhotoUrl", "");
        String userName = journalObject.optString("UserName", "");

        // The journal must be stored locally; its key and GUID link the comment row.
        journalKeyId = journalExecutor.performGetJournalListByJournalGUID(journalId).get(0).getId();
        // Stored as the user's own comment and flagged new so the comment upload picks it up.
        final MyJournalComment myJournalComment = new MyJournalComment(null, userGuidStr, content, today, isMine, journalKeyId, journalId, isNewRecord, profileUrl, userName);
        long result = journalExecutor.performCreateMyJournalComment(myJournalComment);
        if (result > 0) {
            // resetComments drops the journal entity's cached comment list, so the next
            // getComments reloads it with this comment.
            journalExecutor.performGetJournalListByJournalGUID(journalId).get(0).resetComments();
            // The upload sends every pending comment of the user, not only this one; the listener
            // gets the stored comment in both outcomes.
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

    /**
     * Stores a server comment list for one journal, sorted by CreateTime ascending so rows are
     * inserted oldest first; every row is stored not new and under the current user GUID. All
     * parsing happens in the first loop, so a malformed entry throws before anything is inserted.
     * Returns false at the first failed insert, keeping earlier rows.
     */
    private Boolean performCreateMyJournalCommentFromServer(long myJournalId, String journalId, JSONArray cj) throws JSONException {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        boolean isCreate = true;
        List<MyJournalComment> myJournalComments = new ArrayList<>();
        for (int i = 0; i < cj.length(); i++) {
            String content = cj.getJSONObject(i).getString("Content");
            boolean isMine = cj.getJSONObject(i).getBoolean("isYou");

            Date createdDate = DCGlobal.DCData.getDateFromJSONDate(cj.getJSONObject(i).getString("CreateTime"));
            String profileUrl = cj.getJSONObject(i).getString("ProfilePhotoUrl");
            String userName = cj.getJSONObject(i).getString("UserName");
            isNewRecord = false;
            MyJournalComment myJournalComment = new MyJournalComment(null, userGuidStr, content, createdDate, isMine, myJournalId, journalGUIDStr, isNewRecord, profileUrl, userName);
            myJournalComments.add(myJournalComment);
        }
        // Collections.sort is stable, so comments with the same CreateTime keep their server
        // order.
        Collections.sort(myJournalComments, new Comparator<MyJournalComment>() {
            @Override
            public int compare(MyJournalComment lhs, MyJournalComment rhs) {
                return lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
            }
        });

        for (int i = 0; i < myJournalComments.size(); i++) {
            MyJournalComment mjc = myJournalComments.get(i);

            long result = journalExecutor.performCreateMyJournalComment(mjc);
            if (result <= 0) {
                return false;
            }
        }
        return isCreate;
    }

    /**
     * Uploads the user's pending comments one per request: on a success response it clears the
     * comment's new flag and calls itself for the next; an empty queue ends with onSuccess.
     * Network errors and the result-false handler end the chain with onError.
     */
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
                            myJournalComment.setNewRecord(false);
                            journalExecutor.performUpdateMyJournalComment(myJournalComment);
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

    /**
     * Deletes this journal's comment rows stored under the current user GUID; returns false at the
     * first failed removal, keeping earlier removals.
     */
    private Boolean performRemoveMyJournalComment(String journalGUIDStr) {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        boolean isRemove = true;
        List<MyJournalComment> myJournalComments = journalExecutor.performGetJournalCommentListByJournalGUIDAndUserGUID(journalGUIDStr, userGuidStr);
        for (MyJournalComment myJournalComment : myJournalComments) {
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

        // The request body is the caller's own object with LoginToken added to it, so the caller's
        // JSONObject is changed by this call.
        final String journalGUIDStrArray = jsonObject.optString("JournalId");
        final boolean isFave = jsonObject.optBoolean("Fave");
        // The journal is loaded before the request, and the local change happens only after the
        // server confirms, so an offline call changes nothing locally.
        final MyJournal myJournal = journalExecutor.performGetJournalListByJournalGUID(journalGUIDStrArray).get(0);

        jsonObject.put("LoginToken", loginTokenStr);
        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_journal_set_fave), jsonObject, new AbstractResponse() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("Result")) {
                        myJournal.setIsFave(isFave);
                        // The local count moves by one and never below zero: 3 faved becomes 4, 0
                        // unfaved stays 0.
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

    /**
     * Formats as /Date(<epoch ms>)/; a date 1,500 ms after the epoch gives /Date(1500)/. A null
     * date throws.
     */
    private String javaDateToJSONDate(Date date) {
        return "/Date("+ date.getTime() +")/";
    }


    //================This section is for MyJournal================
    public JSONArray performGetNewMyJournal() throws JSONException {
        // Lists only the user's journals still flagged new, with empty comment, photo and
        // planned-POI arrays; the length of the result is the number of journals waiting for the
        // create upload.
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

    /**
     * Number of the user's journal comments still flagged new, that is, waiting for upload.
     */
    public int performGetNewComments() {
        return journalExecutor.performGetJournalCommentListByNewRecord(userGuidStr).size();
    }

    //================This section is for MyGuide================
    public void performSyncGuide(final DBManagerListener listener) throws JSONException {
        // Guide sync chain: download my and favourite guides, upload new non-bookmark guides, then
        // updated ones, then guides flagged deleted; the caller's listener fires once at the end.
        // As in the journal sync only a failed download goes to onError; failures in later stages
        // arrive as onSuccess with the message. Pending guide comments upload alongside, outside
        // the chain.
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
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

    /**
     * Counts the user's guides that are not bookmarks.
     */
    public int performGetNumberOfMyGuide() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        return guideExecutor.performGetGuideListByUserGUID(userGuidStr, false).size();
    }

    public ArrayList<Guide> performGetMyGuideList() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // The cast throws ClassCastException if the executor's list is some other List type.
        return (ArrayList<Guide>) guideExecutor.performGetGuideListByUserGUID(userGuidStr, false);
    }

    public Guide performGetGuideDetailWithGuideId(final String guideGUID) {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // get(0) throws when no guide has that GUID.
        return guideExecutor.performGetGuideListByGuideGUID(guideGUID).get(0);
    }

    public void performCreateGuide(final DBManagerListener listener, final Guide guide)
            throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // Clearing the id makes the insert assign a new key even when the object was copied from
        // another row; the new GUID and owner make the row the current user's own, with no fave
        // and no clone source.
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

        // The guide is flagged new, so the upload below sends it along with any other unsent
        // non-bookmark guides. The listener gets the guide whether or not the server accepted it;
        // onError only on a failed insert.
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
        // Loaded by user and GUID, so only the current user's stored copy is compared and edited.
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
        // Collects the address ids of every slot in all three time sections; duplicates stay in
        // the list, but only membership is tested below.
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
        // Example: stored [A, B], edited [B, C] records PoiRemove for A and PoiAdd for C; a POI
        // moved to another day or section records nothing.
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

        // Participants are compared by UserId in both directions: ids only in the edit are
        // recorded as added here, ids only in the stored copy as removed below.
        ArrayList<String> participantIds = new ArrayList<String>();
        JSONArray currentParticipantArray = new JSONArray(currentGuide.getParticipants());
        JSONArray newParticipantArray = new JSONArray(guide.getParticipants());
        for (int i = 0; i < currentParticipantArray.length(); i++) {
            participantIds.add(currentParticipantArray.getJSONObject(i).getString("UserId"));
        }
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

        if (!currentGuide.getName().equals(guide.getName())) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuideNameChange", guide.getName(), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }

        // A start-date change is recorded only when both dates are set, so setting or clearing the
        // date records nothing.
        if (guide.getArrivalDate() != null
                && currentGuide.getArrivalDate() != null
                && !currentGuide.getArrivalDate().equals(
                guide.getArrivalDate())) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuideStartDateChange", javaDateToJSONDate(guide.getArrivalDate()), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }

        // Duration change is inferred from the number of day slots rather than the duration field;
        // going from 3 slots to 4 records "4".
        if (currentGuideSlotsArray.length() != newGuideSlotsArray.length()) {
            guideHistory = new GuideHistory(null, userGuidStr, guide.getGuid(), "GuideDurationChange", Integer.toString(newGuideSlotsArray.length()), today);
            guideExecutor.performCreateGuideHistory(guideHistory);
        }
        if (!currentGuide.getPrivacySetting().equals(guide.getPrivacySetting())) {
            // The action string must match the one performUpdateGuideToServer tests for, spelling
            // included.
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
        // Flagged updated so performUpdateGuideToServer picks the row up together with the
        // histories recorded above. On server failure the listener gets onSuccess with a message
        // instead of the guide.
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
        // The local step must succeed before the upload of guides flagged deleted starts; after
        // that the listener gets onSuccess whatever the server outcome.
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
        // Sends the fave change first; only on server success is the local row changed, the flag
        // set and the count moved by one, never below zero.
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
                            if (response.getBoolean("Result")) {
                                Guide currentGuide = guideExecutor.performGetGuideListByGuideGUID(guideGUID).get(0);
                                currentGuide.setIsFave(isFave);
                                if (isFave) {
                                    currentGuide.setFavCount(currentGuide.getFavCount() + 1);
                                } else {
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
        // Stores the given guide as a new row of the current user flagged cloned and new. Unlike
        // performCreateGuide it keeps the object's id and GUID as given and does not reset
        // ClonedFrom. The listener gets the guide GUID in both server outcomes.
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
            // The slot walk and POI request of performHandlePOI run off the caller's thread, and
            // the thread is started before the upload so caching does not wait on it.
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

                    listener.onSuccess(guide.getGuid());
                }

                @Override
                public void onError(String err) {
                    // Create fail on server
                    if (isDebug) {
                        Log.d("DBManager", "Create Local Guide success but not in Server");
                    }
                    listener.onSuccess(guide.getGuid());
                }
            }, false);
        } else {
            listener.onError("Clone Guide Fail");
        }
    }

    public List<GuideComment> performGetGuideCommentListByGuideGUID(String guidGUID){
       // Returns the comments stored for a guide, straight from the executor.
       return  guideExecutor.performGetGuideCommentListByGuideGUID(guidGUID);
    }

    public void performCreateGuideComment(final DBManagerListener listener, final GuideComment guideComment) throws JSONException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        //Link the comment to its local guide
        guideComment.setGuideKeyId(guideExecutor.performGetGuideListByGuideGUID(guideComment.getGuideGUID()).get(0).getId());
        guideComment.setUserGUID(userGuidStr);
        guideComment.setNewRecord(true);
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
                    listener.onSuccess(err);
                }
            });
        } else {
            listener.onError("Create Guide Comment Fail");
        }
    }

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

            if (guideExecutor.performCreateGuideComment(tmpComment) <= 0) {
                return false;
            }
        }

        return true;
    }

    private void performCreateGuideCommentToServer(final DBManagerListener listener) throws JSONException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }
        // Same one-per-request upload as for journal comments: clears the new flag on success and
        // recurses; a false Result or an error goes to onError; an empty queue gives onSuccess.
        today = new Date();

        //Get comments not yet uploaded
        final List<GuideComment> newCommentList = guideExecutor.performGetGuideCommentListByNewRecord(userGuidStr);
        Log.d("DBManager", "Comment Size: " + newCommentList.size());

        //Upload comment by one by one
        if (newCommentList.size() > 0) {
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
                                if (response.getBoolean("Result")) {
                                    if (isDebug) {
                                        Log.d("DBManager", "Create Guide Comment to Server Success ");
                                    }
                                    myComment.setNewRecord(false);
                                    guideExecutor.performUpdateGuideComment(myComment);    //Mark comment as uploaded in local DB

                                    performCreateGuideCommentToServer(listener);    //Upload next comment (if have) to server
                                } else {
                                    if (isDebug) {
                                        Log.d("DBManager", "Error to Create Guide Comment to Server: ");
                                    }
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
            listener.onSuccess("No New Guide Comments for Sync to Server");
        }
    }

    private Boolean performRemoveGuideComment() {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        // Deletes the guide comments of the user that the executor's old-record query returns,
        // stopping with false at the first failed removal; earlier removals stay.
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
        // Bookmark rows only, that is, the user's favourite guides.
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

        // Removes the bookmark locally, then uploads pending bookmark removals; the listener gets
        // onSuccess in both server outcomes.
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
                    listener.onSuccess("Delete Local Favourite Guide success but not in Server");
                }
            }, false);
        }
    }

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

        // A final copy for the anonymous callback below, which can read only final or effectively
        // final locals; the flow otherwise matches performSetFaveToGuide.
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
                                    guide.setFavCount(guide.getFavCount() + 1);
                                } else {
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
            // Null fields become empty strings and a null privacy becomes Everyone, so the request
            // carries no JSON null values.
            jsonGuideSetting.put("GuideName", currentGuide.getName() == null?"":currentGuide.getName());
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
            // Participants are stored as a JSON array of objects; only each UserId is sent.
            if (currentGuide.getParticipants() != null) {
                JSONArray participantArray = new JSONArray(currentGuide.getParticipants());
                for(int i = 0; i < participantArray.length(); i ++) {
                    //Add participant
                    jsonParticipantList.put(participantArray.getJSONObject(i).getString("UserId"));
                }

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
                            Log.d("DBManager", "Response: " + response.toString());
                            try {
                                if (response.getBoolean("Result")) {
                                    // The server's id replaces the local GUID, so later calls for
                                    // this guide use the server id.
                                    currentGuide.setGuid(response.getString("GuideId"));
                                    currentGuide.setNewRecord(false);
                                    currentGuide.setActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
                                    guideExecutor.performUpdateGuide(currentGuide);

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

                            listener.onError("Error to Delete My Guide to Server (VolleyError): " + error.getMessage());
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("DBManager", "Response: " + response.toString());
                            try {
                                if (response.getBoolean("Result")) {
                                    //Delete guide in local db
                                    guideExecutor.performDeleteGuide(deleteGuideList.get(0));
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

    private void performCreateDeleteFavouriteGuideToServer(final DBManagerListener listener, final boolean setCreate) throws JSONException, ParseException {
        if (isDebug) {
            Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        }

        // One bookmark request per pending bookmark row. With setCreate true it sends rows flagged
        // new with Bookmark true and clears their flag on success; with false it sends rows
        // flagged deleted with Bookmark false and deletes them locally on success. It recurses in
        // the same mode until the queue is empty.
        List<Guide> favouriteGuideList = null;

        //Get bookmarked guide list by New / Delete Record
        if (setCreate) {
            favouriteGuideList = guideExecutor.performGetGuideListByNewRecord(userGuidStr, true);
        } else {
            favouriteGuideList = guideExecutor.performGetGuideListByDeleteRecord(userGuidStr, true);
        }

        //Upload favourite guide to Server one by one
        if (favouriteGuideList.size() > 0) {

            final Guide currentFavouriteGuide = favouriteGuideList.get(0);

            JSONObject jsonPara = new JSONObject();
            //Login Token
            jsonPara.put("LoginToken", loginTokenStr);
            //Guide ID
            jsonPara.put("GuideId", currentFavouriteGuide.getGuid());
            //Set or remove Favourite (Bookmark)
            jsonPara.put("Bookmark", setCreate);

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
                                if (response.getBoolean("Result")) {
                                    if (setCreate) {    //Mark the favourite guide as uploaded in local db
                                        currentFavouriteGuide.setNewRecord(false);
                                        guideExecutor.performUpdateGuide(currentFavouriteGuide);

                                        performCreateDeleteFavouriteGuideToServer(listener, setCreate);
                                    } else {
                                        //Delete the favourite guide in local db
                                        guideExecutor.performDeleteGuide(currentFavouriteGuide);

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

    public void performGetGuideFromServer(final DBManagerListener listener, Boolean isMyGuide, Boolean isMyFavourite, Boolean forCache) throws JSONException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        // Downloads my and favourite guides with the sync retry policy and mirrors them locally:
        // server ids with no local row are created, known ids go to the update step, and local
        // rows of either kind the server no longer lists are deleted. Imports run my-create,
        // my-update, favourite-create, favourite-update, stopping at the first false. The listener
        // gets the raw response only after all four succeed.
        JSONObject params = new JSONObject();
        params.put("LoginToken", loginTokenStr);
        params.put("MyGuide", isMyGuide);
        params.put("MyFavourite", isMyFavourite);
        params.put("ForCache", forCache);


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
                        // Local non-bookmark guides absent from the server list are deleted before
                        // any import; stored A and B with server list A deletes B.
                        List<Guide> guides = guideExecutor.performGetGuideListByUserGUID(userGuidStr, false);

                        for (Guide guide : guides) {
                            if (!guideFromServer.contains(guide.getGuid())) {
                                guideExecutor.performDeleteGuide(guide);
                            }
                        }


                        //////////// Favourite Guide /////////////

                        listSize = myFavouriteGuideList.length();
                        List<String> favouriteFromServer = new ArrayList<String>();
                        for (int i = 0; i < listSize; i++) {
                            JSONObject guideObject = myFavouriteGuideList.getJSONObject(i);
                            favouriteFromServer.add(guideObject.getString("GuideId"));
                            List<Guide> guideList = guideExecutor.performGetGuideListByGuideGUID(userGuidStr, guideObject.getString("GuideId"));

                                if (guideList.size() == 0) {
                                    createFavouriteGuideArr.put(guideObject);
                                } else {
                                    updateFavouriteGuideArr.put(guideObject);
                                }
                        }
                        // The bookmarked guides are checked against favouriteFromServer, which
                        // holds the Favourite IDs collected above.
                        guides = guideExecutor.performGetGuideListByUserGUID(userGuidStr, true);

                        for (Guide guide : guides) {
                            if (!favouriteFromServer.contains(guide.getGuid())) {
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

                        // Runs before the imports, so the comment lists they store take the place
                        // of the old rows.
                        performRemoveGuideComment();

                        //////////// Store in local database /////////////
                        if (performCreateGuideFromServer(createGuideArr, false)) {
                            if (performUpdateGuideFromServer(updateGuideArr, false)) {
                                if (isDebug) Log.d("DBManager", "Update Guides from server success");
                                if (performCreateGuideFromServer(createFavouriteGuideArr, true)) {
                                    if (performUpdateGuideFromServer(updateFavouriteGuideArr, true)) {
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

    private Boolean performCreateGuideFromServer(JSONArray guideArr, boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        // Inserts each server guide as a local row with all pending flags false and the given
        // bookmark flag; created date from CreateDate or the import time, last-action date from
        // LastUpdateDate. Returns false at the first failed insert; after the loop one background
        // thread caches POI details for all inserted guides.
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

            // optString turns the arrays into their JSON text, which is how participants and slots
            // are stored.
            participants = guideObject.optString("ParticipantList", "");
            poiList = guideObject.optString("GuideSlots", "");
            isFavourite = guideObject.optBoolean("IsFaved", false);
            actionDate = DCData.getDateFromJSONDate(guideObject.getString("LastUpdateDate"));

            long guideId;

            isNewRecord = false;
            isClonedRecord = false;
            isDeletedRecord = false;
            isUpdatedRecord = false;

            if (isDebug) Log.d("DBManager", "GuideId " + guid);

            Guide newGuide = new Guide(null, guid, actionDate, guideArrivalDate, guideOwnerId, guideOwnerName, createDate, duration, guideDescription, isFavourite, likeCount, name, participants, poiList, privacySetting, thumbnailURL, userGuidStr, isNewRecord, "", isClonedRecord, isDeletedRecord, isUpdatedRecord, isBookmark);
            guideId = guideExecutor.performCreateGuide(newGuide, isBookmark);


            if(!isBookmark) {

                // GuideCommentList is read as text and parsed again into an object holding an
                // Items array; getString coerces an object value to its JSON text, so both forms
                // parse.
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
        // One background thread per import call walks the slots of every guide inserted in this
        // call.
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

        if (listSize == 0) {
            isCreateSuccess = true;
            return isCreateSuccess;
        } else {
            return isCreateSuccess;
        }
    }

    private Boolean performUpdateGuideFromServer(JSONArray guideArr, boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

        // For each server guide already stored: loads the user's row, adds the server comments,
        // then rebuilds the row from server values with flags cleared when the local last-action
        // date is before the server LastUpdateDate, or saves the local row unchanged when it is
        // after; equal dates skip the save. Returns false at the first failed save. Example: local
        // 09:00 and server 09:30 rebuilds the row.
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

            // Only ids found by the download's lookup reach here, so get(0) finds the stored row.
            Guide currentGuide = guideExecutor.performGetGuideListByGuideGUID(userGuidStr, guid).get(0);
            guideId = currentGuide.getId();


            if(!isBookmark) {
                JSONObject object = new JSONObject(guideObject.getString("GuideCommentList"));
                JSONArray guideCommentList = object.getJSONArray("Items");
                performCreateGuideCommentFromServer(guideId, guid, guideCommentList);
            }

            Guide updateGuide;
            if (currentGuide.getActionDate().after(actionDate)) {
                updateGuide = currentGuide;

            } else if (currentGuide.getActionDate().before(actionDate)) {

                updateGuide = new Guide(guideId, guid, actionDate, guideArrivalDate, guideOwnerId, guideOwnerName, createDate, duration, guideDescription, isFavourite, likeCount, name, participants, poiList, privacySetting, thumbnailURL, userGuidStr, isNewRecord, "", isClonedRecord, isDeletedRecord, isUpdatedRecord, isBookmark);
            } else {
                continue;
            }
            // Only saved rows go to the background POI cache started after the loop.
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


    private void performUpdateGuideToServer(final DBManagerListener listener, final boolean isBookmark) throws JSONException, ParseException {
        if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());/* Init Guide Setting Object */

        // Uploads guides flagged updated one per request with settings, thumbnail, participant
        // ids, the full GuideSlots and the guide's history entries. On success it clears the
        // updated flag, stores the server CurrentTime, deletes the sent history rows and recurses;
        // an empty queue ends with onSuccess.
        final List<Guide> guides = guideExecutor.performGetGuideListByUpdateRecord(userGuidStr, isBookmark);
        if (guides.size() > 0) {
            final Guide currentGuide = guides.get(0);
            JSONObject guideSetting = new JSONObject();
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
            // Both flags are already true before the loop, so among the history checks below only
            // UpdateParticipant changes the request.
            params.put("UpdateSetting", true);
            params.put("UpdateSlots", true);
            for (int i = 0; i < guideHistories.size(); i++) {
                // Action names must match the strings performUpdateGuide writes.
                if (guideHistories.get(i).getAction().equalsIgnoreCase("GuidePricacyChange") || guideHistories.get(i).getAction().equalsIgnoreCase("GuideNameChange")) {
                    params.put("UpdateSetting", true);
                }
                if (guideHistories.get(i).getAction().equalsIgnoreCase("PoiAdd") || guideHistories.get(i).getAction().equalsIgnoreCase("PoiRemove")) {
                    params.put("UpdateSlots", true);
                }
                if (guideHistories.get(i).getAction().equalsIgnoreCase("ParticipantAdd") || guideHistories.get(i).getAction().equalsIgnoreCase("ParticipantRemove")) {
                    params.put("UpdateParticipant", true);
                }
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
                            currentGuide.setUpdatedRecord(false);
                            currentGuide.setActionDate(DCData.getDateFromJSONDate(response.getString("CurrentTime")));
                            guideExecutor.performUpdateGuide(currentGuide);
                            // Only the histories read before the request are deleted; entries
                            // added while it was in flight stay for the next upload.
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

    //Guide
    public Guide performGetUpcomingGuideWithDateAndRange(final Date checkDate, final int range) {
        // Delegates to the guide executor for the current user; the range meaning is the
        // executor's.
        Guide rtGuide = guideExecutor.performGetUpcomingGuide(checkDate, range, userGuidStr);
        return rtGuide;
    }
    public List<Guide> performGetTodayActiveGuideList(){
        // Refreshes the shared today field and asks for the user's guides active on it.
        today = new Date();
        List<Guide> guideList = guideExecutor.performGetActiveGuideListOfDateAndUser(today, userGuidStr);
        return guideList;
    }
    public List<String> performGetCurrentActiveGuideNameList() {
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        List<String> namelist = guideExecutor.performGetCurrentActiveGuideNameListByUser(new Date(), userGuidStr);
        return namelist;
    }
    public List<GuideHistory> performGetGuideHistory(){
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        List<GuideHistory> guideHistoryList = guideExecutor.performGetGuideHistoryList();
        return guideHistoryList;
    }

    //POI
    public void performHandlePOI(List<Guide> guideList) throws JSONException {
        // Collects the distinct POI address ids from every slot of the given guides, asks the
        // server for their details, and sorts the reply: unknown addresses go to
        // performCreatePOIAddress, known ones to performUpdatePOIAddress, which rewrites them only
        // when the server date is newer. Errors are only printed or ignored; nothing reaches a
        // caller.
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        List<String> poiAddList = new ArrayList<>();
        for(Guide guide : guideList){
            if(guide.getPoiList() != null){
                JSONArray guideJSONList = new JSONArray(guide.getPoiList());
                int listSize = guideJSONList.length();
                for (int i = 0; i < listSize; i++) {
                    JSONArray morningList = guideJSONList.getJSONObject(i).getJSONArray("Morning");
                    JSONArray afterNoonList = guideJSONList.getJSONObject(i).getJSONArray("Afternoon");
                    JSONArray eveningList = guideJSONList.getJSONObject(i).getJSONArray("Evening");
                    int morningListSize = morningList.length();
                    for (int j = 0; j < morningListSize; j++) {
                        // The contains check keeps first-seen order and drops repeats; ids A, B, A
                        // across sections give [A, B].
                        if (!poiAddList.contains(morningList.getJSONObject(j).getString("PoiAddressId"))) {
                            poiAddList.add(morningList.getJSONObject(j).getString("PoiAddressId"));
                        }
                    }
                    int afternoonListSize = afterNoonList.length();
                    for (int j = 0; j < afternoonListSize; j++) {
                        if (!poiAddList.contains(afterNoonList.getJSONObject(j).getString("PoiAddressId"))) {
                            poiAddList.add(afterNoonList.getJSONObject(j).getString("PoiAddressId"));
                        }
                    }
                    int eveningListSize = eveningList.length();
                    for (int j = 0; j < eveningListSize; j++) {
                        if (!poiAddList.contains(eveningList.getJSONObject(j).getString("PoiAddressId"))) {
                            poiAddList.add(eveningList.getJSONObject(j).getString("PoiAddressId"));
                        }
                    }
                }
            }
        }
        JSONObject jPoiAddressId = new JSONObject();
        if(isDebug){
        }
        JSONArray poiAddId = new JSONArray();
        for(String id : poiAddList){
            poiAddId.put(id);
        }
        jPoiAddressId.put("PoiAddressId", poiAddId);
        // Request and reply callbacks do nothing on error, so a failed cache fetch leaves the POI
        // tables as they were.
        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_poi_get_for_cache), jPoiAddressId, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("Result")) {
                        JSONArray poiAddressJSONArray = response.getJSONArray("PoiDetailsList");
                        int poiAddressArraySize = poiAddressJSONArray.length();
                        JSONArray newPOIAddressArray = new JSONArray();
                        JSONArray outOfDatePOIAddressArray = new JSONArray();
                        for (int i = 0; i < poiAddressArraySize; i++) {
                            if (poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddressJSONArray.getJSONObject(i).getString("PoiAddressId")).size() == 0) {
                                newPOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                            else {
                                outOfDatePOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                        }
                        Log.d("DBManager","New POI Address: " + newPOIAddressArray.length());
                        Log.d("DBManager","Maybe Update POI Address: " + outOfDatePOIAddressArray.length());
                        performCreatePOIAddress(newPOIAddressArray);
                        performUpdatePOIAddress(outOfDatePOIAddressArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFalseHandler(String errorCode) {

            }
        });
    }
    public void performHandlePOI(ArrayList<String> addressList) throws JSONException {
        // Same cache fetch for a ready list of address ids. The array is built by parsing the
        // list's toString, which prints [a1, b2]; the org.json tokenizer reads the unquoted items
        // as strings.
        if(isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
        JSONObject jsonForSubmit = new JSONObject();
        jsonForSubmit.put("PoiAddressId", new JSONArray(addressList.toString()));
        Log.d("DBManager", jsonForSubmit.toString());
        apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_poi_get_for_cache), jsonForSubmit, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("DBManager", response.toString());
                try {
                    if (response.getBoolean("Result")) {
                        JSONArray poiAddressJSONArray = response.getJSONArray("PoiDetailsList");
                        int poiAddressArraySize = poiAddressJSONArray.length();
                        JSONArray newPOIAddressArray = new JSONArray();
                        JSONArray outOfDatePOIAddressArray = new JSONArray();
                        for (int i = 0; i < poiAddressArraySize; i++) {
                            if (poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddressJSONArray.getJSONObject(i).getString("PoiAddressId")).size() == 0) {
                                newPOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                            else {
                                outOfDatePOIAddressArray.put(poiAddressJSONArray.getJSONObject(i));
                            }
                        }
                        Log.d("DBManager","New POI Address: " + newPOIAddressArray.length());
                        Log.d("DBManager","Maybe Update POI Address: " + outOfDatePOIAddressArray.length());
                        performCreatePOIAddress(newPOIAddressArray);
                        performUpdatePOIAddress(outOfDatePOIAddressArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFalseHandler(String errorCode) {

            }
        });
    }

    public void performInsertPoiBatch(JSONArray poiMaster) throws JSONException {

        // Upserts a batch of POI masters with their localised detail rows and nested addresses. An
        // unknown PoiId is inserted with one detail and one mapping per DisplayList entry; a known
        // master is overwritten and each locale's detail is updated or added. A new address is
        // inserted; a known one is updated only when the server date is strictly later. The
        // elapsed time is logged at the end.
        Date StartTime = new Date();
        Date curTime = new Date();
        Log.d("DBManager", "Before insert Poi batch - " + curTime.getTime());
        for(int i = 0; i < poiMaster.length() ;i++){
            JSONArray displayDetail = poiMaster.getJSONObject(i).getJSONArray("DisplayList");
            POIMaster poi;
            POIMasterDetail poiDetail;
            POIMasterMapping poiMapping;
            if(poiExecutor.performGetPOIMasterByPOIGUID(poiMaster.getJSONObject(i).getString("PoiId")).size() == 0){
                poi = new POIMaster(null ,poiMaster.getJSONObject(i).getString("PoiId"),
                        poiMaster.getJSONObject(i).optString("CategoryId"),
                        poiMaster.getJSONObject(i).optString("SubCategoryList"),
                        poiMaster.getJSONObject(i).opt("EventStartDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventStartDate")),
                        poiMaster.getJSONObject(i).opt("EventEndDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventEndDate")),
                        poiMaster.getJSONObject(i).optString("MapMarkerUrl"),
                        poiMaster.getJSONObject(i).optString("ThumbnailUrl"));
                poiExecutor.performCreatePOIMaster(poi);
                for(int j = 0; j < displayDetail.length(); j++){
                    poiDetail = new POIMasterDetail(null, displayDetail.getJSONObject(j).optString("CategoryName"),
                            displayDetail.getJSONObject(j).optString("Name"),
                            displayDetail.getJSONObject(j).optString("ViewDetailsUrl"),
                            displayDetail.getJSONObject(j).optString("WebsiteUrl"));
                    poiExecutor.performCreatePOIMasterDetail(poiDetail);
                    // Detail rows are inserted first so their generated ids exist for the mapping,
                    // which ties master key, detail key and LCID.
                    poiMapping = new POIMasterMapping(poi.getId(), poiDetail.getId(), displayDetail.getJSONObject(j).getString("LCID"));
                    poiExecutor.performCreatePOIMasterMapping(poiMapping);
                }
            }
            else{
                poi = poiExecutor.performGetPOIMasterByPOIGUID(poiMaster.getJSONObject(i).getString("PoiId")).get(0);
                poi.setCategoryGUID(poiMaster.getJSONObject(i).optString("CategoryId"));
                poi.setSubCategoryList(poiMaster.getJSONObject(i).optString("SubCategoryList"));
                poi.setEventStartDate(poiMaster.getJSONObject(i).opt("EventStartDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventStartDate")));
                poi.setEventEndDate(poiMaster.getJSONObject(i).opt("EventEndDate").equals(null) ? null : DCGlobal.DCData.getDateFromJSONDate(poiMaster.getJSONObject(i).getString("EventEndDate")));
                poi.setSubCategoryList(poiMaster.getJSONObject(i).optString("SubCategoryList"));
                poi.setMapMarkerUrl(poiMaster.getJSONObject(i).optString("MapMarkerUrl"));
                poi.setThumbnailUrl(poiMaster.getJSONObject(i).optString("ThumbnailUrl"));
                poiExecutor.performUpdatePOIMaster(poi);
                for(int j = 0; j < displayDetail.length(); j++){
                    // A locale with no mapping yet gets a new detail and mapping; a known locale
                    // has its existing detail updated in place.
                    if(poiExecutor.performGetPOIMasterMappingByPOIMasterKeyID(poi.getId(), displayDetail.getJSONObject(j).getString("LCID")).size() == 0){
                        poiDetail = new POIMasterDetail(null, displayDetail.getJSONObject(j).optString("CategoryName"),
                                displayDetail.getJSONObject(j).optString("Name"),
                                displayDetail.getJSONObject(j).optString("ViewDetailsUrl"),
                                displayDetail.getJSONObject(j).optString("WebsiteUrl"));
                        poiExecutor.performCreatePOIMasterDetail(poiDetail);
                        poiMapping = new POIMasterMapping(poi.getId(), poiDetail.getId(), displayDetail.getJSONObject(j).getString("LCID"));
                        poiExecutor.performCreatePOIMasterMapping(poiMapping);
                    }
                    else{
                        POIMasterMapping tempPoiMaster = poiExecutor.performGetPOIMasterMappingByPOIMasterKeyID(poi.getId(), displayDetail.getJSONObject(j).getString("LCID")).get(0);
                        POIMasterDetail tPOIMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poi.getId(), displayDetail.getJSONObject(j).getString("LCID")).get(0);
                        tPOIMasterDetail.setCategoryName(displayDetail.getJSONObject(j).optString("CategoryName"));
                        tPOIMasterDetail.setName(displayDetail.getJSONObject(j).optString("Name"));
                        tPOIMasterDetail.setViewDetailUrl(displayDetail.getJSONObject(j).optString("ViewDetailsUrl"));
                        tPOIMasterDetail.setWebsiteUrl(displayDetail.getJSONObject(j).optString("WebsiteUrl"));
                        poiExecutor.performUpdatePOIMasterDetail(tPOIMasterDetail);
                    }
                }
            }
            JSONArray poiAddressArray = poiMaster.getJSONObject(i).optJSONArray("PoiAddressList");
            for(int j = 0; j < poiAddressArray.length(); j++){
                JSONObject poiAddress = poiAddressArray.getJSONObject(j);
                displayDetail = poiAddress.getJSONArray("DisplayList");
                Date tEventStartDate;
                Date tEventEndDate;
                // optString gives "null" for a JSON null and an empty string for an absent key, so
                // both are treated as no date.
                if(!poiAddress.optString("EventStartDate").isEmpty() && !"null".equals(poiAddress.optString("EventStartDate")))
                    tEventStartDate = DCGlobal.DCData.getDateFromJSONDate(poiAddress.optString("EventStartDate"));
                else
                    tEventStartDate = null;
                if(!poiAddress.optString("EventEndDate").isEmpty() && !"null".equals(poiAddress.optString("EventEndDate")))
                    tEventEndDate = DCGlobal.DCData.getDateFromJSONDate(poiAddress.optString("EventEndDate"));
                else
                    tEventEndDate = null;
                POIAddress poiAdd;
                POIAddressDetail poiAddDetail;
                POIAddressMapping poiAddMapping;
                if(poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddress.getString("PoiAddressId")).size() == 0){
                    poiAdd = new POIAddress(null,
                            poiAddress.getString("PoiAddressId"), poi.getId(), poi.getGuid(),
                            poiAddress.optInt("CheckinCount"), poiAddress.optString("DistrictId"),
                            poiAddress.optInt("FaveCount"),
                            DCGlobal.DCData.getDateFromJSONDate(poiAddress.getString("LastUpdateDate")),
                            poiAddress.optString("Latitude"), poiAddress.optString("Longitude"),
                            tEventStartDate, tEventEndDate, poiAddress.optString("Status"));
                    poiExecutor.performCreatePOIAddress(poiAdd);
                    for(int k = 0; k < displayDetail.length(); k++){
                        poiAddDetail = new POIAddressDetail(null, displayDetail.getJSONObject(k).optString("About"),
                                displayDetail.getJSONObject(k).optString("Address"),
                                displayDetail.getJSONObject(k).optString("districtName"),
                                displayDetail.getJSONObject(k).optString("HowToGetThere"),
                                displayDetail.getJSONObject(k).optString("OpeningHours"),
                                displayDetail.getJSONObject(k).optString("Tel"),
                                displayDetail.getJSONObject(k).optString("PoiVenue"),
                                displayDetail.getJSONObject(k).optString("PoiAdmission"),
                                displayDetail.getJSONObject(k).optString("MobileDescription"));
                        poiExecutor.performCreatePOIAddressDetail(poiAddDetail);
                        poiAddMapping = new POIAddressMapping(poiAdd.getId(), poiAddDetail.getId(), displayDetail.getJSONObject(k).getString("LCID"));
                        poiExecutor.performCreatePOIAddressMapping(poiAddMapping);
                    }
                }
                else{
                    poiAdd = poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddress.getString("PoiAddressId")).get(0);
                    String tServerLastUpdateDate = poiAddress.optString("LastUpdateDate");
                    Date serverLastUpdateDate;
                    if(!tServerLastUpdateDate.isEmpty()) {
                        serverLastUpdateDate = DCGlobal.DCData.getDateFromJSONDate(tServerLastUpdateDate);
                        // Example: stored 10:00 and server 10:00 skips the address; server 10:01
                        // updates it.
                        if (!serverLastUpdateDate.after(poiAdd.getLastUpdateDate()))
                            continue;
                    }
                    poiAdd.setCheckInCount(poiAddress.optInt("CheckinCount"));
                    poiAdd.setDistrictGUID(poiAddress.optString("DistrictId"));
                    poiAdd.setLastUpdateDate(DCGlobal.DCData.getDateFromJSONDate(poiAddress.getString("LastUpdateDate")));
                    poiAdd.setLatitude(poiAddress.optString("Latitude"));
                    poiAdd.setLongitude(poiAddress.optString("Longitude"));
                    poiAdd.setEventStartDate(tEventStartDate);
                    poiAdd.setEventEndDate(tEventEndDate);
                    poiExecutor.performUpdatePOIAddress(poiAdd);
                    for(int k = 0; k < displayDetail.length(); k++){
                        if(poiExecutor.performGetPOIAddressMappingByPOIAddressKeyId(poiAdd.getId(), displayDetail.getJSONObject(k).getString("LCID")).size() == 0){
                            poiAddDetail = new POIAddressDetail(null, displayDetail.getJSONObject(k).optString("About"),
                                    displayDetail.getJSONObject(k).optString("Address"),
                                    displayDetail.getJSONObject(k).optString("districtName"),
                                    displayDetail.getJSONObject(k).optString("HowToGetThere"),
                                    displayDetail.getJSONObject(k).optString("OpeningHours"),
                                    displayDetail.getJSONObject(k).optString("Tel"),
                                    displayDetail.getJSONObject(k).optString("PoiVenue"),
                                    displayDetail.getJSONObject(k).optString("PoiAdmission"),
                                    displayDetail.getJSONObject(k).optString("MobileDescription"));
                            poiExecutor.performCreatePOIAddressDetail(poiAddDetail);
                            poiAddMapping = new POIAddressMapping(poiAdd.getId(), poiAddDetail.getId(), displayDetail.getJSONObject(k).getString("LCID"));
                            poiExecutor.performCreatePOIAddressMapping(poiAddMapping);
                        }
                        else{
                            POIAddressMapping tempPoiAddMapping = poiExecutor.performGetPOIAddressMappingByPOIAddressKeyId(poiAdd.getId(), displayDetail.getJSONObject(k).getString("LCID")).get(0);
                            POIAddressDetail tPOIAddDetail = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAdd.getId(), displayDetail.getJSONObject(k).getString("LCID")).get(0);
                            tPOIAddDetail.setAbout(displayDetail.getJSONObject(k).optString("About"));
                            tPOIAddDetail.setAddress(displayDetail.getJSONObject(k).optString("Address"));
                            tPOIAddDetail.setDistrictName(displayDetail.getJSONObject(k).optString("districtName"));
                            tPOIAddDetail.setHowToGetThere(displayDetail.getJSONObject(k).optString("HowToGetThere"));
                            tPOIAddDetail.setOpeningHours(displayDetail.getJSONObject(k).optString("OpeningHours"));
                            tPOIAddDetail.setTel(displayDetail.getJSONObject(k).optString("Tel"));
                            tPOIAddDetail.setPoiVenue(displayDetail.getJSONObject(k).optString("PoiVenue"));
                            tPOIAddDetail.setPoiAdmission(displayDetail.getJSONObject(k).optString("PoiAdmission"));
                            tPOIAddDetail.setMobileDescription(displayDetail.getJSONObject(k).optString("MobileDescription"));
                            poiExecutor.performUpdatePOIAddressDetail(tPOIAddDetail);
                        }
                    }
                }
            }
        }
        Date afterDate = new Date();
        // Elapsed milliseconds are integer-divided, so 1,999 ms logs as 1sec.
        Log.d("DBManager",  "After insert Poi batch time: " + (afterDate.getTime() - StartTime.getTime()) / 1000 + "sec");
    }

	
	public void performCreatePOIAddress(JSONArray poiDetailArray) throws JSONException{
		POIMaster poiMaster;
		Date eventStartDate, eventEndDate;
		// Stores server entries whose address is not yet known. Each entry creates its master when
		// the PoiId is unknown, with one detail and mapping per locale, then always creates the
		// address row with one address detail and mapping per DisplayList entry. The same
		// DisplayList feeds both master and address details, each table taking its own fields.
		int poiAddressSize = poiDetailArray.length();
		int i = 0;
		while(i<poiAddressSize){
			JSONArray displayArray = poiDetailArray.getJSONObject(i).getJSONArray("DisplayList");
			
			if(poiExecutor.performGetPOIMasterByPOIGUID(poiDetailArray.getJSONObject(i).getString("PoiId")).size() == 0){
				poiMaster = new POIMaster(null, poiDetailArray.getJSONObject(i).getString("PoiId"), poiDetailArray.getJSONObject(i).optString("CategoryId"), poiDetailArray.getJSONObject(i).optString("SubCategoryList"), (poiDetailArray.getJSONObject(i).opt("EventStartDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventStartDate")), (poiDetailArray.getJSONObject(i).opt("EventEndDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventEndDate")), poiDetailArray.getJSONObject(i).optString("MapMarkerUrl"), poiDetailArray.getJSONObject(i).optString("ThumbnailUrl"));
				poiExecutor.performCreatePOIMaster(poiMaster);
				
				int j = 0;
				POIMasterDetail poiMasterDetail;
				while(j<displayArray.length()){
					poiMasterDetail = new POIMasterDetail(null,displayArray.getJSONObject(j).optString("CategoryName"), displayArray.getJSONObject(j).optString("Name"), displayArray.getJSONObject(j).optString("ViewDetailsUrl"), displayArray.getJSONObject(j).optString("WebsiteUrl"));
					poiExecutor.performCreatePOIMasterDetail(poiMasterDetail);
					
					POIMasterMapping poiMasterMapping = new POIMasterMapping(poiMaster.getId(),poiMasterDetail.getId(),displayArray.getJSONObject(j).getString("LCID"));
					poiExecutor.performCreatePOIMasterMapping(poiMasterMapping);
					++j;
				}
			} else {
				poiMaster = poiExecutor.performGetPOIMasterByPOIGUID(poiDetailArray.getJSONObject(i).getString("PoiId")).get(0);
			}
			
			if (poiDetailArray.getJSONObject(i).optString("EventStartDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventStartDate") == "null") {
				eventStartDate = null;
			} else {
				eventStartDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventStartDate"));
			}
			
			if (poiDetailArray.getJSONObject(i).optString("EventEndDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventEndDate") == "null") {
				eventEndDate = null;
			} else {
				eventEndDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventEndDate"));
			}
			
			// The address points at its master by both key and GUID.
			POIAddress poiAddress = new POIAddress(null, poiDetailArray.getJSONObject(i).getString("PoiAddressId"), poiMaster.getId(), poiMaster.getGuid(), poiDetailArray.getJSONObject(i).optInt("CheckinCount"), poiDetailArray.getJSONObject(i).optString("DistrictId"), poiDetailArray.getJSONObject(i).optInt("FaveCount"), DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("LastUpdateDate")), poiDetailArray.getJSONObject(i).optString("Latitude"), poiDetailArray.getJSONObject(i).optString("Longitude"), eventStartDate, eventEndDate, poiDetailArray.getJSONObject(i).optString("Status"));
			poiExecutor.performCreatePOIAddress(poiAddress);
			
			
			int j = 0;
			POIAddressDetail poiAddressDetail;
			while(j<displayArray.length()){
				poiAddressDetail = new POIAddressDetail(null,displayArray.getJSONObject(j).optString("About"), displayArray.getJSONObject(j).optString("Address"), displayArray.getJSONObject(j).optString("districtName"), displayArray.getJSONObject(j).optString("HowToGetThere"), displayArray.getJSONObject(j).optString("OpeningHours"), displayArray.getJSONObject(j).optString("Tel"), displayArray.getJSONObject(j).optString("PoiVenue"), displayArray.getJSONObject(j).optString("PoiAdmission"), displayArray.getJSONObject(j).optString("MobileDescription"));
				poiExecutor.performCreatePOIAddressDetail(poiAddressDetail);
				
				POIAddressMapping poiAddressMapping = new POIAddressMapping(poiAddress.getId(), poiAddressDetail.getId(), displayArray.getJSONObject(j).getString("LCID"));
				poiExecutor.performCreatePOIAddressMapping(poiAddressMapping);
				++j;
			}
			++i;
		}
	}
	
	
	public void performUpdatePOIAddress(JSONArray poiDetailArray) throws JSONException{
		POIMaster poiMaster;
		POIAddressDetail poiAddressDetail;
		POIMasterDetail poiMasterDetail;
		Date eventStartDate, eventEndDate;
		// For entries whose address is stored: when the stored LastUpdateDate is before the
		// server's, rewrites the master and address rows in place under their keys and updates the
		// stored detail row for each LCID in DisplayList. An LCID with no stored detail throws
		// from get(0). Older or equal server data is skipped.
		int poiAddressSize = poiDetailArray.length();
		int i = 0;
		while(i<poiAddressSize){
			POIAddress poiAddress = poiExecutor.performGetPOIAddressByPOIAddressGUID(poiDetailArray.getJSONObject(i).getString("PoiAddressId")).get(0);

			if(poiAddress.getLastUpdateDate().before(DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("LastUpdateDate")))){
				JSONArray displayArray = poiDetailArray.getJSONObject(i).getJSONArray("DisplayList");
				poiMaster = poiAddress.getPOIMaster();
				// A new object carrying the old key, so the update writes every master column from
				// the server values.
				poiMaster = new POIMaster(poiMaster.getId(),poiDetailArray.getJSONObject(i).getString("PoiId"), poiDetailArray.getJSONObject(i).optString("CategoryId"), poiDetailArray.getJSONObject(i).optString("SubCategoryList"), (poiDetailArray.getJSONObject(i).opt("EventStartDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventStartDate")), (poiDetailArray.getJSONObject(i).opt("EventEndDate").equals(null))?null:DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("EventEndDate")), poiDetailArray.getJSONObject(i).optString("MapMarkerUrl"), poiDetailArray.getJSONObject(i).optString("ThumbnailUrl"));
				poiExecutor.performUpdatePOIMaster(poiMaster);

				int j = 0;
				while(j<displayArray.length()){
					poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(),displayArray.getJSONObject(j).getString("LCID")).get(0);
					poiMasterDetail.setCategoryName(displayArray.getJSONObject(j).optString("CategoryName"));
					poiMasterDetail.setName(displayArray.getJSONObject(j).optString("Name"));
					poiMasterDetail.setViewDetailUrl(displayArray.getJSONObject(j).optString("ViewDetailsUrl"));
					poiMasterDetail.setWebsiteUrl(displayArray.getJSONObject(j).optString("WebsiteUrl"));
					poiExecutor.performUpdatePOIMasterDetail(poiMasterDetail);
					++j;
				}
				
				if (poiDetailArray.getJSONObject(i).optString("EventStartDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventStartDate") == "null") {
					eventStartDate = null;
				} else {
					eventStartDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventStartDate"));
				}
				
				if (poiDetailArray.getJSONObject(i).optString("EventEndDate").isEmpty() || poiDetailArray.getJSONObject(i).optString("EventEndDate") == "null") {
					eventEndDate = null;
				} else {
					eventEndDate = DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).optString("EventEndDate"));
				}
				
				poiAddress = new POIAddress(poiAddress.getId(), poiDetailArray.getJSONObject(i).getString("PoiAddressId"), poiMaster.getId(), poiMaster.getGuid(), poiDetailArray.getJSONObject(i).optInt("CheckinCount"), poiDetailArray.getJSONObject(i).optString("DistrictId"), poiDetailArray.getJSONObject(i).optInt("FaveCount"), DCGlobal.DCData.getDateFromJSONDate(poiDetailArray.getJSONObject(i).getString("LastUpdateDate")), poiDetailArray.getJSONObject(i).optString("Latitude"), poiDetailArray.getJSONObject(i).optString("Longitude"), eventStartDate, eventEndDate, poiDetailArray.getJSONObject(i).optString("Status"));
				poiExecutor.performUpdatePOIAddress(poiAddress);
				
				j = 0;
				while(j<displayArray.length()){
					poiAddressDetail = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAddress.getId(),displayArray.getJSONObject(j).getString("LCID")).get(0);
					poiAddressDetail = new POIAddressDetail(poiAddressDetail.getId(),displayArray.getJSONObject(j).optString("About"), displayArray.getJSONObject(j).optString("Address"), displayArray.getJSONObject(j).optString("districtName"), displayArray.getJSONObject(j).optString("HowToGetThere"), displayArray.getJSONObject(j).optString("OpeningHours"), displayArray.getJSONObject(j).optString("Tel"), displayArray.getJSONObject(j).optString("PoiVenue"), displayArray.getJSONObject(j).optString("PoiAdmission"), displayArray.getJSONObject(j).optString("MobileDescription"));
					poiExecutor.performUpdatePOIAddressDetail(poiAddressDetail);
					++j;
				}
			}
			++i;
		}
	}

	public JSONObject performSearchNearbyPoiWithCategoryId(double latitude, double longitude, String categoryId) throws JSONException{
		JSONObject array = null;
		// Picks one POI of the given category from up to 500 nearby addresses, trying them in
		// random order; each tried address is removed from the list, and the first whose master
		// has the category is returned as a JSON object with localised name and address details.
		// Returns null when none match.
		final int limit = 500;
		List<POIAddress> pa = poiExecutor.performGetNearbyPoiWithLimit(limit, latitude, longitude);
		// Try nearby addresses in random order until one belongs to the requested category
		int i = (int) (Math.random()*limit*10 % (pa.size()-1));
		while (pa.size() > 0) {
			POIAddress poiAddress = pa.get(i);
			List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByPOIGUID(poiAddress.getPoiMasterGUID());
			if (poiMasterList.size() > 0) {
				POIMaster poiMaster = poiMasterList.get(0);
				if (poiMaster.getCategoryGUID().equalsIgnoreCase(categoryId)) {
					array = new JSONObject();

					array.put("DistrictId", poiAddress.getDistrictGUID());
					array.put("Longitude", poiAddress.getLongitude());
					array.put("Latitude", poiAddress.getLatitude());
					array.put("PoiAddressId", poiAddress.getGuid());
					array.put("PoiId", poiMaster.getGuid());
					array.put("CategoryId", poiMaster.getCategoryGUID());
					
					
					POIMasterDetail poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(), lcidStr).get(0);
					array.put("PoiName", poiMasterDetail.getName());
					array.put("Name", poiMasterDetail.getName());
					array.put("ThumbnailUrl", poiMaster.getThumbnailUrl());
					
					List<POIAddressDetail> poiAddressDetailList = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAddress.getId(),lcidStr);
					array.put("DistrictName", poiAddressDetailList.get(0).getDistrictName());
					array.put("About", poiAddressDetailList.get(0).getAbout());
					array.put("HowToGetThere", poiAddressDetailList.get(0).getHowToGetThere());
					array.put("Tel", poiAddressDetailList.get(0).getTel());
					array.put("OpeningHours", poiAddressDetailList.get(0).getOpeningHours());
					array.put("PoiVenue", poiAddressDetailList.get(0).getPoiVenue());
					array.put("PoiAdmission", poiAddressDetailList.get(0).getPoiAdmission());
					array.put("MobileDescription", poiAddressDetailList.get(0).getMobileDescription());
					break;
				}
			}
			pa.remove(i);
			i = (int) (Math.random()*limit*10 % (pa.size()-1));
		}
		return array;
	}

	public JSONArray performSearchNearbyPoi(double latitude, double longitude) throws JSONException{
		JSONArray array = new JSONArray();
		
		JSONObject temp;
		
		POIMasterDetail poiMasterDetail;
		// Lists every nearby address the executor returns; master fields and the localised name
		// are added only when the master is stored, otherwise the entry holds address fields only.
		List<POIAddress> pa = poiExecutor.performGetNearbyPoi(latitude, longitude);
		for (POIAddress poiAddress : pa) {
			temp = new JSONObject();

			temp.put("DistrictId", poiAddress.getDistrictGUID());
			temp.put("Longitude", poiAddress.getLongitude());
			temp.put("Latitude", poiAddress.getLatitude());
			temp.put("PoiAddressId", poiAddress.getGuid());
			List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByPOIGUID(poiAddress.getPoiMasterGUID());
			if (poiMasterList.size() > 0) {
				POIMaster poiMaster = poiMasterList.get(0);
				temp.put("PoiId", poiMaster.getGuid());
				temp.put("CategoryId", poiMaster.getCategoryGUID());
				
				
				poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(), lcidStr).get(0);
				temp.put("PoiName", poiMasterDetail.getName());
				temp.put("ThumbnailUrl", poiMaster.getThumbnailUrl());
			}
			array.put(temp);
		}
		return array;

	}

	public List<POIAddressWithMaster> performSearchPOIByCategoryGUID(ArrayList<String> categoryGUIDArray, String lang, int limit, int offset)
	{
		// Overload without keywords: passes an empty keyword string.
		return performSearchPOIByCategoryGUID(categoryGUIDArray, "", lang, limit, offset);
	}
	

	public POIAddressWithMaster performGetPoiAddressWithMasterWithPoiAddressId(String poiAddressIdString) {
		// Merges an address, its master and both localised details into one object. Returns null
		// when the address is unknown, and an object with no fields set when its master is not
		// stored.
		POIAddressWithMaster poiAddressWithMaster = null;
		POIMasterDetail poiMasterDetail;
		poiAddressWithMaster = new POIAddressWithMaster();
		List<POIAddress> poiAddressesList = poiExecutor.performGetPOIAddressByPOIAddressGUID(poiAddressIdString);
		if (poiAddressesList.size() > 0) {
			POIAddress poiAddress = poiAddressesList.get(0);
			List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByPOIGUID(poiAddress.getPoiMasterGUID());
			POIAddressDetail poiAddressDetail;
			if (poiMasterList.size() > 0) {
				POIMaster poiMaster = poiMasterList.get(0);
				poiAddressWithMaster.categoryGUID = poiMaster.getCategoryGUID();
				poiAddressWithMaster.subCategoryList = poiMaster.getSubCategoryList();
				poiAddressWithMaster.eventEndDate = poiMaster.getEventEndDate();
				poiAddressWithMaster.eventStartDate = poiMaster.getEventStartDate();
				poiAddressWithMaster.POIGUID = poiMaster.getGuid();
				poiAddressWithMaster.mapMarkerUrl = poiMaster.getMapMarkerUrl();
				poiAddressWithMaster.thumbnailUrl = poiMaster.getThumbnailUrl();
	
				poiMasterDetail = poiExecutor.performGetPOIMasterDetailByMasterKeyId(poiMaster.getId(), lcidStr).get(0);
				poiAddressWithMaster.categoryName = poiMasterDetail.getCategoryName();
				poiAddressWithMaster.name = poiMasterDetail.getName();
				poiAddressWithMaster.viewDetailUrl = poiMasterDetail.getViewDetailUrl();
				poiAddressWithMaster.websiteUrl = poiMasterDetail.getWebsiteUrl();

				poiAddressWithMaster.checkInCount = poiAddress.getCheckInCount();
				poiAddressWithMaster.districtGUID = poiAddress.getDistrictGUID();
				poiAddressWithMaster.faveCount = poiAddress.getFaveCount();
				poiAddressWithMaster.POIAddressGUID = poiAddress.getGuid();
				poiAddressWithMaster.lastUpdateDate = poiAddress.getLastUpdateDate();
				poiAddressWithMaster.latitude = poiAddress.getLatitude();
				poiAddressWithMaster.longitude = poiAddress.getLongitude();
				poiAddressWithMaster.addressEventStartDate = poiAddress.getEventStartDate();
				poiAddressWithMaster.addressEventEndDate = poiAddress.getEventEndDate();
				poiAddressWithMaster.setStatus(poiAddress.getStatus());

				poiAddressDetail = poiExecutor.performGetPOIAddressDetailByAddressKeyId(poiAddress.getId(),lcidStr).get(0);
				poiAddressWithMaster.about = poiAddressDetail.getAbout();
				poiAddressWithMaster.address = poiAddressDetail.getAddress();
				poiAddressWithMaster.districtName = poiAddressDetail.getDistrictName();
				poiAddressWithMaster.howToGetThere = poiAddressDetail.getHowToGetThere();
				poiAddressWithMaster.openingHours = poiAddressDetail.getOpeningHours();
				poiAddressWithMaster.tel = poiAddressDetail.getTel();
				poiAddressWithMaster.poiVenue = poiAddressDetail.getPoiVenue();
				poiAddressWithMaster.poiAdmission = poiAddressDetail.getPoiAdmission();
				poiAddressWithMaster.mobileDescription = poiAddressDetail.getMobileDescription();
			}
		} else {
			poiAddressWithMaster = null;
		}
		return poiAddressWithMaster;
	}

    /*
     * Facade over the POI and wish-list executors. It merges master, address and detail rows for
     * display, and keeps the local wish list in step with the server.
     */
	// search POI list by category GUIDs and keywords
	public List<POIAddressWithMaster> performSearchPOIByCategoryGUID(ArrayList<String> categoryGUIDArray, String keywords, String lang, int limit, int offset) {
		// Fetches a page of masters by category and lowercased keywords, then fills one merged
		// object per master from its first address; poiMasterAddressTotal holds the count of all
		// its addresses. Masters without an address keep the address fields unset.
		List<POIAddressWithMaster> poiAddressWithMasterList = new ArrayList<POIAddressWithMaster>();
		List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterByCategoryGUIDAndKeywords(categoryGUIDArray, keywords.toLowerCase(), lang, limit, offset);
		Log.d("DBManager", "PoiAddressWithMasterList" + poiAddressWithMasterList);
		for (POIMaster poiMaster : poiMasterList) {
			POIAddressWithMaster poiAddressWithMaster = new POIAddressWithMaster();

			poiAddressWithMaster.categoryGUID = poiMaster.getCategoryGUID();
			poiAddressWithMaster.subCategoryList = poiMaster
					.getSubCategoryList();
			poiAddressWithMaster.eventEndDate = poiMaster.getEventEndDate();
			poiAddressWithMaster.eventStartDate = poiMaster
					.getEventStartDate();
			poiAddressWithMaster.POIGUID = poiMaster.getGuid();
			poiAddressWithMaster.mapMarkerUrl = poiMaster.getMapMarkerUrl();
			poiAddressWithMaster.thumbnailUrl = poiMaster.getThumbnailUrl();

			POIMasterDetail poiMasterDetail = poiExecutor
					.performGetPOIMasterDetailByMasterKeyId(
							poiMaster.getId(), lcidStr).get(0);

			poiAddressWithMaster.categoryName = poiMasterDetail
					.getCategoryName();
			poiAddressWithMaster.name = poiMasterDetail.getName();
			poiAddressWithMaster.viewDetailUrl = poiMasterDetail
					.getViewDetailUrl();

			poiAddressWithMaster.websiteUrl = poiMasterDetail.getWebsiteUrl();

			poiAddressWithMaster.poiMasterAddressTotal = poiMaster
					.getAddresses().size();
			List<POIAddress> poiAddressList = poiMaster.getAddresses();
			if (poiAddressList.size() > 0) {
				POIAddress poiAddress = poiAddressList.get(0);
				poiAddressWithMaster.checkInCount = poiAddress.getCheckInCount();
				poiAddressWithMaster.districtGUID = poiAddress.getDistrictGUID();
				poiAddressWithMaster.faveCount = poiAddress.getFaveCount();
				poiAddressWithMaster.POIAddressGUID = poiAddress.getGuid();
				poiAddressWithMaster.lastUpdateDate = poiAddress.getLastUpdateDate();
				poiAddressWithMaster.latitude = poiAddress.getLatitude();
				poiAddressWithMaster.longitude = poiAddress.getLongitude();
				poiAddressWithMaster.addressEventStartDate = poiAddress.getEventStartDate();
				poiAddressWithMaster.addressEventEndDate = poiAddress.getEventEndDate();
				poiAddressWithMaster.setStatus(poiAddress.getStatus());
				POIAddressDetail poiAddressDetail = poiExecutor
						.performGetPOIAddressDetailByAddressKeyId(
								poiAddress.getId(), lcidStr).get(0);
				poiAddressWithMaster.about = poiAddressDetail.getAbout();
				poiAddressWithMaster.address = poiAddressDetail.getAddress();
				poiAddressWithMaster.districtName = poiAddressDetail
						.getDistrictName();
				poiAddressWithMaster.howToGetThere = poiAddressDetail
						.getHowToGetThere();
				poiAddressWithMaster.openingHours = poiAddressDetail
						.getOpeningHours();
				poiAddressWithMaster.tel = poiAddressDetail.getTel();
				poiAddressWithMaster.poiVenue = poiAddressDetail.getPoiVenue();
				poiAddressWithMaster.poiAdmission = poiAddressDetail.getPoiAdmission();
				poiAddressWithMaster.mobileDescription = poiAddressDetail.getMobileDescription();

			}
			poiAddressWithMasterList.add(poiAddressWithMaster);
		}
		return poiAddressWithMasterList;
	}

	//role: search POI with the name and address for autocompleteTextView
	//input: string: keywords
	//output: List<String> : names of the matching POIs
	public List<String> performSearchPOIByNameAndAddress(String words){

		List<POIAddress> tempAddress = new ArrayList<POIAddress>();
		List<POIMaster> tempNamePoiMaster = new ArrayList<POIMaster>();
		List<Long> tempPOIMasterKeyId = new ArrayList<Long>();

		// Address and name matches are merged into one key list, so a master matched both ways is
		// listed twice.
		tempAddress = poiExecutor.performGetPOIAddressByAddress(words.toLowerCase());
		tempNamePoiMaster = poiExecutor.performGetPOIMasterByName(words.toLowerCase());
		for (POIAddress tempAddres: tempAddress){
			tempPOIMasterKeyId.add(tempAddres.getPoiMasterKeyId());
		}
		for (POIMaster tempPOIMaster: tempNamePoiMaster){
			tempPOIMasterKeyId.add(tempPOIMaster.getId());
		}
		List<POIMaster> poiMasterList = poiExecutor.performGetPOIMasterWithDetailByPOIGUID(tempPOIMasterKeyId, lcidStr);

		List<String> names = new ArrayList<String>();
		for (POIMaster poiMaster : poiMasterList) {
			// getPOIMasterDetail is read without a null check, so each returned master has to
			// carry a detail for the current locale.
			names.add(poiMaster.getPOIMasterDetail().getName());
		}

		return names;
	}

	// get POI Master List
	public List<POIMaster> performGetPoiMaster() {
		List<POIMaster> poiMasterList = poiExecutor.performGetPOIMaster();
		return poiMasterList;
	}

	// for random POI for each category
	public List<POIMaster> performGetRandomPOIMasterByCategoryGUID(
			String cateIDString) {
		List<POIMaster> poiMasterList = poiExecutor
				.performGetRandomPOIMasterByCategoryGUID(cateIDString);
		// An empty result becomes null, so callers test for null rather than an empty list.
		if (poiMasterList.size() <= 0) {
			poiMasterList = null;
		}
		return poiMasterList;
	}

	// get POI Address list with the master GUID
	public List<POIAddressWithMaster> performGetPoiAddressWithPoiMasterGuid(
			String poiMasterGUID) {
		List<POIMaster> masterList = poiExecutor.performGetPOIMasterByPOIGUID(poiMasterGUID);
		List<POIAddressWithMaster> addressList = new ArrayList<POIAddressWithMaster>();
		if (masterList.size() > 0) {
			POIMaster curMaster = masterList.get(0);
			for (POIAddress address : curMaster.getAddresses()) {
				// Each address is read again by GUID, so every entry is built the same way as a
				// single-address lookup.
				POIAddressWithMaster curAddressWithMaster = performGetPoiAddressWithMasterWithPoiAddressId(address.getGuid());
				addressList.add(curAddressWithMaster);
			}
		}
		return addressList;
	}

	// get POI Address list with the address GUID
	public List<POIAddress> performGetPoiAddressWithPoiAddressGUID(String poiAddressGUID) {
		List<POIAddress> poiPOIAddressList = poiExecutor.performGetPOIAddressByPOIAddressGUIDWithDetail(poiAddressGUID, lcidStr);
		return poiPOIAddressList;
	}

	// get POI Address list by no condition
	public List<POIAddress> performGetPoiAddress() {
		// All stored addresses with their details for the current locale.
		List<POIAddress> poiPOIAddressList = poiExecutor.performGetPOIAddressWithDetail(lcidStr);
		return poiPOIAddressList;
	}

	// fetch the wish list from server, then upload the local added and updated entries
	public void performSyncWishList(final DBManagerListener listener) throws JSONException{
		// Downloads the wish list, then uploads local added or updated entries. Every outcome
		// reaches the listener through onSuccess with a message, so its onError is not used here.
		// Pending removals are not part of this chain.
		this.performGetWishListFromServer(new DBManagerListener() {

			@Override
			public void onSuccess(Object object) {

				try {
					performCreateWishListToServer(new DBManagerListener() {
							@Override
							public void onError(String err) {

								Log.d("DBManager", err);
								listener.onSuccess("Sync WishList Error " + err);
							}

							@Override
							public void onSuccess(Object object) {

								Log.d("DBManager", object.toString());
								listener.onSuccess("Sync WishList Success");
							}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onSuccess("Sync WishList Error " + e.getMessage());
				}
			}

			@Override
			public void onError(String err) {

				Log.d("DBManager", err);
				listener.onSuccess("Sync WishList Error " + err);
			}
		});
	}

	// performCreateWishListToServer
	private void performCreateWishListToServer(final DBManagerListener listener) throws JSONException {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		// Sends all added-or-updated wish-list rows in one request, even when the list is empty,
		// and on success clears their updated flag and stores the server CurrentTime. Unlike the
		// guide uploads this is a single batch with no recursion.
		final List<WishList> uploadWishLists = wishListExecutor.performGetAddAndUpdateWishList();

		JSONObject uploadWishListObject = new JSONObject();
		JSONArray uploadWishListArray = new JSONArray();
		for (WishList wishList : uploadWishLists) {
			uploadWishListArray.put(new JSONObject().put("PoiId", wishList.getPoiId())
									  				.put("PoiAddressId", wishList.getPoiAddressId()));
		}

		uploadWishListObject.put("LoginToken", loginTokenStr);
		uploadWishListObject.put("WishListItems", uploadWishListArray);

		apiExecutor.callOnlineAPI(
				AbstractApplication.getInstance().getString(R.string.url_wishlist_add),
				uploadWishListObject,
				new AbstractResponse() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (isDebug) Log.d("DBManager", "Create WishList Failue to Server");
							listener.onError("Error to Create My WishList to Server (VolleyError): " + error.getMessage());
						}

						@Override
						public void onResponse(JSONObject response) {

							Log.d("DBManager", "Response: "+ response.toString());
							try {
								if (response.getBoolean("Result")) {

									for (WishList wishList : uploadWishLists) {
										wishList.setUpdatedRecord(false);
										wishList.setLastActionDate(DCGlobal.DCData.getDateFromJSONDate(response.getString("CurrentTime")));
										wishListExecutor.performUpdateWishList(wishList);
									}
									listener.onSuccess("Create WishList Success");

								} else {
									listener.onError("Create WishList Failue to Server");

								}

							}catch(JSONException e){
								listener.onError("Create WishList Failue to Server " + e.getMessage());
								e.printStackTrace();
							}
						}

						@Override
						public void resultFalseHandler(String errorCode) {
							if (isDebug) Log.d("DBManager", "Create WishList Failue");
							listener.onError("Create WishList Failue to Server (resultFalseHandler): " + errorCode);                        }

					}
		);
	}

	// add wish list to both DB and Server to add the wish list but for the
	// current POI only
	public void performCreateWishList(final DBManagerListener listener, WishList wl) {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		// Stores the entry for the current user as added and updated, then uploads all pending
		// entries; the listener gets onSuccess in every server outcome and onError only on a
		// failed insert.
		today = new Date();

		wl.setLastActionDate(today);
		wl.setUserGUID(userGuidStr);

		wl.setIsAdded(true);
		wl.setUpdatedRecord(true);


		if (wishListExecutor.performCreateWishList(wl) > 0) {
			try {
				performCreateWishListToServer(new DBManagerListener() {
						@Override
						public void onError(String err) {
							listener.onSuccess("Create Local WishList success but not in Server");
						}

						@Override
						public void onSuccess(Object object) {
							listener.onSuccess(object);
						}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onSuccess("Create Local WishList success but not in Server");
			}

		} else {
			listener.onError("Create WishList Fail");
		}

	}

	// performRemoveWishList
	public void performRemoveWishList(final DBManagerListener listener, String poiAddressId) {

		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

		// The entry must be stored locally, as get(0) is taken directly; it stays with isAdded
		// false until the server confirms the removal.
		WishList wishList = wishListExecutor.performGetWishListByUserIdAddressId(userGuidStr, poiAddressId).get(0);
		wishList.setIsAdded(false);
		if (wishListExecutor.performUpdateWishList(wishList)) {
			// success firstly change the isAdd
			// then remove all wish list those are deleted
			try {
				performRemoveWishListToServer(new DBManagerListener() {
						@Override
						public void onError(String err) {
							listener.onSuccess("Remove WishList Fail to Server" + err);
						}

						@Override
						public void onSuccess(Object object) {
							listener.onSuccess("Remove WishList Success " + object.toString());
						}
				    }
				);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else
			listener.onError("Remove WishList Fail");

	}

	// remove the locally deleted wish list entries from server, one at a time
	private void performRemoveWishListToServer(final DBManagerListener listener) throws JSONException {

		// Sends one remove request per entry not marked added, deleting the row on success and
		// recursing; ends with onSuccess("No Deleted WishList").
		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());
		JSONObject deleteWishListObject = new JSONObject();
		final List<WishList> deleteWishLists = wishListExecutor.performGetNotAddWishList();
		if (deleteWishLists.size() > 0) {
			deleteWishListObject.put("LoginToken", loginTokenStr);
			deleteWishListObject.put("PoiId", deleteWishLists.get(0).getPoiId());
			deleteWishListObject.put("PoiAddressId", deleteWishLists.get(0).getPoiAddressId());
			apiExecutor.callOnlineAPI(AbstractApplication.getInstance().getString(R.string.url_wishlist_remove),
					deleteWishListObject,
					new AbstractResponse() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (isDebug) Log.d("DBManager", "Remove WishList Failue to Server");
					listener.onError("Remove WishList to Server Fail (VolleyError): " + error.getMessage());
				}

				@Override
				public void onResponse(JSONObject response) {
					Log.d("DBManager", "Response: " + response.toString());
					try {
						if (response.getBoolean("Result")) {
							wishListExecutor.performRemoveWishList(deleteWishLists.get(0));

							performRemoveWishListToServer(listener); // add a recursive to plural remove the delete record if they have
						} else
							listener.onError("Remove WishList Failue to Server");
					} catch (JSONException e) {
						listener.onError("Remove WishList Failue to Server " + e.getMessage());
						e.printStackTrace();
					}

				}

				@Override
				public void resultFalseHandler(String errorCode) {
					if (isDebug) Log.d("DBManager", "Remove WishList Failue");
					listener.onError("Remove WishList Failue to Server (resultFalseHandler): " + errorCode);
				}
			});

		} else {
			listener.onSuccess("No Deleted WishList");

		}

	}

	// get wish list from server and store the entries missing locally
	public void performGetWishListFromServer(final DBManagerListener listener) throws JSONException {

		// Downloads the wish list: on success it first removes local rows the executor returns as
		// not updated, then inserts server entries whose address is not yet stored for the user,
		// and caches their POI details on a background thread. The listener gets onSuccess once
		// the inserts are done, without waiting for the cache.
		if (isDebug) Log.d("DBManager", "Start " + new Exception().getStackTrace()[0].getMethodName());

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("LoginToken", loginTokenStr);
		jsonObject.put("LCID", lcidStr);
		jsonObject.put("GetSemiDetails", false);
		Log.d("DBManager", "performGetWishListFromServer:obj" + jsonObject);

		apiExecutor.callOnlineAPIWithDefaultRetryPolicy(syncRetryPolicy,
				AbstractApplication.getInstance().getString(R.string.url_wishlist_get),
				jsonObject,
				new AbstractResponse() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isDebug) Log.d("DBManager", "Request Error (performGetWishListFromServer): " + error.getMessage());
						listener.onError("Request Error (performGetWishListFromServer): " + error.getMessage());
					}

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("Result")) {
								List<WishList> tempWishLists = wishListExecutor.performGetNotUpdateWishList();
								for (WishList wishList : tempWishLists) {
									wishListExecutor.performRemoveWishList(wishList);// remove the local data

								}
								// Only addresses inserted by this download go to the POI cache: a
								// server list of A and B with A already stored fetches details for
								// B alone.
								final ArrayList<String> poiAddressIds = new ArrayList<String>();
								JSONArray wishList = response.getJSONArray("WishList");
								int size = wishList.length();
								for (int i = 0; i < size; i++) {
									if (wishListExecutor.performGetWishListByUserIdAddressId(userGuidStr, wishList.getJSONObject(i).optString("PoiAddressId")).size() == 0) {
										wishListExecutor.performCreateWishList(wishList.getJSONObject(i), userGuidStr);
										poiAddressIds.add(wishList.getJSONObject(i).optString("PoiAddressId"));
									}
								} // insert the server data
								Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {

											// Moves the current Thread into the background
											android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

											try {
												performHandlePOI(poiAddressIds);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
								});
								thread.start();// Handle the POI of the new entries in background

								listener.onSuccess("Get WishList From Server Success");

							} else {
								listener.onError("Request Error performGetWishListFromServer " + response.toString());
							}
						} catch (JSONException e) {
							listener.onError("Request Error performGetWishListFromServer " + e.getMessage());
							e.printStackTrace();
						}

					}

					@Override
					public void resultFalseHandler(String errorCode) {
						if (isDebug) Log.d("DBManager", "Request Error (performGetWishListFromServer): Error Code - " + errorCode);
						listener.onError("Request Error (performGetWishListFromServer): Error Code - " + errorCode);
					}
				}, apiExecutor.getDefaultTag());
	}

	// check whether the POI address is in the user's wish list
	public Boolean performGetIsAddedToWishList(String userGUID, String poiAddressId) {
		// Checks the given user, not necessarily the current one, and answers true when any row
		// exists for that user and address.
		List<WishList> wList = wishListExecutor.performGetWishListByUserIdAddressId(userGUID, poiAddressId);
		return (wList.size() > 0);
	}

	// get wish list from the DB
	public List<WishList> performGetWishList() {
		// Returns every wish-list row from the executor, without a user filter here.
		return wishListExecutor.performGetWishList();
	}
}
