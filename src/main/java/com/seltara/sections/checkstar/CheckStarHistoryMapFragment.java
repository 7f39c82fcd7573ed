/*
 * Shows the user's check-star history as markers on a Google map. viewDidAppear stores the current
 * location, falling back to a default, and then initializes the map. mapCreated centres the camera
 * and installs an info-window adapter that builds a CheckStarMapInfoWindow from the JSON attached
 * to each marker. It then loads the history, either through the online GetCheckStarHistory call or
 * from offline storage, and setJSONArray turns each entry into a marker. myLocation is shared by
 * viewDidAppear, mapCreated and the self-location button, and it is set before initMap runs.
 */
package com.seltara.sections.checkstar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class CheckStarHistoryMapFragment extends TBMapFragment{
	private final static String TAG = "CheckStarHistoryMapFragment";
	/**
	 * Icon for the right action-bar button, which opens CheckStarInfoFragment.
	 */
	private final static int rActionBarIcon = R.drawable.icon_titlebar_info;
	private static final int view_layout = R.layout.checkstar_map_fragment;
	/**
	 * Both map ids resolve to R.id.map_layout and are passed to initMap as the map id and the
	 * container id.
	 */
	private static final int rGoogleMapResId = R.id.map_layout;
	private static final int rMapContainerResId= R.id.map_layout;
	private String rCheckStar = null;
	
	private Context mContext;
	private ImageView selfLocation;
	private Location myLocation;
	/**
	 * Holds the history list most recently given to setJSONArray.
	 */
	private JSONArray dataArr;

	/**
	 * Adds one marker for each history entry that wraps its POI under "CheckStarPoi" and skips any
	 * entry that is not an object or lacks that key. It draws through getMapManger(), so it is
	 * called only after mapCreated has run.
	 */
	public void setJSONArray(JSONArray list){
		dataArr = list;
		for (int i = 0; i < dataArr.length(); i++) {
			if (dataArr.optJSONObject(i) != null) {
				JSONObject item = dataArr.optJSONObject(i).optJSONObject("CheckStarPoi");
				if (item != null) {
					// org.json's optDouble returns NaN when the key is missing or not numeric.
					double lat = item.optDouble("Latitude");
					double lng = item.optDouble("Longitude");
					LatLng latLng = new LatLng(lat, lng);
					// The POI object goes with the marker so that the info-window adapter can read
					// it back later.
					addCheckStarMarker(latLng, item);
				}
			}
		}
	}
	
	private void addCheckStarMarker(LatLng latLng,JSONObject item){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actionbar_checkstar);
		// item is the data that getMarkerInfoData returns for this marker in the info-window
		// adapter.
		getMapManger().addMarker(latLng, null, null, bitmap, false, false, item);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view returned by super is discarded and this fragment's own layout is used instead.
		return inflater.inflate(CheckStarHistoryMapFragment.view_layout, container,false);
	}
	
	@Override
	public void viewDidLoad(View viewRoot) {
		super.viewDidLoad(viewRoot);

        // initActionBar reads rCheckStar, so the title string has to be resolved before that call.
        rCheckStar = getString(R.string.CheckStar_Title);

		initActionBar();

		((RelativeLayout)getView().findViewById(R.id.shareBottomBar)).setVisibility(View.GONE);

		selfLocation = (ImageView)getView().findViewById(R.id.selfLocation);
		// Recentres the map on myLocation at zoom 13. Until viewDidAppear has run, myLocation is
		// null and the tap does nothing.
		selfLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(myLocation != null){
					getMapManger().moveTo(myLocation
							, 1, 13.0F, true);
				}
			}
		});
	}
	
	/**
	 * Sets the title, a cancel button that closes the activity with a leave-from-top animation,
	 * and an info button that switches to CheckStarInfoFragment. It runs from both viewDidLoad and
	 * viewDidAppear, so the bar is rebuilt each time the fragment is shown.
	 */
	private void initActionBar(){
		Global.ActionBarUtils.setActionBarTitle(getActivity(), rCheckStar);
		
		TBActionBar tbBar = new TBActionBar(getActivity());
		tbBar.setLeftActionBarButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                getActivity().finish();
                DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
			}
		}, R.drawable.icon_titlebar_cancel);

        Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                CheckStarInfoFragment toFragment = new CheckStarInfoFragment();
                DCGlobal.FragmentActivityUtils.switchContent(getActivity(), toFragment, "");
            }
        }, rActionBarIcon);
	}
	
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		initActionBar();

		// Uses the application context rather than the activity itself.
		mContext = getActivity().getApplicationContext();

		// The stored location falls back to the helper's default, so later camera moves have a
		// point to use even before any fix exists.
		myLocation = TBLocationHelper.getLocation();
		if (myLocation==null){
			myLocation = TBLocationHelper.getDefaultLocation();
		}
		// Camera placement and data loading happen in mapCreated, after the map exists, rather
		// than here.
		initMap(CheckStarHistoryMapFragment.rGoogleMapResId, CheckStarHistoryMapFragment.rMapContainerResId, 0, this);
	}
	
	@Override
	public void mapCreated(GoogleMap _googleMap) {
		super.mapCreated(_googleMap);
		// The camera moves twice. The first move goes to the live or default location at zoom 12
		// without animation, and the move further down leaves it at myLocation at zoom 13.
		Location defaultLoc = TBLocationHelper.getLocation() != null ? TBLocationHelper.getLocation() : TBLocationHelper.getDefaultLocation();
		getMapManger().moveTo(defaultLoc
				, 10, 12.0F,false);

		getMapManger().setInfoWindow(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker _marker) {
				// Markers without attached data get null here. Google Maps then calls
				// getInfoContents, which also returns null, so the default info window is used.
				JSONObject markerData = (JSONObject) getMapManger().getMarkerInfoData(_marker);
				CheckStarMapInfoWindow popupWin = (markerData == null) ? null: 
						new CheckStarMapInfoWindow(getActivity(), markerData);
				if (popupWin != null){
					// Gives the popup its marker.
					popupWin.marker = _marker;
				}
				return popupWin;
			}
			
			@Override
			public View getInfoContents(Marker _marker) {
				return null;
			}
		});
		getMapManger().moveTo(myLocation
				, 1, 13.0F, false);

        // Loaded last because setJSONArray needs the map manager that mapCreated has just set up.
        getCheckStarHistoryList();
	}

	
	@Override
	public void onBackFromBackground(Boolean isNetworkConnected,
			Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);

	}
	
	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}

    // Loads the check-star history from the online API, or from offline data when there is no network.
    private void getCheckStarHistoryList() {

        // The network state decides the data source: the online API when connected, otherwise the
        // offline copy.
        if (DCGlobal.DCData.isNetworkConnected(getActivity())) {

            JSONObject params = new JSONObject();
            try {

                params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                // Requests at most 1000 entries, starting from index 0.
                params.put("ListFrom", 0);
                params.put("ListSize", 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TBDataManager.callOnlineAPI("GetCheckStarHistory", params,
            new AbstractResponse() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error or a false result, the code only logs the failure and the
                    // map stays without history markers.
                    Log.i(TAG, "onErrorResponse");
                }
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        DCGlobal.DCLog.logJSONObject(response, "GetCheckStarHistory");
                        // If CheckStarHistoryList is missing, getJSONArray throws, the exception
                        // is printed and no markers are added.
                        JSONArray history = response.getJSONArray("CheckStarHistoryList");

                        setJSONArray(history);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void resultFalseHandler(String errCode) {
                    Log.i(TAG, "resultFalseHandler:" + errCode);
                }
            }, this);
        } else {
            // get POI data from local storage

            setJSONArray(TBDataManager.getOfflineCheckStarHistoryList());
        }
    }
}
