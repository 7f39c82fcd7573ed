/*
 * Shows a map and a list of check-in places loaded by the online GetCheckinPoiList call, and lets
 * the user search by keyword and pick one. Once the map exists, mapCreated centres it and, when a
 * current location is known, loads nearby places. Each response refills both the list and the map
 * markers. Tapping a row stores it in placeObject and pans the map there. The action bar's confirm
 * button then writes placeObject under CheckinPoi into the journal held by the hosting activity
 * and goes back, so the host must be a JournalManageActivity.
 */
package com.seltara.sections.journal.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalAddPlaceFragment extends TBMapFragment {
	Boolean flag = false;
	private static final int view_layout = R.layout.journal_add_place_fragment; //The main layout resource;
	private static final int rMapContainer = R.id.mapview_container; //google map container id;
	private static final int rSearchButton = com.facebook.R.id.search_button;
	protected static final int rSearchEditText = R.id.search_edittext;
	private static final int rSearchListview = R.id.search_result_listview;
	protected static final float zoomScaleAfterClick = (float) 14.0; //The zoom into level after user tap on the search result list;
	private static final int rMapIcon = R.drawable.icon_myguide_tap;
	/**
	 * The place last tapped in the result list. It stays null until a row is tapped, and while it
	 * is null the confirm button saves nothing.
	 */
	private JSONObject placeObject;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("AbstractFragment", "Fragment onActivityResult");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}	
	
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		
		Log.i(TAG, "activity name:");
		Log.i(TAG, "activity name:"+ this.getActivity().getClass().getName());
		
		Global.AppGlobal.toggleWeatherBar(false, false);
		// The edit field shown here is hidden again by initActionBar, which also sets the Add
		// Place title.
		JournalActionBar actionBar = new JournalActionBar(getActivity());
		actionBar.showEditText(true);
		//InitMapView
		initMap(0, rMapContainer, 0, this);
		
	}
	
	@Override
	public void mapCreated(GoogleMap googleMap) {
		super.mapCreated(googleMap);
		//move the map the current center point;
		Location location;
		// The default location is used only for centring the map. Nearby places are requested only
		// when a real location exists, so without one the list stays empty until the user
		// searches.
		if(TBLocationHelper.getLocation()!= null){
			location= TBLocationHelper.getLocation();
		}else{
			location = TBLocationHelper.getDefaultLocation();
		}
		this.getMapManger().moveTo(location, 10, 12.0f, false);
		//Load the poi list;
		if(TBLocationHelper.getLocation()!= null){
			callCheckinPoiList("",TBLocationHelper.getLocation());
		}
	}
	
	
	@Override
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
	}
		
	
	@Override
	public void onAbstractButtonClicked(View mView){
		super.onAbstractButtonClicked(mView);
		Log.i(TAG, "onButtonClicked:"+mView.getTag().toString());
	};
	
	
	private void initActionBar () {
		JournalActionBar actionBar = new JournalActionBar(getActivity());
		actionBar.showEditText(false);
		actionBar.setActionBarTitle(getString(R.string.MyJournal_Title_AddPlace)); 
		final JournalManageActivity activity  = (JournalManageActivity) getActivity();
		// Back navigation comes from the activity's own handler, and the left image is swapped for
		// a cancel icon.
		actionBar.setLeftButtonListener( activity.customBackEvent() );
			
		Global.ActionBarUtils.setActionBarLeftImage(this.getActivity(),R.drawable.icon_titlebar_cancel);
		
		// The confirm button stores the tapped place, if any, in the activity's edit journal and
		// then goes back in both cases. A JSONException during the put is only logged.
		actionBar.setRightActionBarButton(new ActionBarDelegate() {
			
			@Override
			public void rightActionButtonClicked() {
				JournalManageActivity activity = (JournalManageActivity) getActivity();
				Log.i("TAG", "Activity name:"+ getActivity().getClass().getName());
				//Save the selected place into the edited journal;
				if(placeObject != null){
					JSONObject journalObject = new JSONObject();
					DCGlobal.DCLog.logJSONObject(placeObject);
					try { 
						activity.getEditJournal().put("CheckinPoi", placeObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				activity.onBackPressed();
		} },R.drawable.icon_titlebar_ok);
	}
	
	private void callCheckinPoiList(String keyword, Location location){
		// The keyboard is hidden before every request, including the automatic one from
		// mapCreated.
		Global.AppGlobal.hideSoftKeyboard(getActivity());
		JSONObject postData = new JSONObject();
		try {
			// A null keyword is sent as an empty string, so Keyword is always present. Latitude
			// and Longitude are added only when a location is given; a search with no location fix
			// sends the keyword alone.
			if(keyword!=null){
				postData.put("Keyword", keyword);
			}else{
				postData.put("Keyword","");	
			}
			if(location!= null){
				postData.put("Latitude", location.getLatitude());
				postData.put("Longitude", location.getLongitude());
			}
			
			TBDataManager.callOnlineAPI("GetCheckinPoiList", postData,new TBResponse() {
				@Override
				public void onResponse(final JSONObject jsonData) {
					DCGlobal.DCLog.logJSONObject(jsonData);
					try {
						// A response without PoiList throws here and is only logged, leaving the
						// earlier list and markers in place.
						JSONArray poiArray = jsonData.getJSONArray("PoiList");
						reloadSearchResult(poiArray);
						reloadMap(poiArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Network errors and false results are ignored, so the screen keeps whatever
				// results it last showed.
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}

				@Override
				public void resultFalseHandler(String response) {
					
				}
			}, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
/**
 * Clicking the button and the keyboard's search action both end in callCheckinPoiList with the
 * current text and location.
 */
private void initSearchButton() {
		final ImageButton button = (ImageButton) mainView.findViewById(com.facebook.R.id.search_button);
		final EditText searchText = (EditText) mainView.findViewById(R.id.search_edittext);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callCheckinPoiList(searchText.getText().toString(), TBLocationHelper.getLocation());
			}
		});
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		    	boolean flag = false;
		        // Only the search action is consumed, by returning true; other editor actions keep
		        // their default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		           button.performClick();
		           flag = true;
		        }
		        return flag;
		    }
		});
	}


@Override
public void viewDidAppear() {
	super.viewDidAppear();
	// Each call builds a new JournalActionBar and attaches the search listeners again.
	initActionBar();
	initSearchButton();
}


private void reloadSearchResult(JSONArray resultArray) {
	ListView listView = (ListView)mainView.findViewById(rSearchListview);
	// Every response gets a fresh adapter and fresh listeners. Single-choice mode lets the tapped
	// row stay checked.
	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	listView.setAdapter(new JournalSearchResultAdapter(getActivity(), resultArray));
	
	//Add Item ClickListener;
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				// The tap is recorded before the coordinates are parsed. A row missing Latitude or
				// Longitude is still saved as the place, but the map does not move.
				JSONObject mObject = (JSONObject)parent.getItemAtPosition(position);
				placeObject = mObject;
				LatLng mLatLng;
				try {
					mLatLng = new LatLng(mObject.getDouble("Latitude"), mObject.getDouble("Longitude"));
					getMapManger().moveTo(mLatLng, 200, zoomScaleAfterClick, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		
	});
	
	listView.setOnItemSelectedListener(selectedPoiItem());
}

private AdapterView.OnItemSelectedListener selectedPoiItem() {
	return new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// Keeps keyboard or trackball selection in step with the list by marking the selected
			// row's view.
			parent.setSelection(position);
			view.setSelected(true);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
}

//Reload the map after the json array return;
private void reloadMap(JSONArray resultArray) {
	// Map interaction is turned off and all old markers are removed, so only the latest results
	// are shown.
	this.setGoogleMapInteractionEnable(false);
	this.getMapManger().removeAllMarkers();
	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rMapIcon);
	// Only the first item that parses moves the camera. For three results the map centres on the
	// first. If the first lacks coordinates, its marker and move both fail, so the second becomes
	// the centre, and the loop carries on with the rest.
	Boolean movedBoolean = false;
	for (int i = 0; i < resultArray.length(); i++) {
		try {
			JSONObject mJsonObject = resultArray.getJSONObject(i);
			getMapManger().addMarker(new LatLng(mJsonObject.getDouble("Latitude"), mJsonObject.getDouble("Longitude")), "", "",bitmap, true, false);
			if(movedBoolean != true){
			getMapManger().moveTo( new LatLng(mJsonObject.getDouble("Latitude"), mJsonObject.getDouble("Longitude")) , 1000, zoomScaleAfterClick, false); 
			movedBoolean = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

}
