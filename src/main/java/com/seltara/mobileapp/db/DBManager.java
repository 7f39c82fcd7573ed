package com.seltara.mobileapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Environment;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.seltara.mobileapp.dao.DBManagerListener;
import com.seltara.mobileapp.dao.DaoMaster;
import com.seltara.mobileapp.dao.DaoSession;
import com.seltara.mobileapp.dao.MyJournal;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one greenDAO session and the journal, guide, POI and wish-list executors over the local
 * tb_database.sqlite file, and talks to the server through one APIExecutor. The fields below are
 * working values shared by every perform method, and each call overwrites them.
 */
public class DBManager {

    // Local Variable declaration
    private static final String TAG                 = "DBManager";
    private boolean isDebug                         = true;
    /**
     * Server sync timeout in milliseconds, 20000 = 20 s.
     */
    private static final int SYNC_TIMEOUT           = 20000;

    // Working values of the journal being processed
    String checkinPoiStr;
    int faveCount;
    boolean isClonedRecord;
    boolean isDeletedRecord;
    boolean isFave;
    boolean isNewRecord;
    boolean isUpdatedRecord;
    String journalContentStr;
    String journalDateStr;
    String journalGUIDStr;
    long journalKeyId;
    JSONObject journalObject;
    String metaTagListStr;
    String nameStr;
    String poiAddressIdStr;
    String privacySettingStr;
    String thumbnailURLStr;
    Date today;
    String typeStr;

    // Local GreenDao Database object declaration
    private DaoMaster.DevOpenHelper helper          = null;
    private SQLiteDatabase db                       = null;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    // Local Key Value declaration
    private Context context;
    private String loginTokenStr;
    private String userGuidStr;
    private String lcidStr;

    // Local Executors & Listeners declaration
    private APIExecutor apiExecutor;
    private DefaultRetryPolicy syncRetryPolicy;
    private JournalExecutor journalExecutor                         = null;
    private GuideExecutor guideExecutor                             = null;
    private POIExecutor poiExecutor                                 = null;
    private WishListExecutor wishListExecutor                       = null;

    /**
     * Opens the database straight away, so construction does disk I/O. All executors share the
     * same DaoSession, so they see the same entity cache.
     */
    public DBManager( Context context, String domainStr, String loginTokenStr, String userGuidStr, String lcidStr ) {

        this.context        = context;
        this.loginTokenStr  = loginTokenStr;
        this.userGuidStr   = userGuidStr;
        this.lcidStr       = lcidStr;

        // greenDAO's DevOpenHelper drops and recreates all tables on a schema version upgrade, so
        // local journals are lost then.
        helper              = new DaoMaster.DevOpenHelper( context, "tb_database.sqlite", null );
        db                  = helper.getWritableDatabase();
        daoMaster           = new DaoMaster(db);
        daoSession          = daoMaster.newSession();

        journalExecutor         = new JournalExecutor( daoSession );
        guideExecutor           = new GuideExecutor( daoSession );
        poiExecutor             = new POIExecutor( daoSession );
        wishListExecutor        = new WishListExecutor( daoSession );

        apiExecutor             = new APIExecutor( AbstractApplication.getInstance() );
        apiExecutor.setDomain( domainStr );
        // Volley policy with a 20 s timeout, 0 retries and a backoff multiplier of 1.0, so each
        // sync request is tried only once.
        syncRetryPolicy         = new DefaultRetryPolicy(SYNC_TIMEOUT, 0, (float)1.0);
    }

    /**
     * Copies the database file byte for byte into the external storage root under the same file
     * name. It returns true when the file is missing too, because nothing is copied then. Any
     * exception returns false.
     */
    public Boolean exportDBFile() {

        Boolean isSucess;

        try {
            File oldfile =new File(db.getPath());
            if(oldfile.exists()){

                InputStream inStream = new FileInputStream(db.getPath());
                FileOutputStream fs = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oldfile.getName());
                Log.d("TAG", "File save to: " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + oldfile.getName());
                byte[] buffer = new byte[1444];
                int byteread;
                while ( (byteread = inStream.read(buffer)) != -1)
                    fs.write(buffer, 0, byteread);
                inStream.close();
                fs.close();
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

    public DaoMaster.DevOpenHelper   getHelper           (           ) { return helper;      }
    public SQLiteDatabase   getDatabase         (           ) { return db;          }
    public DaoMaster        getDaoMaster        (           ) { return daoMaster;   }
    public DaoSession       getDaoSession       (           ) { return daoSession;  }

    public void             setLoginToken       ( String s  ) { loginTokenStr = s;  }
    public String           getLoginToken       (           ) { return loginTokenStr;    }

    public void             setUserGuid        ( String s  ) { userGuidStr = s;  }
    public String           getUserGuid        (           ) { return userGuidStr;    }

    public void             setLcid             ( String s  ) { lcidStr = s;        }
    public String           getLcid             (           ) { return lcidStr;         }

    // Sync My Journal
    public void performSyncMyJournal(final DBManagerListener listener, Boolean plannedPoiList)throws JSONException {

        // Frame 0 of a fresh exception's stack trace is this method, so its name is logged.
        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());
        performGetMyJournalFromServer(new DBManagerListener() {
            @Override
            public void onSuccess(final Object object) {
                try {
                    performCreateMyJournalToServer(new DBManagerListener() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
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

        // Starts right away, next to the fetch chain and not after it. Its result is only logged
        // and never reaches the caller's listener.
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
        journalDateStr      = jsonObject.getString( "JournalDate" );
        metaTagListStr      = ((JSONArray)jsonObject.get("MetaTagList")).toString();
        nameStr             = jsonObject.optString( "JournalName", "" );
        thumbnailURLStr     = jsonObject.optString( "ThumbnailURL", "" );
        typeStr             = jsonObject.optString( "Type", "" );

        // A missing or empty Type falls back to "Journal".
        if ("".equals(typeStr)) {
            typeStr = "Journal";
        }

        // A missing privacy value falls back to "Noone".
        privacySettingStr   = jsonObject.optString("PrivacyWhoCanSee", "Noone");
        faveCount           = 0;
        isFave              = false;
        // Marked new so the sync creates it on the server rather than updating it.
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

        // A non-positive key from the local insert is treated as a failed insert.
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
                        // The local save counts as success. A server failure is only logged, and
                        // the record keeps its new flag for the next sync.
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
     * Overwrites a local journal with the client JSON. A journal with that JournalId must already
     * exist locally, or get(0) throws. FaveCount and IsFaved are required here, unlike in create.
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
        faveCount               = jsonObject.getInt( "FaveCount" );
        isFave                  = jsonObject.getBoolean( "IsFaved" );

        // A record that was never sent to the server stays new, so it is later created on the
        // server. Any other record is flagged as updated.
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

        // Reuses the existing local row id so greenDAO updates that row instead of inserting a new
        // one.
        journalKeyId = journalExecutor.performGetJournalListByJournalGUID( journalGUIDStr ).get( 0 ).getId();

        // Create My Journal Object
        final MyJournal newJournal = new MyJournal( journalKeyId, journalGUIDStr, poiAddressIdStr, checkinPoiStr, today, faveCount, isFave, journalContentStr,
                DCGlobal.DCData.getDateFromJSONDate( journalDateStr ), today, metaTagListStr, nameStr, thumbnailURLStr, typeStr, userGuidStr, privacySettingStr,
                isNewRecord, isClonedRecord, isDeletedRecord, isUpdatedRecord );

        // The asset step runs only after the local row update succeeds. Either way, a server error
        // still reports success with the local journal.
        if( journalExecutor.performUpdateMyJournal( newJournal ) ) {

            // A record not yet on the server is created there, otherwise updated
            if( isNewRecord == true ) {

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

        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());

        // Retrieve Journal from Local Database
        List< MyJournal > journals = journalExecutor.performGetJournalListByJournalGUID( deleteJournalId );

        if( journals.size() > 0 ) {
            MyJournal journal = journals.get( 0 );

            // A record never sent to the server is removed; otherwise it is flagged as deleted
            if( journal.getNewRecord() ) {
                journalExecutor.performRemoveMyJournal( journal );
            } else {
                journal.setNewRecord( false );
                journal.setClonedRecord( false );
                journal.setDeletedRecord( true );
                journal.setUpdatedRecord( false );
            }

            if( !journalExecutor.performUpdateMyJournal( journal ) ) {
                listener.onError( "Can't update my Jouranl to delete" );
            }
        } else {
            listener.onError( "Can't find journal to delete" );
        }
    }

    // My Journal - Update
    public void performUpdateMyJournal(final DBManagerListener listener, final MyJournal myJournal, final JSONArray mediaArray) throws JSONException, ParseException {

        if (isDebug) Log.d(TAG, "Start " + new Exception().getStackTrace()[0].getMethodName());

        today                   = new Date();
        myJournal.setLastActionDate(today);

        // Same flag rule as the JSON update: new records stay new, and the rest are marked
        // updated.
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
        // Copies the stored row id into the caller's object so the update targets the existing
        // row.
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

}
