/*
 * Shows the user's guides in a pull-to-refresh list sorted by arrival date, newest first, or a
 * no-guide panel with a create button when the list is empty. Each appearance calls loadGuideData.
 * On the very first run, marked by a shared-preferences flag, it syncs over the network behind a
 * loading dialog; on later runs it builds the list from local data. A successful sync, including
 * one started by pull-to-refresh, ends in setupMyGuideMyFavList. Creating a guide starts
 * GuideSettingActivity for a result, and a "GuideIdKey" in the result or the fragment arguments
 * opens that guide's detail.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.SmartTipsDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.guide.GuideListAdapter;
import com.seltara.sections.guide.setting.GuideSettingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideFragment extends AbstractFragment{

    // View Layout
	private static final int view_layout = R.layout.guide_fragment;
	
    // video
    private static final int rVideoBackground = R.id.background_view;
    private static final int rStaticBackground = R.id.background_static_image;

    // list view
	private static final int rMainList = R.id.main_list;
	
	// request code 
	private static final int rRequestCode = R.integer.guideSettingActivity;
	
	
    private static final int rBottomMenu = R.id.bottom_menu;
    private static final int rTitle = R.string.Title_MyGuide;
    
    //member
    GuideListAdapter adapter;
    /**
     * Replaced by the sorted copy in setupMyGuideMyFavList, so it matches the order the adapter
     * shows.
     */
    private JSONArray guideListArray;
    private JSONArray faveListArray;
    /**
     * Stays null until a non-empty list is loaded; it is then read from TBDataManager and handed
     * to each new adapter.
     */
    private Date lastSyncTime = null;
    /**
     * Cleared when there are no guides, which stops scrollVertical from toggling the weather bar
     * and bottom menu.
     */
    private Boolean enableGestureDetecter = true;
    /**
     * True until the first onScroll that reports visible rows; that call turns off the adapter's
     * cell animation once.
     */
    private Boolean isListViewInit= true;
    
@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code comes from the same integer resource that createGuide passes to
		// startActivityForResult, so only results from GuideSettingActivity are handled here.
		if(resultCode == Activity.RESULT_OK && requestCode == getResources().getInteger(rRequestCode)){
			Bundle bundle = data.getExtras();
			if(bundle.containsKey("GuideIdKey")){
				goToGuideDetail(bundle.getString("GuideIdKey"));
				bundle.remove("GuideIdKey");
			}
		}
		
		// Checked on every result, whatever its code. The key is removed after use so the same
		// guide detail is not opened again on a later callback.
		Bundle bundle = getArguments();
		if(bundle!=null){
			if(bundle.containsKey("GuideIdKey")){
				goToGuideDetail(bundle.getString("GuideIdKey"));
				bundle.remove("GuideIdKey");
			}
		}
	}
	
	/**
	 * Runs from viewDidLoad. It opens the guide named in the arguments through the four-argument
	 * goToGuideDetail, passing isFromWishList, which is false when that key is absent. It then
	 * removes the key so later code does not reopen the detail.
	 */
	private void handleSpecialArgument(){
		Bundle bundle = getArguments();
		if(bundle!=null){
			if(bundle.containsKey("GuideIdKey")){
				Boolean isFromWishList = false;
				if(bundle.containsKey("isFromWishList")){
					isFromWishList = bundle.getBoolean("isFromWishList");
					Log.i("AbstractFragment", "isFromWishList:"+isFromWishList);
				}
				goToGuideDetail(bundle.getString("GuideIdKey"),null,true,isFromWishList);
				bundle.remove("GuideIdKey");
			}
		}
	}
    
    public void viewDidLoad(View view){
    	super.viewDidLoad(view);
       	handleSpecialArgument();
    	initActionBar();
    	setBottomMenu(rBottomMenu, true);
        Global.AppGlobal.toggleWeatherBar(true, false);
        Global.AppGlobal.setWTScreenView("myguide", "Page View", "Pageview", "Pageview");
        
        // mainView is the layout inflated for this fragment and kept by AbstractFragment; the
        // static image is set here before any video background is started in viewDidAppear.
        ImageView staticBackgroundImageView = (ImageView)mainView.findViewById(rStaticBackground);
        staticBackgroundImageView.setImageResource(Global.AppGlobal.getStaticBackgroundImage());
        
        // smart tips
        SmartTipsDialog dialog = new SmartTipsDialog(getActivity());
		dialog.initSmartTips(true, null, R.drawable.st_09, null, false);
		dialog.show();
    }
    
    public void viewDidAppear(){
    	super.viewDidAppear();
    	// Gesture handling is attached again on every appearance, using the listener built by
    	// gestureResponse.
    	setupGestureMenu(mainView.findViewById(rMainList), gestureResponse());
    	// When isInit is true, setup runs at once. Otherwise it waits 100 ms, and the isAdded
    	// check drops the work if the fragment has been detached in the meantime.
    	if(isInit){
    		initVideoBackground(rVideoBackground, rStaticBackground);
    		loadGuideData();
    	}else{
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable(){
    			@Override
    			public void run(){
    				if(!isAdded()) return;
    		    	initVideoBackground(rVideoBackground, rStaticBackground);
    		    	Global.AppGlobal.toggleWeatherBar(true, false);
    		    	setBottomMenu(rBottomMenu, true);
    				initActionBar();
    				loadGuideData();
    			}
    		},100);
    	}
    	// Runs on both paths. On the delayed path it runs before the Runnable, which calls
    	// initActionBar again after 100 ms.
    	initActionBar();
    }
    
    private GestureDetectorHandler.ScrollGestureListener gestureResponse(){
		return new GestureDetectorHandler.ScrollGestureListener() {
			@Override
			public void scrollVertical(Boolean isScrollDown) {
				if(isAdded() && enableGestureDetecter){
					// Scrolling down hides the weather bar and bottom menu, and scrolling up shows
					// them again.
					Global.AppGlobal.toggleWeatherBar(!isScrollDown, true);
					toggleBottomMenu(!isScrollDown, false);
				}
			}
			@Override
			public void scrollHorizontal(Boolean isScrollRight) {
			
			}
		};
	}

    private void initActionBar(){
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getString(rTitle));
		// A null delegate with resource 0 removes any right-hand action button on this screen.
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
    }    
    
    private void loadGuideData(){
    	JSONObject param = new JSONObject();
		try {
			param.put("LoginToken",DCAccountManager.getInstance().getLoginToken());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
		// The flag defaults to true and is committed as false before the sync starts, so every
		// later load reads local data even if this first sync fails.
		if(DCSharedPreferences.getSharedPreferences().getBoolean(TBConstant.FIRST_TIME_SYNCGUIDE_KEY, true)){
			DCSharedPreferences.getSharedPreferences().edit().putBoolean(TBConstant.FIRST_TIME_SYNCGUIDE_KEY, false).commit();
			Global.DCDialog.showLoadingDialog(getActivity());
			syncMyGuideData();
		}else{
			setupMyGuideMyFavList();
		}
    }
    
    /**
     * All three callbacks end the pull-to-refresh spinner. On success, setupMyGuideMyFavList hides
     * the loading dialog itself; the error and false-result paths hide it directly.
     */
    private void syncMyGuideData(){
    	final PullToRefreshListView refreshView = (PullToRefreshListView)mainView.findViewById(R.id.main_list);
    	TBDataManager.syncMyGuide(new TBResponse(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				refreshView.onRefreshComplete();
			}
			@Override
			public void onResponse(JSONObject response) {
				setupMyGuideMyFavList();
				refreshView.onRefreshComplete();
			}
			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				refreshView.onRefreshComplete();
			}
    	});
    }
    
    /**
     * A new adapter is built on every call, so each sync or reload replaces the whole list
     * contents. Scroll events go to this fragment's onScroll.
     */
    private void initMainList(JSONArray guideList, JSONArray faveList){
    	final PullToRefreshListView listView = (PullToRefreshListView)mainView.findViewById(rMainList);
    	adapter = new GuideListAdapter(getActivity(), guideList, faveList);
    	adapter.setLastSyncTime(lastSyncTime);
    	adapter.createGuideButtonListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Global.DCDialog.isNetworkConnected(getActivity(), true)){
					createGuide();
				}
			}
    	};
    	listView.setAdapter(adapter);
    	listView.setOnScrollListener(this);
    	listView.setOnItemClickListener(clickedItem());
    	listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
			}
    	});
    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Handler handler = new Handler();
				// Waits 200 ms and then checks the network; when offline, the refresh spinner is
				// stopped without syncing.
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(Global.DCDialog.isNetworkConnected(getActivity(), true))
							syncMyGuideData();
						else
							listView.onRefreshComplete();
					}
				},200);
			}
		});
    }
    
    private void setupMyGuideMyFavList(){
		guideListArray = TBDataManager.getMyGuideList();
		// Both panels are looked up through the activity rather than mainView, so they must be
		// present in the activity's current view tree.
		RelativeLayout noGuideRL = (RelativeLayout) getActivity().findViewById(R.id.guide_mainlist_NoGuideRelativeLayout);
		RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.guide_mainlist_relativeLayout);
		// With no guides, the empty panel is shown, gestures are disabled, the bottom menu is
		// hidden and the loading dialog is dismissed. The method returns before sorting or
		// building the list.
		if (guideListArray.length() == 0 ) {  
			noGuideRL.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);
			enableGestureDetecter = false;
			toggleBottomMenu(false, false);
			
			Button createGuideBtn = (Button) getActivity().findViewById(R.id.guide_nopoi_btn);
			createGuideBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createGuide();
				}
			});
			Global.DCDialog.hideLoadingDialog();
			return;
		}
		
		noGuideRL.setVisibility(View.GONE);
		rl.setVisibility(View.VISIBLE);
		 
		lastSyncTime = TBDataManager.getLastSyncTime(Guide.class);
		DCGlobal.DCLog.logJSONArray(guideListArray, 0, "GuideList");
		
		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		for (int i = 0; i < guideListArray.length(); i++) {
			jsonValues.add(guideListArray.optJSONObject(i));
		}

		// newest start date first
		Collections.sort(jsonValues, new Comparator<JSONObject>() {
			private static final String KEY_GUIDE_SD = "ArrivalDate";
			@Override
			public int compare(JSONObject obj1, JSONObject obj2) {
				// If ArrivalDate is missing, the JSONException leaves this as the time of the
				// comparison, so that guide sorts as if it arrived "now".
				Date valA = new Date();
				Date valB = new Date();

				try {
					valA = DCGlobal.DCData.getDateFromJSONDate(obj1.getString(KEY_GUIDE_SD));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					valB = DCGlobal.DCData.getDateFromJSONDate(obj2.getString(KEY_GUIDE_SD));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int comp = valA.compareTo(valB);
				if (comp < 0) {
					return 1;
				} else if (comp > 0) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		
		// The adapter is given this sorted array, so list positions, and the items returned by
		// getItemAtPosition, follow the newest-first order.
		guideListArray = new JSONArray(jsonValues);
		
		initMainList(guideListArray, faveListArray);
		Global.DCDialog.hideLoadingDialog();
    }
    
    private AdapterView.OnItemClickListener clickedItem(){
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// Position 0 is ignored, and other taps need a network connection before the
				// guide's detail is opened.
				if (position != 0 && Global.DCDialog.isNetworkConnected(getActivity(), true)) {
					JSONObject guide = (JSONObject) adapterView.getItemAtPosition(position);
					DCGlobal.DCLog.logJSONObject(guide, "clicked guide:");
					try {
						goToGuideDetail(guide.getString("GuideId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
    
    /**
     * Any abstract button click on this fragment starts guide creation.
     */
    @Override
    public void onAbstractButtonClicked(View view){
    	super.onAbstractButtonClicked(view);
    	createGuide();
    }
    
    private void createGuide(){
    	Global.AppGlobal.setWTEventTracking("/TB/MyGuide", "Guide Event", "myguide_event_createguide");
		Intent intent = new Intent();
		intent.setClass(getActivity(), GuideSettingActivity.class);
		// EditMode false opens the setting screen to create a new guide, and the returned result
		// is handled in onActivityResult.
		intent.putExtra("EditMode", false);
		startActivityForResult(intent,getResources().getInteger(rRequestCode));
		DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
    }
    
    public void onBackFromAnotherFragment(Boolean isNetworkConnected, Boolean isNetworkStateChange){
    	super.onBackFromAnotherFragment(isNetworkConnected, isNetworkStateChange);
    }

    
    /**
     * Sets the action bar title again and clears the right button each time the fragment resumes.
     */
    public void onResume(){
    	super.onResume();
    	initActionBar();
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
    	super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    	Log.i("AbstractFragment", "mylistview firstVisible:"+firstVisibleItem);
    	Log.i("AbstractFragment", "mylistview visibleItemCount:"+visibleItemCount);
    	
    	// Before rows are visible, calls with zero visible items only log the height. The first
    	// call that reports visible rows turns off the adapter's cell animation and clears the
    	// flag, so this check runs only until then.
    	if(isListViewInit){
	    	if(visibleItemCount==0){
	    		Log.i("AbstractFragment", "mylistview height:"+view.getHeight());
	    	}else{
		    	adapter.isAnimateCell = false;
		    	isListViewInit = false;
	    	}
    	}
    }
}
