/*
 * Creates a new journal or edits an existing one, and opens the photo picker for either case.
 * onCreate calls handleData to fill the shared editJournalObject and mediaArrayList from the
 * intent action, installs the fragment and action bar, and then calls handleAction. handleAction
 * opens the picker at once for the photo-page action. The picker gets sticker URLs and their
 * new-flags from getStencilArrayList, which filters a cached stencil list for the current user by
 * location and date. onActivityResult replaces mediaArrayList and passes the result on to the
 * current fragment. finishEditJournal then fills in a default title, turns the media into JSON and
 * calls update or create depending on isEdit.
 */
package com.seltara.sections.journal.manage;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.weiboaccountmanager.WeiboRequestListener;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.journal.photo.entity.MediaItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * = Journal Creation & Editing Activity =
 *
 * Mode for Create/Edit a Journal
 * - The intent action selects the behaviour: {@link #ACTION_PHOTO_PAGE},
 *   {@link #ACTION_CREATE_GUIDE} or {@link #ACTION_EDIT_GUIDE}.
 */

public class JournalManageActivity extends FragmentActivity {

	/*
	 * Intent extra for Journal to communicate with Guide
	 */
    public JSONObject editJournalObject = new JSONObject(); // a guest gets no journal fields, but the page still reads them
    /**
     * Set only in edit mode, from the "JournalId" field of the intent JSON.
     */
    public String journalId;
	/**
	 * handleData sets this to true only for ACTION_EDIT_GUIDE and to false for the photo-page and
	 * create actions; finishEditJournal reads it to choose update or create.
	 */
	public Boolean isEdit;  // identify the current activity is the new journal or edit journal
	public static final String MODE_STRING = "mode";
    public static final String ACTION_PHOTO_PAGE = "PhotoPage";
    public static final String ACTION_CREATE_GUIDE = "CreateGuide";
    public static final String ACTION_EDIT_GUIDE = "EditGuide";
    public static final String EXTRA_JOURNAL_JSON = "JournalDetail";
	public static final String PHOTO_KEY = "photo";
	public static final String NAME_KEY = "name";
	public static final String CONTENT_KEY = "content";
	public static final String IS_AUTO_SYNC_FB = "isFb";
	public static final String IS_AUTO_SYNC_WB = "isWb";

	/*
	 * Define journal mode. However, it is not used yet
	 */
	public static final int MODE_CREATE = 3000;
	public static final int MODE_EDIT = 3001;

	
	/*
	 * For the purpose of editing photo 
	 */
    public List<MediaItem> mediaArrayList;
	
	/*
	 * Resource IDs used by this activity
	 */
	private static final int rContentLayout = R.layout.empty_activity_view;
	/**
	 * Also the container id that JournalManageFragment is placed into by fragmentActivityInit in
	 * onCreate.
	 */
	private static final int rContentView = R.id.content_frame;
	/**
	 * A resource id, not the request code itself; startCameraActivity and handleResult both
	 * resolve it through getResources().getInteger, so the two always agree.
	 */
	private static final int rPhotoRequest = R.integer.photolistActivity;

	public Boolean isAutoSyncFacebook = false;
	public Boolean isAutoSyncWeibo = false;

	
	/**
	 * True only when the activity was started with ACTION_PHOTO_PAGE; callPhotoAlbumActivity
	 * clears it again.
	 */
	public Boolean isGoPhotoPage = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Runs before the fragment is created, so the journal JSON and media list are in place
		// when the fragment starts. If the edit JSON fails to parse, finish() is called, but
		// onCreate still runs to its end.
		handleData(getIntent());  // handle edit journal & create journal

		/* === UI Configuration === */
        // Set content layout
        DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, new JournalManageFragment(), rContentLayout, rContentView);
        // Set Action Bar

		JournalActionBar myActionBar = new JournalActionBar(this, getActionBar());
		myActionBar.initActionBar();
		// The left action-bar button goes through onBackPressed, so the fragment that is shown
		// afterwards is notified the same way as on a hardware back press.
		myActionBar.setLeftButtonListener(customBackEvent());

        // Runs after the UI is set up, so for the photo-page action the picker opens on top of a
        // fully built activity.
        handleAction(getIntent());
	}

    public View.OnClickListener customBackEvent() {
       View.OnClickListener newClick =  new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        return newClick;
    }

	public void handleData(Intent intent)
	{
        // Three independent if-blocks follow, each comparing the action case-insensitively; an
        // action that matches none of them leaves isEdit and the journal JSON untouched.
        String action = intent.getAction();
        Log.d("CameraFlow","[handleData]Action:"+action);
        // Prepares the same blank journal as the create action, but also sets isGoPhotoPage and
        // sends no tracking event.
        if(action.equalsIgnoreCase(ACTION_PHOTO_PAGE))
        {
            isGoPhotoPage = true;
            this.isEdit = false;
            createNewJournalJson();
        }
        if(action.equalsIgnoreCase(ACTION_CREATE_GUIDE))
        {
            this.isEdit = false;
            createNewJournalJson();
            Global.AppGlobal.setWTEventTracking("/TB/MyJournal","Journal Event","myjournal_event_createjournal");
        }

        if(action.equalsIgnoreCase(ACTION_EDIT_GUIDE))
        {
            this.isEdit = true;
            String jsoString = intent.getExtras().getString(EXTRA_JOURNAL_JSON);



            try {
                // Any missing key or malformed JSON below jumps to the catch block, which finishes
                // the activity.
                editJournalObject = new JSONObject(jsoString);
                journalId = editJournalObject.getString("JournalId");
                DCGlobal.DCLog.logJSONObject(editJournalObject,"EditJournalObject");
                // CheckinPoi arrives as a string holding JSON; it is replaced by the parsed
                // object, so edit mode has the same shape as the empty object that
                // createNewJournalJson stores.
                editJournalObject.put("CheckinPoi", new JSONObject(editJournalObject.getString("CheckinPoi")));
                // The parsed media list is what the picker is given as its starting selection in
                // startCameraActivity.
                mediaArrayList = convertJsonArrayToMediaArrayList(editJournalObject.getJSONArray("PhotoList"));
                DCGlobal.DCLog.logJSONObject(editJournalObject,"JournalManagerAct","PhotoList");
                Log.d("JournalManagerAct",mediaArrayList.toString());

            } catch (JSONException e) {
                e.printStackTrace();
                this.finish();
            }
        }
	}

    public void handleAction(Intent intent){
        String action = intent.getAction();

        if(action.equalsIgnoreCase(ACTION_PHOTO_PAGE))
        {
            callCameraActivity();
        }
        if(action.equalsIgnoreCase(ACTION_CREATE_GUIDE))
        {

        }

        if(action.equalsIgnoreCase(ACTION_EDIT_GUIDE))
        {

        }
    }

    /**
     * Each array element yields exactly one MediaItem, even when parsing fails. The finally block
     * adds the item with whatever fields were set before the exception. For example, if ServerPath
     * is missing, assetUrl, status, isVideo and localPath are filled, but serverPath, photoId and
     * isSelected keep their defaults.
     */
    public ArrayList<MediaItem> convertJsonArrayToMediaArrayList( JSONArray jsonArray)
    {
        ArrayList<MediaItem> mediaItemList = new ArrayList<MediaItem>();
        for(int i=0; i< jsonArray.length(); i++)
        {
            MediaItem emediaItem = new MediaItem();
            try {
                JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                emediaItem.assetUrl = jsonObject.getString("AssetUrl");
                emediaItem.status = jsonObject.getInt("Status");
                // Maps the JSON boolean onto the MediaItem constants; finishEditJournal maps it
                // back the same way.
                emediaItem.isVideo = jsonObject.getBoolean("IsVideo")?MediaItem.IS_VIDEO:MediaItem.IS_IMAGE;
                // LocalPath and Guid are optional (optString gives an empty string when they are
                // absent); all other fields are required.
                emediaItem.localPath = jsonObject.optString("LocalPath");
                emediaItem.serverPath = jsonObject.getString("ServerPath");
                emediaItem.photoId = jsonObject.optString("Guid");
                emediaItem.isSelected = true;
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                mediaItemList.add(emediaItem);
            }
        }
        return mediaItemList;
    }

    @Override
    public void onBackPressed() {
        Log.i("TAG", "Journal onBackPressed");

        // The default back handling runs first, so getCurrentFragment below returns the fragment
        // that is showing after the back step.
        super.onBackPressed();

        Fragment currentFragment =  DCGlobal.FragmentActivityUtils.getCurrentFragment(this);

		if (currentFragment != null && currentFragment instanceof AbstractFragment) {
            // Compares the fragment's last known online state with the current connection. For
            // example, a fragment left offline that comes back while connected gets isStateChanged
            // true, so it can refresh.
            Boolean isConnected = Global.DCDialog.isNetworkConnected(this, false);

            Boolean isStateChanged = false;
            if (((AbstractFragment)currentFragment).isOnline != isConnected){
                isStateChanged = true;
            }
			((AbstractFragment)currentFragment).onBackFromAnotherFragment(isConnected, isStateChanged);
		}
    }

    private void createNewJournalJson()
    {
        // Only a logged-in user gets a blank journal here; a guest keeps the empty object from the
        // field initializer.
        if(DCAccountManager.getInstance().getIsLoggedIn())
        {
            JSONObject profile = DCAccountManager.getInstance().getUserProfile();
            // The user's privacy setting becomes the default visibility of the new journal, stored
            // below as PrivacyWhoCanSee.
            String whoCanSeeMyJournal =  profile.optJSONObject("PrivacySetting").optString("WhoCanSeeMyJournal");
            editJournalObject = new JSONObject();

            try {
                editJournalObject.put("JournalName","");
                // The journal date defaults to the current time, formatted as a JSON date string.
                editJournalObject.put("JournalDate",DCGlobal.DCData.convertDateToJSONDateString(Calendar.getInstance().getTime().getTime()));

                List<String> guideNames = TBDataManager.getCurrentActiveGuideNameList();
                String content = "";
                JSONArray guideList = new JSONArray();
                // The content always starts with "#discoverhongkong " followed by one tag per
                // active guide name with its whitespace removed. For example, the guide "Food
                // Trail" gives "#discoverhongkong #FoodTrail \n". guideList is filled before the
                // spaces are stripped, so it keeps "#Food Trail".
                guideList.put("#discoverhongkong");
                content = "#discoverhongkong ";
                for (String name : guideNames) {
                    guideList.put("#"+name);
                    name = name.replaceAll("\\s", "");

                    content += "#"+name + " ";
                }

                // content is never empty at this point, so a newline always follows the tags.
                if(content != "")
                {
                    content += "\n";
                }
                editJournalObject.put("JournalContent", content);// guide name hashtags

                // Empty CheckinPoi, MetaTagList and PhotoList entries give a new journal the same
                // keys as one loaded for editing.
                JSONObject checkInPoi = new JSONObject();
                editJournalObject.put("CheckinPoi", checkInPoi);
                JSONArray metaTagList = new JSONArray();
                editJournalObject.put("MetaTagList", metaTagList);
                JSONArray photoList = new JSONArray();
                editJournalObject.put("PhotoList", photoList);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A separate try block, so the privacy value is still set if the block above failed
            // part-way.
            try {
                editJournalObject.put("PrivacyWhoCanSee",whoCanSeeMyJournal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();

    }




    private ArrayList<String> getStencilArrayList()
    {
        return  getStencilArrayList(this,false);
    }

    /**
     * Builds two lists in one pass and returns only one of them, chosen by isGetNew, so callers
     * call it twice. The sticker URL list and the "Y"/"N" flag list line up by index.
     */
    public static ArrayList<String> getStencilArrayList(Activity activity,Boolean isGetNew)
    {
        Location userLocation;
        userLocation = TBLocationHelper.getLocation();

        ArrayList<String> stickerParams = new ArrayList<String>();
        ArrayList<String> isNewStickerArrayList = new ArrayList<String>();
        // The cache key is per user, with "guest" used when there is no user id, for example
        // "StencilList_guest".
        String userId = "guest";
        if (!(DCAccountManager.getInstance().getUserId() == null) && !(DCAccountManager.getInstance().getUserId().isEmpty()))
        {
            userId = DCAccountManager.getInstance().getUserId();

        }
        String key = "StencilList_" + userId;

        // A null result means nothing is cached, and both lists stay empty.
        JSONArray stencilList = DCSharedPreferences.loadJSONArray(key);
        if (stencilList != null)
        {
            for (int i = 0; i < stencilList.length(); ++i)
            {
                try {
                    JSONObject stencil = stencilList.getJSONObject(i);
                    boolean isValidate = false;

                    // The provider string is only a label; the Location is used just to hold
                    // coordinates for distanceTo.
                    Location stencilLoc = new Location("fake");

                    // The distance filter applies only when the stencil has latitude, longitude
                    // and radius and a user location is known; otherwise the stencil passes.
                    // distanceTo returns metres, so with a radius of 500 and a distance of 320 the
                    // stencil is kept.
                    if (!stencil.isNull("Latitude") && !stencil.isNull("Longitude") && !stencil.isNull("Radius")
                            && userLocation != null)
                    {
                        stencilLoc.setLatitude(stencil.getDouble("Latitude"));
                        stencilLoc.setLongitude(stencil.getDouble("Longitude"));

                        float distance1 = userLocation.distanceTo(stencilLoc);

                        if (distance1 < stencil.getDouble("Radius"))
                        {
                            isValidate = true;
                        }
                    }
                    else
                    {
                        isValidate = true;
                    }

                    if (!isValidate)
                    {
                        // A stencil outside its radius is skipped; the scan goes on with the
                        // stencils after it.
                        continue;
                    }

                    // A missing StartDate or EndDate stays 0 and means no bound on that side. The
                    // start is inclusive and the end exclusive, so a stencil ending exactly now is
                    // dropped.
                    long currDate = Calendar.getInstance().getTimeInMillis();
                    long startDate = 0;
                    long endDate = 0;

                    if (!stencil.isNull("StartDate"))
                    {
                        String srtStart = stencil.getString("StartDate");
                        Date tempDate = DCGlobal.DCData.getDateFromJSONDate(srtStart);
                        startDate = tempDate.getTime();
                    }

                    if (!stencil.isNull("EndDate"))
                    {
                        String srtEnd = stencil.getString("EndDate");
                        Date tempDate = DCGlobal.DCData.getDateFromJSONDate(srtEnd);
                        endDate = tempDate.getTime();
                    }

                    // Stencils outside their date range or without items are skipped
                    if ((0 == startDate || startDate <= currDate) && (0 == endDate || endDate > currDate)
                            && isValidate && !stencil.isNull("ItemList"))
                    {
                        JSONArray itemList = stencil.getJSONArray("ItemList");


                        for ( int j = 0; j< itemList.length(); ++j)
                        {
                            JSONObject item = itemList.getJSONObject(j);

                            if (!item.isNull("ItemUrl"))
                            {
                                String itemUrl = item.getString("ItemUrl");
                                stickerParams.add(itemUrl);
                            }
                            else
                            {
                                continue;
                            }

                            // IsNew is read from the stencil, so every item of one stencil gets
                            // the same flag. A flag is added only for an item with an ItemUrl, so
                            // the two lists line up by index.
                            boolean isNew = stencil.optBoolean("IsNew");
                            if(isNew == true)
                            {
                                isNewStickerArrayList.add("Y");
                            }
                            else
                            {
                                isNewStickerArrayList.add("N");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops only the current stencil; URLs and flags it had already
                    // added stay, and the scan moves on to the next stencil.
                    e.printStackTrace();
                }
            }
        }

        Log.d("PhotoPicker","stickerPaths:"+stickerParams);
        // false returns the sticker URLs and true returns the matching new-flags.
        if(isGetNew == false)
        {
            return stickerParams;
        }
        else
        {
            return isNewStickerArrayList;
        }

    }

    private void callCameraActivity()
    {
        // Opens the picker in camera mode with the current selection; used only for the photo-page
        // action.
        startCameraActivity("ACTION_OPEN_CAMERA", true);
    }

    private void startCameraActivity(String action, Boolean isDirectOpenPhoto)
    {
        Intent intent = new Intent(this, JournalPhotoPicker.class);

        intent.setAction(action);
        // The existing media is passed in, so the picker starts with the journal's current photos.
        if (this.mediaArrayList != null)
        {
            intent.putParcelableArrayListExtra("MEDIA_ITEM_LIST", (ArrayList)this.mediaArrayList);
        }

        // Two separate scans of the same cache; both run here at the same moment, so the URL list
        // and the flag list match index for index.
        ArrayList<String> stickerPathsCache = getStencilArrayList();
        ArrayList<String> stickerPathsCacheIsNew = getStencilArrayList(this,true);

        intent.putStringArrayListExtra("STICKER_PARAM", stickerPathsCache);
        intent.putStringArrayListExtra("IS_NEW_STICKER", stickerPathsCacheIsNew);

        // The picker reads this flag to hide its OK action and its journal button for guests.
        intent.putExtra("isGuestMode", !DCAccountManager.getInstance().getIsLoggedIn());
        startActivityForResult(intent, getResources().getInteger(rPhotoRequest));
    }

    public void callPhotoAlbumActivity()
    {
        isGoPhotoPage = false;
        // Album mode clears isGoPhotoPage, so the activity no longer counts as opened straight
        // into the camera.
        startCameraActivity("ACTION_SELECT_PHOTO", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The account manager sees every result first, then this activity handles the picker
        // result, and then the current fragment receives the same result.
        DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);

        handleResult(requestCode, resultCode, data);

        Fragment curFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
        if (curFragment != null)
        {
           curFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getResources().getInteger(R.integer.photolistActivity)) {
            if (resultCode == RESULT_OK) {

                // Replaces the whole media list with the picker's result; if the extra is absent,
                // mediaArrayList becomes null.
                ArrayList<MediaItem> list = data.getParcelableArrayListExtra("MEDIA_ITEM_LIST");
                mediaArrayList = list;

                if (list != null)
                {
                    for (MediaItem item : list) {
                        // Only logs the selected items; the list is stored unchanged.
                        if (item.isSelected) {

                            Log.d("TAG", "asset url:" + item.assetUrl);
                        }
                    }
                }
            }
        }
    }

	public JSONObject getEditJournal()
	{
		return editJournalObject;
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this activity with the account manager on every resume, so account callbacks
        // reach the activity that is currently showing.
        DCAccountManager.getInstance().setActivity(this);
    }

	public void finishEditJournal(TBResponse listener, Fragment viewController)
	{
        DCGlobal.DCLog.logJSONObject(editJournalObject);

        // A missing or empty name is replaced with the localized default title before saving.
        if(editJournalObject.isNull("JournalName") || TextUtils.isEmpty(editJournalObject.optString("JournalName")))
        {
            try {
                editJournalObject.put("JournalName",getString(R.string.MyJournal_DefaultTitle));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Items are written with PhotoId rather than the Guid key that was read in, and LocalPath
        // is left out. As in parsing, a partly filled item is still added through finally.
        JSONArray photoJsonArray = new JSONArray();
		if (mediaArrayList != null)
		{
			for (MediaItem item : mediaArrayList) {						
			
				JSONObject mediaJson = new JSONObject();
				
				try {
					mediaJson.put("AssetUrl", item.assetUrl);
					mediaJson.put("Status", item.status);
					Boolean isVideo = (item.isVideo == MediaItem.IS_VIDEO);
					mediaJson.put("IsVideo", isVideo);
					mediaJson.put("PhotoId", item.photoId);
					mediaJson.put("ServerPath",item.serverPath);
				
				} catch (JSONException e) {
					
					e.printStackTrace();
				} finally {				
					photoJsonArray.put(mediaJson);
				}			
			}
		}

        // Edit mode updates the existing journal; create and photo-page modes create a new one.
        // Both receive the same journal JSON and photo array.
        if(isEdit)
        {

            TBDataManager.updateJournal(editJournalObject, photoJsonArray, listener, viewController);
        }
        else
        {
            TBDataManager.createJournal(editJournalObject, photoJsonArray, listener, viewController);
        }
	}

	

    /**
     * Builds a Weibo listener whose error and completion callbacks both do nothing.
     */
    private WeiboRequestListener autoShareWeiboRequestListener()
    {
        WeiboRequestListener listener = new WeiboRequestListener() {

            @Override
            public void onError(Exception arg0) {

                // NO NEED TO SHOW DIALOG WHEN FAILED.
            }

            @Override
            public void onComplete(Object arg0, Class<?> arg1) {

            }
        };

        return listener;
    }
}
