/*
 * Shows one travel guide as a drag-sortable, day-by-day list of places and as clustered markers on
 * a map, with actions to edit, find places, fave, copy, comment on and share the guide. Loading
 * runs from viewDidAppear to loadGuideData, which reads the guide locally for the user's own guide
 * or online otherwise. It then goes to handleDataResponse, which builds schudulingList, and after
 * a 100 ms delay to reloadSchedulingData and reloadAllView, which rebuild the spinners, day
 * slider, list, markers and fave state. The isEditing flag decides what the menus, back handling,
 * item taps and pull-to-refresh do. Guides with more than one participant are locked online before
 * editing or finding places, and are unlocked on cancel and on every onStop. The day, time-slot
 * and POI-index fields drive which markers selectArrayForMapView passes to addMarkers.
 */
package com.seltara.sections.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreBackButtonListener;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.DCGlobal.DCData;
import com.elrevik.core.DCGlobal.DCLanguage;
import com.elrevik.core.DCGlobal.DeviceUtil;
import com.elrevik.core.DCGlobal.FragmentActivityUtils;
import com.elrevik.core.DCGlobal.FragmentActivityUtils.AnimationType;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.GestureDetectorHandler.ScrollGestureListener;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.data.googlemapmanager.GoogleMapInfoWindowListener;
import com.elrevik.core.data.weiboaccountmanager.WeiboRequestListener;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.SmartTipsDialog;
import com.elrevik.ui.TBActionBar;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.utils.TBGooglePlayServicesHelper;
import com.seltara.sections.guide.GuideDetailListAdapter.InitAnimationCallback;
import com.seltara.sections.guide.findplace.GuideFindPlaceActivity;
import com.seltara.sections.guide.findplace.PoiResultAdapter;
import com.seltara.sections.guide.setting.GuideSettingActivity;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.seltara.sections.map.GuideDetailMapInfoWindow;
import com.seltara.sections.poi.POIRenderer;
import com.seltara.sections.poi.PoiCluster;
import com.seltara.view.sections.BottomMenuView;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the map manager, bottom menu, gesture menu, scroll hooks and mainView that this class
 * calls throughout; mapCreated, viewDidLoad and viewDidAppear are the entry points it overrides.
 */
public class GuideDetailFragment extends TBMapFragment {
	
	/** Layout id */
	private static final int view_layout = R.layout.guide_detail_fragment;
	private static final int rStaticBackground = R.id.background_static_image;
	private static final int rMainPage = R.id.main_page;
	private static final int rAddplaceIcon = R.drawable.icon_titlebar_findaplace;
	private static final int rIconContent = R.drawable.icon_titlebar_info;
	private static final int rFaveIcon = R.drawable.icon_content_fave;
	private static final int rMapDrawable = R.drawable.icon_titlebar_mapview;
	private static final int rFaveDrawable = R.drawable.icon_actionbar_fave;
	private static final int rUnfaveDrawable = R.drawable.icon_actionbar_faved;
	private static final int rDefaultTitle = R.string.Title_MyGuide;

	/**
	 * Every flat index into schudulingList encodes day = index / 3 and section = index % 3, with
	 * sections 0, 1 and 2 written out as Morning, Afternoon and Evening in finishEditMode; for
	 * example index 7 is the third day's afternoon.
	 */
	final int NUM_OF_SECTIONS_PER_DAY = 3;
	/**
	 * Alpha given to day-slider labels other than the current day, which is drawn at full alpha 1.
	 */
	private static float DAY_SLIDER_INACTIVE_ALPHA = 0.25f;
	
	private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;
	private static final int rHeaderView = R.layout.guide_list_header;
	
	/**
	 * True selects the local read in loadGuideData, the five-button owner menu and fave slot 3;
	 * false selects the online read, the copy/fave/share menu with fave in slot 1, and the smart
	 * tip shown in viewDidLoad. copyGuide switches it to true after a successful copy.
	 */
	public Boolean isUserGuide = true;
	/**
	 * Edit-mode flag, set through showEditBottomMenu, editModeSetup and goFindPlaceActivity; it is
	 * read by the back handler, item taps, pull-to-refresh enabling, bottom-menu dispatch and
	 * goEditMode.
	 */
	private Boolean isEditing = false;
	protected static final int rFindPlaceRequestCode = R.integer.guideAddPlaceActivity;
	/**
	 * When true, the next reloadAllView runs the find-place action once and then clears the flag.
	 */
	private Boolean isFromWishList = false;
	private static final int rListView = R.id.drag_sort_list;
	private static final int rMapPage = R.id.tb_google_map;
	
	/**
	 * When true, the next onScroll call only clears the flag and returns without updating the day
	 * slider.
	 */
	private Boolean isScrollListenerLock = false;
	
	/** Views */
	private GuideDetailListAdapter mAdapter;
	private DragSortListView mListView;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout resultContainer;
	private TextView nearbyCount;
	private ListView nearbyListView;
	private ListView resultListView;

	private ImageButton refreshButton;
	
	/**
	 * Shown in the list header and in resetFave; addFave moves it by plus or minus one after the
	 * server confirms.
	 */
	private int faveCount;
	/**
	 * Total items across all sections, counted in initListView; viewDidAppear shows edit tip 12
	 * only when it is above zero.
	 */
	private int poiCount;
	private IconTextView headerFaveCountTextView;

	private String mGuideId;
	
	/**
	 * Guide JSON shared by every step: GuideSlots is read from it, handleDataResponse and
	 * finishEditMode write ThumbnailUrl into it, copyGuide replaces ParticipantList and
	 * GuideSetting, and finishEditMode sends the whole object as GuideSetting.
	 */
	private JSONObject mGuideDetail;

	/**
	 * Parsed only in the user-guide load path; a length above 1 is what makes editing and finding
	 * places call LockGuide first.
	 */
	private JSONArray mParticipantList;
	private Boolean isFave;
	private String actionBarTitleString;
	
	private static final int rLeftLine = R.id.guide_drag_sort_list_view_left_line;
	/**
	 * Running pixel offset of the list summed from calculateIncrementalOffset; pull-to-refresh is
	 * re-enabled only when it returns to 0 and the guide is not being edited.
	 */
	private int listViewOffset = 0;
	
	/** Adapter */
	private PoiResultAdapter resultAdapter;
	private PoiResultAdapter nearbyAdapter;
	
	private static final int rResultContainer = R.id.result_container;
	private static final int rNearbyCount = R.id.nearby_count;
	private static final int rNearbyListText = R.string.MyGuide_Text_NearbyList;
	private static final int rNearbyListView = R.id.nearby_listview;
	private static final int rResultListView = R.id.result_listview;

	private static final int rTimeSlotSpinner = R.id.guide_detail_timeslot_spinner;
	private static final int rDaySpinner = R.id.guide_detail_day_spinner;
	private static final int rDaySlider = R.id.guide_day_slider;
	private static final int rTimeSlotView = R.id.tb_google_map_timeslot_button;
	private static final int rPrevPoiBtn = R.id.guide_detail_prev_poi;
	private static final int rNextPoiBtn = R.id.guide_detail_next_poi;
	private static final int rBottomMenu = R.id.bottom_menu_container;
	private static final int rRefreshButton = R.id.refresh_location;
	
	private Spinner daySpinner, timeslotSpinner;
	private TextView prevPoiBtn, nextPoiBtn;
	private static final int rNormalBottomMenu = R.id.bottom_menu;
	private static final int rEditBottomMenu = R.id.custom_bottom_menu;
	private ViewGroup layout;
	
	/**
	 * Fixed rectangle handed to smart tip 12 in showSmartTips.
	 */
	private static final Rect rectForST12 = new Rect(0, 550, 0, 550);
	
	/**
	 * One label per day, where list index equals the 0-based day; rebuilt by updateDaySlider and
	 * highlighted by updateDaySliderTextAlpha.
	 */
	private ArrayList<TextView> daySliderTextViewArrayList = new ArrayList<TextView>();
	
	private ClusterManager<PoiCluster> mClusterManager;
	private HashMap<JSONObject, GuideDetailMapInfoWindow> markerInfoMap = new HashMap<JSONObject, GuideDetailMapInfoWindow>();

	/**
	 * Flat list of sections, three per day; after reloadSchedulingData its size is exactly
	 * Duration * 3.
	 */
	ArrayList<ArrayList<GuideItem>> schudulingList;
	
	/**
	 * 0-based day chosen in the map day spinner.
	 */
	int mapViewSelectedDay;
	/**
	 * Time-slot spinner position: 0 means the whole day, and 1 to 3 pick a single section of that
	 * day.
	 */
	int mapViewSelectedTimeSlot;
	/**
	 * Index of the highlighted POI within the current map selection; both spinners reset it to 0,
	 * and prev/next keep it within 0 to mapViewTotalSelectedPoi - 1.
	 */
	int mapViewSelectedPoi;
	/**
	 * Number of POIs in the current map selection, recomputed by selectArrayForMapView and used as
	 * the upper bound for the next button.
	 */
	int mapViewTotalSelectedPoi;
	
	public GuideDetailFragment(){
	}
	
	/**
	 * Must be set before loading, because loadGuideData, LockGuide, UnlockGuide, fave and share
	 * all send mGuideId.
	 */
	public void setGuideId(String guideId){
		this.mGuideId = guideId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setIsFromWishList(Boolean isFromWish){
		this.isFromWishList = isFromWish;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view returned by super is discarded and the inflated guide layout is returned
		// instead, unattached, so the container decides its placement.
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		actionBarTitleString = getString(rDefaultTitle);
		Global.AppGlobal.setWTScreenView("myguide_details", "Page View", "Pageview", "Pageview");
		this.setBottomMenu(rBottomMenu, true);
		// Starting in view mode also sets isEditing to false and installs the back-style action
		// bar buttons.
		this.showEditBottomMenu(false);
		this.initActionBar();
		// mapCreated, overridden below, is where the cluster manager and the marker listeners are
		// set up once the map exists.
		initMap(rMapPage, rMapPage, rMainPage, this);
		
		resultContainer = (LinearLayout) getView().findViewById(rResultContainer);
		nearbyCount = (TextView) getView().findViewById(rNearbyCount);
		nearbyListView = (ListView) getView().findViewById(rNearbyListView);
		resultListView = (ListView) getView().findViewById(rResultListView);
		nearbyAdapter = new PoiResultAdapter(getActivity());
		resultAdapter = new PoiResultAdapter(getActivity());
		resultListView.setAdapter(resultAdapter);
		// The result list holds the single POI picked on the map; a tap looks up that row's JSON
		// and opens its detail page.
		resultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					JSONObject data = ((PoiResultAdapter)resultListView.getAdapter()).getObjectByPosition(position);
					openPoiActivity(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		nearbyListView.setAdapter(nearbyAdapter);
		// The nearby list holds every POI of a tapped cluster; a tap opens the POI at that row.
		nearbyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					JSONObject data = ((PoiResultAdapter)nearbyListView.getAdapter()).getObjectByPosition(position);
					openPoiActivity(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		ImageView staticBackgroundImageView = (ImageView)this.mainView.findViewById(rStaticBackground);
		staticBackgroundImageView.setImageResource(Global.AppGlobal.getStaticBackgroundImage());
		
		daySpinner = (Spinner) getView().findViewById(rDaySpinner);
		timeslotSpinner = (Spinner) getView().findViewById(rTimeSlotSpinner);
		prevPoiBtn = (TextView) getView().findViewById(rPrevPoiBtn);
		nextPoiBtn = (TextView) getView().findViewById(rNextPoiBtn);
		refreshButton = (ImageButton) getView().findViewById(rRefreshButton);
		
		// The screen position of the action bar's sub button is only written to the log; nothing
		// else reads location.
		TBActionBar actionBar = new TBActionBar(getActivity());
		View actionBarView = actionBar.getSubButton();
		int[] location = new int[2];
		actionBarView.getLocationOnScreen(location);
		
		Log.d(TAG, "Absolute location x:"+location[0]+", y:"+location[1]);
		for(int i=0; i<location.length; i++){
			Log.d(TAG, "absolute location:"+location[i]);
		}
		
		Rect rect = new Rect();
		SmartTipsDialog dialog = new SmartTipsDialog(getActivity());
		// Guides that are not the user's show smart tip st_10 at a fixed rectangle. The check
		// happens here, so isUserGuide must be set before the view loads.
		if(!isUserGuide){
			rect.set(450, 1850, 450, 1850);
			dialog.initSmartTips(false, rect, R.drawable.st_10, null, false);
			dialog.show();
		}
	}

	/**
	 * While editing, back asks for confirmation through BackFromEditMode; otherwise the activity's
	 * back press is posted to run 50 ms later on this thread's Handler.
	 */
	private CoreBackButtonListener customBackEvent(){
		CoreBackButtonListener custom = new CoreBackButtonListener() {
			@Override
			public void onBackButtonPressed() {
				if (isEditing) {
					BackFromEditMode();
					
				} else {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getActivity().onBackPressed();
						}
					}, 50);
				}
			}
		};
		return custom;
	}
	/**
	 * The dialog cannot be dismissed without a choice. OK discards local edits through
	 * cancelEditMode (which also unlocks) and re-runs viewDidAppear; Cancel installs a fresh back
	 * listener so the next back press is still caught here.
	 */
	private void BackFromEditMode(){
		final Dialog dialog = Global.DCDialog.showQuestionDialog(getActivity(), getString(R.string.MyGuide_Alert_LeaveWhenEdit),
		R.string.General_Btn_OK, R.string.General_Btn_Cancel, new CustomDialogCallback() {
			
			@Override
			public void positiveButtonClicked(DialogInterface dialog, int which) {
				cancelEditMode();
				GuideDetailFragment.this.viewDidAppear();
			}
			
			@Override
			public void negativeButtonClicked(DialogInterface dialog, int which) {
				Global.AppGlobal.setCustomActionbarBackListener(customBackEvent());
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	
	}
	
	
	/**
	 * Runs from viewDidLoad, viewDidAppear, handleDataResponse and onActivityResult, so each call
	 * restores the title, back listener, map toggle and bottom-menu labels from the current
	 * fields.
	 */
	private void initActionBar(){
		Log.v("GuideDetailFragment", "initActionBar, initActionBar:"+actionBarTitleString);
		Global.AppGlobal.toggleWeatherBar(true, false);
		Global.ActionBarUtils.setActionBarTitle(getActivity(), actionBarTitleString);
		Global.AppGlobal.setCustomActionbarBackListener(customBackEvent());

		// toggleGoogleMap reports whether the map is now showing. When it is, the weather bar and
		// bottom menu are hidden, the button shows the info icon and the POI result area is shown;
		// otherwise all of these are reversed.
		ActionBarDelegate mActionBarDelegate = new ActionBarDelegate() {
			@Override
			public void rightActionButtonClicked() {
				if(Global.DCDialog.isNetworkConnected(getActivity(), true)){
					if(toggleGoogleMap()){
						Global.AppGlobal.toggleWeatherBar(false, false);
						toggleBottomMenu(false, false);
						Global.ActionBarUtils.setRightActionBar(getActivity(), this, rIconContent);
						resultContainer.setVisibility(View.VISIBLE);
					}else{
						Global.AppGlobal.toggleWeatherBar(true, false);
						toggleBottomMenu(true, false);
						Global.ActionBarUtils.setRightActionBar(getActivity(), this, rMapDrawable);
						resultContainer.setVisibility(View.GONE);
					}
				}
			}
		};
		
		Global.ActionBarUtils.setRightActionBar(getActivity(), mActionBarDelegate, rMapDrawable);
		// Without Play services, or when isChinaRegion is true, the map button is removed; the
		// same check makes addMarkers and the find-place delegate return early.
		if(!TBGooglePlayServicesHelper.checkPlayServices(getActivity()) || TBLocationHelper.isChinaRegion(getActivity())){
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		}
		BottomMenuView bottomMenuView = (BottomMenuView)getView().findViewById(R.id.bottom_menu);
		
		// The label strings set here act as action keys, because performActionbarAction matches
		// the tapped slot's label against the same string resources. resetFave depends on fave
		// sitting in slot 3 here and in slot 1 in the else branch.
		if(isUserGuide){
			bottomMenuView.setButton(0, R.drawable.icon_actionbar_editguide, this.getString(R.string.General_Button_EditGuide));
			bottomMenuView.setButton(1, R.drawable.icon_titlebar_findaplace, this.getString(R.string.General_Button_FindPlace));
			bottomMenuView.setButton(2, R.drawable.icon_actionbar_comments, this.getString(R.string.General_Button_Comment));
			bottomMenuView.setButton(3, R.drawable.icon_actionbar_like, this.getString(R.string.General_Button_Fave));
			bottomMenuView.setButton(4, R.drawable.icon_actionbar_share, this.getString(R.string.General_Button_Share));
			bottomMenuView.setEnabled(false);
		}else{
			// Slot 3 is cleared with a 0 icon; copy, fave and share then fill slots 0 to 2.
			bottomMenuView.setButton(3, 0);
			bottomMenuView.setButton(1, R.drawable.icon_actionbar_like, this.getString(R.string.General_Button_Fave));
			bottomMenuView.setButton(2, R.drawable.icon_actionbar_share, this.getString(R.string.General_Button_Share));
			bottomMenuView.setButton(0, R.drawable.icon_actionbar_copyguide,this.getActivity().getResources().getString(R.string.General_Button_CopyGuide));
		}
	}



	@Override
	public void mapCreated(GoogleMap googleMap) {
		Location userLocation = TBLocationHelper.getDefaultLocation();
		getMapManger().moveTo(userLocation, 200, 14, false);
		
		getMapManger().setInfoWindowListener(new GoogleMapInfoWindowListener() {
			
			@Override
			public void onClick(Marker marker) {
				
				JSONObject jobj = (JSONObject)getMapManger().getMarkerInfoData(marker);
				DCGlobal.DCLog.logJSONObject(jobj);
				openPoiActivity(jobj);
			}
		});
		
		
		mClusterManager = new ClusterManager<PoiCluster>(getActivity(), getMapManger().getMap());
	    mClusterManager.setRenderer(new POIRenderer(getActivity(), getMapManger().getMap(), mClusterManager));

	    getMapManger().getMap().setOnCameraChangeListener(mClusterManager);
	    getMapManger().getMap().setOnMarkerClickListener(mClusterManager);

	    
	    // A single marker tap shows only that POI in the result list, with distance. Returning
	    // false lets the map's default marker-tap behaviour still run.
	    mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<PoiCluster>() {

			@Override
			public boolean onClusterItemClick(PoiCluster item) {
				nearbyCount.setVisibility(View.GONE);
				nearbyListView.setVisibility(View.GONE);
				resultListView.setVisibility(View.VISIBLE);
				resultContainer.setVisibility(View.VISIBLE);
				JSONArray poiList = new JSONArray();
				poiList.put(item.data);
				resultAdapter.setShowDistance(true);
				resultAdapter.setPoiList(poiList);
				return false;
			}
		});
	    
	    // A cluster tap lists every POI in the cluster in the nearby list and hides the
	    // single-result list.
	    mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<PoiCluster>() {

			@Override
			public boolean onClusterClick(Cluster<PoiCluster> cluster) {
				nearbyCount.setVisibility(View.VISIBLE);
				nearbyListView.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
				resultContainer.setVisibility(View.VISIBLE);
				String desc = "";
				JSONArray poiList = new JSONArray();
				for(PoiCluster p:cluster.getItems()){
					if(desc==""){
						desc = p.catId;
					}
					if(!p.catId.equalsIgnoreCase(desc)){
						desc = "all";
					}
					poiList.put(p.data);
				}
				// The header text is rebuilt from scratch here. It is the cluster size, followed
				// for language preference 0 by a space and the localised activities word; for
				// example, a cluster of 4 gives "4 " plus that word, which is then formatted into
				// rNearbyListText.
				desc = "";
				if(DCLanguage.getLanguagePref(getActivity()) == 0){
					desc = " "+getString(R.string.MyGuide_Text_NearbyList_Activities);
				}

				desc = cluster.getSize()+desc;
				nearbyAdapter.setShowDistance(true);
				nearbyAdapter.setPoiList(poiList);
				nearbyCount.setText(String.format(getString(rNearbyListText), desc));
				return false;
			}
		});
		
		// Raising the time-slot bar, the result container and the refresh button draws them above
		// the map view.
		LinearLayout timeSlotView = (LinearLayout) getActivity().findViewById(
				rTimeSlotView);
		
		timeSlotView.bringToFront();
		resultContainer.bringToFront();
		refreshButton.bringToFront();
			
	}

	
	/**
	 * Replaces all cluster items with the POIs in the given sections. itemId counts only items
	 * that were actually added, across sections in order. When it equals mapViewSelectedPoi, that
	 * POI alone is shown in the result list and the camera moves to it. For example, with [[A, B],
	 * [C]] and index 2, C is picked. An item lacking Latitude, Longitude or CategoryId throws, is
	 * skipped and is not counted.
	 */
	private void addMarkers(ArrayList<ArrayList<GuideItem>> items){
		if(!TBGooglePlayServicesHelper.checkPlayServices(getActivity()) || TBLocationHelper.isChinaRegion(getActivity())){
			return;
		}
		mClusterManager.clearItems();
		int itemId = 0;
		for(int i=0; i<items.size(); i++){
			ArrayList<GuideItem> dayItems = items.get(i);
			for(int k=0; k<dayItems.size(); k++){
				GuideItem item = dayItems.get(k);
				if(item == null){
					continue;
				}
				JSONObject poi = item.getData();
				Location poiLocation = new Location("HKTB");
				try {
					poiLocation.setLatitude(poi.optDouble("Latitude"));
					poiLocation.setLongitude(poi.optDouble("Longitude"));
					PoiCluster newCluster = new PoiCluster(new LatLng(poi.getDouble("Latitude"), poi.getDouble("Longitude")), poi.getString("CategoryId"), poi);
					mClusterManager.addItem(newCluster);
					if(itemId == mapViewSelectedPoi){
						nearbyCount.setVisibility(View.GONE);
						nearbyListView.setVisibility(View.GONE);
						JSONArray poiList = new JSONArray();
						poiList.put(poi);
						resultAdapter.setShowDistance(true);
						resultAdapter.setPoiList(poiList);
						getMapManger().moveTo(poiLocation, 1000, 14, false);
						
					}
					itemId++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Re-clustering after the bulk add makes the renderer draw the new set.
		mClusterManager.cluster();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		this.setBottomMenu(rBottomMenu, true);
		setupGestureMenu(this.mListView, gestureResponse());
		if(isInit){
			loadGuideData(true);
		}
		initActionBar();
		if(this.isShowingMap()){
			Global.AppGlobal.toggleWeatherBar(false, false);
		}
		setupActionBarButtons(isEditing);
		
		// Tip 12 explains editing, so it is skipped for a guide with no places.
		if((isEditing) && (poiCount > 0)) {
			showSmartTips(12);
		}
	}

	/**
	 * Used only from reloadAllView when arriving from the wish list. Shared guides need an online
	 * LockGuide success before find-place opens; being offline, a timeout or a false result shows
	 * an alert and opens nothing.
	 */
	private ActionBarDelegate clickToAddplaceListener(){
		return new ActionBarDelegate() {
			@Override
			public void rightActionButtonClicked() {
				if(!TBGooglePlayServicesHelper.checkPlayServices(getActivity()) || TBLocationHelper.isChinaRegion(getActivity())){
					return;
				}
				
				if(((mParticipantList != null) && (mParticipantList.length() > 1))){
					// Need to lock guide
					if(!DCData.isNetworkConnected(getActivity())){
						Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.MyGuide_Msg_OnlineOnly));
					}else{
						JSONObject params = new JSONObject();
						try {
							params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
							params.put("GuideId", mGuideId);
							TBDataManager.callOnlineAPI("LockGuide", params, new TBResponse() {

								@Override
								public void onResponse(JSONObject data) {
									goFindPlaceActivity();
								}
								
								@Override
								public void onErrorResponse(VolleyError error) {
									Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.General_Alert_Timeout));
								}
								
								@Override
								public void resultFalseHandler(String errorMessage) {
									Global.DCDialog.showErrorAlertDialog(errorMessage, getActivity(), null);
								}
							}, this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}else{
					goFindPlaceActivity();
				}
				
			}
		};
	}
	
	/**
	 * Edit mode is switched on before launching, so the list is editable when the user returns.
	 * The adapter's current sections go out as inputList, and onActivityResult reads the edited
	 * list back as outputList. Offline, only an alert is shown and edit mode is left unchanged.
	 */
	private void goFindPlaceActivity(){
		if(this.getActivity() != null){
			if(!DCData.isNetworkConnected(getActivity())){
				Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.MyGuide_Msg_OnlineOnly));
			}else {
				isEditing = true;
				this.showEditBottomMenu(true);
				mAdapter.setEditMode(true);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), GuideFindPlaceActivity.class);
				ArrayList<ArrayList<GuideItem>> passList = mAdapter.guideDataArrayList;
				intent.putExtra("inputList", passList);
				intent.putExtra("GuideName", actionBarTitleString);
				intent.putExtra("isFromWishList", isFromWishList);
				getActivity().startActivityForResult(intent, getResources().getInteger(rFindPlaceRequestCode));
				
				FragmentActivityUtils.setActivityAnimation(getActivity(), AnimationType.SlideinFromRight);

				Global.AppGlobal.setWTEventTracking("/TB/MyGuide/Details", "Guide Event", "myguide_details_event_findaplace");

			}
		}
	}
	
	/**
	 * Plain reloads do not shift the pull-to-refresh view.
	 */
	private void loadGuideData(Boolean isUpdatePoi){
		this.loadGuideData(isUpdatePoi, false);
	}	
	
	/**
	 * Loads the guide details and refreshes all views.
	 * @param isUpdatePoi if true, rebuilds the scheduling list from the guide slots
	 */
	private void loadGuideData(Boolean isUpdatePoi, final boolean isRefreshPoi){
		JSONObject params = new JSONObject();
		try {
			params.put("GuideId", mGuideId);
			params.put("GetComment", false);
			params.put("GetHistory", false);
			params.put("GetParticipant", true);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(this.isUserGuide){
			Log.d(this.getClass().getName(), "GuideTime start:"+Calendar.getInstance().getTimeInMillis());
			JSONObject response = TBDataManager.getGuideDetails(mGuideId);
			if(response.length() == 0){
				getActivity().onBackPressed();
				return;
			}
			try {
				mGuideDetail = response;
				Log.d(this.getClass().getName(), "GuideTime response:"+Calendar.getInstance().getTimeInMillis());
				DCGlobal.DCLog.logJSONObject(response, "Guide detail");
				String participantListString = response.optString("ParticipantList");
				// ParticipantList arrives as a string and is parsed here; on a parse failure the
				// previous mParticipantList is kept.
				mParticipantList = new JSONArray(participantListString);
			}catch(JSONException e){
				
			}
			handleDataResponse(isUpdatePoi);
			Global.DCDialog.hideLoadingDialog();
			if(pullToRefreshScrollView != null){
				pullToRefreshScrollView.onRefreshComplete();
				if(isRefreshPoi){
					pullToRefreshScrollView.setY(pullToRefreshScrollView.getY()- DeviceUtil.scaleFactor*20);
				}
			}
		}else{
			if(DCData.isNetworkConnected(getActivity())){
				try {
					// Overrides the true set above, so online reads come without participants and
					// mParticipantList keeps its earlier value.
					params.put("GetParticipant", false);
					Global.DCDialog.showLoadingDialog(getActivity());
					TBDataManager.callOnlineAPI("GetGuideDetails", params, new TBResponse() {
						
						@Override
						public void onResponse(JSONObject data) {
							Global.DCDialog.hideLoadingDialog();
							try {
								mGuideDetail = data.getJSONObject("GuideDetails");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handleDataResponse(isUpdatePoi);
							if(pullToRefreshScrollView != null){
								pullToRefreshScrollView.onRefreshComplete();
								if(isRefreshPoi){
									pullToRefreshScrollView.setY(pullToRefreshScrollView.getY()-DeviceUtil.scaleFactor*20);
								}
							}
						}
						
						// Both failure paths only close the loading dialog and end the refresh;
						// mGuideDetail and the views stay as they were.
						@Override
						public void onErrorResponse(VolleyError error) {
							Global.DCDialog.hideLoadingDialog();
							if(pullToRefreshScrollView != null){
								pullToRefreshScrollView.onRefreshComplete();
								if(isRefreshPoi){
									pullToRefreshScrollView.setY(pullToRefreshScrollView.getY()-DeviceUtil.scaleFactor*20);
								}
							}
						}

						@Override
						public void resultFalseHandler(String errorCode) {
							Global.DCDialog.hideLoadingDialog();
							if(pullToRefreshScrollView != null){
								pullToRefreshScrollView.onRefreshComplete();
								if(isRefreshPoi){
									pullToRefreshScrollView.setY(pullToRefreshScrollView.getY()-DeviceUtil.scaleFactor*20);
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Offline, the guide already held in mGuideDetail (for example, one given through
				// setGuideDetail) is rendered instead.
				handleDataResponse(isUpdatePoi);
			}
			}
	}	
	

	
	/**
	 * GuideSlots is stored as a JSON string and is parsed before use. With isUpdatePoi false the
	 * current schudulingList is kept, so sections edited in memory are not overwritten.
	 */
	private void handleDataResponse(Boolean isUpdatePoi){
		try {
			
			String guideSlotsString = mGuideDetail.getString("GuideSlots");
			JSONArray guideSlots = new JSONArray(guideSlotsString);
			if(isUpdatePoi){
				schudulingList = convertGuideSlotsToGuideItem(guideSlots);
			}
			
			// The thumbnail is the first item of the first non-empty section; for example,
			// sections [[], [X, Y]] give X's ThumbnailUrl. When every section is empty, null is
			// put, which org.json treats as removing the key.
			String thumbnailUrlString = null;
			GuideItem item = null;
			for(ArrayList<GuideItem> items : schudulingList){
				for(GuideItem guideItem : items){
					item = guideItem;
					break;
				}
				if(item != null){
					thumbnailUrlString = item.getData().optString("ThumbnailUrl");
					break;
				}
				
			}
			if(thumbnailUrlString != null){
				Log.d(TAG, "guide thumbnail url:"+thumbnailUrlString);
			}
			mGuideDetail.put("ThumbnailUrl", thumbnailUrlString);
			
			Log.d(TAG, "GuideDetail - schedulingList"+schudulingList);
			
			isFave = mGuideDetail.optBoolean("IsFaved");
			faveCount = mGuideDetail.optInt("FaveCount");
			actionBarTitleString = mGuideDetail.getString("GuideName");
			initActionBar();
			
			Log.d(this.getClass().getName(), "GuideTime before reload:"+Calendar.getInstance().getTimeInMillis());
			// Scheduling and view reloads are posted to run 100 ms later on this thread, after the
			// action bar has been set up.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					reloadSchedulingData();
					reloadAllView();
				}
			}, 100);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reconciles the section count with Duration, then rebuilds the map day spinner and wires all
	 * map-control listeners.
	 */
	private void reloadSchedulingData(){
		
		try {
			/* Pad or trim the list to three sections per day */
			int duration = mGuideDetail.getInt("Duration");
			// For example, Duration 2 needs 6 sections: 3 sections get 3 empty ones appended,
			// while 9 sections lose the last 3 together with their places.
			if(duration*NUM_OF_SECTIONS_PER_DAY > schudulingList.size()){
				int difference = (duration*NUM_OF_SECTIONS_PER_DAY)-schudulingList.size();
				for(int i=0; i<difference; i++){
					schudulingList.add(new ArrayList<GuideItem>());
				}
			}else if(duration*NUM_OF_SECTIONS_PER_DAY < schudulingList.size()){
				int difference = schudulingList.size()-(duration*NUM_OF_SECTIONS_PER_DAY);
				for(int i=0; i<difference; i++){
					schudulingList.remove(schudulingList.size()-1);
				}
			}
			
			String[] dayStrings = new String[duration];
			String tmp = getActivity().getResources().getString(
					R.string.MyGuide_Label_Day);
			for (int i = 0; i < duration; i++) {
				// Each label replaces "%d" in the day resource with the 1-based day number.
				dayStrings[i] = tmp.replace("%d", "" + (i + 1));
			}
			ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(
					this.getActivity(),
					android.R.layout.simple_spinner_item,
					dayStrings);
			dayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			daySpinner.setAdapter(dayAdapter);
			daySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View view, int position, long id) {
							Log.d("GuideMapView", "Day:" + (position + 1));
							mapViewSelectedDay = position;
							mapViewSelectedPoi = 0;
							selectArrayForMapView();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
			timeslotSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View view, int position, long id) {
							// 0 = All, 1 = Morning, 2 = Afternoon, 3 = Evening
							Log.d("GuideMapView",
									"(0 = All, 1 = Morning, 2 = Afternoon, 3 = Evening)");
							Log.d("GuideMapView", "TimeSlot:"
									+ position);

							mapViewSelectedTimeSlot = position;
							mapViewSelectedPoi = 0;
							selectArrayForMapView();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
			// Prev stops at 0 and next stops at mapViewTotalSelectedPoi - 1; both then redraw the
			// markers so the new index is highlighted.
			prevPoiBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mapViewSelectedPoi>0){
						mapViewSelectedPoi--;
					}
					selectArrayForMapView();
				}
			});
			nextPoiBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mapViewSelectedPoi<mapViewTotalSelectedPoi-1){
						mapViewSelectedPoi++;
					}
					selectArrayForMapView();
				}
			});
			
			refreshButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The camera moves only when a current location is known; otherwise the tap
					// does nothing.
					Location location = TBLocationHelper.getLocation();
					if(location != null){
						getMapManger().moveTo(location, 500, 14, true);
					}
				}
			});
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the map selection from the day and time-slot fields. Slot 0 merges the day's three
	 * sections; slot k from 1 to 3 takes section day * 3 + k - 1, so the second day (day 1) with
	 * slot 2 gives index 4, that day's afternoon. The single-slot case uses the stored section
	 * list itself rather than a copy. Wrapping the result as one section makes addMarkers count
	 * mapViewSelectedPoi within this selection only.
	 */
	private void selectArrayForMapView(){
		int targetItem = (mapViewSelectedDay*NUM_OF_SECTIONS_PER_DAY);
		ArrayList<ArrayList<GuideItem>> newSchudulingList = new ArrayList<ArrayList<GuideItem>>();
		ArrayList<GuideItem> dayItems = new ArrayList<GuideItem>();
		mapViewTotalSelectedPoi = 0;
		switch(mapViewSelectedTimeSlot){
		case 0:
			for(int i=0; i<NUM_OF_SECTIONS_PER_DAY; i++){
				dayItems.addAll(schudulingList.get(targetItem));
				mapViewTotalSelectedPoi += schudulingList.get(targetItem).size();
				targetItem++;
			}
			break;
		case 1:
		case 2:
		case 3:
			targetItem += (mapViewSelectedTimeSlot-1);
			dayItems = schudulingList.get(targetItem);
			mapViewTotalSelectedPoi += schudulingList.get(targetItem).size();
			break;
		}
		newSchudulingList.add(dayItems);
		addMarkers(newSchudulingList);
	}
	
	/**
	 * Swaps the normal and edit bottom menus and keeps isEditing and the action bar buttons in
	 * step with them. Pull-to-refresh is turned off while editing; the null checks cover calls
	 * made before initListView has assigned the view.
	 */
	private void showEditBottomMenu(Boolean isEditMode){
		View normal = mainView.findViewById(rNormalBottomMenu);
		View edit = mainView.findViewById(rEditBottomMenu);
		isEditing = isEditMode;
		setupActionBarButtons(isEditMode);
		if(isEditMode){
			normal.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			if(pullToRefreshScrollView != null){
				pullToRefreshScrollView.setIsPullToRefreshEnabled(false);
			}
		}else{
			normal.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			if(pullToRefreshScrollView != null){
				pullToRefreshScrollView.setIsPullToRefreshEnabled(true);
			}
		}
		
	}
	
	/**
	 * In edit mode the right button saves through finishEditMode and the left shows a cancel icon;
	 * otherwise the left shows the back icon.
	 */
	private void setupActionBarButtons(Boolean isEditMode){
		if(isEditMode){
			ActionBarDelegate doneListener = new ActionBarDelegate() {
				@Override
				public void rightActionButtonClicked() {
					finishEditMode();
				}
			};
			Global.ActionBarUtils.setRightActionBar(getActivity(), doneListener, R.drawable.icon_actionbar_ok);
			Global.ActionBarUtils.setActionBarLeftImage(getActivity(), R.drawable.icon_actionbar_cancel);
		}else{
			Global.ActionBarUtils.setActionBarBeBackButton(getActivity(), true);
			Global.ActionBarUtils.setActionBarLeftImage(getActivity(), R.drawable.icon_titlebar_back);
		}
	}
	
	/**
	 * Rebuilt in full on every reload and after find-place returns: pull-to-refresh, the empty
	 * state, a new adapter, header, footer, scroll tracking and item listeners.
	 */
	private void initListView(ArrayList<ArrayList<GuideItem>>items){ 
		pullToRefreshScrollView = (PullToRefreshScrollView)getView().findViewById(R.id.guide_detail_pullrefresh);
		if(isEditing){
			pullToRefreshScrollView.setIsPullToRefreshEnabled(false);
		}else{
			pullToRefreshScrollView.setIsPullToRefreshEnabled(true);
		}
		pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				// Online, the view is shifted down 20 * scaleFactor while syncing, and a
				// successful sync calls loadGuideData(true, true), which shifts it back. Offline,
				// the refresh simply ends.
				if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
					refreshView.setY(refreshView.getY()+DeviceUtil.scaleFactor*20);
					TBDataManager.syncMyGuide(new AbstractResponse() {
						@Override
						public void onResponse(JSONObject data) {
							loadGuideData(true, true);
						}
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void resultFalseHandler(String errorCode) {
						}
					});
					
					
				}else{
					refreshView.onRefreshComplete();
				}
				
			}
		});
		
		
		final Date arrivalDate = this.getArrivalDate();
		mListView = (DragSortListView) mainView.findViewById(rListView);
		int listSize = 0;
		for(ArrayList<GuideItem> guideItems:schudulingList){
			listSize += guideItems.size();
		}
		poiCount = listSize;
		RelativeLayout noPoiLayout = (RelativeLayout) getActivity().findViewById(R.id.guide_mainlist_NoPoiRelativeLayout);
		LinearLayout daySliderLayout = (LinearLayout) mainView.findViewById(rDaySlider);
		// With no places at all, the slider is hidden, the list is made fully transparent and the
		// empty panel offers a button into find-place.
		if (listSize == 0) {
			daySliderLayout.setVisibility(View.GONE);
			mListView.setAlpha(0);
			noPoiLayout.setVisibility(View.VISIBLE);
			Button findActivityBtn = (Button)noPoiLayout.findViewById(R.id.guide_nopoi_btn);
			findActivityBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goFindPlaceActivity();
				}
			});
		}else{
			daySliderLayout.setVisibility(View.VISIBLE);
			mListView.setAlpha(1);
			noPoiLayout.setVisibility(View.GONE);
		}
		
		setupGuideDetailListAdapter(items, arrivalDate);
		setupGestureMenu(this.mListView, gestureResponse());
		
		GestureDetectorHandler.getInstance().setScrollActionListener(new GestureDetectorHandler.ScrollActionListener() {
			
			int y = 0;
			@Override
			public void onScroll(float distanceY) {	
				Log.d(TAG, "Scroll distance Y:"+distanceY);
				y=y+(int)distanceY;
			}
		});
		
		// Header and footer are added before setAdapter, because older Android releases require
		// header and footer views to be added before an adapter is set.
		injectRefreshViewListViewRelation();
		setupListViewHeader(arrivalDate);
		setupListViewFooter();
		mListView.setAdapter(mAdapter);

		mListView.setDropListener(dragDropPoiResponse());
		mListView.setOnItemClickListener(guideDetailItemClickedListener());
        // Below Android 4.2, a touch listener shares drags between the list and the
        // pull-to-refresh parent. On down, the parent may not intercept. On the first downward
        // move with the top row showing, interception is released so the pull can start. The event
        // is always passed to the list and reported as handled.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
	        mListView.setOnTouchListener(new OnTouchListener() {
				private float positionY;
				private Boolean isFirstMove = true;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("GuideDetail", "GuideDetail - onTouch:"+event);
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						isFirstMove = true;
						positionY = event.getY();
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						isFirstMove = false;
						break;
					case MotionEvent.ACTION_MOVE:
						if(isFirstMove){
							if(event.getY()>positionY){
								if(mListView.getFirstVisiblePosition() == 0){
									v.getParent().requestDisallowInterceptTouchEvent(false);
									isFirstMove = false;
								}
							}
						}
						break;
					}
					v.onTouchEvent(event);
					return true;
				}
			});
        }
        
        
	}
	/**
	 * A drag from one row to another only tells the adapter, which performs the reorder.
	 */
	private DropListener dragDropPoiResponse(){
		return new DropListener() {
			
			@Override
			public void drop(int from, int to) {
				mAdapter.customUpdateFromDropListener(from, to);
			}
		};
	}


	/**
	 * Taps open the POI detail page only when online and not editing. position - 1 skips the one
	 * header row added in setupListViewHeader.
	 */
	private OnItemClickListener guideDetailItemClickedListener(){
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!Global.DCDialog.isNetworkConnected(getActivity(), true)){
					return;
				}
				GuideItem guideItem = (GuideItem) mAdapter.getItem(position-1);
				if (guideItem != null && !isEditing) {
					openPoiActivity(guideItem.getData());
				}
				
			}
		};
	}
	
	/**
	 * A new adapter gets the sections, the arrival date used for day labels, the left timeline
	 * layout and the current edit state.
	 */
	private void setupGuideDetailListAdapter(ArrayList<ArrayList<GuideItem>> items, Date date) {
		mAdapter = new GuideDetailListAdapter(getActivity(), items);
		
		mAdapter.arrivalDate = date;
		RelativeLayout leftLineRelativeLayout = (RelativeLayout)this.mainView.findViewById(rLeftLine);
		mAdapter.setLeftLineRelativeLayout(leftLineRelativeLayout);
		mAdapter.setEditMode(isEditing);
		
	}
	
	/**
	 * Returns null when ArrivalDate is missing, empty, or the literal text "null"; with null, the
	 * header shows only "Day 1" without a date.
	 */
	private Date getArrivalDate(){
		String arrivalDateString;
		try {
			arrivalDateString = mGuideDetail.getString("ArrivalDate");
			Log.i(this.TAG, "arrivalDate:"+arrivalDateString);
			if(!TextUtils.isEmpty(arrivalDateString) && (arrivalDateString != null) && (arrivalDateString != "null")){
				Date arrivalDate = DCGlobal.DCData.getDateFromJSONDate(arrivalDateString);
				return arrivalDate;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Scrolling down hides the weather bar and bottom menu and scrolling up shows them again, but
	 * only while the fragment is attached, visible and not showing the map.
	 */
	private ScrollGestureListener gestureResponse(){
		return new ScrollGestureListener() {
			@Override
			public void scrollVertical(Boolean isScrollDown) {
				if (isAdded() && isVisible() && !isShowingMap()) {
					Global.AppGlobal.toggleWeatherBar(!isScrollDown, true);
					toggleBottomMenu(!isScrollDown, false);
				}
			}
			@Override
			public void scrollHorizontal(Boolean isScrollRight) {
			}
		};
	}

	/**
	 * Adds offset tracking on top of the fragment's own scroll handlers. The offset decides
	 * whether pull-to-refresh may start, so a pull only begins when the list sits at its top.
	 */
	private void injectRefreshViewListViewRelation() {
		mListView.setOnScrollListener(new OnScrollListener() {

			private SparseArray<Integer> mPositions;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GuideDetailFragment.this.onScrollStateChanged(view,scrollState);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listViewOffset = listViewOffset
						+ calculateIncrementalOffset(view, firstVisibleItem, visibleItemCount);
				if(listViewOffset != 0){
					pullToRefreshScrollView.setIsPullToRefreshEnabled(false);
				}else{
					if(!isEditing){
						pullToRefreshScrollView.setIsPullToRefreshEnabled(true);
					}
				}
				Log.d(TAG, "Listview offset:" + listViewOffset);
				GuideDetailFragment.this.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
				
			}
			
			 // Records each visible child's top keyed by adapter position, then compares with the
			 // previous call through the first position seen in both calls. For example, position
			 // 3 moving from top 100 to 80 returns -20. The first call, or a jump that leaves no
			 // position in common, returns 0.
			 public int calculateIncrementalOffset(AbsListView list, int firstVisiblePosition, int visibleItemCount) {
		            int incrementalOffset = 0;
		            SparseArray<Integer> previousPositions = mPositions;
		            mPositions = new SparseArray<Integer>();
		            for (int i = 0; i < visibleItemCount; i++) {
		                View view = list.getChildAt(i);
		                int top = view.getTop();
		                mPositions.put(firstVisiblePosition + i, top);
		            }

		            if (previousPositions != null) {
		                // I assume the views in ListView are sorted so that any item added to the view to
		                // the bottom from the last time the onScroll method
		                // was called has an entry in previousPositions.
		                for (int i = 0; i < previousPositions.size(); i++) {
		                    int position = previousPositions.keyAt(i);
		                    int previousTop = previousPositions.get(position);

		                    Integer newTop = mPositions.get(position);
		                    if (newTop != null){ // any View that was already visible from the last time onScroll method
		                        // was called
		                        incrementalOffset = newTop - previousTop;
		                        break;
		                    }
		                }
		            }

		            return incrementalOffset;
		        }

		});
	}
	
	/**
	 * The first call inflates the header: a day-1 label with the arrival date, a Morning label and
	 * a fave counter pinned bottom-right, kept invisible until the adapter's start animation fades
	 * it in. Later calls only refresh the day label. headerFaveCountTextView is assigned only
	 * here, so resetFave needs this to have run first.
	 */
	private void setupListViewHeader(Date date){
		if (mListView.getHeaderViewsCount() < 1) {
			layout = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.guide_list_header, null);

			layout.setVisibility(View.INVISIBLE);
			TextView sectionTimeTextView = (TextView) layout.findViewById(R.id.period_textview);
			TextView sectionDayTextView = (TextView) layout.findViewById(R.id.day_textview);

			layout.findViewById(R.id.top_line).setVisibility(View.INVISIBLE);

			sectionDayTextView.setTag("SectionTime");
			if(date != null){
				sectionDayTextView.setText(String.format(getString(R.string.MyGuide_Label_Day), 1) + " (" + TBDateFormatter.getGernalDayFormat(getActivity(), date) + ")");
			}else {
				sectionDayTextView.setText(String.format(getResources().getString(R.string.MyGuide_Label_Day), 1));
			}
			sectionTimeTextView.setText(getResources().getString(R.string.MyGuide_Label_Morning));
			RelativeLayout dayLayout = (RelativeLayout) layout.findViewById(R.id.guide_cell_day);
			IconTextView faveIconTextView = new IconTextView(getActivity());
			faveIconTextView.getIconImageView().setImageResource(rFaveIcon);
			faveIconTextView.getIconTextView().setTextColor(this.getResources().getColor(R.color.tb_white));
			faveIconTextView.getIconTextView().setText(""+faveCount);
			faveIconTextView.getIconTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font26));
			faveIconTextView.getIconTextView().setShadowLayer(2, 2, 2,
					getResources().getColor(R.color.BlackShadow));

			headerFaveCountTextView = faveIconTextView;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			faveIconTextView.setLayoutParams(params);
			dayLayout.addView(faveIconTextView);

			mAdapter.setInitAnimationCallback(new InitAnimationCallback() {

				@Override
				public void animationStart(Animation animation) {
					layout.setVisibility(View.VISIBLE);
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_cell_fadein);
					layout.startAnimation(animation);
				}
			});
			
			// Added as not selectable, so taps on it are not treated as a place.
			this.mListView.addHeaderView(layout, null, false);
		}else{
			TextView sectionDayTextView = (TextView) layout.findViewById(R.id.day_textview);
			if(date != null){
				sectionDayTextView.setText(String.format(getString(R.string.MyGuide_Label_Day), 1) + " (" + TBDateFormatter.getGernalDayFormat(getActivity(), date) + ")");
			}else {
				sectionDayTextView.setText(String.format(getResources().getString(R.string.MyGuide_Label_Day), 1));
			}
		}
		
	}
	
	/**
	 * Adds a fixed-height empty footer row once. Later calls create the row but add nothing
	 * because a footer already exists.
	 */
	private void setupListViewFooter(){
		RelativeLayout guideDSLRFooter = new RelativeLayout(getActivity());
		guideDSLRFooter.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.guide_section_without_day_height)));
		
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(guideDSLRFooter, null, false);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d(TAG, "onScroll");
		if (isScrollListenerLock) {
			isScrollListenerLock = false;
			return;
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);

		if( mListView.getChildAt(0) !=null ){
			updateDaySliderTextAlpha(firstVisibleItem);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}
	
	/**
	 * firstVisibleItem counts the header as 0, so display row i is list position i + 1. At the
	 * top, the day of the first display row is highlighted. Otherwise only display row
	 * firstVisibleItem - 1 is checked, and if it is a section separator its day is highlighted;
	 * for example, sectionSeparatorIdx 5 gives day index 1. If that row is not a separator, the
	 * highlight is left unchanged.
	 */
	private void updateDaySliderTextAlpha(int currentFirstVisibleItem){
		
		ArrayList<GuideDisplayItem> guideDragSortArrayList = mAdapter.getGuideDragSortArrayList();
		if(currentFirstVisibleItem == 0){
			for(int i = 0; i < daySliderTextViewArrayList.size(); i++){
				daySliderTextViewArrayList.get(i).setAlpha(DAY_SLIDER_INACTIVE_ALPHA);
			}
			daySliderTextViewArrayList.get(guideDragSortArrayList.get(0).sectionSeparatorIdx/NUM_OF_SECTIONS_PER_DAY).setAlpha(1f);
			return; 
		}else{
			for(int i = currentFirstVisibleItem-1; i < currentFirstVisibleItem; i++){
				if(guideDragSortArrayList.get(i).isSectionSeparator){
					for(int j = 0; j < daySliderTextViewArrayList.size(); j++){
						daySliderTextViewArrayList.get(j).setAlpha(DAY_SLIDER_INACTIVE_ALPHA);
					}
					daySliderTextViewArrayList.get(guideDragSortArrayList.get(i).sectionSeparatorIdx/NUM_OF_SECTIONS_PER_DAY).setAlpha(1f);
					return;
				}
			}
		}
	}
	
	/**
	 * Dispatches by comparing the tapped label with string resources. Matching ignores case except
	 * for copy. In edit mode only find-place and settings respond. Fave and copy first require a
	 * logged-in account.
	 */
	private void performActionbarAction(String actionString){
			if(isEditing){
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_FindPlace))){
					goFindPlaceActivity();
				}
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_GuideSetting))){
					goSettingPage();
				}
			}else{
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_EditGuide))){
					goEditMode();
				}
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_Comment))){
					popCommentPage();
				}
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_Fave))){
					if(DCAccountManager.getInstance().getIsLoggedIn()){
						addFave();
					}else{
						Global.DCDialog.showAlertDialog(this.getActivity(), rRequestLoginMessage);
					}
					
				}
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_Share))){
					shareGuide();
				}
				if(actionString.equalsIgnoreCase(this.getString(R.string.General_Button_FindPlace))){
					goFindPlaceActivity();
				}
				if(actionString.equals(this.getString(R.string.General_Button_CopyGuide))){
					if(DCAccountManager.getInstance().getIsLoggedIn()){
						copyGuide();
					}else{
						Global.DCDialog.showAlertDialog(this.getActivity(), rRequestLoginMessage);
					}
				}

				
			}
	}
	 
	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
		BottomMenuView menuView;
		if(isEditing){
			menuView = (BottomMenuView)this.getView().findViewById(rEditBottomMenu);
		}else{
			menuView = (BottomMenuView)this.getView().findViewById(rNormalBottomMenu);
		}
		
		String tag = view.getTag().toString(); 
		if(tag.equalsIgnoreCase(this.getString(R.string.bottom_menu_one))){
			performActionbarAction(menuView.getBottomString(0));
		}
		if(tag.equalsIgnoreCase(this.getString(R.string.bottom_menu_two))){
			performActionbarAction(menuView.getBottomString(1));
		}
		if(tag.equalsIgnoreCase(this.getString(R.string.bottom_menu_three))){
			performActionbarAction(menuView.getBottomString(2));
		}
		if(tag.equalsIgnoreCase(this.getString(R.string.bottom_menu_four))){
			performActionbarAction(menuView.getBottomString(3));
		}
		if(tag.equalsIgnoreCase(this.getString(R.string.bottom_menu_five))){			
			performActionbarAction(menuView.getBottomString(4));
		}
	}
	
	/**
	 * Both PoiId and PoiAddressId are required; if either is missing the error is only logged and
	 * nothing opens.
	 */
	private void openPoiActivity(JSONObject poiDetail){
		try {
			Global.AppGlobal.openPoiActivity(getActivity(), poiDetail.getString("PoiId"), poiDetail.getString("PoiAddressId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Slots 3 and 1 match the layouts built in initActionBar. The icon follows isFave, and the
	 * header counter shows the current faveCount.
	 */
	private void resetFave(){
		BottomMenuView bottomMenuView = (BottomMenuView)this.getView().findViewById(rNormalBottomMenu);
		int favePosition;
		if(this.isUserGuide){
			favePosition = 3;
		}else{
			favePosition = 1;
		}
		bottomMenuView.setButton(favePosition, (isFave)?rUnfaveDrawable:rFaveDrawable, (isFave)?this.getString(R.string.General_Button_Fave):this.getString(R.string.General_Button_Fave));
		
		headerFaveCountTextView.setText(""+faveCount);
	}
	
	/**
	 * Pushes the comment page for the GuideId held in the guide JSON; if that key is missing
	 * nothing is pushed.
	 */
	private void popCommentPage(){
		Global.AppGlobal.setWTEventTracking("/TB/MyGuide/Details", "Guide Event", "myguide_details_event_comment");
		GuideCommentFragment fragment = new GuideCommentFragment();
		try {
			fragment.setGuideId(mGuideDetail.getString("GuideId"));
			FragmentActivityUtils.pushContentToStack(getActivity(), fragment, AnimationType.PushFromBottom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites mGuideDetail in place before sending it. The participant list becomes the current
	 * user alone, as owner. GuideSetting holds the name, Everyone privacy and Duration, and the
	 * ArrivalDate put with null leaves no such key. The finally blocks add both objects even if
	 * filling them failed.
	 */
	private void copyGuide(){
		JSONArray participantList = new JSONArray();
		JSONObject myself = new JSONObject();
		try {
			myself.put("UserId", DCAccountManager.getInstance().getUserId());
			myself.put("FullName", DCAccountManager.getInstance().getUserFullName());
			myself.put("ProfilePhotoUrl", DCAccountManager.getInstance().getUserProfilePhotoUrl());
			myself.put("IsOwner",true);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		finally{
			participantList.put(myself);
			try {
				mGuideDetail.put("ParticipantList", participantList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONObject guideSettings = new JSONObject();
		try {
			guideSettings.put("GuideName", mGuideDetail.optString("GuideName"));
			guideSettings.put("PrivacyWhoCanSee", "Everyone");
			guideSettings.put("Duration", mGuideDetail.optString("Duration"));
			guideSettings.put("ArrivalDate", null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		finally{
			try {
				mGuideDetail.put("GuideSetting", guideSettings);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The expired-events check runs only when GuideSlots is held as a JSON array, and it only
		// warns; the copy still goes ahead.
		JSONArray guideSlots = mGuideDetail.optJSONArray("GuideSlots");
		if((guideSlots != null) && (TBDataManager.hasGuideContainsExpiredEvents(guideSlots))){
			Global.DCDialog.showAlertDialog(this.getActivity(),
					getActivity().getResources().getString(R.string.MyGuide_Msg_Copied_Guide_Contains_Expired_Events));
			Log.d(TAG, "CopyGuide has expired events");
		}
		Global.AppGlobal.setWTEventTracking("/TB/MyGuide/Details", "Guide Event", "myguide_details_event_copy");
		TBDataManager.copyToMyGuide(mGuideDetail, new TBResponse() {

			// The copy becomes the user's own guide: the new id and isUserGuide are set, the view
			// setup is re-run for the owner menu, and the guide is reloaded.
			@Override
			public void onResponse(JSONObject data) {
				Global.DCDialog.showToastMessage(getActivity(), getString(R.string.MyGuide_Msg_CopyGuide_Success));
				String guideId = data.optString("GuideId");
				setGuideId(guideId);
				isUserGuide = true;
				viewDidLoad(mainView);
				loadGuideData(true);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
			}
		});

	}
	
	/**
	 * The request asks for the opposite of the current isFave. Only a confirmed response flips
	 * isFave and moves faveCount by one, so failures leave the counter unchanged. Offline, only an
	 * alert is shown.
	 */
	private void addFave(){
		if(!DCData.isNetworkConnected(getActivity())){
			Global.DCDialog.showAlertDialog(getActivity(),
					getResources().getString(R.string.General_WarningMsg_OnlineRequired));
			return;
		}
		TBResponse faveResponse = new TBResponse() {
			@Override
			public void onResponse(JSONObject data) {
				isFave = !isFave;
				if(isFave){
					faveCount += 1;
				}else{
					faveCount -= 1;
				}
				resetFave();
				Global.DCDialog.hideLoadingDialog();
				Global.AppGlobal.showDynamicMessageBox(getActivity(),
						isFave? getString(R.string.MyGuide_Msg_Fave_Success):getString(R.string.MyGuide_Msg_unFave_Success),
						0);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}

			@Override
			public void resultFalseHandler(String errorMessage) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(errorMessage, getActivity(), null);
			}
		};
		Global.AppGlobal.setWTEventTracking("/TB/MyGuide/Details", "Guide Event", "myguide_details_event_fave");
		// Own guides go through setFaveToMyGuide, others through the online SetFaveToGuide API.
		if(this.isUserGuide){
			Global.DCDialog.showLoadingDialog(getActivity());
			TBDataManager.setFaveToMyGuide(mGuideId, !isFave, faveResponse);
		}else{
			JSONObject params = new JSONObject();
			try {
				params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
				params.put("GuideId", mGuideId);
				params.put("Fave", !isFave);
				Global.DCDialog.showLoadingDialog(getActivity());
				TBDataManager.callOnlineAPI("SetFaveToGuide", params, faveResponse, this);
			} catch (JSONException e) {
				e.printStackTrace();
				Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
			}
		}
	}
	
	/**
	 * Offers Facebook at position 0 and Weibo at position 1; an OK with any other position does
	 * nothing.
	 */
	private void sharePoiToSocialMediaTest(final String linkUrl, final String imageUrl){
		if(!DCData.isNetworkConnected(getActivity())){
			Global.DCDialog.showAlertDialog(getActivity(),
					getResources().getString(R.string.General_WarningMsg_OnlineRequired));
			return;
		}
		final CharSequence[] seq = {getString(R.string.General_Title_Facebook), getString(R.string.General_Title_Weibo)};
		Global.DCDialog.showSelectionDialog(0, seq, R.string.General_Btn_OK, getActivity(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, final int position) {
				Log.d(TAG,"selected:"+position);
				String shareText;
				if (position == 0) {
					// For Facebook the "%s%s" placeholder is removed from the share text, and the
					// link travels separately.
					shareText = getString(R.string.MyGuide_ShareGuide).replace("%s%s", "");
					
					final String s = shareText;
					
					FacebookAccountManager manager = DCAccountManager.getInstance().getFacebookManager();
					
					// Used after login, or after asking for the publish permission; it checks
					// publish_actions again before opening the share dialog.
					FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

						@Override
						public void onSuccess(LoginResult arg0) {
							if(!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("publish_actions"))){
								Global.DCDialog.showAskFacebookPublishPermissionDialog(getActivity(), this);
							}else{
								DCAccountManager.getInstance().shareWithDialog(
										submitFacebookListener(linkUrl), null, seq[position].toString(), s, imageUrl, linkUrl, mGuideDetail.optString("GuideName"),
										false, 
										false
										);
							}
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException arg0) {
						}
					};

					// A logged-in account goes straight to the permission check; otherwise the
					// callback is registered before login starts, so it receives the result.
					if (manager.isLoggedIn()) {
						if(!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("publish_actions"))){
							Global.DCDialog.showAskFacebookPublishPermissionDialog(getActivity(), callback);
						}else{
							DCAccountManager.getInstance().shareWithDialog(
									submitFacebookListener(linkUrl), null, seq[position].toString(), shareText, imageUrl, linkUrl, mGuideDetail.optString("GuideName"),
									false, 
									false
									);
						}
					} else {
						manager.registerLoginCallback(callback);
						manager.login();
					}

				}
				if (position == 1) {
					// For Weibo the link is appended to the text itself.
					shareText = getString(R.string.MyGuide_ShareGuide) + " " + linkUrl;
					
					final String s = shareText;
					if (DCAccountManager.getInstance().getWeiboManager().isWeiboLoggedIn()) {
						DCAccountManager.getInstance().shareWithDialog(
								submitWeiboListener(linkUrl,imageUrl), null, seq[position].toString(), shareText, imageUrl, linkUrl, mGuideDetail.optString("GuideName"),
								false, 
								false);
					} else {
						DCAccountManager.getInstance().getWeiboManager().login(new WeiboAuthListener() {
							@Override
							public void onWeiboException(WeiboException arg0) {
								Global.DCDialog.showErrorAlertDialog(arg0, getActivity(), null);
							}

							@Override
							public void onComplete(Bundle values) {
								// The share dialog is opened through the fragment view's post
								// after Weibo login completes.
								getView().post(new Runnable() {
									@Override
									public void run() {
										DCAccountManager.getInstance().shareWithDialog(
												submitWeiboListener(linkUrl,imageUrl),
												null, seq[position].toString(), s, imageUrl, linkUrl, mGuideDetail.optString("GuideName"),
												false, false);
									}
								});
								
							}
							
							@Override
							public void onCancel() {

							}
						});
					}
				}
			}
		}, -1);
	}
	
	/**
	 * The view passed to the click is the share dialog's text field. Empty text only shows a
	 * message. A cached bitmap for imageUrl is posted with the text; without one, the text is
	 * posted alone. Success logs the share as Weibo and shows a confirmation naming the platform.
	 */
	private OnClickListener submitWeiboListener(final String linkUrl, final String imageUrl){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText editText = (EditText)v;

				Bitmap feedImageBitmap = null;
				if(imageUrl!=null){
					feedImageBitmap = ImageCacheManager.getInstance(getActivity()).getBitmapFromCache(imageUrl);
				}
				WeiboRequestListener requestListener = new WeiboRequestListener(){

					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
					}

					@Override
					public void onComplete(Object o, Class<?> excptionClass) {
						String shareString = getString(R.string.MyGuide_ShareToB).replace("{OBJECT}", getString(R.string.MyGuide_Guide));
						if(DCLanguage.getLanguagePref(getActivity()) == 0){
							shareString = "The guide" + shareString;
						}
						callShareGuideAPI("Weibo");
						Global.AppGlobal.showDynamicMessageBox(getActivity(),
								String.format(shareString, getString(R.string.General_Title_Weibo)),0);
					}
				};
				if(editText.getText().length() <= 0){
					Global.AppGlobal.showDynamicMessageBox(getActivity(), getString(R.string.General_Alert_Weibo_Empty),0);
				}else if(feedImageBitmap == null){
					DCAccountManager.getInstance().getWeiboManager().postFeed(editText.getText().toString(), requestListener);
				}else{
					DCAccountManager.getInstance().getWeiboManager().postImage(editText.getText().toString(), feedImageBitmap, requestListener);
				}
			}
		};
	}

	/**
	 * Posts the text with the link; an error in the response is only logged, and success logs the
	 * share as Facebook and shows a confirmation.
	 */
	private OnClickListener submitFacebookListener(final String link){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText editText = (EditText)v;
				Log.d(TAG, "Edit text:"+editText.getText().toString());
				Log.d(TAG, "share url:"+link);
				
				DCAccountManager.getInstance().getFacebookManager().postImage(editText.getText().toString(), null, null, null, link, null, new GraphRequest.Callback() {
					
					@Override
					public void onCompleted(GraphResponse response) {
						if(response.getError() != null){
							Log.d(TAG, response.getError().getErrorMessage());
						}else{
							String shareString = getString(R.string.MyGuide_ShareToB).replace("{OBJECT}", getString(R.string.MyGuide_Guide));
							if(DCLanguage.getLanguagePref(getActivity()) == 0){
								shareString = "The guide" + shareString;
							}
							callShareGuideAPI("Facebook");
							Global.AppGlobal.showDynamicMessageBox(getActivity(),
									String.format(shareString, getString(R.string.General_Title_Facebook)),0);
						}
					}
				});
				
			}
		};
	}
	
	/**
	 * The link combines the MyGuide_ShareLanguage resource and mGuideId. The thumbnail is the one
	 * stored by handleDataResponse.
	 */
	private void shareGuide(){
		Global.AppGlobal.setWTEventTracking("/TB/MyGuide/Details", "Guide Event", "myguide_details_event_share");
		String shareURL = "http://guide.example//"+getActivity().getString(R.string.MyGuide_ShareLanguage)+"/Guide/shareGuide?GuideId="+mGuideId;
		sharePoiToSocialMediaTest(shareURL, mGuideDetail.optString("ThumbnailUrl"));
	}
	
	/**
	 * Uses pullToRefreshScrollView, so initListView must already have run. Shared guides are
	 * locked online first, and a failed lock keeps the guide in view mode.
	 */
	private void goEditMode(){
		// Not entered while a pull-to-refresh is in progress
		if(isEditing || !this.pullToRefreshScrollView.isRefreshing()){
			Global.AppGlobal.setWTEventTracking("/TB/MyGuide/Details", "Guide Event", "myguide_details_event_edit");
			if(((mParticipantList != null) && (mParticipantList.length() > 1))){
				// Shared guide, needs to be locked before editing
				if(!DCData.isNetworkConnected(getActivity())){
					Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.MyGuide_Msg_OnlineOnly));
				}else{
					JSONObject params = new JSONObject();
					try {
						params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
						params.put("GuideId", mGuideId);
						Global.DCDialog.showLoadingDialog(getActivity());
						TBDataManager.callOnlineAPI("LockGuide", params, new TBResponse() {
							
							@Override
							public void onResponse(JSONObject data) {
								Global.DCDialog.hideLoadingDialog();
								editModeSetup();
								
							}
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Global.DCDialog.hideLoadingDialog();
								Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.General_Alert_Timeout));
							}

							@Override
							public void resultFalseHandler(String errorCode) {
								Global.DCDialog.hideLoadingDialog();
								Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
							}
						}, this);
					} catch (JSONException e) {
						Global.DCDialog.hideLoadingDialog();
						e.printStackTrace();
					}
				}
			}else{
				editModeSetup();
			}
		}
	}
	
	/**
	 * Switches the menu, flag and adapter into edit mode together, then shows the edit tip.
	 */
	private void editModeSetup(){
		isEditing = true;
		showEditBottomMenu(true);
		mAdapter.setEditMode(true);
		
		showSmartTips(12);  		
	}
	
	/**
	 * Only type 12 shows a tip; any other value builds the dialog without showing it.
	 */
	private void showSmartTips(int tipsType) {
		SmartTipsDialog dialog = new SmartTipsDialog(getActivity());
		switch (tipsType) {
		case 12:
			dialog.initSmartTips(false, rectForST12, R.drawable.st_12, null, false);
			if((dialog.getIsDismissing())) {
				
			}
			dialog.show();
			break;
		}
		
	}
	
	/**
	 * Order matters. The day count comes from the section count, for example 6 sections give 2
	 * labels. initListView creates the header counter that resetFave writes to. The wish-list
	 * shortcut runs last, after the list exists.
	 */
	private void reloadAllView(){

		    updateDaySlider(schudulingList.size()/NUM_OF_SECTIONS_PER_DAY);
			initListView(schudulingList);
			addMarkers(schudulingList);
			resetFave();
			if(isFromWishList){
				Log.d(TAG, "isFromWishList");
				clickToAddplaceListener().rightActionButtonClicked();
				isFromWishList = false;
			}
	
	}
	
	/**
	 * Drops in-memory edits by rebuilding the sections from the stored GuideSlots and redrawing
	 * everything; the guide is then unlocked in every case.
	 */
	private void cancelEditMode() {
		isEditing = false;
		this.showEditBottomMenu(isEditing);
		mAdapter.setEditMode(isEditing);
		try {
			JSONArray guideSlots = mGuideDetail.getJSONArray("GuideSlots");
			schudulingList = convertGuideSlotsToGuideItem(guideSlots);
			reloadSchedulingData();
			reloadAllView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.unlockGuide();
		
	}
	
	/**
	 * Fire-and-forget: no response handler is passed. It also runs on every onStop, whether or not
	 * a lock was taken.
	 */
	private void unlockGuide() {
		JSONObject params = new JSONObject();
		try {
			params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			params.put("GuideId", mGuideId);
			TBDataManager.callOnlineAPI("UnlockGuide", params, null, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Ordering is each item's position in its section, so the list order becomes the saved order;
	 * for example [A, B] gives A 0 and B 1. PoiAddressId is required; without it the exception is
	 * logged and the slot is still added with the fields put before that point. Thumbnail and
	 * district fields are copied only when not null.
	 */
	private JSONArray getSlotFromGuideItems(ArrayList<GuideItem> items){
		JSONArray returnList = new JSONArray();
		
		for(int i=0; i<items.size(); i++){
			GuideItem item = items.get(i);
			JSONObject data = item.getData();
			JSONObject slotObject = new JSONObject();
			try {
				slotObject.put("PoiId", data.optString("PoiId"));
				slotObject.put("PoiAddressId", data.getString("PoiAddressId"));
				slotObject.put("Ordering", i);
				slotObject.put("PoiName", data.optString("PoiName"));
				if(!data.isNull("ThumbnailUrl")){
					slotObject.put("ThumbnailUrl", data.optString("ThumbnailUrl"));
				}
				if(!data.isNull("DistrictName")){
					slotObject.put("DistrictName", data.optString("DistrictName"));
				}if(!data.isNull("DistrictId")){
					slotObject.put("DistrictId", data.optString("DistrictId"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			returnList.put(slotObject);
		}
		
		return returnList;
	}
	
	/**
	 * Stores the first item's thumbnail, or an empty string when the guide has no places. It then
	 * sends the whole guide with slots rebuilt from the sections. On success it leaves edit mode,
	 * runs the caller's callback, then viewDidAppear and a full redraw. On failure the guide stays
	 * in edit mode and the error goes only to the callback.
	 */
	private void finishEditMode(final TBResponse finishEditCallback){
		GuideItem item = null;
		for(ArrayList<GuideItem> items : schudulingList){
			for(GuideItem guideItem : items){
				item = guideItem;
				break;
			}
			if(item != null){
				break;
			}
			
		}
		if(item != null){
			try {
				mGuideDetail.put("ThumbnailUrl", item.getData().optString("ThumbnailUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				mGuideDetail.put("ThumbnailUrl", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONObject params = new JSONObject();
		try {
			params.put("GuideSetting", mGuideDetail);
			params.put("ThumbnailUrl", mGuideDetail.optString("ThumbnailUrl"));
			params.put("ParticipantList", mParticipantList);
			params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			params.put("GuideId", mGuideDetail.getString("GuideId"));
			params.put("UpdateSlots", true);
			JSONArray guideSlots = new JSONArray();
			// Each day becomes one object with a 1-based Day and three arrays. Section j = 0, 1, 2
			// of day i is index i * 3 + j; for example index 4 is day 2's Afternoon. Integer
			// division leaves out any trailing partial day.
			for(int i=0; i<(schudulingList.size()/NUM_OF_SECTIONS_PER_DAY); i++){
				JSONObject slot = new JSONObject();
				slot.put("Day", (i+1));
				for(int j=0; j<NUM_OF_SECTIONS_PER_DAY; j++){
					int position = (i*NUM_OF_SECTIONS_PER_DAY)+j;
					ArrayList<GuideItem> items = schudulingList.get(position);
					if(j==0){
						slot.put("Morning", getSlotFromGuideItems(items));
					}
					if(j==1){
						slot.put("Afternoon", getSlotFromGuideItems(items));
					}
					if(j==2){
						slot.put("Evening", getSlotFromGuideItems(items));
					}
				}
				guideSlots.put(slot);
			}
			params.put("GuideSlots", guideSlots);
			Global.DCDialog.showLoadingDialog(getActivity());
			TBDataManager.updateGuideDetails(params, new TBResponse() {
				
				@Override
				public void onResponse(JSONObject data) {
					isEditing = false;
					showEditBottomMenu(isEditing);
					mAdapter.setEditMode(isEditing);
					Global.DCDialog.hideLoadingDialog();
					if(finishEditCallback != null){
						finishEditCallback.onResponse(data);
					}
					viewDidAppear();
					reloadAllView();
					Global.AppGlobal.showDynamicMessageBox(getActivity(), getString(R.string.MyGuide_Msg_Saved), 0);
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Global.DCDialog.hideLoadingDialog();
					if(finishEditCallback != null){
						finishEditCallback.onErrorResponse(error);
					}
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					Global.DCDialog.hideLoadingDialog();
					if(finishEditCallback != null){
						finishEditCallback.resultFalseHandler(errorCode);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Saving from the done button needs no extra callback.
	 */
	private void finishEditMode(){
		this.finishEditMode(null);
	}
	
	/**
	 * Guide and participants go to the settings screen as JSON strings; onActivityResult handles
	 * deletion or reloads the guide.
	 */
	private void goSettingPage(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), GuideSettingActivity.class);
		intent.putExtra("EditMode", true);
		intent.putExtra("JournalDetail", mGuideDetail.toString());
		intent.putExtra("ParticipantList", mParticipantList.toString());
		startActivityForResult(intent, getResources().getInteger(R.integer.guideSettingActivity));
	}
	
	/**
	 * Converts the guide day slots into a list of morning, afternoon and evening sections.
	 * @param slots the guide slots, one object per day
	 */
	private ArrayList<ArrayList<GuideItem>> convertGuideSlotsToGuideItem(JSONArray slots) {
		// Each day adds exactly three sections in morning, afternoon, evening order, so 2 days
		// give 6 lists. A day missing any of the three keys makes the whole result null rather
		// than partial.
		ArrayList<ArrayList<GuideItem>> guideDataArrayList = new ArrayList<ArrayList<GuideItem>>();
		for (int i = 0; i < slots.length(); i++) {
			JSONArray morningArray;
			JSONArray afternoonArray;
			JSONArray eveningArray;
			try {
				JSONObject dayObject = slots.getJSONObject(i);
				morningArray = dayObject.getJSONArray("Morning");
				afternoonArray = dayObject.getJSONArray("Afternoon");
				eveningArray = dayObject.getJSONArray("Evening");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
			guideDataArrayList.add(convertSlotDayToList(morningArray));
			guideDataArrayList.add(convertSlotDayToList(afternoonArray));
			guideDataArrayList.add(convertSlotDayToList(eveningArray));
		}
		return guideDataArrayList;
	}
	
	/**
	 * A single unreadable entry empties the whole section instead of skipping just that entry.
	 */
	private ArrayList<GuideItem> convertSlotDayToList(JSONArray dayArray) {
		ArrayList<GuideItem> list = new ArrayList<GuideItem>();
		for (int i = 0; i < dayArray.length(); i++) {
			GuideItem item;
			try {
				JSONObject poiItem = dayArray.getJSONObject(i);
				item = new GuideItem(poiItem);
			} catch (JSONException e) {
				e.printStackTrace();
				return new ArrayList<GuideItem>();
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * Rebuilds one label per day from the day resource, with day 0 fully opaque; the list indexes
	 * match the day numbers used by updateDaySliderTextAlpha.
	 */
	private void updateDaySlider(int numOfDays){
		LinearLayout daySliderLayout = (LinearLayout) mainView.findViewById(rDaySlider);
		daySliderLayout.removeAllViews();
		daySliderTextViewArrayList.clear();
		String dayStr;
		for (int i = 0; i < numOfDays; i++) {

			TextView dayTextView = new TextView(getActivity());
			dayStr = String.format(getResources().getString(R.string.MyGuide_Label_Day), (i + 1));
			dayTextView.setText(dayStr);
			dayTextView.setShadowLayer(2, 2, 2,
					getResources().getColor(R.color.BlackShadow));
			dayTextView.setTextColor(getResources().getColor(R.color.tb_white));
			dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font20));
			if(i == 0){
				dayTextView.setAlpha(1f);
			}else {
				dayTextView.setAlpha(DAY_SLIDER_INACTIVE_ALPHA);
			}
			int margin = getResources().getDimensionPixelOffset(R.dimen.gap_width_half);
			dayTextView.setPadding(margin, margin, margin, margin);
			dayTextView.setGravity(Gravity.CENTER_VERTICAL);
			daySliderLayout.addView(dayTextView);
			daySliderTextViewArrayList.add(dayTextView);
		}
	}
	
	/**
	 * Records which platform the guide was shared to; success needs no action, and failures show
	 * an alert.
	 */
	private void callShareGuideAPI(String platform){
		JSONObject params = new JSONObject();
		try {
			params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			params.put("GuideId", mGuideId);
			params.put("Platform", platform);
			TBDataManager.callOnlineAPI("LogShareGuide", params, new TBResponse() {
				
				@Override
				public void onResponse(JSONObject data) {
					
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.General_Alert_Timeout));
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
				}
			}, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == getResources().getInteger(rFindPlaceRequestCode) && data != null) {
			schudulingList = (ArrayList<ArrayList<GuideItem>>) data.getSerializableExtra("outputList");
			try {
				updateDaySlider(mGuideDetail.getInt("Duration"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initListView(schudulingList);
			addMarkers(schudulingList);
		}
		if(requestCode == getResources().getInteger(R.integer.guideSettingActivity)){
			if(resultCode == Activity.RESULT_OK){
				if(data.hasExtra("DeleteGuide")){
					isEditing = false;
					getActivity().onBackPressed();
				}else{
					loadGuideData(false);
				}
			}
		}else{
			initActionBar();
		}
	}
	
	/**
	 * Supplies the guide used by the offline path for guides that are not the user's own.
	 */
	public void setGuideDetail(JSONObject detail){
		this.mGuideDetail = detail;
	}
	
	
	
	@Override
	public void onStop() {
		// Releases any edit lock whenever the fragment stops.
		this.unlockGuide();
		super.onStop();
	}

	@Override
	public void onPause() {
		// Clears this fragment's back handler while it is paused; initActionBar installs a new one
		// when the view appears again.
		Global.AppGlobal.setCustomActionbarBackListener(null);
		super.onPause();
	}

	
}
