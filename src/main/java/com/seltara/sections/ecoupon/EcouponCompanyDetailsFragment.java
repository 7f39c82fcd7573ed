/*
 * Shows one brand's details and pins its shops on a Google map. The view holds an image, a
 * description, a coupon list and a shop address list, all filled from the
 * "Coupon/GetCompanyCouponList" online API. A caller sets the brand and entry point with setData
 * first; viewDidLoad then binds the views, builds the action bar, starts the map and sends the
 * request. The response callback fills the shared fields companyName, companyImageUrl and
 * companyLocation and the two adapters, and reloadView picks which list, empty message or
 * not-found text is visible. The response callback and mapCreated both try addMarker, and
 * isMarkerAdded makes only the first success place the pins.
 */
package com.seltara.sections.ecoupon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.LinearListView;
import com.elrevik.ui.TBNetworkImageView;
import com.elrevik.ui.TextColorButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltara.mobileapp.fragment.TBMapFragment;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.utils.Constants;
import com.seltara.mobileapp.utils.TBGooglePlayServicesHelper;
import com.seltara.sections.map.EcouponMapInfoWindow;
import com.seltara.sections.map.RoutingOverlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponCompanyDetailsFragment extends TBMapFragment {
    
    /**
     * rMainContainer is both the scrolling details view and the info container handed to initMap
     * next to the map container, so the same layout id serves the page and the map toggle.
     */
    private static final int rMainContainer = R.id.ecoupon_company_details_info_container;
    private static final int rMapContainer = R.id.ecoupon_company_details_map_container;
    private static final int rGoogleMap = R.id.ecoupon_company_details_google_map;
    
    private static final int view_layout = R.layout.ecoupon_company_details_fragment;
    private static final int rCompanyImage = R.id.ecoupon_company_imageview;
    private static final int rCompanyDesc = R.id.ecoupon_company_description;
    private static final int rCouponsButton = R.id.btnCoupons;
    private static final int rShopAddressButton = R.id.btnShopAddress;
    private static final int rCouponListView = R.id.ecoupon_company_coupon_listview;
    private static final int rShopAddressListView = R.id.ecoupon_company_shop_address_listview;
    private static final int rInfoIcon = R.drawable.icon_titlebar_info;
    private static final int rMapIcon = R.drawable.icon_titlebar_mapview;
    private static final int rMapIconDrawable = R.drawable.icon_map_tap;
    private static final int rBackImage = R.drawable.icon_titlebar_cancel;
    private static final int rActionBarTitle = R.string.NavMenu_Label_Ecoupons;
    
    private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;
    private static final int rRequestLoginAgainMessage = R.string.General_WarningMsg_LoginAgainRequired;
    private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
    private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
    
    private static final int rCouponNone = R.string.MyEcoupon_Message_NoCoupon;
    private static final int rAddressNone = R.string.MyEcoupon_Message_NoAddress;
    
    /**
     * The two "unexist" texts play different roles: mCompanyDetailsUnexist holds the per-tab empty
     * message under the tab buttons, while mCompanyUnexist replaces the whole details view when no
     * brand data came back.
     */
    private static final int rCompanyDetailsPage = R.id.ecoupon_company_details_page;
    private static final int rCompanyDetailsUnexist = R.id.ecoupon_company_details_unexist;
    private static final int rCompanyUnexist = R.id.ecoupon_company_unexist;
    
    /**
     * setData must run before viewDidLoad, because initActionBar unboxes fromHome with
     * "!fromHome", and a null Boolean there throws a NullPointerException.
     */
    private String brandId;
    private Boolean fromHome;
    /**
     * Each entry is a shop object read for "latitude" and "longitude". It is replaced by an empty
     * array at the start of every load, so addMarker does nothing until a response supplies
     * locations.
     */
    private JSONArray companyLocation;
    /**
     * Only a response with a non-empty "Data" object sets this to true, and nothing shown sets it
     * back. reloadView uses it to choose between the details view and the not-found text.
     */
    private Boolean found = false;
    /**
     * Decoded once in initView and passed to every marker as its icon.
     */
    private Bitmap mapTap;
    /**
     * addMarker sets this once it has locations and a map manager. Both callers check it, so
     * markers are added from whichever of mapCreated or the API response comes second, not from
     * both.
     */
    private Boolean isMarkerAdded = false;
    /**
     * initView sets this to "", which makes initActionBar fall back to the generic title until the
     * response supplies the brand name. The map info window also reads it.
     */
    private String companyName;
    private String companyImageUrl;
    
    private RelativeLayout companyDetailsPage;
    private ScrollView companyDetails;
    private TBNetworkImageView companyImage;
    private TextView companyDesc;
    private TextColorButton btnCoupon;
    private TextColorButton btnShopAddress;
    private LinearListView mCouponListView;
    private LinearListView mShopAddressListView;
    private TextView mCompanyDetailsUnexist;
    private TextView mCompanyUnexist;
    
    /**
     * Both adapters are created anew on each loadCompanyDetails, so the public getters return the
     * adapters for the current load.
     */
    public EcouponListAdapter mCouponAdapter;
    public EcouponShopAddressAdapter mShopAddressAdapter;
    private RoutingOverlay routingOverlay;
    
    public void setData(String brandId, Boolean fromHome) {
        this.brandId = brandId;
        this.fromHome = fromHome;
    }
    
    public EcouponListAdapter getCouponAdapter() {
        return mCouponAdapter;
    }
    
    public LinearListView getCouponListView() {
        return mCouponListView;
    }
    
    public EcouponShopAddressAdapter getShopAddressAdapter() {
        return mShopAddressAdapter;
    }

    public LinearListView getShopAddressListView() {
        return mShopAddressListView;
    }
    
    /**
     * Only inflates the layout, without attaching it. All view lookups wait for initView in
     * viewDidLoad, since getView() is only usable after this returns.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }
    
    /**
     * Runs only on the UI path and completes synchronously, so the loading dialog it opens is
     * closed again at the end. If neither tab button is selected, both lists keep their previous
     * visibility.
     */
    private void reloadView() {
        Global.DCDialog.showLoadingDialog(getActivity());
        // Example: the coupon tab is selected and the response had an empty "coupon" array.
        // mCouponListView.getCount() is 0, so the list is hidden and the empty text shows
        // rCouponNone.
        if (found) {
            companyDetails.setVisibility(View.VISIBLE);
            mCompanyUnexist.setVisibility(View.GONE);
            if (btnCoupon.isSelected()) {
                mShopAddressListView.setVisibility(View.GONE);
                if(mCouponListView.getCount() > 0){
                    mCouponListView.setVisibility(View.VISIBLE);
                    mCompanyDetailsUnexist.setVisibility(View.GONE);
                }
                else {
                    mCouponListView.setVisibility(View.GONE);
                    mCompanyDetailsUnexist.setVisibility(View.VISIBLE);
                    mCompanyDetailsUnexist.setText(rCouponNone);
                }
                
            } else if (btnShopAddress.isSelected()){
                mCouponListView.setVisibility(View.GONE);
                if(mShopAddressListView.getCount() > 0){
                    mShopAddressListView.setVisibility(View.VISIBLE);
                    mCompanyDetailsUnexist.setVisibility(View.GONE);
                }
                else {
                    mShopAddressListView.setVisibility(View.GONE);
                    mCompanyDetailsUnexist.setVisibility(View.VISIBLE);
                    mCompanyDetailsUnexist.setText(rAddressNone);
                }
                
            }
        } else {
            // When nothing was found, the right action button (the map toggle) is removed, so the
            // map cannot be opened over an empty page.
            Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
            companyDetails.setVisibility(View.GONE);
            mCompanyUnexist.setVisibility(View.VISIBLE);
        }
        // loadCompanyDetails hid the page as INVISIBLE before the request; it only appears once
        // reloadView has settled which pieces to show.
        companyDetailsPage.setVisibility(View.VISIBLE);
        Global.DCDialog.hideLoadingDialog();
    }
    
    /**
     * The clicked view's tag must hold the row position as an Integer, or the cast throws. Network
     * is checked before login, so an offline user sees the online message even when logged out,
     * and a negative position is ignored silently.
     */
    private View.OnClickListener onCouponSelected() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                
                if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
                    if (DCAccountManager.getInstance().getIsLoggedIn()) { // logged in
                        if (pos >= 0) {
                            try {
                                JSONObject currentCoupon = mCouponAdapter
                                    .getObjectByPosition(pos);
                                // A coupon object without an "id" string throws a JSONException,
                                // which ends in the generic retry alert instead of navigation.
                                goCouponDetailsPage(currentCoupon.getString("id"), false, true, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                            }
                        }
                    } else {
                        Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginMessage);
                    }
                } else {
                    Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
                }
            }
        };
    }
    
    /**
     * Without Play Services, or inside the China region, a tap only clears the right action button
     * and no map is shown. Otherwise the tapped shop is pinned and centred, a route may be drawn,
     * and the view switches to the map.
     */
    private View.OnClickListener onAddressSelected() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (!TBGooglePlayServicesHelper.checkPlayServices(getActivity())
                        || TBLocationHelper.isChinaRegion(getActivity())) {
                    Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
                } else {
                    int pos = (Integer) view.getTag();
                    if (pos >= 0) {
                        JSONObject obj = mShopAddressAdapter.getObjectByPosition(pos);
                        if(obj != null){
                            getMapManger().showMarker(true, obj);
                            // optDouble yields NaN for a missing or non-numeric key, which hasDest
                            // then catches. For example, {"latitude":22.3,"longitude":114.2} gives
                            // hasDest true and the camera moves there at zoom 10, while an entry
                            // without "longitude" leaves the camera where it is.
                            LatLng dest = new LatLng(obj.optDouble("latitude"), obj.optDouble("longitude"));
                            boolean hasDest = !Double.isNaN(dest.latitude) && !Double.isNaN(dest.longitude);
                            if (hasDest) {
                                getMapManger().moveTo(dest, 1000, 10.0f, true);
                            }
                            // A route is drawn only when both coordinates of the destination are
                            // present and not negative and the device location is known. Otherwise
                            // routing is switched off so an earlier route does not linger.
                            if (!hasDest || dest.latitude < 0 || dest.longitude < 0 || TBLocationHelper.getLocation() == null) {
                                routingOverlay.toggleRouting(false);
                            } else {
                                routingOverlay.toggleRouting(true);
                                routingOverlay.setFrom(TBLocationHelper.getLocation());
                                routingOverlay.setTo(dest);
                                
                            }
                            // The result of the toggle is ignored here. The right button is set to
                            // the info icon and the bottom menu hidden, the same steps the action
                            // bar delegate takes when its toggle returns true.
                            toggleGoogleMap();
                            Global.ActionBarUtils.setRightActionBar(getActivity(), clickActionBarRightButton(), rInfoIcon);
                            Global.AppGlobal.setWTEventTracking("/TB/Ecoupon", "Ecoupon Event", "myecoupon_map");
                            toggleBottomMenu(false, false);
                        }  
                    } 
                }
            }
        };
    }
    
    /**
     * Must run after onCreateView, because every lookup goes through getView(). The two tab
     * buttons act as an exclusive pair: each click selects one, clears the other and calls
     * reloadView.
     */
    private void initView(){
        mapTap = BitmapFactory.decodeResource(getResources(), rMapIconDrawable);
        companyName = "";
        companyDetailsPage = (RelativeLayout) getView().findViewById(rCompanyDetailsPage);
        companyDetails = (ScrollView) getView().findViewById(rMainContainer);
        companyImage = (TBNetworkImageView) getView().findViewById(rCompanyImage);
        companyDesc = (TextView) getView().findViewById(rCompanyDesc);
        btnCoupon = (TextColorButton) getView().findViewById(rCouponsButton);
        btnShopAddress = (TextColorButton) getView().findViewById(rShopAddressButton);
        mCouponListView = (LinearListView) getView().findViewById(rCouponListView);
        mShopAddressListView = (LinearListView) getView().findViewById(rShopAddressListView);
        mCompanyDetailsUnexist = (TextView) getView().findViewById(rCompanyDetailsUnexist);
        mCompanyUnexist = (TextView) getView().findViewById(rCompanyUnexist);
        btnCoupon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                btnCoupon.setSelected(true);
                btnShopAddress.setSelected(false);
                reloadView();
            }
        });
        
        btnShopAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnCoupon.setSelected(false);
                btnShopAddress.setSelected(true);
                reloadView();
            }
        });
        
        // Coupons is the default tab, so the first reloadView after loading shows the coupon list
        // or its empty message.
        btnCoupon.setSelected(true);
        // The listeners are set on the LinearListView itself, and the onClick handlers read the
        // row position from the tag of the view they receive.
        mCouponListView.setOnClickListener(onCouponSelected());
        mShopAddressListView.setOnClickListener(onAddressSelected());
    }
    
    /**
     * Each swap installs a fresh delegate built by this method, so the button keeps working after
     * its icon changes. When the toggle returns true, the map icon becomes the info icon and the
     * bottom menu is hidden. When it returns false, the routing list is closed, the map icon comes
     * back and the bottom menu is restored.
     */
    private ActionBarDelegate clickActionBarRightButton(){
        ActionBarDelegate actionBarDelegate = new ActionBarDelegate() {
            
            @Override
            public void rightActionButtonClicked() {
                // The same Play Services and region check as in initActionBar, so the button does
                // nothing even if it is still present in a region where the map is not offered.
                if (TBGooglePlayServicesHelper.checkPlayServices(getActivity())
                        && !TBLocationHelper.isChinaRegion(getActivity())) {
                    if (toggleGoogleMap()) {
                        Global.ActionBarUtils.setRightActionBar(getActivity(),
                                clickActionBarRightButton(), rInfoIcon);
                        Global.AppGlobal.setWTEventTracking("/TB/Ecoupon", "Ecoupon Event", "myecoupon_map");
                        toggleBottomMenu(false, false);
                    } else {
                        routingOverlay.toogleRoutingList(false);
                        Global.ActionBarUtils.setRightActionBar(getActivity(),
                                clickActionBarRightButton(), rMapIcon);
                        toggleBottomMenu(true, false);
                    }
                }
            }
        };
        return actionBarDelegate;
    }
    
    /**
     * Runs both from viewDidLoad and from viewDidAppear. It therefore rebuilds every action bar
     * element each time and derives them from current state: the brand name once loaded, the map
     * button only where the map is offered, and the back button only when not opened from home.
     */
    private void initActionBar() {
        if (companyName != null && !companyName.isEmpty()){ 
            Global.ActionBarUtils.setActionBarTitle(getActivity(), companyName);
        } else {
            Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);
        }
        
        if (! TBGooglePlayServicesHelper.checkPlayServices(getActivity())
                || TBLocationHelper.isChinaRegion(getActivity())) {
            Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        }
        else {
            Global.ActionBarUtils.setRightActionBar(getActivity(), clickActionBarRightButton(), rMapIcon);
        }
        if(!fromHome){
            Global.ActionBarUtils.setActionBarLeftButton(getActivity(), clickActionBarLeftButton(), rBackImage);
        }
        
        // The weather bar is switched off each time this page sets up its action bar.
        Global.AppGlobal.toggleWeatherBar(false, false);
    }
    
    private View.OnClickListener clickActionBarLeftButton() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
    }
    
    /**
     * Clears both lists and the location array before requesting, so stale rows and markers from
     * an earlier brand are not shown while the request runs. Every exit path, including offline,
     * logged-out, request-building errors and all three callbacks, ends in reloadView, so the page
     * always becomes visible again.
     */
    private void loadCompanyDetails() {
        mCouponListView.setAdapter(null);
        mShopAddressListView.setAdapter(null);
        mCouponAdapter = new EcouponListAdapter(getActivity(), false, false);
        mShopAddressAdapter = new EcouponShopAddressAdapter(getActivity());
        companyLocation = new JSONArray();
        companyDetailsPage.setVisibility(View.INVISIBLE);
        if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
            // The request needs the login token, so a logged-out user gets the login message and
            // no call is made.
            if (DCAccountManager.getInstance().getIsLoggedIn()) { // logged in
                Global.DCDialog.showLoadingDialog(getActivity());
                JSONObject dataBody = new JSONObject();
                try {
                    dataBody.put("BrandID", brandId);
                    dataBody.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                    dataBody.put("isShowLimit", true);
                    // The body carries the brand id, login token, the isShowLimit flag and the
                    // app's target platform constant.
                    dataBody.put("Platform", Constants.ECOUPON_TARGET_PLATFORM);
                    TBDataManager.callOnlineAPI(
                            "Coupon/GetCompanyCouponList",
                            dataBody,
                            new AbstractResponse() {
                                
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // getJSONObject throws when "Data" is missing, and that
                                        // case lands in the catch with the generic alert. In
                                        // practice the length check decides between a found brand
                                        // and the error branch.
                                        JSONObject data = response.getJSONObject("Data");
                                        if(data != null && data.length() > 0){
                                            found = true;
                                            JSONObject brand = data.getJSONObject("brand");
                                            companyName = brand.optString("name");
                                            Global.ActionBarUtils.setActionBarTitle(getActivity(), companyName);
                                            
                                            companyImageUrl = brand.optString("imgpath");
                                            companyImage.setImageUrl(companyImageUrl, null);
                                            companyDesc.setText(brand.optString("description"));
                                            
                                            // A missing "location" array throws here after found
                                            // is already true. reloadView then shows the details
                                            // with the name, image and description set so far, and
                                            // the lists stay empty.
                                            companyLocation = brand.getJSONArray("location");
                                            mShopAddressAdapter.setShopAddressList(companyLocation);
                                            mShopAddressListView.setAdapter(mShopAddressAdapter);
                                            
                                            // Covers the case where the map was created before the
                                            // response: mapCreated found no locations, so the pins
                                            // are added here.
                                            if (!isMarkerAdded) {
                                                addMarker();
                                            }
                                            
                                            JSONArray coupon = data.getJSONArray("coupon");
                                            // The coupon adapter receives the brand name
                                            // separately from the list, presumably for display
                                            // beside each coupon.
                                            mCouponAdapter.setCompanyName(brand.optString("name"));
                                            mCouponAdapter.setEcouponList(coupon);
                                            mCouponListView.setAdapter(mCouponAdapter);
                                        } else {
                                            // This branch only runs when "Data" is present but
                                            // empty. ErrorCode is read with getString, so a
                                            // response without it throws and falls into the catch
                                            // below.
                                            Log.d("checking()", "loadCompanyDetails() GetCompanyCouponList onResponse - ErrorCode: " + response.getString("ErrorCode"));
                                            Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                                        }
                                        // reloadView runs after both adapters are attached, so the
                                        // getCount checks see the new rows.
                                        reloadView();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        reloadView();
                                        Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                                    }
                                }
                                
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                    reloadView();
                                    Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                                }
                                
                                @Override
                                public void resultFalseHandler(String errorCode) {
                                    Log.d("searchCompanyDetails()", "ErrorCode:" + errorCode);
                                    
                                    reloadView();
                                    // E010002 gets the login-again message and every other code
                                    // gets the generic alert. reloadView runs first, so the page
                                    // shows its not-found state under the alert.
                                    if (errorCode.equalsIgnoreCase("E010002")) {
                                        Global.DCDialog.showAlertDialog(getActivity(),
                                                rRequestLoginAgainMessage);
                                    } else {
                                        Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                                    }
                                }
                            }, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reloadView();
                    Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                }
            } else {
                reloadView();
                Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginMessage);
            }
        } else {
            reloadView();
            Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
        }
    }
    
    /**
     * When offline, the page alerts and navigates back at once, and none of the views, map or
     * request are set up. Otherwise the order matters: initView must come before initActionBar and
     * loadCompanyDetails, which both use the views and fields it sets.
     */
    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
            Global.DCDialog.showAlertDialog(getActivity(),
                    getResources().getString(rRequestOnlineMessage));
            getActivity().onBackPressed();
        } else {
            initView();
            initActionBar();
            initMap(rMapContainer, rGoogleMap, rMainContainer, this);
            loadCompanyDetails();
            
            Global.AppGlobal.setWTScreenView("ecoupon_merchantdetail", "Page View", "Pageview", "Pageview");
        }
    }
    
    /**
     * Centres on the device location or, when none is known, the helper's default location. The
     * routing overlay is created here, so onAddressSelected and the action bar delegate depend on
     * this callback having run before they touch routingOverlay.
     */
    @Override
    public void mapCreated(GoogleMap googleMap) {
        super.mapCreated(googleMap);
        Location centerLocation = null;
        if (TBLocationHelper.getLocation() != null) {
            centerLocation = TBLocationHelper.getLocation();
        } else {
            centerLocation = TBLocationHelper.getDefaultLocation();
        }
        getMapManger().moveTo(centerLocation, 10, 10f, false);
        UiSettings uiSettings = getMapManger().getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        
        routingOverlay = new RoutingOverlay(getActivity());
        routingOverlay.setGoogleMap(getMapManger());
        addMapOverlay(routingOverlay);
        routingOverlay.toggleRouting(false);
        
        // One EcouponMapInfoWindow is reused for every marker. It is rebound only when the tapped
        // marker's data differs from what it already holds, so reopening the same marker does not
        // recompute its route.
        getMapManger().setInfoWindow(new GoogleMap.InfoWindowAdapter() {
            
            EcouponMapInfoWindow infoWindow = new EcouponMapInfoWindow(getActivity(), null);
            
            @Override
            public View getInfoWindow(Marker marker) {
                View view = null;
                JSONObject infoData = (JSONObject) getMapManger().getMarkerInfoData(marker);
                if (infoData == null) {
                    view = null;
                } else {
                    // On each new marker, a route is drawn from the device location to the
                    // marker's coordinates, built in the Location named "from", when those are not
                    // negative and a device location is known. Otherwise routing is turned off.
                    if (!infoData.equals(infoWindow.getData())) {
                        infoWindow.setMarker(marker);
                        infoWindow.setInfoData(companyImageUrl, companyName, infoData);
                        Location from = new Location("");
                        try {
                            from.setLatitude(infoData.getDouble("latitude"));
                            from.setLongitude(infoData.getDouble("longitude"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                        }
                        if (from.getLatitude() < 0 || from.getLongitude() < 0 || TBLocationHelper.getLocation() == null) {
                            routingOverlay.toggleRouting(false);
                        } else {
                            routingOverlay.toggleRouting(true);
                            routingOverlay.setFrom(TBLocationHelper.getLocation());
                            routingOverlay.setTo(from);
                            routingOverlay.toggleDrawRouting();
                        }
                    }
                    view = infoWindow;
                }
                // A null return makes Google Maps fall back to getInfoContents, which also returns
                // null, so markers without attached data get the default info window.
                return view;
            }
            
            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });
        // Covers the case where the API response arrived before the map existed: its addMarker
        // call did nothing then, so the pins are placed now.
        if (!isMarkerAdded) {
            addMarker();
        }
    }
    
    /**
     * Needs both a non-empty companyLocation and a map manager. The flag is set before the loop,
     * so even a partial failure is never retried.
     */
    private void addMarker() {
        if (companyLocation.length() > 0 && getMapManger() != null) {
            isMarkerAdded = true;
            try {
                for (int i = 0; i < companyLocation.length(); i++) {
                    JSONObject location = companyLocation.optJSONObject(i);
                    LatLng pos = new LatLng(location.getDouble("latitude"), location.getDouble("longitude"));
                    // Only strictly positive coordinates get a marker: (22.28, 114.16) is pinned,
                    // while (0, 0) or any negative value is skipped. The route checks elsewhere
                    // accept zero.
                    if (pos.latitude > 0 && pos.longitude > 0) {
                        // Each marker carries its shop JSON object as info data, which the info
                        // window adapter reads back with getMarkerInfoData.
                        getMapManger().addMarker(pos, null, null, mapTap, false, false, location);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reapplies the title and action bar buttons through initActionBar whenever the inherited
     * isInit flag is false.
     */
    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        if (!isInit) {
            initActionBar();
        }
    }
    
}
