/*
 * Shows a map centred on one point of interest taken from a JSON record, lets the user switch
 * Facebook and Weibo sharing on or off, and submits a check-in for that point from the action
 * bar's right button. setJSONObject (or setLocation) must run before the map is created, because
 * mapCreated places the marker only when a target is set. viewDidLoad wires the location and
 * sharing buttons, viewDidAppear reads the device location and starts the map, and mapCreated adds
 * the marker and its info window. earnCheckStar sends the position and point ids to the online
 * API, stores the result offline and hands over to goToMainView, which posts to the chosen
 * networks and finishes the activity with a result Intent.
 */
package com.seltara.sections.checkstar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBActionBar;
import com.elrevik.ui.TextColorButton;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckStarMapFragment extends TBMapFragment {
    /**
     * Keys of the result Intent extras and of the bundle passed from onResponse to goToMainView.
     */
    public static String POI_KEY="Poi";
    public static String EARNED_BADGE_KEY="EarnedBadgeList";
    public static String VALUE="value";
    /**
     * Key read from data when the check-in is shared to Facebook or Weibo.
     */
    public static final String PoiName  = "PoiName";
    public static final String EarnedBadgeList  = "EarnedBadgeList";
    private static final String TAG = "CheckStarMapFragment";

    /**
     * Point-of-interest record; read for Latitude, Longitude, PoiId, PoiAddressId and PoiName, and
     * returned as a string in the result. earnCheckStar and mapCreated read it, so it must be set
     * before the map opens.
     */
    private JSONObject data;
    /**
     * Target of the map marker; mapCreated skips the marker and info window while this is null.
     */
    private LatLng toLocation;
    private static final int view_layout= R.layout.checkstar_map_fragment;
    private static final int rGoogleMapResId = R.id.map_layout;
    private static final int rMapContainerResId = R.id.map_layout;
    private static final int rActionBarIcon   = R.drawable.icon_titlebar_ok;
    private String rCheckStar = null;

    /**
     * Filled in viewDidAppear, falling back to the helper's default location, and used as the
     * check-in coordinates sent to the server.
     */
    private Location myLocation;
    private Activity mActivity;
    private ImageView selfLocation;
    CheckStarMapInfoWindow window;

    /**
     * Mirror the selected state of the two sharing buttons; goToMainView reads them to decide
     * which networks get a post.
     */
    private Boolean isFBAutoSync = false;
    private Boolean isWBAutoSync = false;
    private TextColorButton facebookButton;
    private TextColorButton weiboButton;
    /**
     * optDouble yields NaN when Latitude or Longitude is missing or not numeric, and that value
     * goes straight into the LatLng.
     */
    public void setJSONObject(JSONObject object){
       this.data = object;
        double latitude = data.optDouble("Latitude");
        double longitude = data.optDouble("Longitude");
        this.toLocation = new LatLng(latitude,longitude);

    }

    /**
     * Replaces only the marker position; the info window and the check-in request still read from
     * data.
     */
    public void setLocation(LatLng location){
        this.toLocation = location;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        // The title must be read before initActionBar, which passes rCheckStar to the action bar.
        rCheckStar = getString(R.string.CheckStar_Title);

        initActionBar();

        selfLocation= (ImageView) getView().findViewById(R.id.selfLocation);
        selfLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myLocation stays null until viewDidAppear, so a tap before then does nothing.
                if (myLocation != null){
                    getMapManger().moveTo(myLocation, 1, 17.0F, true);
                }
            }
        });


         facebookButton = (TextColorButton)getView().findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the toggle: a tap on a selected button only turns
                // sharing off and does not log out.
                if (facebookButton.isSelected()){
                    setFacebookSync(false);
                }
                else {
                    FacebookAccountManager facebookAccountManager = DCAccountManager.getInstance().getFacebookManager();
                    FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // A successful login still needs the publish_actions permission;
                            // without it the callback passes itself to the permission dialog
                            // instead of enabling sharing.
                            if (!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("publish_actions"))){
                                Global.DCDialog.showAskFacebookPublishPermissionDialog(getActivity(),this);
                            }else{
                                setFacebookSync(true);
                            }
                        }
                        // Cancel and error leave the button unselected, so sharing stays off.
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException e) {

                        }
                    };
                    // When already logged in, only the permission check runs and no login screen
                    // is shown.
                    if (facebookAccountManager.isLoggedIn()){
                        Log.i(TAG,"Dialog");
                        if (!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("publish_actions"))){
                            Global.DCDialog.showAskFacebookPublishPermissionDialog(getActivity(),callback);
                        }else{
                            setFacebookSync(true);
                        }
                    }else{
                        Log.i(TAG, "Login");
                        // The callback is registered before login starts so the login result
                        // reaches it.
                        facebookAccountManager.registerLoginCallback(callback);
                        facebookAccountManager.login();
                    }
                }
            }
        });


         weiboButton = (TextColorButton)getView().findViewById(R.id.weiboButton);
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weiboButton.isSelected()){
                    setWeiboSync(false);
                }
                else{
                    // The Weibo manager gets the current activity before the login check and any
                    // login call.
                    DCAccountManager.getInstance().setActivity(getActivity());
                    if (DCAccountManager.getInstance().getWeiboManager().isWeiboLoggedIn()){
                        setWeiboSync(true);
                    }else{
                        DCAccountManager.getInstance().getWeiboManager().login(new WeiboAuthListener() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                // setWeiboSync changes the button's view state, so it is posted to
                                // the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWeiboSync(true);
                                    }
                                });

                            }

                            @Override
                            public void onWeiboException(WeiboException e) {
                                Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });

    }


    /**
     * Sole writer of isWBAutoSync, keeping it equal to the button's selected state.
     */
    private void setWeiboSync(Boolean isWeiboSync) {
        weiboButton.setSelected(isWeiboSync);
        isWBAutoSync = isWeiboSync;
    }

    private void setFacebookSync(Boolean isFacebookSync) {
        facebookButton.setSelected(isFacebookSync);
        isFBAutoSync = isFacebookSync;
    }


    /**
     * Runs from both viewDidLoad and viewDidAppear. The right button checks in with whatever data
     * holds at tap time, and the left cancel button acts as a back press.
     */
    private void initActionBar() {

        Global.ActionBarUtils.setActionBarTitle(getActivity(), rCheckStar);

        Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                earnCheckStar(data);
            }
        },rActionBarIcon);

        TBActionBar actionBar = new TBActionBar(getActivity());
        actionBar.getActionBarTitle().setTextColor(getResources().getColor(R.color.tb_white));
        actionBar.setLeftActionBarButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        }, R.drawable.icon_titlebar_cancel);
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        initActionBar();
        mActivity = getActivity();
        // With no current fix, the default location is used so that check-in coordinates are never
        // read from a null location.
        myLocation = TBLocationHelper.getLocation();
        if (myLocation==null){
            myLocation= TBLocationHelper.getDefaultLocation();
        }
        // The map starts only after myLocation is set, so mapCreated and later check-ins have a
        // position.
        initMap(rGoogleMapResId, rMapContainerResId,0,this);
    }

    @Override
    public void mapCreated(GoogleMap googleMap) {
        super.mapCreated(googleMap);

        // First centres on the device at zoom 16; when a target exists, the move further down
        // replaces this view.
        Location loc = TBLocationHelper.getLocation()!=null ? TBLocationHelper.getLocation() : TBLocationHelper.getDefaultLocation();
        getMapManger().moveTo(loc,10, 16.0F, false);

        getMapManger().getMap().getUiSettings().setZoomControlsEnabled(false);
        // With every gesture off, the user cannot pan away from the check-in point.
        getMapManger().getMap().getUiSettings().setAllGesturesEnabled(false);

        if (toLocation != null){
            // One info-window view serves every marker; setMarker hands it the current marker so a
            // finished image download can redraw it.
            final CheckStarMapInfoWindow infoWindow =  new CheckStarMapInfoWindow(getActivity(),data);
            getMapManger().setInfoWindow(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    infoWindow.setMarker(marker);
                    return infoWindow;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // getInfoWindow always returns a view, so the map never asks for these
                    // contents.
                    return null;
                }
            });


            Bitmap  checkstarPin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_actionbar_checkstar);
            getMapManger().addMarker(toLocation,"","",checkstarPin,true,false);
            getMapManger().moveTo(toLocation, 1, 16.0F, false);
        }
    }



    @Override
    public void onBackFromBackground(Boolean networkConnected, Boolean isNetworkStateChange) {
        super.onBackFromBackground(networkConnected, isNetworkStateChange);
    }

    @Override
    public void onAbstractButtonClicked(View clickedView) {
        super.onAbstractButtonClicked(clickedView);
    }


    /**
     * Shows the loading dialog, and each of the three response paths hides it again. The request
     * carries the device coordinates, not the point's, plus PoiId and PoiAddressId, which
     * optString turns into empty strings when they are missing.
     */
    private void earnCheckStar(final JSONObject data) {
        Global.DCDialog.showLoadingDialog(mActivity);
        String poiId = data.optString("PoiId");
        String poiAddId = data.optString("PoiAddressId");
        data.optString("PoiName");

        final JSONObject  params = new JSONObject();
        try {
            params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            params.put("Longitude",myLocation.getLongitude());
            params.put("Latitude",myLocation.getLatitude());
            params.put("PoiId", poiId);
            params.put("PoiAddressId",poiAddId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The login token is kept out of the log
        try {
            // Copying through toString means removing the token from the copy leaves the params
            // that are sent unchanged.
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.remove("LoginToken");
            DCGlobal.DCLog.logJSONObject(loggedParams,"Params:");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TBDataManager.callOnlineAPI("EarnCheckStar", params, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.i(TAG, "onErrorResponse");
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(error, mActivity, null);
            }

            @Override
            public void onResponse(JSONObject response) {
                DCGlobal.DCLog.logJSONObject(response, "EarnCheckStar");
                // The check-in is stored offline only after the server has answered successfully.
                TBDataManager.insertNewOfflineCheckStar(params);
                try {
                    JSONArray badgeJsonArray = response.optJSONArray("EarnedBadgeList");
                    // The badge list is optional. When it is absent, put with a null value stores
                    // no key, and goToMainView then substitutes an empty array, giving the extra
                    // "[]".
                    if (badgeJsonArray != null)
                        TBDataManager.insertNewOfflineBadge(badgeJsonArray);
                    JSONObject data  = new JSONObject();
                    // The point record is stored as a JSON string, which goToMainView passes on
                    // unchanged.
                    data.put(POI_KEY,CheckStarMapFragment.this.data.toString());
                    data.put(EARNED_BADGE_KEY,badgeJsonArray);
                    goToMainView(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after goToMainView, and also after a JSONException, so the dialog is hidden
                // in both cases.
                Global.DCDialog.hideLoadingDialog();
            }

            // The server answered but reported failure; its error code is shown to the user.
            @Override
            public void resultFalseHandler(String errorCode) {
                Log.i(TAG,"resultFalseHandler:"+errorCode);
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(errorCode,mActivity,null);
            }
        }, this);
    }

    /**
     * Builds the result Intent: the point as a string, badges as a JSON array string, and both
     * sharing flags keyed by localised strings. The posts start before the activity finishes with
     * RESULT_OK.
     */
    private void goToMainView(JSONObject data) {
        JSONArray badgeArray = data.optJSONArray(EarnedBadgeList);
        if (badgeArray == null) {
            badgeArray = new JSONArray();
        }
        Intent intent = new Intent();
        intent.putExtra(POI_KEY, data.optString(POI_KEY));
        intent.putExtra(EARNED_BADGE_KEY, badgeArray.toString());
        intent.putExtra(getString(R.string.Facebook), isFBAutoSync);
        intent.putExtra(getString(R.string.Weibo), isWBAutoSync);
        if (isFBAutoSync)
            DCAccountManager.getInstance().getFacebookManager().postImage(this.data.optString(PoiName), null, null, null, null, null, null);
        if (isWBAutoSync)
            DCAccountManager.getInstance().getWeiboManager().postImage(this.data.optString(PoiName), BitmapFactory.decodeResource(getResources(), R.drawable.icon_actionbar_checkstar), null);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

}
