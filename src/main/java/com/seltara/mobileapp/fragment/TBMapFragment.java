package com.seltara.mobileapp.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.data.googlemapmanager.GoogleMapManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.MapCreateCallback;
import com.elrevik.map.TBGoogleMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.maps.android.clustering.ClusterManager;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.utils.TBGooglePlayServicesHelper;
import com.seltara.sections.map.RoutingOverlay;
import com.seltara.sections.poi.PoiCluster;

/**
 * TB format map.
 */
public class TBMapFragment extends AbstractFragment implements MapCreateCallback, ActionBarDelegate {
	// Constants
	protected static final int rInfoIcon = R.drawable.icon_titlebar_info;
    protected static final int rGInfoIcon = R.drawable.icon_titlebar_info_grey;
    protected static final int rListIcon = R.drawable.icon_titlebar_list;
    protected static final int rMapIcon = R.drawable.icon_titlebar_mapview;
	protected static final int rGMapIcon = R.drawable.icon_titlebar_mapview_grey;
    protected static final int rGuideTapIcon = R.drawable.icon_myguide_tap;
    protected static String TAG = "TBMapFragment";

	// UI Handler
    /** ClusterManager for Google Map **/
	protected ClusterManager<PoiCluster> mClusterManager;
    /** Layer to indicate the routing **/
	protected RoutingOverlay routingOverlay;
    /** DC Format TBGoogleMap fragment Handler **/
	TBGoogleMap mapFragment;

    /** This redirect to method to add Marker to the Cluster Manager **/
    /** This method need to override by child class **/
	protected void addMarkers() {};

	protected Boolean isMarkerAdded = false;
	protected String title;
	/**
	 * These ids stay 0 until initTbMapSwitch stores them, so view lookups before then find
	 * nothing.
	 */
	protected int mapContainerId= 0;
	protected int tbGoogleMapId = 0;
	protected int mainPageId = 0;

	protected void initActionBar(String title, int rActionBarColor) {

	}

    /** DC Format on RightActionButton being clicked **/
	@Override
	public void rightActionButtonClicked() {
	}

	@Override
	public void mapCreated(GoogleMap googleMap) {

	}

	/**
	 * The map is set up only when Play services are available and the region is not China.
	 * Otherwise mapFragment stays null and getMapManger returns null.
	 */
	protected void initMap (int rMapContainer, int rGoogleMap, int rMainContainer, MapCreateCallback callBack) {
		if (TBGooglePlayServicesHelper.checkPlayServices(getActivity()) && !TBLocationHelper.isChinaRegion(getActivity())) {
			initTbMapSwitch(rMapContainer, rGoogleMap, rMainContainer, callBack);
		}
	}

    /**
     * Initialize the google map handler.
     *
     * @param tbGoogleMapResId Google Map resource id in the layout.
     * @param mainPageId Main Page resource id in the layout.
     * @param callback Callback after map is created.
     *
     */
	@Override
	protected void initTbMapSwitch(int tbGoogleMapResId, int mainPageId, MapCreateCallback callback) {
		// tbGoogleMapResId is passed as both the map container id and the map id.
		initTbMapSwitch(tbGoogleMapResId, tbGoogleMapResId, mainPageId, callback);

	}

    /**
     * Initialize the google map handler.
     *
     * @param mapContainerResId Map Container resource id in the layout.
     * @param tbGoogleMapResId Google Map resource id in the layout.
     * @param mainPageId Main Page resource id in the layout.
     * @param callback Callback after map is created.
     *
     */
	@Override
	protected void initTbMapSwitch(int mapContainerResId, int tbGoogleMapResId, int mainPageId, final MapCreateCallback callback) {
		// The ids are stored before the child fragment is added, because the overlay and toggle
		// methods look up views by them.
		mapContainerId = mapContainerResId;
		tbGoogleMapId = tbGoogleMapResId;
		this.mainPageId = mainPageId;
		mapFragment = new TBGoogleMap();
		// The wrapper lets callers pass a null callback without a null check in TBGoogleMap.
		mapFragment.setCallback(new MapCreateCallback() {
			@Override
			public void mapCreated(GoogleMap googleMap) {
				if (callback != null)
					callback.mapCreated(googleMap);
			}
		});

		// commit is asynchronous, so the map is only ready once the callback fires, not when this
		// method returns.
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
		fragmentTransaction.add(tbGoogleMapId, mapFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void addMapOverlay(View overlayView) {
        // Requires the view to exist and initTbMapSwitch to have run; the overlay is sized to fill
        // the container.
        ViewGroup mapContainer = (ViewGroup)getView().findViewById(mapContainerId);
        mapContainer.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected Boolean isShowingMap() {
		// Returns false when the container is absent, for example when the map was never
		// initialised.
		View map = mainView.findViewById(mapContainerId);
		// exception: null pointer
		if (map == null)
			return false;
		return (map.getVisibility() == View.VISIBLE)? true : false;
	}

	/**
	 * Returns false and changes no views when Play services are missing or the region is China.
	 */
	@Override
	protected Boolean toggleGoogleMap(Boolean isShowMap) {
		Boolean isShowingGoogleMap = false;
		if (TBGooglePlayServicesHelper.checkPlayServices(getActivity()) && !TBLocationHelper.isChinaRegion(getActivity())) {
			View map = mainView.findViewById(mapContainerId);
			View page = mainView.findViewById(mainPageId);
			if (isShowMap) {
				map.setVisibility(View.VISIBLE);
				page.setVisibility(View.INVISIBLE);
				isShowingGoogleMap = true;
			} else {
				map.setVisibility(View.INVISIBLE);
				page.setVisibility(View.VISIBLE);
				isShowingGoogleMap = false;
			}
		}
		return isShowingGoogleMap;

	}

	@Override
	protected void setGoogleMapInteractionEnable(Boolean isUserInteractionEnable) {
		// Throws when the map was never initialised, since getMapManger then returns null.
		UiSettings settings = getMapManger().getMap().getUiSettings();
		settings.setAllGesturesEnabled(isUserInteractionEnable);
	}

	@Override
	protected Boolean toggleGoogleMap() {
		// A visible main page means the map is currently hidden, so the call switches to the map;
		// otherwise it switches back.
		View page = mainView.findViewById(mainPageId);
		Boolean isShowMap = (page.getVisibility() == View.VISIBLE)? true : false;
		return toggleGoogleMap(isShowMap);
	}

	@Override
	protected GoogleMapManager getMapManger() {
		return (mapFragment == null)? null : mapFragment.getMapManager();
	}


}
