/*
 * Runs a two-page search screen: page 0 lists categories, page 1 shows search results, and a
 * Google map with clustered markers can replace the result list. Searches start from the search
 * button, a category tap, a sort choice, a filter-screen result or the bottom-menu nearby button.
 * All of these except map-mode filtering go through performSearch and searchPoi to the GetPOIListM
 * API, and reloadAfterSearch then feeds the answer to the result page, the map clusters and the
 * pager. Filter selections, category id, zoom level and mode flags are shared fields that these
 * paths set and that the page-0 listener resets. Markers appear only after mapCreated has built
 * the cluster manager.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreBackButtonListener;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.SearchResultMainCell;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.utils.TBGooglePlayServicesHelper;
import com.seltara.sections.findplace.FindPlaceListFragment;
import com.seltara.sections.guide.findplace.FilterActivity;
import com.seltara.sections.guide.findplace.GuideSearchResultFragment;
import com.seltara.sections.guide.findplace.PoiResultAdapter;
import com.seltara.sections.map.RoutingOverlay;
import com.seltara.sections.poi.POIRenderer;
import com.seltara.sections.poi.PoiCluster;
import com.seltara.sections.poi.QtsCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers (initMap, getMapManger, toggleGoogleMap, toggleBottomMenu,
 * setupGestureMenu) and is called back through viewDidLoad, mapCreated, viewDidAppear and
 * onAbstractButtonClicked.
 */
public class FindPlaceFragment extends TBMapFragment {
	
	private static final int view_layout =R.layout.findplace_fragment;
	private static final int rActionBarTitle =R.string.NavMenu_Label_FindAPlace;
	private static final int rBottomMenu =R.id.bottom_menu;
	private static final int rFilterButton =R.id.btnFilter;
	private static final int rSearchButton =com.facebook.R.id.search_button;
	private static final int rSearchText =R.id.search_text;
	private static final int rResultContainer =R.id.result_container;
	private static final int rResultListView =R.id.result_listview;
	private static final int rNearbyCount =R.id.nearby_count;
	private static final int rNearbyListView =R.id.nearby_listview;
	private static final int rMainPage =R.id.filter_fragment_container;
	private static final int rMapContainer =R.id.mapContainer;
	private static final int rMenuImage =R.drawable.icon_titlebar_leftmenu;
	private static final int rBackImage =R.drawable.icon_titlebar_back;
	private static final int rMapIcon =R.drawable.icon_titlebar_mapview;
	private static final int rListIcon =R.drawable.icon_titlebar_list;
	private static final int rMapTap =R.drawable.icon_myguide_tap;
	private static final int rNearbyListText =R.string.MyGuide_Text_NearbyList;
	private static final int rRequestGPSMessage =R.string.General_WarningMsg_GPSRequired;
	private static final int rRequestHongKongMessage =R.string.General_WarningMsg_HongKongRequired;
	private static final int rUnknownErrorMessage =R.string.General_Alert_TryAgain_Unknown;
	/**
	 * Holds a resource id, not the request code itself. The code is read with
	 * getResources().getInteger both when FilterActivity is started and when its result is
	 * matched.
	 */
	private static final int rFilterRequestCode =R.integer.filterActivity;
	private static final int rContentPage =R.id.mainPage;
	private static final int rMapPage =R.id.mapPage;
	
	private ViewPager viewPager;
	private TextView btnFilter;
	private PoiResultAdapter resultAdapter;
	private CategoriesFragmentPagerAdapter mAdapter;
	private AutoCompleteTextView txtSearch;
	private TextView nearbyCount;
	private ImageButton btnSearch;
	private LinearLayout resultContainer;
	private ClusterManager<PoiCluster> mClusterManager;
	private ListView nearbyListView;
	private PoiResultAdapter nearbyAdapter;
	private ListView resultListView;
	/**
	 * True while the map replaces the result list. It is sent to FilterActivity, and it decides
	 * whether a returned filter re-filters the loaded POIs or runs a new server search.
	 */
	private Boolean isMapMode = false;
	/**
	 * ListSize for ordinary searches. initView sets it to 10, while the nearby button asks for 20
	 * instead.
	 */
	private int searchLimit = 0;
	private GuideSearchResultFragment searchResultFragment;
	private FindPlaceListFragment findPlaceListFragment;
	/**
	 * Set by the nearby button so that arriving on page 1 opens the map rather than the list.
	 * setIsMapMode(true) and failed searches clear it.
	 */
	private Boolean initWithMapMode;
	/**
	 * True after a category tap on page 0. FilterActivity then also gets that category's
	 * sub-selection and id. Page 0 clears it.
	 */
	private Boolean initWithSubCat = false;
	Bitmap iconBitmap;
	private String categoryId;
	/**
	 * Zoom level used when map mode turns on: 10 for ordinary searches and 18 for the nearby
	 * search.
	 */
	private int zoomControl;
	/**
	 * Category key mapped to an option map of booleans, as exchanged with FilterActivity. It stays
	 * null until a category tap or a filter result sets it, and it returns to null whenever page 0
	 * is shown.
	 */
	private HashMap<String,HashMap<String,Boolean>> currentFilterSelection = null;	
	private HashMap<String,HashMap<String,Boolean>> currentSubFilterSelection = null;	
	RoutingOverlay routingOverlay;

	/**
	 * Lets vertical scroll gestures show or hide the bottom menu. setBottomMenu(false) turns it
	 * off while results are shown.
	 */
	private Boolean enableGestureDetecter;

	
	/**
	 * Only inflates the layout. Views are looked up later through getView() in viewDidLoad, so
	 * they must not be accessed here.
	 */
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		return paramLayoutInflater.inflate(view_layout, paramViewGroup, false);
	}
	
	
	/**
	 * initView must run before initActionBar, because initActionBar reads the pager's current
	 * item.
	 */
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		initView();
		initMap(rMapContainer, rMapPage, rContentPage, this);
		initActionBar();
	}
	
    /**
     * Runs once the map exists. It builds the routing overlay and the cluster manager; until then
     * addMarkers does nothing because mClusterManager is null.
     */
    @Override
    public void mapCreated(GoogleMap map) {
    	super.mapCreated(map);
		routingOverlay = new RoutingOverlay(getActivity());
		routingOverlay.setGoogleMap(getMapManger());
    	routingOverlay.toggleRouting(false);
    	addMapOverlay(routingOverlay);

		// Tapping empty map hides the routing list.
		getMapManger().getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				routingOverlay.toogleRoutingList(false);
			}
		});

        mClusterManager = new ClusterManager<PoiCluster>(getActivity(), getMapManger().getMap());
        mClusterManager.setRenderer(new POIRenderer(getActivity(), getMapManger().getMap(), mClusterManager));
        // Camera and marker events go to the cluster manager, so it re-clusters on zoom and
        // reports taps to the two listeners below.
        getMapManger().getMap().setOnCameraChangeListener(mClusterManager);
        getMapManger().getMap().setOnMarkerClickListener(mClusterManager);

        // A single marker tap shows that one POI with its distance in the result list and hides
        // the nearby list. It returns false, so the click is not reported as consumed.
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
        
        // A cluster tap fills the nearby list with every POI in the cluster and shows a count
        // heading above it.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<PoiCluster>(){

			@Override
			public boolean onClusterClick(Cluster<PoiCluster> cluster) {
				nearbyCount.setVisibility(View.VISIBLE);
				nearbyListView.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
				resultContainer.setVisibility(View.VISIBLE);
				String last = "";
				JSONArray poiList = new JSONArray();
				for (PoiCluster p:cluster.getItems()) {
					if (last=="") {
						last = p.catId;
					}
					if (!p.catId.equalsIgnoreCase(last)) {
						last = "all";
					}
					poiList.put(p.data);
				}
				
				// The word is appended to the count only when the language preference is 0. For
				// example, a cluster of 5 gives "5 " plus the activities string; otherwise the
				// heading gets just "5".
				String category = "";
				if (DCGlobal.DCLanguage.getLanguagePref(getActivity()) == 0) {
					category = " "+getString(R.string.MyGuide_Text_NearbyList_Activities);
				}
				category = cluster.getSize()+category;
				
				nearbyAdapter.setShowDistance(true);
				// Sorted here only when the server sorted by name and a location fix exists. With
				// distance sorting the server order is kept, and sortByDistance is never reached
				// with a null location.
				if (searchResultFragment.isDistanceSorting == false && TBLocationHelper.getLocation() != null) {
					nearbyAdapter.setPoiList(sortByDistance(poiList));					
				} else {
					nearbyAdapter.setPoiList(poiList);
				}
				nearbyCount.setText(String.format(getString(rNearbyListText), category));
					
				return false;
			}
        });
        
        
    }
    
	
	/**
	 * Finds the views, creates both adapters and both pager pages, then wires every listener. The
	 * two page fragments made here are the only instances the pager adapter returns.
	 */
	private void initView() {
		btnFilter = (TextView) getView().findViewById(R.id.btnFilter);
		resultContainer = (LinearLayout) getView().findViewById(R.id.result_container);
		nearbyCount = (TextView) getView().findViewById(R.id.nearby_count);
		nearbyListView = (ListView) getView().findViewById(R.id.nearby_listview);
		resultListView = (ListView) getView().findViewById(R.id.result_listview);
		viewPager = (ViewPager) getView().findViewById(R.id.filter_fragment_container);
		txtSearch = (AutoCompleteTextView) getView().findViewById(R.id.search_text);
		btnSearch = (ImageButton) getView().findViewById(com.facebook.R.id.search_button);
		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_myguide_tap);
		isMapMode = false;
		initWithMapMode = false;
		zoomControl = 10;
		nearbyAdapter = new PoiResultAdapter(getActivity());
		resultAdapter = new PoiResultAdapter(getActivity());
		
		mAdapter = new CategoriesFragmentPagerAdapter(getChildFragmentManager());
		findPlaceListFragment = new FindPlaceListFragment();
		searchResultFragment = new GuideSearchResultFragment();
		searchLimit = 10;
		initWithSubCat = false;
		enableGestureDetecter = true;

		// Opens FilterActivity with the current selections and the map-mode flag; the answer comes
		// back in onActivityResult.
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				resultContainer.setVisibility(View.GONE);
				Intent intent = new Intent();
				HashMap<String,Boolean> currentSubSelection   = new HashMap<String,Boolean>();
				intent.setClass(getActivity(), FilterActivity.class);
				intent.putExtra("isMapMode",isMapMode);
				// currentSubSelection ends up as the main selection stored under categoryId, or
				// stays empty when that key is absent. In map mode, a sub-filter entry for
				// categoryId takes its place.
				if (currentFilterSelection != null) {
					intent.putExtra("filterSelection", currentFilterSelection);
					for(int i =0; i<currentFilterSelection.size(); i++){
						if (currentFilterSelection.containsKey(categoryId)) {
							 currentSubSelection = currentFilterSelection.get(categoryId); 
						}
					}
				}
				if (currentSubFilterSelection != null) {
					intent.putExtra("subFilterSelection", currentSubFilterSelection);
					if (isMapMode) {
						for(int i =0; i<currentSubFilterSelection.size(); i++){
							if (currentSubFilterSelection.containsKey(categoryId)) {
								 currentSubSelection = currentSubFilterSelection.get(categoryId); 
							}
						}
					}
				}
				
				// The sub-selection and category id are sent only when the search began from a
				// category tap.
				intent.putExtra("fromFindActivity",initWithSubCat);
				if (initWithSubCat) {
					intent.putExtra("fromFindActivityMap",currentSubSelection);
					intent.putExtra("fromFindActivityCatId", categoryId);	
				}
				
				startActivityForResult(intent, getResources().getInteger(rFilterRequestCode));
				DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
			}
		});

		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					JSONObject data = ((PoiResultAdapter)resultListView.getAdapter()).getObjectByPosition(position);
					openPoiActivity(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
		nearbyListView.setAdapter(nearbyAdapter);
		nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					JSONObject data = ((PoiResultAdapter)nearbyListView.getAdapter()).getObjectByPosition(position);
					openPoiActivity(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
		
		viewPager.setAdapter(mAdapter);
		// Asks the server for suggestions only when the text is exactly 3 characters long, sending
		// the current filter categories with it. For example, typing "abc" makes one call, while
		// "ab" or "abcd" make none.
		txtSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtSearch.getText().toString().length() == 3) {
					JSONObject params = new JSONObject();
					try {
						params.put("Keyword",txtSearch.getText().toString());
						params.put("CategoryList",getFilterArray());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					TBDataManager.callOnlineAPI("GetSuggestKeywordList", params, new TBResponse() {						
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Replaces the dropdown with the returned keywords. If the key is
								// missing, the exception is logged and the old hints stay.
								setupAutoComplete(response.getJSONArray("SuggestKeywordList"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}

						@Override
						public void resultFalseHandler(String errorCode) {
							Log.d("error FindPlaceFragment", "Call API(GetSuggestKeywordList) errorCode:"+errorCode);							
						}
					}, this);					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// A manual search resets zoom to 10 and searches with the current filter and the default
		// limit.
		btnSearch.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				zoomControl = 10;
				performSearch(getFilterArray(),searchLimit);
			}
		});
		
		// A category tap records the id, marks the sub-category path and loads that category's
		// default selection before searching just that one category.
		findPlaceListFragment.itemListener = new FindPlaceListFragment.CatItemListener(){
			@Override
			public void onCatItemClicked(String catId) {
				zoomControl = 10;
				categoryId = catId;
				initWithSubCat = true;
				currentFilterSelection = TBDataManager.getCurrentSelection(catId);
				performSearch(new JSONArray().put(catId), searchLimit);
			}
			
		};
		
		// The result page reads the selections through these callbacks, so it sees the field
		// values at the time of each call.
		searchResultFragment.filterListener = new GuideSearchResultFragment.PoiFilterListener(){
			@Override
			public HashMap<String, HashMap<String, Boolean>> currentFilterData() {
				return currentFilterSelection;
			}
		};
		
		searchResultFragment.subFilterListener = new GuideSearchResultFragment.PoiSubFilterListener(){
			@Override
			public HashMap<String, HashMap<String, Boolean>> currentSubFilterData() {
				return currentSubFilterSelection;
			}			
		};
		
		// Position 1 selects distance sorting and any other position selects name sorting; a fresh
		// search then runs with the current filter.
		searchResultFragment.sortingListener = new GuideSearchResultFragment.SortingListener(){
			@Override
			public void onSortingChoiced(int position) {
				if (position == 1) {
					searchResultFragment.isDistanceSorting = true;
				} else {
					searchResultFragment.isDistanceSorting = false;
				}
				performSearch(getFilterArray(),searchLimit);
			}
			
		};
		
		// The menu starts enabled, and scroll gestures on the pager can toggle it.
		setBottomMenu(rBottomMenu, true);
		setupGestureMenu(getView().findViewById(R.id.filter_fragment_container), gestureResponse());
	}
	
	
	
	/**
	 * Opens POI details only when the network check passes. The JSON must hold PoiId and
	 * PoiAddressId; if either is missing, the exception is logged and nothing opens.
	 */
	private void openPoiActivity(JSONObject poiDetail) {
		if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
			try {
				Global.AppGlobal.openPoiActivity(getActivity(), poiDetail.getString("PoiId"), poiDetail.getString("PoiAddressId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts currentFilterSelection, which may be null, into the category array that both APIs
	 * take.
	 */
	private JSONArray getFilterArray() {
		JSONArray array = new JSONArray();
		array = Global.AppGlobal.convertFilterListToJsonArray(currentFilterSelection);
		
		return array;
	}
	
	/**
	 * Swaps in a fresh adapter and shows the dropdown. Entries that fail to read are skipped.
	 * Callers pass an empty array to clear old hints after a search or on page 0.
	 */
	private void setupAutoComplete(JSONArray list) {
		ArrayList<String> hints = new ArrayList<String>();
		for(int i =0; i<list.length(); i++){
			try {
				hints.add(list.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,hints);
		txtSearch.setAdapter(adapter);
		txtSearch.showDropDown();
	}
	
	/**
	 * Hides the keyboard first, and does nothing more when offline. The category list is expanded
	 * by TBDataManager before the loading dialog appears, and limit becomes ListSize.
	 */
	private void performSearch(JSONArray catList, final int limit) {
		Global.AppGlobal.hideSoftKeyboard(getActivity());
		if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
			final JSONArray catListWithOptionalSubCat = TBDataManager.getCatListWithOptionalSubCat(catList);
			Global.DCDialog.showLoadingDialog(getActivity());
			searchPoi(txtSearch.getText().toString(), catListWithOptionalSubCat,limit);
		}
	}
	
	private void searchPoi(final String keyword, final JSONArray catList, final int limit) {
		JSONObject params = new JSONObject();
		try {
			params.put("Keyword", keyword);
			params.put("CategoryList",catList);
			// Name sort needs no coordinates. Distance sort adds the device location when a fix is
			// known and is sent without it otherwise.
			if (searchResultFragment.isDistanceSorting == false) {
				params.put("SortBy", "PoiName");
			} else {
				params.put("SortBy", "Distance");
				Location location = TBLocationHelper.getLocation();
				if (location != null) {
					params.put("Latitude", location.getLatitude());
					params.put("Longitude", location.getLongitude());					
				}
			}
			params.put("ListSize", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TBDataManager.callOnlineAPI("GetPOIListM", params, new TBResponse() {

			// A network error and a false result both clear the pending map opening and zoom, hide
			// the dialog and show the generic alert.
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				resetWhenTimeOut();
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
			}

			@Override
			public void onResponse(JSONObject response) {
				try {
					reloadAfterSearch(response.getInt("ListTotal"), keyword, catList, true, response.getJSONArray("PoiList"));
				} catch (JSONException e) {
					e.printStackTrace();
					Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
				}
				Global.DCDialog.hideLoadingDialog();
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				resetWhenTimeOut();
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
			}
		}, this);		
	}
	
	/**
	 * The order of steps matters. The empty-category case resets the selection first. Then the
	 * result page and markers load, and the pager moves to page 1, whose listener picks map or
	 * list mode. Hints are cleared, back navigation is set, and the bottom menu is turned off.
	 */
	private void reloadAfterSearch(int listTotal, String searchString, JSONArray searchedCatArray, Boolean isPoiSearch, JSONArray poiList) {	
		
		// An empty category array, as the nearby search sends, loads the default selection for the
		// empty id.
		if (searchedCatArray.length() == 0) {
			currentFilterSelection = TBDataManager.getCurrentSelection("");
		}
		
		reloadSearchResultFragmentAfterSearch(listTotal, searchString, searchedCatArray, isPoiSearch, poiList);
		reloadViewPagerAfterSearch(poiList);
		setupAutoComplete(new JSONArray());
		reloadActionBarAfterSearch();
		setBottomMenu(false);
		Global.DCDialog.hideLoadingDialog();
	}



	/**
	 * markerAdded is set here because addMarkers runs right away, which stops toggleMapMode from
	 * adding the same markers a second time.
	 */
	private void reloadSearchResultFragmentAfterSearch(int listTotal, String searchString, JSONArray searchedCatArray, Boolean isPoiSearch, JSONArray poiList) {
		searchResultFragment.categoryId = categoryId;
		searchResultFragment.isLocked = false;
		searchResultFragment.initWithSubCat = initWithSubCat;
		searchResultFragment.markerAdded = true;
		addMarkers(poiList);
		
		searchResultFragment.setListInfo(listTotal, searchString, searchedCatArray);
		searchResultFragment.setPoiList(poiList);
		// Old adapter data is cleared before reloadView, so the result list rebuilds from the list
		// just set.
		searchResultFragment.getAdapter().clearData();
		searchResultFragment.reloadView();
		searchResultFragment.setItemOnTouchListener(dragQtsOnTouchListener());				
		
		searchResultFragment.getAdapter().setItemDetailListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SearchResultMainCell cell = (SearchResultMainCell)v;
				openPoiActivity(cell.getData());
			}
			
		});
		
		searchResultFragment.scrollToOrigin();
	}

	
	/**
	 * Acts only when Play Services are available and the device is outside the China region, and
	 * only after mapCreated. Every existing item is replaced and the map re-clusters. A POI
	 * missing coordinates or CategoryId is skipped after the exception is logged, and an empty
	 * list clears all markers.
	 */
	private void addMarkers(JSONArray poiList) {
		if (TBGooglePlayServicesHelper.checkPlayServices(getActivity()) && (TBLocationHelper.isChinaRegion(getActivity()) == false)) {
			if (mClusterManager != null) {
				mClusterManager.clearItems();
				for (int i=0; i<poiList.length(); i++) {
					JSONObject poi = poiList.optJSONObject(i);
					if (poi != null) {
						Location location = new Location("HKTB");
						try {
							location.setLatitude(poi.getDouble("Latitude"));
							location.setLongitude(poi.getDouble("Longitude"));
							mClusterManager.addItem(new PoiCluster(new LatLng(poi.getDouble("Latitude"), poi.getDouble("Longitude")), poi.getString("CategoryId"), poi));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				mClusterManager.cluster();
			}
		}		
	}
	
	/**
	 * Acts only on finger-up. A result cell becomes the current selection and toggles as the cell
	 * to open: tapping the same cell twice sets currentWillOpenCell to -1. A QtsCell opens its
	 * POI. Returning true consumes every touch event.
	 */
	private View.OnTouchListener dragQtsOnTouchListener() {
		return new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (v instanceof SearchResultMainCell) {
						SearchResultMainCell cell = (SearchResultMainCell)v;
						searchResultFragment.getAdapter().currentSelection = cell.getId();
						if (searchResultFragment.getAdapter().currentWillOpenCell == cell.getId()) {
							searchResultFragment.getAdapter().currentWillOpenCell = -1;
						} else {
							searchResultFragment.getAdapter().currentWillOpenCell = cell.getId();
						}
						searchResultFragment.getAdapter().notifyDataSetChanged();
					}
					if (v instanceof QtsCell) {
						QtsCell cell = (QtsCell)v;
						openPoiActivity(cell.data);
					}
					break;
				}
				return true;
			}
			
		};
	}
	
	/**
	 * Installs a new page listener on each search, then animates to page 1, which triggers it.
	 */
	private void reloadViewPagerAfterSearch(JSONArray poiList) {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				Global.AppGlobal.hideSoftKeyboard(getActivity());
				// Returning to page 0 clears the search text, the filters, the sub-category path
				// and the marker flag, restores the menu icon, hides the map and re-enables the
				// bottom menu.
				if (position == 0) {
					Global.ActionBarUtils.setActionBarLeftImage(getActivity(),rMenuImage);
					Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
					toggleGoogleMap(false);
					resultContainer.setVisibility(View.GONE);
					txtSearch.setText("");
					setupAutoComplete(new JSONArray());
					currentFilterSelection = null;
					currentSubFilterSelection = null;
					initWithSubCat = false;
					searchResultFragment.isLocked = false;
					searchResultFragment.markerAdded = false;
					setBottomMenu(true);
				}
				// On page 1 with the map available, initWithMapMode picks map or list mode. The
				// else branch, which also runs for page 0, removes the right action button.
				if ((position == 1) &&(TBGooglePlayServicesHelper.checkPlayServices(getActivity()) && (TBLocationHelper.isChinaRegion(getActivity()) == false))) {
					
					if (initWithMapMode) {
						toggleMapMode();
					} else {
						toggleMainMode();
					}
				} else {
					Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
				}	
			}
				
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		viewPager.setCurrentItem(1,true);
	}
	
	/**
	 * Fixed two pages: position 0 is the category list and position 1 is the search results.
	 */
	class CategoriesFragmentPagerAdapter extends FragmentPagerAdapter {
		public CategoriesFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {			
			return position == 0 ? findPlaceListFragment : searchResultFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Keeps the gesture flag in step with the menu. true shows the menu and allows gestures; false
	 * hides it and blocks them.
	 */
	private void setBottomMenu(Boolean enable) {
		enableGestureDetecter = enable;
		toggleBottomMenu(enable, !enable);
	}

	/**
	 * Each switch drops the sub-filter. Entering map mode consumes initWithMapMode and moves the
	 * camera at zoomControl to the device location, or to the default location when there is no
	 * fix. Leaving map mode hides the result panel.
	 */
	private void setIsMapMode(Boolean isMapMode) {
		this.isMapMode = isMapMode;
		toggleGoogleMap(isMapMode);
		currentSubFilterSelection = null;
		if (isMapMode == true) {
			initWithMapMode = false;
	    	getMapManger().moveTo(TBLocationHelper.getLocation() != null? TBLocationHelper.getLocation() : TBLocationHelper.getDefaultLocation(), 0, zoomControl, false);
		} else {
			resultContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * In list mode the right button shows the map icon, and switching to the map requires a
	 * network connection.
	 */
	private void toggleMainMode() {
		setIsMapMode(false);
		Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate(){
			@Override
			public void rightActionButtonClicked() {
				if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
					toggleMapMode();
				}
			}
		}, rMapIcon);
	}
	
	/**
	 * Adds markers from the result list only if none were added since page 0 last reset
	 * markerAdded.
	 */
	private void toggleMapMode() {
		setIsMapMode(true);
		
		if (searchResultFragment.markerAdded == false) {
			searchResultFragment.markerAdded = true;
			addMarkers(searchResultFragment.getAdapter().getPoiList());	
		}
		
		Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate(){
			@Override
			public void rightActionButtonClicked() {
				toggleMainMode();
			}
		}, rListIcon);
	}
	
	/**
	 * The back action jumps to page 0 without animation, which runs the page-0 reset. The isAdded
	 * guard covers calls after the fragment has detached, since the listener is held by
	 * Global.AppGlobal.
	 */
	private void reloadActionBarAfterSearch() {
		Global.ActionBarUtils.setActionBarLeftImage(getActivity(), rBackImage);
		Global.AppGlobal.setCustomActionbarBackListener(new CoreBackButtonListener(){
			@Override
			public void onBackButtonPressed() {
				if (isAdded()) {
					viewPager.setCurrentItem(0, false);
				}
			}			
		});
	}
	
	/**
	 * Scrolling down hides the bottom menu and scrolling up shows it, only while the fragment is
	 * attached and gestures are enabled. Horizontal scrolls are ignored.
	 */
	private GestureDetectorHandler.ScrollGestureListener gestureResponse() {
		return new GestureDetectorHandler.ScrollGestureListener() {
			@Override
			public void scrollVertical(Boolean isScrollDown) {
				if (isAdded() && enableGestureDetecter) {
					toggleBottomMenu(!isScrollDown, false);
				}
			}

			@Override
			public void scrollHorizontal(Boolean isScrollRight) {
			}
		};
	}
	
	/**
	 * Collects the distinct whole-metre distances from each POI to the device, sorts them
	 * ascending, then appends every POI at each distance in input order. For example, distances
	 * A=300, B=120, C=300 give [120, 300] and the output order B, A, C. A POI whose coordinates
	 * fail to parse is dropped; if none parse, the input list is returned. Requires a non-null
	 * location.
	 */
	private JSONArray sortByDistance(JSONArray poiList) {
		JSONArray newList = new JSONArray();
		List<Integer> distance = new ArrayList<Integer>();

		for (int i=0; i<poiList.length(); i++) {
			try {
				Location placeLocation = new Location("place");
				placeLocation.setLatitude(poiList.getJSONObject(i).getDouble("Latitude"));
				placeLocation.setLongitude(poiList.getJSONObject(i).getDouble("Longitude"));
				int dist = (int) placeLocation.distanceTo(TBLocationHelper.getLocation());
				Boolean found = false;
				if (distance.size() > 0) {
					for (int j=0; j<distance.size(); j++) {
						if (dist == distance.get(j)) {
							found = true;
						}
					}
				}
				
				if (found == false) {
					distance.add(dist);						
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (distance.size() > 0) {
			Collections.sort(distance, new Comparator<Integer>(){
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return lhs-rhs;
				}
			});
			for (Integer d : distance) {
				for (int i=0; i<poiList.length(); i++) {
					try {
						Location placeLocation = new Location("place");
						placeLocation.setLatitude(poiList.getJSONObject(i).getDouble("Latitude"));
						placeLocation.setLongitude(poiList.getJSONObject(i).getDouble("Longitude"));
						int dist = (int) placeLocation.distanceTo(TBLocationHelper.getLocation());	    					
						if (d == dist) {
							newList.put(poiList.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}						
			}	
				
		} else {
			newList = poiList;
		}
		
		return newList;
	}
	
	/**
	 * The right button is cleared only on page 0, so page 1 keeps its map or list toggle.
	 */
	private void initActionBar() {
    	Global.ActionBarUtils.setActionBarTitle(getActivity(),rActionBarTitle);
    	if (this.viewPager.getCurrentItem() == 0) {
    		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);	
    	}
		Global.AppGlobal.toggleWeatherBar(false, false);
	}
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// isInit is inherited; the action bar is re-applied only when it is false. Map mode hides
		// the weather bar again each time the view appears.
		if(!isInit){
			initActionBar();
		}
		Log.i("testing1234", "Hit appear");
		if(isMapMode){
			Global.AppGlobal.toggleWeatherBar(false, false);
		}
	}
	
	
	/**
	 * The nearby button is matched by its tag. It needs a network connection, a location fix and
	 * the region check, and each failure shows its own alert. On success it searches all
	 * categories by distance for 20 results at zoom 18, with the map opening on page 1.
	 */
	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
		if (getResources().getString(R.string.bottom_menu_one).equalsIgnoreCase(view.getTag().toString())) {
			if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
				if (TBLocationHelper.getLocation() != null) {					
					if (TBLocationHelper.isHongKongRegion(getActivity())) {
						initWithMapMode = true;
						initWithSubCat = false;
						zoomControl = 18;
						searchResultFragment.isDistanceSorting = true;
						performSearch(new JSONArray(),20);
					} else {
						Global.DCDialog.showAlertDialog(getActivity(), rRequestHongKongMessage);
					}
				} else {
					Global.DCDialog.showAlertDialog(getActivity(), rRequestGPSMessage);
				}
			}
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // With no data, all categories are searched. In map mode the new sub-filter is applied to
        // the POIs already loaded; otherwise a fresh server search runs with the main filter.
        if(requestCode == getResources().getInteger(rFilterRequestCode)){ 
            if(resultCode == Activity.RESULT_OK){
            	if (data == null) {
            		performSearch(new JSONArray(),searchLimit);
            	} else {
    				// getSerializableExtra returns null for a missing extra, so an absent
    				// selection resets the field to no filter.
    				currentFilterSelection = (HashMap<String, HashMap<String, Boolean>>) data.getSerializableExtra("filterSelection");
    				currentSubFilterSelection = (HashMap<String, HashMap<String, Boolean>>) data.getSerializableExtra("subFilterSelection");
    				if (isMapMode) {
    					performSubSearch(Global.AppGlobal.convertFilterListToJsonArray(currentSubFilterSelection));
    				} else {
    					performSearch(Global.AppGlobal.convertFilterListToJsonArray(currentFilterSelection),searchLimit);
    				}
            	}
            	// The result page also receives the filter result after the search has been
            	// started.
            	searchResultFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
	}
	
	/**
	 * Filters the POIs already in the result list on the device and changes only the map markers,
	 * not the list. A POI matches a category id by CategoryId or by any SubCategoryList entry, and
	 * a POI matching twice is added twice. A POI without SubCategoryList can still match by
	 * CategoryId. An empty category list clears all markers, and categoryId keeps the last id
	 * checked.
	 */
	private void performSubSearch(JSONArray categoryList) {
		Global.AppGlobal.hideSoftKeyboard(getActivity());
		setBottomMenu(false);
		JSONArray result = new JSONArray();
		JSONArray poiList = searchResultFragment.getAdapter().getPoiList();
		for (int i =0; i<categoryList.length(); i++) {
			for (int j=0; j<poiList.length(); j++) { 
				try {
					categoryId = categoryList.getString(i);
					JSONObject poi = poiList.getJSONObject(j);
					if (categoryId.equalsIgnoreCase(poi.getString("CategoryId"))) {
						result.put(poi);
					}
					JSONArray subCatIdArray = poi.getJSONArray("SubCategoryList");
					for (int k=0; k<subCatIdArray.length(); k++) {
						if (categoryId.equalsIgnoreCase(subCatIdArray.getString(k))) {
							result.put(poi);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		addMarkers(result);
	}
	
	/**
	 * Runs on failed searches. It drops the pending map opening and restores zoom to 10, leaving
	 * initWithSubCat as it was.
	 */
	private void resetWhenTimeOut() {
		if (initWithMapMode) {
			initWithMapMode = false;
		}
		if (initWithSubCat == false) {
			initWithSubCat = false;
		}
		zoomControl = 10;
	}
	
}
