/*
 * Shows nearby check-star locations both as map markers and as a list, filtered by a tab type and
 * by a distance chosen on a snapping seek bar. viewDidLoad wires the views and listeners.
 * viewDidAppear then captures the activity and a location and starts the map, and mapCreated sets
 * up the map and fires the first load. initDataList sends the location, radius and type to
 * GetNearbyCheckStarList, and its response rebuilds the shared list, the markers and the adapter.
 * Tapping an unchecked item pushes a CheckStarMapFragment for that item.
 */
package com.seltara.sections.checkstar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBActionBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckStarFragment extends TBMapFragment {
	private static final String TAG = "CheckStarFragment";
	
	/**
	 * Values sent to the server in PoiTypeList to choose which kind of place is listed.
	 */
	private static final String TYPE_POI = "POI";
	private static final String TYPE_EVENT = "Event"; 
	private static final String TYPE_GUIDED_TOUR = "GuidedTour";
	private static final String TYPE_QTS = "QTS";
	
	
	/**
	 * Granularity that onProgressChanged rounds the seek-bar progress down to.
	 */
	private final int stepSize = 2;
	
	
	private static final int view_layout = R.layout.checkstar_fragment;
	private static final int rActionBarIcon = R.drawable.icon_titlebar_info;
	/**
	 * The map and its container use the same layout id.
	 */
	private static final int rGoogleMapResId = R.id.map_layout;
	private static final int rMapContainerResId = R.id.map_layout;
	private static final int rMapIcon = R.drawable.icon_myguide_tap;

	private String rCheckStar = null;
	
	/**
	 * Radius sent as MaxDistance. viewDidLoad resets it to 200, and the seek bar later sets it to
	 * 50, 100 or 200.
	 */
	private double maxDistance = 50.0;
	private Location myLocation;
	private Activity mActivity;
	
	private TextView distanceTxt;
	private SeekBar distanceBar;
	/**
	 * Last snapped seek-bar value, read when a drag ends to choose a distance band.
	 */
	private int distanceProgress;
	
	private ImageView selfLocation;
	
	private ListView listView;
	/**
	 * Each response replaces this with a new array rather than clearing it in place, so the
	 * adapter has to be rebuilt to see the new data.
	 */
	private JSONArray checkStarList = new JSONArray();
	
	private CheckStarListAdapter adapter;
	
	private LinearLayout tab1, tab2, tab3;
	private ImageView tab1Arrow, tab2Arrow, tab3Arrow;
	private TextView noNearByTxt;
	
	/**
	 * Tab type reused when the distance changes and for the first load in mapCreated.
	 */
	private String currentType = TYPE_POI;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(view_layout, container, false);
        return rootView;
	}
	
	@Override
    public void viewDidLoad(View v)
	{
        super.viewDidLoad(v);
        
        Global.AppGlobal.setWTScreenView("collectstars", "Page View", "Pageview", "Pageview");
        
        rCheckStar = getString(R.string.CheckStar_Title);
        initActionBar();
		Global.AppGlobal.toggleWeatherBar(false, false);
		noNearByTxt = (TextView) getView().findViewById(R.id.noNearbyTxt);
		noNearByTxt.setVisibility(View.GONE);
		
		tab1Arrow = (ImageView) getView().findViewById(R.id.tab1_Arrow);
		tab2Arrow = (ImageView) getView().findViewById(R.id.tab2_Arrow);
		tab3Arrow = (ImageView) getView().findViewById(R.id.tab3_Arrow);
		
		tab1= (LinearLayout) getView().findViewById(R.id.tab1);
		tab2= (LinearLayout) getView().findViewById(R.id.tab2);
		tab3= (LinearLayout) getView().findViewById(R.id.tab3);
		
		// Starts with the first tab marked, matching the initial POI type. The third tab is
		// hidden, so QTS can only be chosen if that tab is shown again.
		tab1Arrow.setVisibility(View.VISIBLE);
		tab2Arrow.setVisibility(View.INVISIBLE);
		tab3Arrow.setVisibility(View.INVISIBLE);
		tab3.setVisibility(View.GONE);
		
		tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tab1Arrow.setVisibility(View.VISIBLE);
				tab2Arrow.setVisibility(View.INVISIBLE);
				tab3Arrow.setVisibility(View.INVISIBLE);
				
				// initDataList takes the type as an argument, so updating currentType after this
				// call does not change the request.
				initDataList(TYPE_POI);
				
				currentType = TYPE_POI;
			}});
		tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tab1Arrow.setVisibility(View.INVISIBLE);
				tab2Arrow.setVisibility(View.VISIBLE);
				tab3Arrow.setVisibility(View.INVISIBLE);
				
				initDataList(TYPE_EVENT);
				
				currentType = TYPE_EVENT;
			}});
		tab3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tab1Arrow.setVisibility(View.INVISIBLE);
				tab2Arrow.setVisibility(View.INVISIBLE);
				tab3Arrow.setVisibility(View.VISIBLE);
				
				initDataList(TYPE_QTS);
				
				currentType = TYPE_QTS;
			}});
		
		listView = (ListView)this.getView().findViewById(R.id.listView);
		// The adapter starts on the empty array; each response replaces it.
		adapter = new CheckStarListAdapter(this.getActivity(),checkStarList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				JSONObject tmp = adapter.getItemJSONObject(position);
				// optBoolean returns false when IsChecked is missing, so such items count as
				// unchecked and open the detail map; items whose IsChecked is true do nothing.
				Boolean isBadgeId = tmp.optBoolean("IsChecked");
				Log.d("CheckStarFragment", "onItemClick:"+position+", isChecked:"+isBadgeId);
				
				if(isBadgeId == false){
					CheckStarMapFragment fragment = new CheckStarMapFragment();

					fragment.setJSONObject(tmp);
		            DCGlobal.FragmentActivityUtils.pushContentToStack(CheckStarFragment.this.getActivity(),
																	  fragment,
										                              DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);					
				}
				
				
			}
        	
		});
        
        distanceTxt = (TextView) getView().findViewById(R.id.distanceTxt);
        distanceTxt.setText(getString(R.string.CheckStar_Near));
        
        distanceBar = (SeekBar) getView().findViewById(R.id.distanceBar);
        // Progress is set before the max. With the default max of 100, a progress of 60 fits, and
        // setMax(60) then leaves the thumb at the far end, matching the Far band and the 200
        // radius below.
        distanceBar.setProgress(60);
        distanceBar.setMax(60);
        maxDistance = 200;
        distanceProgress = distanceBar.getProgress();
        
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            	// Bands on the snapped value: below 20 snaps to 0 with radius 50, 20 to 40 snaps
            	// to 30 with radius 100, and anything higher snaps to 60 with radius 200. For
            	// example, a release at 37 is stored as 36, falls in the middle band, and the
            	// thumb jumps to 30. Each setProgress call fires onProgressChanged again, so
            	// distanceProgress ends up equal to the snapped thumb value.
            	if (distanceProgress < 20){
            		distanceTxt.setText(getString(R.string.CheckStar_Near));
            		seekBar.setProgress(0);
            		maxDistance = 50;
            	}else if (distanceProgress >= 20 && distanceProgress <= 40 ){
            		distanceTxt.setText(getString(R.string.CheckStar_100m));
            		seekBar.setProgress(30);
            		maxDistance = 100;
            	}else {
            		distanceTxt.setText(getString(R.string.CheckStar_Far));
            		seekBar.setProgress(60);
            		maxDistance = 200;
            	}
            	
            	// Reloads the current tab with the new radius.
            	initDataList(currentType);
            }
                
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
                
            public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
            	
            	// progress/stepSize is integer division, so Math.round has nothing left to round
            	// and odd values drop to the even number below. For example, 37 becomes 18 and
            	// then 36.
            	distanceProgress = Math.round(progress/stepSize)*stepSize;
            }
        });

		selfLocation = (ImageView) getView().findViewById(R.id.selfLocation);
		selfLocation.setOnClickListener(new View.OnClickListener()			{
			@Override
			public void onClick(View v) {
				// Does nothing until viewDidAppear has set myLocation, which may be the default
				// location rather than a real fix.
				if (myLocation != null) {
					getMapManger().moveTo(myLocation,
							1, 16, true);
				}
			}});
	}
	
	 /**
	  * Called from both viewDidLoad and viewDidAppear, so the title and the buttons are reapplied
	  * each time the view appears.
	  */
	 private void initActionBar()
     {
	        TBActionBar actionBar = new TBActionBar(this.getActivity());
	        TextView textView = actionBar.getActionBarTitle();
	        textView.setTextColor(getResources().getColor(R.color.tb_white));
	        
	        ActionBarDelegate rightActionBarDelegate = new ActionBarDelegate()
	        {
	            @Override
	            public void rightActionButtonClicked()
	            {
	                Global.AppGlobal.pushCheckStarInfo(CheckStarFragment.this.getActivity());
	            }
	        };

	        actionBar.setLeftActionBarButton(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View arg0)
	            {
	            	// finish closes the whole hosting activity, not just this fragment.
	            	CheckStarFragment.this.getActivity().finish();
	                DCGlobal.FragmentActivityUtils.setActivityAnimation(CheckStarFragment.this.getActivity(),
	            		DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	            }
	        }, R.drawable.icon_titlebar_cancel);
	        
	        Global.ActionBarUtils.setActionBarTitle(getActivity(), rCheckStar);
	        Global.ActionBarUtils.setRightActionBar(getActivity(), rightActionBarDelegate, rActionBarIcon);
     }
	 
	/**
	 * Requires myLocation and mActivity to be set, which viewDidAppear does before the map starts.
	 * Every response path hides the loading dialog shown here.
	 */
	private void initDataList(String type){

		Global.DCDialog.showLoadingDialog(mActivity);
		noNearByTxt.setVisibility(View.GONE);

		Log.d("CheckStarFragment", "initDataList:"+type);
		
        JSONObject param = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whatever keys were
        // added before the failure.
        try {
			param.put("LoginToken", 
					  DCAccountManager.getInstance().getLoginToken() );
			param.put("MaxDistance", maxDistance);
			param.put("Longitude", myLocation.getLongitude());
			param.put("Latitude",  myLocation.getLatitude());
			
			JSONArray jArray = new JSONArray();
			// Only one type is sent per request, even though the key takes a list.
			jArray.put(type);

	        
	        param.put("PoiTypeList", jArray);
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
        TBDataManager.callOnlineAPI("GetNearbyCheckStarList",
                                    param,
                                    new AbstractResponse()
                                    {
									@Override
									public void onErrorResponse(VolleyError arg0) {
										
										arg0.printStackTrace();
										
										Log.i("CheckStarFragment", "onErrorResponse");
                    					Global.DCDialog.hideLoadingDialog();
                    					Global.DCDialog.showErrorAlertDialog(arg0, mActivity, null);
									}
                                    	
										public void onResponse (JSONObject result)
	                                    {
                                    		try{
                                    			// A fresh array for each response, so results from
                                    			// earlier tabs or radii do not pile up.
                                    			checkStarList = new JSONArray();
                                    			
												DCGlobal.DCLog.logJSONObject(result, "GetNearbyCheckStartList");
												// getInt throws if ListTotal is missing. That skips
												// the rest of the update, but the dialog is still
												// hidden after the catch.
												int listTotal = result.getInt("ListTotal");
												Log.d("CheckStarFragment", "listTotal:"+listTotal);
												//add marker
												getMapManger().removeAllMarkers();
												JSONArray tmpList = result.getJSONArray("CheckStarList");
												for(int i =0;i < tmpList.length();i++){
													checkStarList.put(tmpList.get(i));
													
													double latitude = tmpList.getJSONObject(i).optDouble("Latitude");
													double longitude = tmpList.getJSONObject(i).optDouble("Longitude");
													
													JSONObject jsonObject = tmpList.getJSONObject(i);
													LatLng latLng = new LatLng(latitude, longitude);
													
													addCheckStarMarker(latLng, jsonObject);
													
												}

												
												
												// A new adapter is needed because checkStarList is
												// now a new object that the old adapter does not
												// hold.
												adapter = new CheckStarListAdapter(mActivity,checkStarList);
												listView.setAdapter(adapter);
												
												adapter.notifyDataSetChanged();
												
												// The empty message depends on ListTotal, not on the
												// length of CheckStarList.
												if(listTotal == 0){
													noNearByTxt.setVisibility(View.VISIBLE);
												}else{
													noNearByTxt.setVisibility(View.GONE);
												}
												
											} catch (JSONException e) {
												e.printStackTrace();
											}
                                    		
                                    		// Placed outside the try so the dialog also closes
                                    		// after a parse failure.
                                    		Global.DCDialog.hideLoadingDialog();
	                                        
	                                    }    
                                    	public void resultFalseHandler(String arg0) {
                					
                                    		Log.d(TAG, "resultFalseHandler");
                            				Global.DCDialog.hideLoadingDialog();
                    						Global.DCDialog.showErrorAlertDialog(arg0, mActivity, null);
                            				
                            			}
                                    },
                                    this);
	}
  
    private void addCheckStarMarker(LatLng loc, JSONObject info){
    	Log.d("CheckStarFragment", "addCheckStarMarker:"+loc.toString());
    	// The icon bitmap is decoded again for each marker.
    	Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
    			R.drawable.icon_actionbar_checkstar);
    	
    	// The item's JSON is stored with the marker so getInfoWindow can fetch it back.
    	getMapManger().addMarker(loc,
    			null,
    			null,
    			icon,false,
    			false,
    			info);
    	
    }

    @Override
    public void viewDidAppear()
    {
    	super.viewDidAppear();
    	initActionBar();
    	// Set before initMap, which leads to mapCreated and the first load, where it is used for
    	// dialogs.
    	mActivity = this.getActivity();
    	myLocation= TBLocationHelper.getLocation();
		   // Falling back to the default location lets a request go out with coordinates even when
		   // there is no current fix.
		   if(myLocation == null ){
			 myLocation = TBLocationHelper.getDefaultLocation();
		 }
		   
		initMap(rGoogleMapResId, rMapContainerResId, 0, this);
    }
    
    /* ===== TBMapFragment Implementation - Start ===== */
    @Override
    public void mapCreated(final GoogleMap googleMap)
    {
    	// Centres the map, hides the zoom controls and installs a custom info window before
    	// starting the first load.
    	super.mapCreated(googleMap);
    	
    	// Fall back to the default location whenever the current location is unavailable
    	Location lastLocation = TBLocationHelper.getLocation() != null 
            	              ? TBLocationHelper.getLocation() 
            	              : TBLocationHelper.getDefaultLocation();
   	
    	// move to my location
        getMapManger().moveTo(lastLocation, 10, 12, false);
        getMapManger().getMap().getUiSettings().setZoomControlsEnabled(false);
        getMapManger().setInfoWindow(new GoogleMap.InfoWindowAdapter(){
			@Override
			public View getInfoContents(Marker arg0) {
				// The Maps API asks getInfoWindow first. This method only runs when that returns
				// null, and a null here as well gives the default window.
				return null;
			}
			@Override
			public View getInfoWindow(Marker arg0) {
				JSONObject info = (JSONObject)getMapManger().getMarkerInfoData(arg0);
				
				// Markers that carry no stored data fall back to the default window.
				if(info == null ){
					return null;
				}else{
					CheckStarMapInfoWindow infoWindow = new CheckStarMapInfoWindow(getActivity(),info);
					
					// The window is handed the marker it belongs to.
					infoWindow.marker = arg0;				
				
					return infoWindow;
				}
			}});
    	
        // The list of the selected tab loads once the map can take its markers.
        initDataList(currentType);
    }
    /* ===== TBMapFragment Implementation - End ===== */
    
    /* ===== TBFragment Overrides - Start ===== */
    @Override
	public void onBackFromBackground(Boolean isConnected, Boolean changed)
	{
		super.onBackFromBackground(isConnected, changed);
	}
    
    @Override
    public void onAbstractButtonClicked(View view) {
        super.onAbstractButtonClicked(view);
    }
    /* ===== TBFragment Overrides - End ===== */        
}
