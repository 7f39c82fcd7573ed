/*
 * Shows one e-coupon's details and its shop addresses on a map, and lets a logged-in user download
 * the coupon and then redeem it with a swipe. viewDidLoad sets up the views, the action bar and
 * the map, then loadCouponDetails asks the server for the coupon and falls back to the locally
 * stored copy when the request fails. Both paths end in setCouponDetails, which fills the views,
 * markers and address list and sets found. reloadView then picks the visible panel from found and
 * the selected tab. Download and redeem calls update the buttons in place and set EcouponManager's
 * refresh flag.
 */
package com.seltara.sections.ecoupon;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.LinearListView;
import com.elrevik.ui.SlideListener;
import com.elrevik.ui.SwipeSlider;
import com.elrevik.ui.TBActionBar;
import com.elrevik.ui.TBNetworkImageView;
import com.elrevik.ui.TextColorButton;
import com.elrevik.ui.VerticalScrollView;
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

/**
 * The map helpers used here (initMap, getMapManger, toggleGoogleMap, toggleBottomMenu,
 * addMapOverlay) are inherited from TBMapFragment; the map is requested in viewDidLoad and
 * finished in mapCreated.
 */
public class EcouponDetailsFragment extends TBMapFragment {

	/**
	 * Resource ids for the strings, drawables, views and layout used below; the view ids are
	 * resolved once in initView.
	 */
	private static final int rActionBarTitle = R.string.NavMenu_Label_Ecoupons;
	private static final int rAddressNone = R.string.MyEcoupon_Message_NoAddress;
	private static final int rBackImage = R.drawable.icon_titlebar_back;
	private static final int rCancelImage = R.drawable.icon_titlebar_cancel;
	private static final int rCouponAvaUntil = R.id.ecoupon_available_until;
	private static final int rCouponAvaUntilContainer = R.id.ecoupon_available_until_container;
	private static final int rCouponDetails = R.id.ecoupon_details;
	private static final int rCouponDetailsButton = R.id.btnCouponDetails;
	private static final int rCouponDetailsNone = R.string.MyEcoupon_Message_NoCouponDetails;
	private static final int rCouponDetailsUnexist = R.id.ecoupon_details_unexist;
	private static final int rCouponDetailspage = R.id.ecoupon_details_page;
	private static final int rCouponDownload = R.id.ecoupon_downloaded;
	private static final int rCouponDownloadButton = R.id.btnEcouponDownload;
	private static final int rCouponDownloadContainer = R.id.ecoupon_downloaded_container;
	private static final int rCouponImage = R.id.ecoupon_imageview;
	private static final int rCouponName = R.id.ecoupon_name;
	private static final int rCouponQuota = R.id.ecoupon_quota;
	private static final int rCouponQuotaContainer = R.id.ecoupon_quota_container;
	private static final int rCouponQuotaReached = R.id.ecoupon_quota_reached;
	private static final int rCouponTAC = R.id.ecoupon_tac;
	private static final int rCouponTACContainer = R.id.ecoupon_tac_container;
	private static final int rCouponUnexist = R.id.ecoupon_unexist;
	private static final int rCouponUseSlider = R.id.sliderEcouponUse;
	private static final int rCouponUsed = R.id.ecoupon_status_used;
	private static final int rGoogleMap = R.id.ecoupon_details_google_map;
	private static final int rInfoIcon = R.drawable.icon_titlebar_info;
	private static final int rLabelCancel = R.string.MyEcoupon_Button_Cancel;
	private static final int rLabelYes = R.string.MyEcoupon_Button_Yes;
	private static final int rMainContainer = R.id.ecoupon_details_info_container;
	private static final int rMapContainer = R.id.ecoupon_details_map_container;
	private static final int rMapIcon = R.drawable.icon_titlebar_mapview;
	private static final int rMapIconDrawable = R.drawable.icon_map_tap;
	private static final int rMsgDownloadCoupon = R.string.MyEcoupon_Message_AddedSuccessfully;
	private static final int rMsgUseCoupon = R.string.MyEcoupon_Message_AreYouSureToUse;
	private static final int rRequestLoginAgainMessage = R.string.General_WarningMsg_LoginAgainRequired;
	private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;
	private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
	private static final int rShopAddress = R.id.ecoupon_shop_address;
	private static final int rShopAddressButton = R.id.btnShopAddress;
	private static final int rShopAddressListView = R.id.ecoupon_shop_address_listview;
	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	private static final int view_layout = R.layout.ecoupon_details_fragment;

	/**
	 * Set only through setData. fromBasket picks the flag passed to the Ecoupon constructor, the
	 * address source in setCouponDetails, and whether viewDidLoad allows opening offline. These
	 * flags are unboxed when read, so each must be non-null before the view loads.
	 */
	private Boolean fromBasket;
	private Boolean fromActivity;
	private Boolean fromHome; 
	/**
	 * Becomes true once setCouponDetails has read the name, banner and brand. reloadView shows the
	 * details scroll view when it is true and the not-found message otherwise. loadCouponDetails
	 * clears it before applying a server result.
	 */
	private Boolean found = false;
	private String couponId;
	private Ecoupon ecouponData;
	/**
	 * Taken from the coupon's brand object. Read later by initActionBar for the title and by the
	 * map info window; null until setCouponDetails has read the brand.
	 */
	private String couponCompanyName, couponCompanyImageUrl;
	private View.OnTouchListener sliderTouch;
	private SlideListener slideListener;
	/**
	 * Marker icon decoded once in initView and reused for every shop marker.
	 */
	private Bitmap mapTap;
	private LinearListView mShopAddressListView;
	private LinearLayout mShopAddress, mCouponDetails, couponQuotaContainer, couponDownloadContainer, couponAvaUntilContainer, couponTAndCContainer;
	private TextView mCouponUnexist, mCouponDetailsUnexist, couponDownload, couponQuota, couponAvaUntil, couponQuotaReach, couponStatusUse, couponTAndC, couponName;
	private TBNetworkImageView couponImage;
	private Button btnDownload;
	private RelativeLayout couponDetailsPage;
	private VerticalScrollView couponDetails;
	private SwipeSlider sliderUse;
	private Button btnCouponDetails, btnShopAddress;
	/**
	 * Created in initView and filled with the address JSONArray in setCouponDetails;
	 * onAddressSelected looks up the tapped row's object through it.
	 */
	public EcouponShopAddressAdapter mShopAddressAdapter;
	/**
	 * Assigned only in mapCreated, so the address-click and action-bar handlers that route with it
	 * rely on the map having been created.
	 */
	private RoutingOverlay routingOverlay; 

	/**
	 * Must be called before the fragment's view loads, because viewDidLoad, initActionBar and
	 * setCouponDetails read these values. couponId is sent as CouponID in every server call and
	 * keys the local lookup.
	 */
	public void setData(String couponId, Boolean fromBasket, Boolean fromActivity, Boolean fromHome) {
		this.couponId = couponId;
		this.fromBasket = fromBasket;
		this.fromActivity = fromActivity;
		this.fromHome = fromHome;
	}
	
	public EcouponShopAddressAdapter getShopAddressAdapter() {
		return mShopAddressAdapter;
	}
	
	public LinearListView getShopAddressListView() { 
		return mShopAddressListView;
	}

	/**
	 * The inflated layout is returned without being attached to the parent; view lookups wait
	 * until viewDidLoad calls initView.
	 */
	@Override	
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);		
		return paramLayoutInflater.inflate(view_layout, paramViewGroup, false);
	}

	/**
	 * With found true, the details tab shows the details layout. The address tab shows the address
	 * list only when it has at least one row, and otherwise the no-address message. With found
	 * false, the right action button is cleared and the not-found text replaces the scroll view.
	 * The page itself is made visible in every case, undoing the INVISIBLE set by
	 * loadCouponDetails. If neither tab is selected, the inner panels keep their current
	 * visibility.
	 */
	private void reloadView() {
		Global.DCDialog.showLoadingDialog(getActivity());
		if (found) {
			couponDetails.setVisibility(View.VISIBLE);
			mCouponUnexist.setVisibility(View.GONE);
			if (btnCouponDetails.isSelected()) {
				mShopAddress.setVisibility(View.GONE);
				mCouponDetails.setVisibility(View.VISIBLE);
				mCouponDetailsUnexist.setVisibility(View.GONE);
			} else if (btnShopAddress.isSelected()) {
				mCouponDetails.setVisibility(View.GONE);
				if (mShopAddressListView.getCount() > 0) {
					mShopAddress.setVisibility(View.VISIBLE);
					mCouponDetailsUnexist.setVisibility(View.GONE);
				} else {
					mShopAddress.setVisibility(View.GONE);
					mCouponDetailsUnexist.setVisibility(View.VISIBLE);
					mCouponDetailsUnexist.setText(rAddressNone);
				}
			}
		} else {
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
			couponDetails.setVisibility(View.GONE);
			mCouponUnexist.setVisibility(View.VISIBLE);
		}	
		couponDetailsPage.setVisibility(View.VISIBLE);
		Global.DCDialog.hideLoadingDialog();
	}

	/**
	 * Requires a network connection and then a login, in that order; each failure shows its own
	 * alert and sends no request. The request carries the coupon id, login token, DownloadType 4
	 * and the platform constant. When is_download is true, the download button is swapped for the
	 * use slider and the new download_count from coupondetail is shown. When it is false, the
	 * button stays and the quota-reached label's text appears as an alert. Empty Data, JSON errors
	 * and network errors show the generic retry message.
	 */
	private void downloadCoupon() {
		if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
			if (DCAccountManager.getInstance().getIsLoggedIn()) {
				Global.DCDialog.showLoadingDialog(getActivity());
				JSONObject params = new JSONObject();
				try {
					params.put("CouponID", couponId);
					params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
					params.put("DownloadType", 4);
					params.put("Platform", Constants.ECOUPON_TARGET_PLATFORM);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Global.DCDialog.hideLoadingDialog();
					Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
					return;
				}
				Log.d("checking", "downloading Coupon");
				TBDataManager.callOnlineAPI("Coupon/CouponDownload", params, new AbstractResponse() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Ecoupon", "downloadCoupon response - " + response.toString());
						try {
							JSONObject result = response.getJSONObject("Data");
							if (result != null && result.length() > 0) {
								if (result.optBoolean("is_download")) {
									sliderUse.setVisibility(View.VISIBLE);
									btnDownload.setVisibility(View.INVISIBLE);
									JSONObject couponDetails = result.getJSONObject("coupondetail");
									couponDownload.setText(couponDetails.optString("download_count"));
									Global.DCDialog.hideLoadingDialog();
									Global.AppGlobal.showDynamicMessageBox(getActivity(), getString(rMsgDownloadCoupon),Toast.LENGTH_SHORT);
								} else {
									sliderUse.setVisibility(View.INVISIBLE);
									btnDownload.setVisibility(View.VISIBLE);
									Global.DCDialog.hideLoadingDialog();
									// The alert reuses whatever text the quota-reached label
									// currently holds instead of a separate string resource.
									Global.DCDialog.showAlertDialog(getActivity(), couponQuotaReach.getText().toString());
								}
								// Set for both outcomes, whenever the server returned a non-empty
								// Data object.
								EcouponManager.getInstance().setIsRequiredRefresh(true);
							} else {
								Log.d("checking", "serchCouponDetails() CouponDownload onResponse() - ErrorCode: " + response.getString("ErrorCode"));
								Global.DCDialog.hideLoadingDialog();							
								Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Global.DCDialog.hideLoadingDialog();
							Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Global.DCDialog.hideLoadingDialog();
						Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
					}

					@Override
					public void resultFalseHandler(String errorCode) {
						Log.d("searchCouponDetails()", "ErrorCode:" + errorCode);
						Global.DCDialog.hideLoadingDialog();
						// E010002 is the only code answered with the login-again message; every
						// other code gets the generic one.
						if (errorCode.equalsIgnoreCase("E010002")) {
							Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginAgainMessage);
						} else {
							Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
						}
					}

				}, this);
			} else {
				Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginMessage);
			}
		} else {
			Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
		}
	}

	/**
	 * Only a logged-in user gets the confirmation dialog; the network check waits until Yes is
	 * pressed. Online, CouponRedeem is called. If is_redeem is true, the download button, slider
	 * and quota-reached label are hidden and the used label is shown; if it is false, the generic
	 * message appears. Offline, an UNLIMITED coupon is shown as used with no server call, and any
	 * other type shows the online-required alert. Cancel does nothing.
	 */
	private void redeemCoupon() {
		if (DCAccountManager.getInstance().getIsLoggedIn()) {
			String messageStr = getActivity().getResources().getString(rMsgUseCoupon);
			Global.DCDialog.showQuestionDialog(getActivity(), messageStr,rLabelYes,rLabelCancel,
					new CustomDialogCallback() {

				@Override
				public void positiveButtonClicked(DialogInterface dialog, int which) {
					if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
						Global.DCDialog.showLoadingDialog(getActivity());
						JSONObject params = new JSONObject();
						try {
							params.put("CouponID", couponId);
							params.put("LoginToken",DCAccountManager.getInstance().getLoginToken());
							params.put("Platform", Constants.ECOUPON_TARGET_PLATFORM);
						} catch (JSONException e1) {
							e1.printStackTrace();
							Global.DCDialog.hideLoadingDialog();
							Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
							return;
						}
						DCGlobal.DCLog.logJSONObject(params, "Input Parameters - CouponRedeem");
						TBDataManager.callOnlineAPI("Coupon/CouponRedeem",params, new AbstractResponse() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									JSONObject result = response.getJSONObject("Data");
									if (result != null && result.length() > 0) {
										DCGlobal.DCLog.logJSONObject(result,"Load More - Coupon Redeem Result");
										// Unlike the optBoolean in downloadCoupon, getBoolean
										// throws when is_redeem is missing, which lands in the
										// catch below with the generic message.
										if (result.getBoolean("is_redeem")) {
											btnDownload.setVisibility(View.INVISIBLE);
											sliderUse.setVisibility(View.INVISIBLE);
											couponStatusUse.setVisibility(View.VISIBLE);
											couponQuotaReach.setVisibility(View.INVISIBLE);
											Global.DCDialog.hideLoadingDialog();
										} else {
											Global.DCDialog.hideLoadingDialog();							
											Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
										}
										// Set for true and false results alike, as in
										// downloadCoupon.
										EcouponManager.getInstance().setIsRequiredRefresh(true);
									} else {
										Log.d("checking", "redeemCoupon() CouponRedeem onResponse() - ErrorCode: " + response.getString("ErrorCode"));
										Global.DCDialog.hideLoadingDialog();
										Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Global.DCDialog.hideLoadingDialog();
									Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								Global.DCDialog.hideLoadingDialog();
								Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
							}

							@Override
							public void resultFalseHandler(String errorCode) {
								Log.d("redeemCoupon()", "ErrorCode:" + errorCode);
								Global.DCDialog.hideLoadingDialog();
								if (errorCode.equalsIgnoreCase("E010002")) {
									Global.DCDialog.showAlertDialog(getActivity(),rRequestLoginAgainMessage);
								} else {
									Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
								}
							}

						}, this);
					} else {
						// In the offline path only an UNLIMITED coupon can be marked used on
						// screen, and no refresh flag is set.
						if (ecouponData!=null && ecouponData.getType() == EcouponType.UNLIMITED) {
							btnDownload.setVisibility(View.INVISIBLE);
							couponStatusUse.setVisibility(View.VISIBLE);
						} else {
							Global.DCDialog.showAlertDialog(getActivity(),rRequestOnlineMessage);
						}
					}	
				}

				@Override
				public void negativeButtonClicked(DialogInterface dialog, int which) {}
			}).show();
		} else {
			Global.DCDialog.showAlertDialog(getActivity(),rRequestLoginMessage);
		}

	}

	/**
	 * Builds the click handler for the address list. The map steps run only when the row object
	 * exists, Play Services is available and isChinaRegion is false. optDouble yields NaN for a
	 * missing coordinate, which makes hasTarget false and leaves the camera where it is. Example:
	 * latitude 10.5 and longitude 20.25 with a current fix move the camera and route from the fix
	 * to that point. A longitude of -0.1 still moves the camera but turns routing off.
	 */
	private OnClickListener onAddressSelected() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag must hold an Integer position, or the cast and unboxing throw; a
				// negative position is ignored.
				int position = (Integer) v.getTag();
				if (position >= 0) {
					JSONObject object = mShopAddressAdapter.getObjectByPosition(position);
					if (object!=null && TBGooglePlayServicesHelper.checkPlayServices(getActivity()) && !TBLocationHelper.isChinaRegion(getActivity())) {
						getMapManger().showMarker(true,object);
						LatLng moveTarget = new LatLng(object.optDouble("latitude"),object.optDouble("longitude"));
						boolean hasTarget = !Double.isNaN(moveTarget.latitude) && !Double.isNaN(moveTarget.longitude);
						if (hasTarget) {
							getMapManger().moveTo(moveTarget, 1000, 10, true);
						}
						// Routing is switched off when either coordinate is missing or negative or
						// there is no current fix. Otherwise the route runs from the current
						// location to the tapped address.
						if (!hasTarget || moveTarget.latitude < 0 || moveTarget.longitude < 0 || TBLocationHelper.getLocation() == null) {
							routingOverlay.toggleRouting(false);
						} else {
							routingOverlay.toggleRouting(true);
							routingOverlay.setFrom(TBLocationHelper.getLocation());
							routingOverlay.setTo(moveTarget);
						}
						// Forces the map open whatever its current state, then shows the info icon
						// so the right button can switch back.
						toggleGoogleMap(true);
						Global.ActionBarUtils.setRightActionBar(getActivity(), clickActionBarRightButton(), rInfoIcon);
						Global.AppGlobal.setWTEventTracking("/TB/Ecoupon", "Ecoupon Event", "myecoupon_map");
						toggleBottomMenu(false,false);
					}
				}
			}
		};
	}

	// initialize activity view
	private void initView() {
		// Decoded here so it exists before setCouponDetails adds markers.
		mapTap = BitmapFactory.decodeResource(getResources(),rMapIconDrawable);
		couponDetailsPage = (RelativeLayout) getView().findViewById(rCouponDetailspage);
		couponDetails = (VerticalScrollView) getView().findViewById(rMainContainer);
		couponImage = (TBNetworkImageView) getView().findViewById(rCouponImage);
		// Both tab buttons are cast to TextColorButton but stored as Button; only setSelected,
		// isSelected and click listeners are used on them.
		btnCouponDetails = (TextColorButton) getView().findViewById(rCouponDetailsButton);
		btnShopAddress = (TextColorButton) getView().findViewById(rShopAddressButton);
		mCouponDetails = (LinearLayout) getView().findViewById(rCouponDetails);
		couponName = (TextView) getView().findViewById(rCouponName);
		couponQuotaContainer = (LinearLayout) getView().findViewById(rCouponQuotaContainer);
		couponQuota = (TextView) getView().findViewById(rCouponQuota);
		couponDownloadContainer = (LinearLayout) getView().findViewById(rCouponDownloadContainer);
		couponDownload = (TextView) getView().findViewById(rCouponDownload);
		couponAvaUntilContainer = (LinearLayout) getView().findViewById(rCouponAvaUntilContainer);
		couponAvaUntil = (TextView) getView().findViewById(rCouponAvaUntil);
		btnDownload = (Button) getView().findViewById(rCouponDownloadButton);
		sliderUse = (SwipeSlider) getView().findViewById(rCouponUseSlider);
		couponStatusUse = (TextView) getView().findViewById(rCouponUsed);
		couponQuotaReach = (TextView) getView().findViewById(rCouponQuotaReached);
		couponTAndCContainer = (LinearLayout) getView().findViewById(rCouponTACContainer);
		couponTAndC = (TextView) getView().findViewById(rCouponTAC);
		mShopAddress = (LinearLayout) getView().findViewById(rShopAddress);
		mShopAddressListView = (LinearListView) getView().findViewById(rShopAddressListView);
		mCouponDetailsUnexist = (TextView) getView().findViewById(rCouponDetailsUnexist);
		mCouponUnexist = (TextView) getView().findViewById(rCouponUnexist);
		btnCouponDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("checking", "EcouponDetailsFragment details click");
				btnCouponDetails.setSelected(true);
				btnShopAddress.setSelected(false);
				reloadView();
			}
		});
		btnShopAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("checking", "EcouponDetailsFragment address click");
				btnCouponDetails.setSelected(false);
				btnShopAddress.setSelected(true);
				reloadView();
			}
	    });
		// Details is the starting tab. Without it, reloadView would match neither tab and leave
		// the inner panels untouched.
		btnCouponDetails.setSelected(true);
		
		btnDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A coupon already marked downloaded is first removed through EcouponManager, and
				// only that removal's success callback starts the new download. Its error path
				// forwards to the default handler with the activity as context.
				if (ecouponData==null || !ecouponData.isDownloaded()) {
					downloadCoupon();
				} else {
					EcouponManager.removeCouponById(getActivity(), ecouponData.getID(), new EcouponCallBack() {
						@Override
						public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int serverCount) {						
							downloadCoupon();
						}
						@Override
						public void onErrorResponse(Context context, String message, Boolean showDialog) {
							super.onErrorResponse(getActivity(), message, showDialog);
						}
					});
				}
			}
		});
		
		// keep the scrolling parents from stealing the slider's touch events
		sliderTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {
					// The parent five levels up is asked not to intercept DOWN and MOVE events.
					// The count follows the layout nesting, so adding or removing a wrapper around
					// the slider changes which view gets the request.
					sliderUse.getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Returning true consumes every event on that child, so the child's own touch
				// handling does not run.
				return true;
			}
		};
		// Only the slider's second child gets the listener.
		sliderUse.getChildAt(1).setOnTouchListener(sliderTouch);
		slideListener = new SlideListener(){

			@Override
			public void onResponse(Boolean isComplete) {
				if(isComplete && !isWaiting) {
					redeemCoupon();
				}
				isWaiting=true;
			}

			@Override
			public void onReset() {
				isWaiting=false;
			}
		};
		sliderUse.setSlideListener(slideListener);

		// The adapter starts empty and is filled in setCouponDetails. The handler from
		// onAddressSelected reads the row position from the clicked view's tag.
		mShopAddressAdapter = new EcouponShopAddressAdapter(getActivity());
		mShopAddressListView.setAdapter(mShopAddressAdapter);
		mShopAddressListView.setOnClickListener(onAddressSelected());
	}

	/**
	 * Returns a new delegate on each call. With Play Services and outside the China region, a tap
	 * flips the map. When toggleGoogleMap() returns true, the info icon is shown and the bottom
	 * menu hidden, as in onAddressSelected. Otherwise the routing list closes and the map icon and
	 * bottom menu return. Each branch installs a fresh delegate from this same method. Outside
	 * those conditions a tap does nothing.
	 */
	private ActionBarDelegate clickActionBarRightButton() {
		return new ActionBarDelegate() {
			@Override
			public void rightActionButtonClicked() {
				if (TBGooglePlayServicesHelper.checkPlayServices(getActivity())
						&& !TBLocationHelper.isChinaRegion(getActivity())) {
					if (toggleGoogleMap()) {
						Global.ActionBarUtils.setRightActionBar(getActivity(), clickActionBarRightButton(), rInfoIcon);
						Global.AppGlobal.setWTEventTracking("/TB/Ecoupon", "Ecoupon Event", "myecoupon_map");
						toggleBottomMenu(false,false);
					} else {
						routingOverlay.toogleRoutingList(false);
						Global.ActionBarUtils.setRightActionBar(getActivity(), clickActionBarRightButton(), rMapIcon);
						toggleBottomMenu(true,false);
					}
				}
			}

		};
	}

	// initialize actionbar
	private void initActionBar() {
		// The generic e-coupon title is used until setCouponDetails supplies the brand name. When
		// viewDidAppear runs this again after the details have loaded, the brand name is kept.
		if (couponCompanyName==null || couponCompanyName.isEmpty()) {
			Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);
		} else {
			Global.ActionBarUtils.setActionBarTitle(getActivity(),couponCompanyName);
		}
		if (TBGooglePlayServicesHelper.checkPlayServices(getActivity())
				&& !TBLocationHelper.isChinaRegion(getActivity())) {
			Global.ActionBarUtils.setRightActionBar(getActivity(),clickActionBarRightButton(),rMapIcon);
		} else {
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		}
		// fromActivity takes precedence and gets the back icon. Otherwise the cancel icon appears
		// unless fromHome is true, in which case the left button is not set here.
		if(fromActivity) {
			Global.ActionBarUtils.setActionBarLeftButton(getActivity(),clickActionBarLeftButton(),rBackImage);
		} else if (!fromHome) {
			Global.ActionBarUtils.setActionBarLeftButton(getActivity(),clickActionBarLeftButton(),rCancelImage);
		}
		Global.AppGlobal.toggleWeatherBar(false,false);
		// A new TBActionBar wrapper is built to make the title end with an ellipsis and wrap to at
		// most two lines.
		TBActionBar actionBarTitle = new TBActionBar(getActivity());
		actionBarTitle.getActionBarTitle().setEllipsize(TextUtils.TruncateAt.END);
		actionBarTitle.getActionBarTitle().setMaxLines(2);
	}

	private OnClickListener clickActionBarLeftButton() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		};
	}
	
	/**
	 * Builds ecouponData from the JSON first, even for null or empty input, then fills the views
	 * only when the JSON is non-empty. found is set only after the name, banner and brand fields
	 * are read, so a missing one jumps to the catch and leaves found unchanged. Markers and
	 * address rows come from the coupon's address array when opened from the basket, or else from
	 * the brand's location array; null is treated as empty. On both the normal and JSONException
	 * paths it ends in reloadView, which also closes the loading dialog opened here.
	 */
	private void setCouponDetails(JSONObject couponDetails) {
		Global.DCDialog.showLoadingDialog(getActivity());
		ecouponData = new Ecoupon(couponDetails,fromBasket);
		if (couponDetails != null && couponDetails.length() > 0) {
			try {
				couponName.setText(couponDetails.getString("name"));
				couponImage.setImageUrl(couponDetails.getString("banner"),null);
				JSONObject brandDetails = couponDetails.getJSONObject("brand");
				couponCompanyImageUrl = brandDetails.getString("imgpath");
				couponCompanyName = brandDetails.getString("name");
				Global.ActionBarUtils.setActionBarTitle(getActivity(),couponCompanyName);
				if (couponDetails.getString("name") == null
						|| couponDetails.getString("banner") == null
						|| brandDetails.getString("imgpath") == null
						|| brandDetails.getString("name") == null) {
					reloadView();
				} 
				found = true;
				JSONArray location = new JSONArray();
				if (fromBasket) {
					location = couponDetails.optJSONArray("address");
				} else {
					location = brandDetails.optJSONArray("location");
				}
				if (location == null) {
					location = new JSONArray();
				}
				mShopAddressAdapter.setShopAddressList(location);
				mShopAddressListView.setAdapter(mShopAddressAdapter);
				// getDouble throws when a location lacks either coordinate, ending the loop in the
				// catch, although the rows are already in the adapter by then. A marker needs both
				// coordinates strictly positive, so a point at 0 or below is listed but not drawn.
				for (int i=0; i<location.length(); i++) {
					JSONObject obj = location.getJSONObject(i);
					LatLng target = new LatLng(obj.getDouble("latitude"),obj.getDouble("longitude"));
					if (getMapManger()!=null && target.latitude > 0 && target.longitude > 0) {
						getMapManger().addMarker(target, null, null, mapTap, false, false, obj);
					}
				}
				// optInt returns 0 when limit is missing or not numeric, so a zero or absent limit
				// hides the quota row; a limit of 50 shows "50".
				if (couponDetails.optInt("limit") > 0) {
					couponQuota.setText(couponDetails.optString("limit"));
				} else {
					couponQuotaContainer.setVisibility(View.GONE);
				}
				if (couponDetails.optString("download_count") != null) {
					couponDownload.setText(couponDetails.optString("download_count"));
				} else {
					couponDownloadContainer.setVisibility(View.GONE);
				}
				if (couponDetails.optString("expirytime").length() >= 10) {
					// Only the first ten characters of expirytime are passed to convertDateStr. A
					// shorter or missing value hides the row instead.
					couponAvaUntil.setText(TBDataManager.convertDateStr(getActivity(), (couponDetails.optString("expirytime")).substring(0, 10)));
				} else {
					couponAvaUntilContainer.setVisibility(View.GONE);
				}
				// Checked in this order: a downloadable coupon shows the download button, a used
				// or out-of-stock one shows the used label, and anything else shows the redeem
				// slider. The quota-reached label is hidden in all four cases.
				if (ecouponData.isDownloadable()) {
					couponStatusUse.setVisibility(View.INVISIBLE);
					btnDownload.setVisibility(View.VISIBLE);
					sliderUse.setVisibility(View.INVISIBLE);
					couponQuotaReach.setVisibility(View.INVISIBLE);
				} else if (ecouponData.isUsed()) {
					couponStatusUse.setVisibility(View.VISIBLE);
					btnDownload.setVisibility(View.INVISIBLE);
					sliderUse.setVisibility(View.INVISIBLE);
					couponQuotaReach.setVisibility(View.INVISIBLE);
				} else if (ecouponData.isOutOfStock()) {
					couponStatusUse.setVisibility(View.VISIBLE);
					btnDownload.setVisibility(View.INVISIBLE);
					sliderUse.setVisibility(View.INVISIBLE);
					couponQuotaReach.setVisibility(View.INVISIBLE);
				} else { 
					couponStatusUse.setVisibility(View.INVISIBLE);
					btnDownload.setVisibility(View.INVISIBLE);
					sliderUse.setVisibility(View.VISIBLE);
					couponQuotaReach.setVisibility(View.INVISIBLE);
				}
				if (couponDetails.optString("tnc") != null) {				
					// Example: tnc "Intro\n-A\n-B" becomes "\nIntro\n-A\n-B", then
					// "\nIntro@REPLACEMENTA@REPLACEMENTB", then "\nIntro\n1. A\n2. B". Dropping
					// the first newline leaves "Intro\n1. A\n2. B". The newline added in front
					// lets a first line that starts with "-" be numbered too.
					String tmpText = "\n"+couponDetails.optString("tnc");
					// A fixed three-character sequence after a newline is first rewritten to the
					// dash form, so those lines are numbered the same way.
					tmpText = tmpText.replaceAll("\n\ufffd\ufffd\ufffd","\n-");
					tmpText = tmpText.replaceAll("\n-","@REPLACEMENT");
					int counter = 1;
					// turn each bullet line into a numbered item
					while (tmpText.contains("@REPLACEMENT")) {
						// Markers are replaced left to right, so the numbers follow the order of
						// the lines.
						tmpText = tmpText.replaceFirst("@REPLACEMENT","\n"+counter+". ");
						counter++;
					}
					tmpText = tmpText.replaceFirst("\n","");
					couponTAndC.setText(tmpText);
				} else {
					couponTAndCContainer.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				reloadView();
			}
		} 
		reloadView();
	}
	
	/**
	 * Hides the page until reloadView reveals it. A logged-in user who is online gets the server
	 * copy; offline, the local copy is used. Every server failure (build error, empty Data, bad
	 * JSON, network error or a false result) falls back to loadLocalCouponDetails. All except the
	 * empty-Data case also show an alert. A user who is not logged in gets no load: reloadView
	 * shows the not-found panel and a login alert appears.
	 */
	private void loadCouponDetails() {
		couponDetailsPage.setVisibility(View.INVISIBLE);
		if (DCAccountManager.getInstance().getIsLoggedIn()) {
			if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
				Global.DCDialog.showLoadingDialog(getActivity());
				JSONObject params = new JSONObject();
				try {
					params.put("CouponID", couponId);
					params.put("LoginToken",	DCAccountManager.getInstance().getLoginToken());
					params.put("isShowLimit", true);
					params.put("Platform", Constants.ECOUPON_TARGET_PLATFORM);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.d("checking", "loadCouponDetails() catch to loadLocalCouponDetails()");
					loadLocalCouponDetails();
					Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
					return;
				}
				TBDataManager.callOnlineAPI("Coupon/GetCouponDetail", params, new AbstractResponse() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject result = response.getJSONObject("Data");
							if (result != null && result.length() > 0) {
								// Cleared so a server result starts from not found;
								// setCouponDetails sets it back once the core fields have been
								// read.
								found = false;
								setCouponDetails(result.getJSONObject("coupon"));
							} else {
								Log.d("checking", "loadCouponDetails() GetCouponDetail onResponse() try to loadLocalCouponDetails() - ErrorCode: " + response.getString("ErrorCode"));
								loadLocalCouponDetails();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("checking", "loadCouponDetails() GetCouponDetail onResponse() catch to loadLocalCouponDetails()");
							loadLocalCouponDetails();
							// The local load already ended in reloadView; this reapplies the
							// panels once more before the alert.
							reloadView();
							Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Log.d("checking", "loadCouponDetails() GetCouponDetail onErrorResponse() to loadLocalCouponDetails()");
						loadLocalCouponDetails();
						Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
					}

					@Override
					public void resultFalseHandler(String errorCode) {
						Log.d("searchCouponDetails()", "ErrorCode:" + errorCode);
						Log.d("checking", "loadCouponDetails() GetCouponDetail resultFalseHandler() to loadLocalCouponDetails()");
						loadLocalCouponDetails();
						// The local copy is loaded before either alert, using the same code check
						// as downloadCoupon.
						if (errorCode.equalsIgnoreCase("E010002")) {
							Global.DCDialog.showAlertDialog(getActivity(),rRequestLoginAgainMessage);
						} else {
							Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
						}
					}

				}, this);
			} else {
				Log.d("checking", "loadCouponDetails() to loadLocalCouponDetails()");
				loadLocalCouponDetails();
			}
		} else {
			reloadView();
			Global.DCDialog.showAlertDialog(getActivity(),rRequestLoginMessage);
		}
	}
	
	/**
	 * Reads the stored copy by couponId and passes it straight to setCouponDetails. A null or
	 * empty result leaves the views unfilled and ends in reloadView.
	 */
	private void loadLocalCouponDetails() {
		setCouponDetails(EcouponManager.getLocalCouponDetails(getActivity(),couponId));
	}

	/**
	 * Offline entry is allowed only when opened from the basket; otherwise an alert shows and the
	 * fragment backs out before any setup. initView must run first because it creates the views
	 * and adapter that setCouponDetails fills. initMap runs before the load, and setCouponDetails
	 * adds markers only when getMapManger returns non-null.
	 */
	@Override
	public void viewDidLoad(View paramView) {		
		super.viewDidLoad(paramView);
		if (!DCGlobal.DCData.isNetworkConnected(getActivity()) && !fromBasket) {
			Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
			getActivity().onBackPressed();
			return;
		}
		initView();
		initActionBar();
		initMap(rMapContainer,rGoogleMap,rMainContainer,this);
		loadCouponDetails();
	}

	/**
	 * Centres on the current fix, or on the default location when there is none, and turns off the
	 * zoom controls. It then creates and registers the routing overlay with routing off. Finally
	 * it installs an info-window adapter that reuses one EcouponMapInfoWindow for every marker.
	 */
	@Override
	public void mapCreated(GoogleMap googleMap) {
		super.mapCreated(googleMap);
		Location target = TBLocationHelper.getLocation() != null ? TBLocationHelper.getLocation() : TBLocationHelper.getDefaultLocation();
		getMapManger().moveTo(target,10,10,false);
		UiSettings setting = getMapManger().getMap().getUiSettings(); 
		setting.setZoomControlsEnabled(false);
		routingOverlay = new RoutingOverlay(getActivity());
		routingOverlay.setGoogleMap(getMapManger());
		addMapOverlay(routingOverlay);
		routingOverlay.toggleRouting(false);
		getMapManger().setInfoWindow(new GoogleMap.InfoWindowAdapter() {
			
			EcouponMapInfoWindow infoWindow = new EcouponMapInfoWindow(getActivity(), null);
			
			@Override
			public View getInfoWindow(Marker arg0) {
				// Only markers carrying a JSON object, as added by setCouponDetails, get this
				// window; the others return null and use the default.
				JSONObject info =(JSONObject) getMapManger().getMarkerInfoData(arg0);
				if (info==null)
					return null;
				
				// The window is refilled and routing recomputed only when the tapped marker's data
				// differs from what the window already holds, so reopening the same marker keeps
				// the current route.
				if (!info.equals(infoWindow.getData())) {
					// set marker and info data 
					infoWindow.setMarker(arg0);
					infoWindow.setInfoData(couponCompanyImageUrl, couponCompanyName, info);
					
					// set routing
					Location destination = new Location("");
					try {
						destination.setLatitude(info.getDouble("latitude"));
						destination.setLongitude(info.getDouble("longitude"));
					} catch (JSONException e) {
						e.printStackTrace();
						Global.DCDialog.showAlertDialog(getActivity(),rUnknownErrorMessage);
					}
					// Same rule as for address taps: a negative coordinate or no current fix turns
					// routing off; otherwise the route is set and drawn.
					if (destination.getLatitude() < 0 || destination.getLongitude() < 0 
							|| TBLocationHelper.getLocation() == null) {
						routingOverlay.toggleRouting(false);
					} else {
						routingOverlay.toggleRouting(true);
						routingOverlay.setFrom(TBLocationHelper.getLocation());
						routingOverlay.setTo(destination);
						routingOverlay.toggleDrawRouting();
					}
				}
				
				return infoWindow;
			}
			
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}
		});
	}

	/**
	 * Re-applies the action bar each time the fragment appears while isInit is false.
	 */
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		if(!isInit)		
			initActionBar();
	}

}
