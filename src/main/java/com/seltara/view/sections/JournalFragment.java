/*
 * Shows the user's journal screen: a merged list of journal entries, check-star history and earned
 * badges, an optional panel of today's planned places, and a map with a marker for each located
 * entry. viewDidAppear either creates the child list fragment, whose create listener starts the
 * first load, or schedules loadData after a short delay. loadData fills one fresh list from three
 * sources and counts each finished source in loadingStatus. performLoadView renders only when that
 * count reaches three, filling the planned panel first when it is visible. Action-bar and
 * bottom-menu buttons toggle the map or start journal management and check-star flows.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.SmartTipsDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.mobileapp.utils.TBGooglePlayServicesHelper;
import com.seltara.sections.checkstar.CheckStarMapInfoWindow;
import com.seltara.sections.journal.JournalListObject;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.sections.map.JournalDetailMapInfoWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalFragment extends TBMapFragment implements ActionBarDelegate {

	/**
	 * Argument key read by handleSpecialArgument; its value also matches the extra name
	 * onActivityResult reads, so both paths pass a journal id to openJournalDetail.
	 */
	public static String JOURNAL_ID = "JournalId";
	private JournalListFragment journalListFragment;

	/*
	 *  Layout Resource ID
	 */
	private static final int view_layout = R.layout.journal_fragment;
	private static final int main_page_view = R.id.main_page;
	private static final int planned_poi_view = R.id.planned_poi_layout;
	private static final int rBottomMenu = R.id.bottom_menu;
	private static final int rIconContent = R.drawable.icon_titlebar_info;
	private static final int rIconMap = R.drawable.icon_titlebar_mapview;
	private static final int rManageRequest = R.integer.JournalManagerActivity;
	private static final int rListContainer = R.id.journal_list_layout;
	private static final int rMapIcon = R.drawable.icon_myguide_tap;
	private static final int rPoiTitle = R.id.poi_title;
	private static final int rPoiOne = R.id.poi_one;
	private static final int rPoiTwo = R.id.poi_two;
	private static final int rPoiThree = R.id.poi_three;
	private static final int rPoiFour = R.id.poi_four;
	private static final int map_view = R.id.tb_google_map;
	private static final int today_close_button = R.id.poi_close;

	// Local variable
	ScrollView scrollView;
	ListView listView;
	/**
	 * Info window view for each mapped entry, keyed by the entry's data object; reloadMapViewData
	 * clears and refills it along with the markers, and the adapter set in mapCreated looks views
	 * up here by that same data object.
	 */
	HashMap<JSONObject, View> infoWindowMap = new HashMap<JSONObject, View>();
	/**
	 * Number of the three data sources (check-star history, earned badges, stored journal list)
	 * finished for the current loadData call; performLoadView acts only at three or more.
	 */
	int loadingStatus;

	private JSONArray checkStarHistoryList;
	/**
	 * Merged entries for the current load; loadData replaces it with a new list on each call, and
	 * server callbacks compare against that identity.
	 */
	private ArrayList<JournalListObject> journalListObjects;

	JSONArray mJournalList;
	/**
	 * Today's planned places, read by period keys Morning, Afternoon and Evening; only refreshed
	 * when the stored journal list reports success, so a failed read keeps the previous value.
	 */
	JSONObject mPlannedPoiList;

	/**
	 * Called after each source finishes, and whichever of the three increments comes last triggers
	 * rendering. Example: online, the stored journal list counts one, and the two server replies
	 * bring the count to two and three; calls made at one or two do nothing, and the loading
	 * dialog stays up.
	 */
	private void performLoadView() {
		// Get all data object
		if (loadingStatus >= 3) {
			// All calls are completed
			Global.DCDialog.hideLoadingDialog();
			Log.d(TAG, "JournalListObjects:" + journalListObjects.toString());
			journalListFragment.setJournalListObjects(journalListObjects);
			View plannedPoiLayout = mainView.findViewById(R.id.planned_poi_layout);
			// A visible planned panel is filled first; reloadPlannedPoi then reloads the list and
			// map itself, or hides the panel, whose animation end does the reload.
			if (plannedPoiLayout.getVisibility() == View.GONE) {
				reloadJournalList();
				reloadMapViewData();
			} else {
				reloadPlannedPoi();
			}
		}
	}

	/**
	 * Network state picks where check-star history and badges come from: two server calls when
	 * connected, the offline copies otherwise. Entries are appended as each source finishes, so
	 * the merged list order can differ between loads.
	 */
	public void loadData() {
		loadingStatus = 0;
		// Each call captures its own list below. A reply to an earlier loadData call is
		// ignored, so it does not add to the new list or the new count.
		journalListObjects = new ArrayList<JournalListObject>();
		final ArrayList<JournalListObject> requestList = journalListObjects;
		if (DCGlobal.DCData.isNetworkConnected(getActivity())) {  
			// Network connected
			// Getter1: get myhistory check-star
			int listSize = 200;
			try {
				TBDataManager.callOnlineAPI("GetCheckStarHistory", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()).put("ListSize", listSize), new TBResponse() {

					@Override
					public void onResponse(JSONObject response) {
						if (requestList != journalListObjects) return;
						// Counted whatever the parse result, so a malformed reply still lets the
						// load finish with no entries from this source.
						loadingStatus++;
						DCGlobal.DCLog.logJSONObject(response, "GetCheckStarHistory");

						try {
							checkStarHistoryList = response.getJSONArray("CheckStarHistoryList");
							// Saved as the offline copy that the disconnected branch reads on a
							// later load.
							TBDataManager.setOfflineCheckStarHistoryList(checkStarHistoryList);
							// User has history
							for (int i = 0; i < checkStarHistoryList.length(); i++) {
								JournalListObject listObject = new JournalListObject(checkStarHistoryList.getJSONObject(i), getActivity());
								journalListObjects.add(listObject);
							}
							
							// The child fragment also gets the raw array, separate from the merged
							// entries.
							journalListFragment.mCheckStarHistoryList = checkStarHistoryList;
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						performLoadView();		
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (requestList != journalListObjects) return;
						// Failures and false results count as finished too, so a failing source
						// does not block rendering; it just adds no entries.
						loadingStatus++;
						performLoadView();
					}

					@Override
					public void resultFalseHandler(String errorCode) {
						if (requestList != journalListObjects) return;
						loadingStatus++;
						performLoadView();
					}
				}, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Getter2: get earned badge
			try {
				TBDataManager.callOnlineAPI("GetEarnedBadgeList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()), new TBResponse() {

					@Override
					public void onResponse(JSONObject response) {
						if (requestList != journalListObjects) return;
						DCGlobal.DCLog.logJSONObject(response, "GetEarnedBadgeList");
						loadingStatus++;
						try {
							JSONArray earnedBadgeList = response.getJSONArray("EarnedBadgeList");
							// Saved for the offline branch, like the check-star history.
							TBDataManager.setOfflineEarnedBadgeList(earnedBadgeList);
							// User has history
							for (int i = 0; i < earnedBadgeList.length(); i++) {
								JournalListObject listObject = new JournalListObject(earnedBadgeList.getJSONObject(i), getActivity());
								journalListObjects.add(listObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						performLoadView();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (requestList != journalListObjects) return;
						loadingStatus++;
						performLoadView();
					}

					@Override
					public void resultFalseHandler(String errorCode) {
						if (requestList != journalListObjects) return;
						loadingStatus++;
						performLoadView();
					}
				}, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Network is offline currently
			checkStarHistoryList = TBDataManager.getOfflineCheckStarHistoryList();
			for(int i=0;i<checkStarHistoryList.length();i++){
				
				// The try sits inside the loop, so a malformed item is skipped and the rest of the
				// array still loads.
				try {
					JournalListObject	listObject = new JournalListObject(checkStarHistoryList.getJSONObject(i), getActivity());
					journalListObjects.add(listObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			journalListFragment.mCheckStarHistoryList = checkStarHistoryList;
			loadingStatus++;
			JSONArray earnedBadgeList = TBDataManager.getOfflineEarnedBadgeList();
			for(int i=0;i<earnedBadgeList.length();i++){
				
				try {
					JournalListObject	listObject = new JournalListObject(earnedBadgeList.getJSONObject(i), getActivity());
					journalListObjects.add(listObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loadingStatus++;
			performLoadView();
		}
		// The sync result is only logged; nothing here waits for it, and the stored journal list
		// is read as soon as this call returns.
		TBDataManager.syncMyJournal(new TBResponse(){

			@Override
			public void onResponse(JSONObject response) {
				Log.e(TAG, "OnResponse syncMyJournal");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void resultFalseHandler(String errorCode) {
			}
		});
		JSONObject journalResult = TBDataManager.getMyJournalList();
		Log.e(TAG,"OnResponse getMyJournalList");
		DCGlobal.DCLog.logJSONObject(journalResult);
		// Defaults to false, so a missing or non-boolean Result skips both the journal entries and
		// the planned places.
		Boolean result = false;
		try {
			result =  journalResult.getBoolean("Result");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(result){
			try {
				mJournalList = journalResult.getJSONArray("JournalList");
				for(int i=0;i<mJournalList.length();i++){
					JournalListObject listObject = new JournalListObject(mJournalList.getJSONObject(i), getActivity());
					journalListObjects.add(listObject);
				}
				mPlannedPoiList = TBDataManager.getTodayPlannedPoiList();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			journalListFragment.mJournalList = mJournalList;
		}
		// This is the only place the third count is added. It runs whatever the local journal
		// list reports, so performLoadView also renders when no list is stored.
		loadingStatus++;
		performLoadView();
 

	}
	
	/*
	 *  private void reloadPlannedPoi()
	 *  
	 *  Use mPlannedPoiList to update the UI
	 */
	private void reloadPlannedPoi(){
		
		// Get TextView Reference
		TextView periodPoiTitle = (TextView)mainView.findViewById(rPoiTitle);
		TextView poiOne = (TextView)mainView.findViewById(rPoiOne);
		TextView poiTwo = (TextView)mainView.findViewById(rPoiTwo);
		TextView poiThree = (TextView)mainView.findViewById(rPoiThree);
		TextView poiFour = (TextView)mainView.findViewById(rPoiFour);
		JSONArray plannedArray = null;
		// GET POI Based on Period, and make update
		if(null == mPlannedPoiList)
			mPlannedPoiList = new JSONObject();
		// Both night periods share the Evening list; a period outside the four cases, or a missing
		// key, leaves plannedArray null and hides the panel.
		switch (Global.AppGlobal.getTimePeriod()) {
		case MIDNIGHT:					
		case NIGHT:
			try {
				plannedArray = mPlannedPoiList.getJSONArray("Evening");
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;
		case AFTERNOON:

			try {
				plannedArray = mPlannedPoiList.getJSONArray("Afternoon");;
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;
		case MORNING:

			
				
			try {
				plannedArray = mPlannedPoiList.getJSONArray("Morning");
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;
		default:
			break;
		}
		if(null != plannedArray && plannedArray.length() != 0 ){
			periodPoiTitle.setText(getResources().getString(R.string.MyJournal_Title_Planned_Poi));
			// At most four places are shown, one per TextView. Example: six planned places fill
			// all four views and drop the last two; two places set only the first two views, and
			// the other two keep any earlier text.
			for(int i=0;i<(plannedArray.length()>4?4:plannedArray.length());i++){
				String poiName = null;
				TextView updatePoiView = null;
				try {
					poiName = plannedArray.getJSONObject(i).getString("PoiName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(i == 0)
					updatePoiView = poiOne;
				if(i == 1)
					updatePoiView = poiTwo;
				if(i == 2)
					updatePoiView = poiThree;
				if(i == 3)
					updatePoiView = poiFour;
				// A place without PoiName leaves its view unchanged.
				if(null != poiName){
					updatePoiView.setText(poiName);
				}
			}
			reloadJournalList();
			reloadMapViewData();
		}else{
			// hidePlannedPoiLayout reloads the list and map when its animation ends, so both
			// branches end with a reload while the panel is visible.
			hidePlannedPoiLayout();
		}
	}

	private void reloadJournalList() {
		journalListFragment.reloadJournalList();;
	}

	private void reloadMapViewData() {
		// Falls back to the default location when no fix is known, so the camera always has a
		// target.
		Location userLocation = TBLocationHelper.getLocation() != null ? TBLocationHelper.getLocation() : TBLocationHelper.getDefaultLocation();
		// Centers on the user at zoom 14 first; each located entry below calls moveTo again, so
		// when any entry has coordinates the camera ends on the last one in list order.
		getMapManger().moveTo(userLocation, 1000, 14.0f, false);
		getMapManger().removeAllMarkers();
		// Markers and their info views are rebuilt together, so views from the previous load are
		// dropped with their markers.
		infoWindowMap.clear();
		// Each bitmap is decoded once per reload and shared by all markers of its type.
		Bitmap journalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_myguide_tap);
		Bitmap checkStarBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_actionbar_checkstar);
    	for (JournalListObject journal : journalListObjects) {
    		JournalListObject.CheckinPoi poi = journal.getCheckinPoi();
    		// Entries with no check-in place or a NaN latitude get neither a marker nor an info
    		// view.
    		if(null != poi && !Double.isNaN(poi.latitude)){
    			View infoData = null;
    			// An entry of any other type stores a null view and still gets a marker with the
    			// check-star icon.
    			if(journal.getType() == JournalListObject.JournalObjectType.JOURNAL){
    				Log.d(TAG,"Add journal marker, lat:"+poi.latitude+",long:"+ poi.longitude);
    				infoData = new JournalDetailMapInfoWindow(getActivity(),null);
    			}else if(journal.getType() == JournalListObject.JournalObjectType.CHECKSTAR){
    				infoData = new CheckStarMapInfoWindow(getActivity(), null);
    			}
    			infoWindowMap.put(journal.getDataObject(), infoData);
    			
    			// The entry is attached to its marker so the info window adapter can read it back
    			// through getMarkerInfoData.
    			getMapManger().addMarker(new LatLng(poi.latitude, poi.longitude), null, null, journal.getType() == JournalListObject.JournalObjectType.JOURNAL ? journalBitmap : checkStarBitmap, false, false, journal);
    			getMapManger().moveTo(new LatLng(poi.latitude,poi.longitude), 0, 14.0f, false);
    		}
    	}
	}
	
	private View.OnClickListener getPlannedPoiCloseListener(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				hidePlannedPoiLayout();
			}
			
		};
	}

	private void loadPlannedPoiLayout(){
		// Only wires the close button; the panel's text comes from reloadPlannedPoi.
		mainView.findViewById(today_close_button).setOnClickListener(getPlannedPoiCloseListener());
	}
	
	private void hidePlannedPoiLayout(){
		final View plannedLayout = mainView.findViewById(planned_poi_view);
		View listView = mainView.findViewById(rListContainer);
		// An already hidden panel returns at once, without reloading the list or map.
		if(plannedLayout.getVisibility() == View.GONE)
			return;
		// Example: a 240 px tall panel gives y = -240, so the list container and the panel both
		// slide up by its height over 200 ms; the type arguments of 0 mean absolute pixel values.
		int y = plannedLayout.getHeight()*-1;
		TranslateAnimation animation = new TranslateAnimation(0,0,0,0,0,0,0,y);
		// With fillAfter off, both views snap back when the animation ends; setting the panel to
		// GONE at that moment lets the list take its space.
		animation.setFillAfter(false);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation anim) {
				plannedLayout.setVisibility(View.GONE);
				Log.d(TAG, "onAnimationEnd");
				reloadJournalList();
				reloadMapViewData();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
 				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
 				
			}
			
		});
		// One animation instance drives both views, so they move together and its listener runs
		// the reload.
		listView.startAnimation(animation);
		plannedLayout.startAnimation(animation);
		
	}

	@Override
	public void onBackFromAnotherFragment(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromAnotherFragment(isNetworkConnected, isNetworkStateChange);
		Log.i(TAG, "JournalFragment onBackFromAnotherFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void rightActionButtonClicked() {
		// Toggle Google maps if not in China
		if (TBGooglePlayServicesHelper.checkPlayServices(getActivity()) && !TBLocationHelper.isChinaRegion(getActivity())) {
			// When toggleGoogleMap returns true, the right button switches to the content icon and
			// the bottom menu is hidden; otherwise the map icon comes back. Without Play Services,
			// or inside the China region, the tap does nothing.
			if (toggleGoogleMap()) {
				// Set action bar right button to content icon
				Global.ActionBarUtils.setRightActionBar(getActivity(), this, rIconContent);
				toggleBottomMenu(false, false);
			} else {
				Global.ActionBarUtils.setRightActionBar(getActivity(), this, rIconMap);
			}
		}
	} 

	/**
	 * Opens a journal passed in as an argument, then removes the key so a later viewDidLoad with
	 * the same arguments does not open it again.
	 */
	private void handleSpecialArgument() {
		Bundle b = getArguments();
		String journalId = null;
		if (b != null && b.containsKey(JOURNAL_ID)) {
			journalId = b.getString(JOURNAL_ID);
			openJournalDetail(journalId,b);
			b.remove(JOURNAL_ID);
		}
	}

	@Override
	public void viewDidLoad(View inflatedView) {
		super.viewDidLoad(inflatedView);
		Global.AppGlobal.setWTScreenView("myjournal", "Page View", "Pageview", "Pageview");
		Log.i(TAG, "JournalFragment viewDidLoad");
		handleSpecialArgument();
		// performLoadView hides this dialog once all three sources have finished.
		Global.DCDialog.showLoadingDialog(getActivity());
        setBottomMenu(R.id.bottom_menu, true);
		
		initActionBar();
		initMap(main_page_view, map_view, main_page_view, this);
	
		// A zero-size rectangle at fixed coordinates, the same on every screen size, anchors the
		// tip.
		Rect buttonRect = new Rect(200, 1850, 200, 1850);
		SmartTipsDialog smartTipsDialog = new SmartTipsDialog(getActivity());
		smartTipsDialog.initSmartTips(false, buttonRect, R.drawable.st_15, null, false);
		smartTipsDialog.show();

	}

	@Override
	public void mapCreated(GoogleMap googleMap) {
		super.mapCreated(googleMap);
		getMapManger().setInfoWindow(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Every time an info window is built, the camera is also moved to the tapped
				// marker at zoom 12.
				getMapManger().moveTo(marker.getPosition(), 10, 12.0f, false);
				// Returning null when the marker has no entry makes the map fall back to
				// getInfoContents, which also returns null, so the default info window is used.
				JournalListObject poiObject = (JournalListObject) getMapManger().getMarkerInfoData(marker);
				View infoWindow = null;
				if (poiObject == null) {
					return null;
				}
				if(poiObject.getType() == JournalListObject.JournalObjectType.JOURNAL){
					JournalDetailMapInfoWindow tempView = (JournalDetailMapInfoWindow) infoWindowMap.get(poiObject.getDataObject());
					// Each view is filled only on its first display; later taps on the same marker
					// reuse it until reloadMapViewData builds new views.
					if (tempView.getData() == null) {
						tempView.setMarker(marker);
						tempView.setInfoData(poiObject.getDataObject());
					}
					infoWindow = tempView;
				}else if(poiObject.getType() == JournalListObject.JournalObjectType.CHECKSTAR){
					CheckStarMapInfoWindow tempView = (CheckStarMapInfoWindow) infoWindowMap.get(poiObject.getDataObject());
					if (tempView.getData() == null) {
						tempView.setMarker(marker);
						// Check-star views receive only the nested CheckStarPoi object, while
						// journal views get the whole entry.
						tempView.setInfoData(poiObject.getDataObject().optJSONObject("CheckStarPoi"));
					}
					infoWindow = tempView;
				}
				
				
				return infoWindow;
			}
			
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}

		});
	}

	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getString(R.string.Title_MyJournals));
		Global.AppGlobal.toggleWeatherBar(false, false);
		Global.ActionBarUtils.setRightActionBar(getActivity(), this, rIconMap);
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Shown on every appearance; performLoadView hides it after all three sources finish.
		Global.DCDialog.showLoadingDialog(getActivity());
		// Add Child Fragment if needed
		if (!isInit) {
			
			initActionBar();
			// Post a short delayed task to handle UI loading
			Handler handler = new Handler();
			// The load runs 100 ms later, and the isAdded check skips it if the fragment was
			// removed in the meantime.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!isAdded()) return;
					loadData();
				}
			}, 100);
		} else {
			journalListFragment = new JournalListFragment();
			FragmentManager fManager = getChildFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.add(rListContainer, journalListFragment);
			fTransaction.commit();
			// The child fragment decides when to call this listener; only then are
			// pull-to-refresh, the list load, loadData and the panel's close button set up.
			journalListFragment.onCreateListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setupJournalListFragmentRefreshListener();
					journalListFragment.loadJournalList();
					loadData();
					loadPlannedPoiLayout();
				}
			};
			// On this path the cached stencil list is also refreshed from the server.
			renewStencil();
		}
		
        toggleGoogleMap(false);

        // Scroll gestures on the list container drive the bottom menu through gestureResponse.
        setupGestureMenu(getView().findViewById(rListContainer), gestureResponse());
	}

	/**
	 * Pull-to-refresh reruns the whole loadData; the stale-reply check there keeps an older load's
	 * replies out of the new list.
	 */
	private void setupJournalListFragmentRefreshListener() {
		journalListFragment.setListRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
				
			}
		});
	}
 
    private GestureDetectorHandler.ScrollGestureListener gestureResponse()
    {
        GestureDetectorHandler.ScrollGestureListener scrollGestureListener = new GestureDetectorHandler.ScrollGestureListener()
        {
            @Override
            public void scrollVertical(Boolean isScrollDown)
            {
                // Scrolls that arrive after the fragment is detached are ignored; with the map
                // shown, the bottom menu gets the opposite of the scroll-down flag.
                if (!JournalFragment.this.isAdded()) return;
                if (isShowingMap()) {
                    toggleBottomMenu(!isScrollDown, false);
                }
            }

            @Override
            public void scrollHorizontal(Boolean isScrollRight)
            {
            }
        };
        return scrollGestureListener;
    }

    /**
     * Caches the server's stencil list per user under StencilList_ plus the user id, or guest
     * without a login token; for example, user id 42 gives StencilList_42. Location is sent only
     * when a fix exists, and on failure the previously cached list is kept.
     */
    private void renewStencil()
    {
        String tmpString = "guest";

        if (!DCAccountManager.getInstance().getLoginToken().isEmpty()) {
            tmpString = DCAccountManager.getInstance().getUserId();
        }
        // Copied into a final local so the response callback can use it.
        final String userId = tmpString;

        JSONObject param = new JSONObject();
        try {
            param.put("LoginToken", DCAccountManager.getInstance().getLoginToken());

            Location  location = TBLocationHelper.getLocation();
            if (location != null) {
                param.put("Latitude", location.getLatitude());
                param.put("Longitude", location.getLongitude());
            }
            Log.d("CameraFlow", "Param:" + param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TBDataManager.callOnlineAPI("GetUserStencilList", param, new TBResponse() {
            @Override
            public void onResponse(JSONObject response) {
                DCGlobal.DCLog.logJSONObject(response, "Stencil");
                try {
                    DCSharedPreferences.saveJSONArray("StencilList_" + userId, response.getJSONArray("StencilList"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void resultFalseHandler(String errorCode) {
            }
        }, this);
    }

	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
		
		// Buttons are told apart by their tag text; a tag matching none of the three gets only the
		// superclass handling.
		if(view.getTag().toString().equals(getString(R.string.bottom_menu_one))){
			// Create mode opening on the CreateGuide page, with a push-from-bottom transition.
			startManageJournal(JournalManageActivity.MODE_CREATE,"CreateGuide");
			Global.AppGlobal.setWTEventTracking("/TB/MyJournal", "Journal Event", "myjournal_event_createjournal");
			DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom); 
 		}
		
		if(view.getTag().toString().equals(getString(R.string.bottom_menu_two))){
			// click Add photo button
			startManageJournal(JournalManageActivity.MODE_CREATE,"PhotoPage");
			Global.AppGlobal.setWTEventTracking("/TB/MyJournal", "Journal Event", "myjournal_event_photo");
		}

		if (view.getTag().toString().equals(getString(R.string.bottom_menu_three))) {
			// Location is checked before the network, so when both are missing the GPS alert is
			// shown.
			if (TBLocationHelper.getLocation() == null) {
				Global.DCDialog.showAlertDialog(getActivity(), R.string.CheckStar_Alert_GPSOff);
			} else if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
				Global.DCDialog.showAlertDialog(getActivity(), getActivity().getString(R.string.CheckStar_Alert_Offline));
			} else {
				Global.AppGlobal.setWTEventTracking("/TB/MyJournal", "Journal Event", "myjournal_event_collectstars");
				Global.AppGlobal.pushCheckStarList(getActivity());
			}
 		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", getActivity().getClass().getName() + "onActivityResult");
		// Only a successful result whose request code matches the journal management resource
		// opens the returned journal's detail, passing all result extras.
		if(requestCode == getResources().getInteger(rManageRequest) && resultCode == Activity.RESULT_OK){
			Log.i(TAG,"result from edit journal" + data.toString());
			String	ID = data.getStringExtra("JournalId");
			openJournalDetail(ID,data.getExtras());
		}
    }

	

}
