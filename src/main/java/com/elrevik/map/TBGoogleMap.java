/*
 * A map fragment that, once its view exists, checks the network and Google Play services, wraps
 * the map in a GoogleMapManager, and then either marks the device location with a custom icon or
 * moves the camera to a fixed point at zoom 11. After that it hands the map to a
 * MapCreateCallback, if one is registered. setCallback must run before onViewCreated, or the
 * callback is never notified. getMapManager returns null until this setup succeeds. If there is no
 * network, only an alert is shown. If Play services report a problem, their error dialog is shown
 * instead.
 */
package com.elrevik.map;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.googlemapmanager.GoogleMapManager;
import com.elrevik.core.delegate.MapCreateCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.seltara.mobileapp.location.TBLocationHelper;

public class TBGoogleMap extends SupportMapFragment {

    /**
     * Title given to the marker that shows the user's own position.
     */
    public final static String USER_LOCATION = "You";

    private MapCreateCallback mapCreateCallback;
    private GoogleMapManager mapManager;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {

        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The network check comes first, so with no connection neither Play services nor the map
        // are touched and mapManager stays null.
        if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
            Global.DCDialog.showAlertDialog(getActivity(), R.string.General_Alert_NoNetwork);
        } else {

            int googleState = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

            Log.d(this.getClass().getName(), "Google state:" + googleState);
            if (googleState == ConnectionResult.SUCCESS) {
                GoogleMap googleMap = getMap();

                // From here on the map is reached through the manager, so the zoom controls are
                // switched off on the same map object.
                mapManager = new GoogleMapManager(getActivity(), googleMap, null,null);
                mapManager.getMap().getUiSettings().setZoomControlsEnabled(false);
                if (TBLocationHelper.isLocationAvailable()) {
                    mapManager.addMarker(TBLocationHelper.getLocation(), USER_LOCATION, null,
                            BitmapFactory.decodeResource(getResources(), R.drawable.icon_myguide_self_tap), false, false);
                } else {
                    // no location available: show the default overview of the region
                    float zoomlv = 11f;

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.366031, 114.142316), zoomlv));
                }

                // The callback only fires while the fragment is still attached to its activity.
                if (mapCreateCallback != null && isAdded())
                    mapCreateCallback.mapCreated(googleMap);
            } else {
                // Play services build the dialog that matches the returned status code; 0 is the
                // request code passed with it.
                Dialog googleDialog = GooglePlayServicesUtil.getErrorDialog(googleState, getActivity(), 0);
                googleDialog.show();
            }
        }
    }

    public void setCallback(MapCreateCallback callback) {
        mapCreateCallback = callback;
    }

    /**
     * Null until onViewCreated has set up the map successfully.
     */
    public GoogleMapManager getMapManager() {
        return mapManager;
    }

}
