/*
 * Shows a coupon list for a titled selection, loading it online only when the title is "Most
 * Popular" and otherwise showing the empty message. viewDidLoad leaves the screen when offline.
 * Otherwise it builds the list and adapter, sets up the action bar, and posts to Coupon/GetIndex,
 * whose Data.coupon array feeds an EcouponListAdapter in specify mode. setSpecifyListTitle must
 * run before viewDidLoad, because loadSpecifyList reads the title and the action bar title depends
 * on it. Tapping a row opens the coupon details only when the user is online and logged in.
 */
package com.seltara.sections.ecoupon;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.mobileapp.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponSpecifyListFragment extends AbstractFragment {

	private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;
	private static final int rRequestLoginAgainMessage = R.string.General_WarningMsg_LoginAgainRequired;	
	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
	private static final int rMostPopular = R.string.MyEcoupon_Title_MostPopular;
	/**
	 * Stays 0 unless setSpecifyListTitle sees "Most Popular", in which case it holds the
	 * most-popular title string.
	 */
	private int rActionBarTitle;
	
	private static final int rListView = R.id.ecoupon_specify_listview;
	private static final int rCouponUnexist = R.id.ecoupon_specify_unexist;
	private static final int rMyBasketButton = R.drawable.icon_titlebar_ecoupon;
	private static final int rMyBasketBookmarkButton = R.drawable.icon_titlebar_ecouponbookmark;
	
	private static final int view_layout = R.layout.ecoupon_specify_list_fragment;
	
	
	private ListView mListView;
	private TextView mCouponUnexist;
	/**
	 * Starts empty in initView and is replaced by the server's coupon array; reloadView uses its
	 * length to choose between the list and the empty message.
	 */
	private JSONArray couponList;
	private String specifyTitle;
	
	public EcouponListAdapter mAdapter;

	public void setSpecifyListTitle(String title) {
		this.specifyTitle = title;
		
		// The match ignores case, so "most popular" also matches; title must be non-null.
		if (specifyTitle.equalsIgnoreCase("Most Popular")) {
			rActionBarTitle = rMostPopular;
		}
	}
	
	public EcouponListAdapter getAdapter() {
		return this.mAdapter;
	}
	
	public ListView getListView() {
		return this.mListView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
		super.onCreateView(inflater, container, saveInstanceState);		  			
		return inflater.inflate(view_layout, container, false);
	}
	
	private AdapterView.OnItemClickListener onCouponSelected() {
		return new AdapterView.OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The checks run in order, offline first and then logged out, each with its own
				// alert, before the row is read.
				if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
					if (DCAccountManager.getInstance().getIsLoggedIn()) {
						if (position >= 0) {
							try {
								// Entries have the specify shape, so the coupon id is read from
								// the nested "coupon" object; a missing id throws and shows the
								// unknown-error alert.
								JSONObject data = mAdapter.getObjectByPosition(position).optJSONObject("coupon");
								Global.AppGlobal.openEcouponDetailsActivity(getActivity(), data.getString("id"), false, false, false);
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
	 * Must run before loadSpecifyList, whose callbacks use mAdapter, mListView and couponList.
	 */
	private void initView(){
		mListView = (ListView) getView().findViewById(rListView);
		mAdapter = new EcouponListAdapter(getActivity(), true, false);
		mCouponUnexist = (TextView) getView().findViewById(rCouponUnexist);
		couponList = new JSONArray();

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onCouponSelected());
	}
	
	/**
	 * Shows the loading dialog and hides it again in both branches. With coupons, the list is
	 * shown scrolled to the top; without them, the list becomes INVISIBLE and the empty message is
	 * shown.
	 */
	private void reloadView() {
		Global.DCDialog.showLoadingDialog(getActivity());
		
		if (couponList.length() > 0) {
			mListView.smoothScrollToPosition(0);
			mListView.setVisibility(View.VISIBLE);
			mCouponUnexist.setVisibility(View.INVISIBLE);

			Global.DCDialog.hideLoadingDialog();
		} else {
			mListView.smoothScrollToPosition(0);
			mListView.setVisibility(View.INVISIBLE);
			mCouponUnexist.setVisibility(View.VISIBLE);	

			Global.DCDialog.hideLoadingDialog();
		}
	}
	
	private void loadSpecifyList() {
		Global.DCDialog.showLoadingDialog(getActivity());

		// Only this title triggers a request; any other title goes straight to reloadView with the
		// empty list.
		if (specifyTitle.equalsIgnoreCase("Most Popular")) {
			if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
				
				JSONObject postData = new JSONObject();
				try {
					postData.put("isShowLimit", true);
					postData.put("Platform", Constants.ECOUPON_TARGET_PLATFORM);
					
					// Every outcome below ends in reloadView, so the screen always reflects
					// couponList, whether it was updated or left empty.
					TBDataManager.callOnlineAPI("Coupon/GetIndex", postData, new AbstractResponse() {
						
						@Override
						public void onResponse(JSONObject ecouponDataJSON) { 
							try {
								JSONObject ecouponData = ecouponDataJSON.getJSONObject("Data");
								
								// A missing Data object throws into the catch below. An empty Data
								// object leaves couponList unchanged, logs the ErrorCode and shows
								// the unknown-error alert.
								if (ecouponData != null && ecouponData.length() > 0) {
									couponList = ecouponData.getJSONArray("coupon");
									mAdapter.setEcouponList(couponList);								
									reloadView();
								} else {
									Log.d("checking", "syncSpecifiList() GetIndex onReeponse() - ErrorCode: "+ecouponDataJSON.getString("ErrorCode"));
									reloadView();
									Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
								}
								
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
						public void resultFalseHandler (String errorCode) {
							Log.d("initSpecifyList()", "ErrorCode:" + errorCode);
							reloadView();
							// One specific error code gets the login-again alert; every other code
							// gets the unknown-error alert.
							if (errorCode.equalsIgnoreCase("E010002")) {
								Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginAgainMessage);
							} else {
								Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
							}
						}
					}, this);

				} catch (JSONException e) {
					e.printStackTrace();
					reloadView();
				}
			} else {
				reloadView();
				Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
			}
		} else {
			reloadView();
		}
	}
	
	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);

		if (DCAccountManager.getInstance().getIsLoggedIn()) {
			// The badge text is capped, so 7 shows "7" and 150 shows "99+". A count of 0 or less
			// uses the plain basket button without a badge.
			int ecouponBasketNumber = TBDataManager.getLocalBasketBadgeNumber(getActivity());
			
			if (ecouponBasketNumber > 0) {
				String ecouponBasketText = null;
				if (ecouponBasketNumber > 99) {
					ecouponBasketText = "99+";
				} else {
					ecouponBasketText = Integer.toString(ecouponBasketNumber);
				}
				
				Global.ActionBarUtils.setRightActionBarBadgeNumberSmall(getActivity(), ecouponBasketText, new ActionBarDelegate() {
					@Override
					public void rightActionButtonClicked() {
						Global.AppGlobal.setWTEventTracking("/TB/ecoupon_landing", "Ecoupon Event", "ecoupon_event_mybookmarks");
						DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), new EcouponBasketFragment(), DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
					}
				}, rMyBasketBookmarkButton);
			} else {
				Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {				
					@Override
					public void rightActionButtonClicked() {
						DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), new EcouponBasketFragment(), DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
					}
				}, rMyBasketButton);
			}
		} else {
			// Logged-out users get no right action button.
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		}
		
		Global.AppGlobal.toggleWeatherBar(false, false);
	}
	
	@Override
	public void viewDidLoad(View view){
		super.viewDidLoad(view);
		
		// When offline, the alert is shown and onBackPressed leaves the screen, so none of the
		// views are initialised.
		if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
			Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
			getActivity().onBackPressed();
		} else {
			initView();
			initActionBar();
			
			loadSpecifyList();
			
			Global.AppGlobal.setWTScreenView("ecoupon_mostpopular", "Page View", "Pageview", "Pageview"); 
		}
	}
	
	@Override
	public void viewDidAppear(){
		super.viewDidAppear();
		
		// Rebuilds the action bar when the inherited isInit flag is false, so the basket badge
		// count is read from TBDataManager again.
		if (!this.isInit) {
			initActionBar();
		}
	}
}
