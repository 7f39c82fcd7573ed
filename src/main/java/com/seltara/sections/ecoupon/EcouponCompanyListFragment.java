/*
 * Shows the companies in one e-coupon category as a paged list, with an optional subcategory
 * filter and a basket button in the action bar. viewDidLoad checks the network, then runs
 * initCompanyList, initView and initActionBar in that order. initCompanyList reads the cached
 * category tree to build the filter labels and ids. initView wires the list and sends the first
 * request, and initActionBar uses the title found by initCompanyList. loadCompanyList posts the
 * current page and filter id, then replaces the adapter's rows for page 1 or appends them for
 * later pages.
 */
package com.seltara.sections.ecoupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.OverScrollListener;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.OverscrollListView;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.mobileapp.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponCompanyListFragment extends AbstractFragment {
	
	private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;
	private static final int rRequestLoginAgainMessage = R.string.General_WarningMsg_LoginAgainRequired;
	private static final int rRequestOnlineMessage	= R.string.General_WarningMsg_OnlineRequired;
	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	
	private static final int view_layout 	= R.layout.ecoupon_company_list_fragment;
	private static final int rMyBasketBookmarkButton 				= R.drawable.icon_titlebar_ecouponbookmark;
	private static final int rMyBasketButton						= R.drawable.icon_titlebar_ecoupon;
	
	private static final int rCompanyListView						= R.id.ecoupon_company_overscroll_listview;
	private static final int rSpinnerLayout 						= R.layout.sort_spinner;
	private static final int rSpinnerTextView 						= R.id.sort_content;
	
	private static final int rCategoryFilterContainer				= R.id.ecoupon_company_category_filter_container;
	private static final int rCategoryFilter						= R.id.ecoupon_company_category_filter;
	
	private static final int rCategoryTitle							= R.id.ecoupon_company_category_textview;
	private static final int rCategoryGap							= R.id.ecoupon_company_category_gap;
	
	private static final int rCompanyUnexist 						= R.id.ecoupon_company_unexist;
	
	/**
	 * Holds only the brands of the latest response; the accumulated rows live in the adapter.
	 */
	private JSONArray companyList;
	private OverscrollListView mListView;
	public EcouponCompanyListAdapter mAdapter;
	
	private String parentCategoryId;
	private String parentCategoryTitle;
	private LinearLayout categoryFilterContainer;
	private ArrayAdapter<String> categoryFilterAdapter;
	private TextView subcategoryTitle;
	private FrameLayout categoryGap;
	private Spinner categoryFilter;
	private ArrayList<String> subcategoryFilterText;
	/**
	 * Ids sent as CategoryList. Each time it is rebuilt it holds one id, either the parent or the
	 * chosen subcategory.
	 */
	private JSONArray categoryFilterId;
	/**
	 * Runs parallel to subcategoryFilterText. Index 0 is the parent id paired with the
	 * all-subcategories label, then each subcategory id is paired with its display name, so one
	 * dialog position indexes both.
	 */
	private JSONArray categoryJsonArray;
	
	public AdapterView.OnItemSelectedListener subcategoryFilterListener;
	
	private TextView mCompanyNone;
		
	/**
	 * Page numbers start at 1. totalPage is read from the page 1 response and bounds overscroll
	 * paging.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	
	public void setData(String sc) {
		// Must be called before the view loads: initCompanyList compares this id to cached
		// CategoryId values, and initView parses it as an int.
		parentCategoryId = sc;
	}
	
	public EcouponCompanyListAdapter getAdapter() {
		return mAdapter;
	}
	
	public OverscrollListView getListView() {
		return mListView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}
	
	private void initCompanyList() {
		Global.DCDialog.showLoadingDialog(getActivity());
		TBDataManager.updateEcouponCompanyOfflineData();
		
		categoryJsonArray 			= new JSONArray();
		subcategoryFilterText 		= new ArrayList<String>();
		
		
		// Reads the category tree cached in shared preferences rather than asking the server.
		JSONArray catArray = DCSharedPreferences.loadJSONArray(
				TBConstant.ECOUPON_COMPANY_CATEGORY_LIST_KEY);
		
		categoryLevel:
		for(int i = 0; i < catArray.length(); i++) {
			try {
				JSONObject catObject = catArray.getJSONObject(i);
				// Matches each top-level category's id as a string, ignoring case. Display names
				// are picked by the current language code.
				if(parentCategoryId.equalsIgnoreCase(catObject.getString("CategoryId"))) {
					parentCategoryTitle = catObject.getJSONObject("DisplayName").getString(
							DCGlobal.DCLanguage.getLanguageCode(getActivity()));
					// Example: parent 12 with subcategories 30 and 31 gives ids [12, "30", "31"]
					// and labels [all, name of 30, name of 31], so choosing position 2 later
					// filters by 31. Subcategory ids are stored as strings and later read with
					// getInt, which accepts numeric strings.
					categoryJsonArray.put(catObject.getInt("CategoryId"));
					subcategoryFilterText.add(getString(R.string.MyEcoupon_Filter_SubCategory_All));
					JSONArray subCatArray = catObject.optJSONArray("SubCategoryList");
					
					if(subCatArray != null) {
						for(int j = 0; j < subCatArray.length(); j++) {
							JSONObject subCatObject = subCatArray.getJSONObject(j);
							categoryJsonArray.put(subCatObject.getString("CategoryId"));
							subcategoryFilterText.add(subCatObject.getJSONObject("DisplayName")
									.getString(DCGlobal.DCLanguage
											.getLanguageCode(getActivity())));
						}
						// The loading dialog is hidden here when the matched category has a
						// subcategory list. A match without one leaves the loop scanning the
						// remaining categories.
						Global.DCDialog.hideLoadingDialog();
						break categoryLevel;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
			}
		} 
	}
	
	private AdapterView.OnItemClickListener onCompanySelected() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opening details needs both a connection and a logged-in account. The network is
				// checked first, and each missing condition gets its own alert.
				if(DCGlobal.DCData.isNetworkConnected(getActivity())) {
					if(DCAccountManager.getInstance().getIsLoggedIn()) {
						if(position >= 0) {
							try {
								JSONObject company = mAdapter.getObjectByPosition(position);
								// Passes the company's id string. A row without an id ends in the
								// catch and shows the generic error.
								Global.AppGlobal.openEcouponCompanyDetailsActivity(
										getActivity(), company.getString("id"), false);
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
	
	private void loadCompanyList() {
		if(DCGlobal.DCData.isNetworkConnected(getActivity())) {
			Global.DCDialog.showLoadingDialog(getActivity());
			JSONObject params = new JSONObject();
			try {

				// Page is the 1-based page number, and CategoryList is the JSON array holding the
				// current filter id.
				params.put("Page", currentPage);
				params.put("Platform", Constants.ECOUPON_TARGET_PLATFORM);
				params.put("CategoryList", categoryFilterId);
				
				TBDataManager.callOnlineAPI("Coupon/GetCompanyListByCategoryList",
						params, new AbstractResponse() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									JSONObject result = response.getJSONObject("Data");
									if(result != null && result.length() > 0) {
										companyList = result.getJSONArray("brands");
									
										if(companyList.length() > 0) {
											// Only page 1 reads totalpage and replaces the rows.
											// For example, with totalpage 3, pages 2 and 3 are
											// appended by addCompanyList.
											if(currentPage <= 1) {
												totalPage = result.getInt("totalpage");
												mAdapter.setCompanyList(companyList);
												mListView.smoothScrollToPosition(0);
											} else {
												mAdapter.addCompanyList(companyList);
											}
											
											mListView.setVisibility(View.VISIBLE);
											mCompanyNone.setVisibility(View.GONE);
										} else {
											// An empty brands array hides the list and shows the
											// empty-state text, whichever page was requested.
											mListView.setVisibility(View.GONE);
											mListView.smoothScrollToPosition(0);
											mCompanyNone.setVisibility(View.VISIBLE);
										}
										Global.DCDialog.hideLoadingDialog();
									} else {
										// An empty Data object is treated as a failure, and the
										// response's ErrorCode is logged before the generic alert.
										Log.d("checking", "loadCompanyList() GetCompanyListByCategoryList onResponse() - " + 
												"ErrorCode: " + response.getString("ErrorCode"));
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
								Log.d("SearchCompanyList()", "ErrorCode:" + errorCode);
								Global.DCDialog.hideLoadingDialog();
								// This error code gets the log-in-again message; any other code
								// gets the generic error.
								if(errorCode.equalsIgnoreCase("E010002")) {
									Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginAgainMessage);
								} else {
									Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
								}
							}
						}, this);
			} catch (JSONException e) {
				e.printStackTrace();
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
			}
			
		} else {
			Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
		}
	}
	
	private void initView() {
		// Fresh arrays each time the view is set up, so the adapter starts empty and the filter
		// starts with only the parent id.
		companyList = new JSONArray();
		categoryFilterId = new JSONArray();
		
		mListView = (OverscrollListView) getView().findViewById(rCompanyListView);
		mAdapter = new EcouponCompanyListAdapter(getActivity(), companyList);
		
		categoryFilterContainer = (LinearLayout)
				getView().findViewById(rCategoryFilterContainer);
		categoryFilter = (Spinner)
				getView().findViewById(rCategoryFilter);
		subcategoryTitle = (TextView) 
				getView().findViewById(rCategoryTitle);
		categoryGap = (FrameLayout) 
				getView().findViewById(rCategoryGap);
		
		mCompanyNone = (TextView) 
				getView().findViewById(rCompanyUnexist);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onCompanySelected());
		
		// Load the next page when the list is over-scrolled past its end
		mListView.setOverScrollListener(new OverScrollListener() {

			@Override
			public void overscrollVertical(Boolean isPositive) {
				// Pages only forward. With totalPage 3 and currentPage 1, two such overscrolls
				// load pages 2 and 3, and later ones do nothing. The page number is raised before
				// the request is sent.
				if(isPositive) {
					if(currentPage < totalPage ) {
						currentPage++;
						loadCompanyList();
					}
				}
				
			}

			@Override
			public void overscrollHorizontal(Boolean isPosiBoolean) {
			}
		});
		
		// Integer.parseInt throws if the category id set through setData is not numeric.
		categoryFilterId.put(Integer.parseInt(parentCategoryId));
		subcategoryTitle.setText(parentCategoryTitle);
		// More than one label means at least one subcategory beyond the all entry. Otherwise the
		// filter is hidden and the title stays the parent's name.
		if(subcategoryFilterText.size() > 1) {
			categoryFilterContainer.setVisibility(View.VISIBLE);
			subcategoryTitle.setVisibility(View.VISIBLE);
			subcategoryTitle.setText(subcategoryFilterText.get(0));
			categoryFilterContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CharSequence[] cs = subcategoryFilterText.toArray(
							new CharSequence[subcategoryFilterText.size()]);
					
					Global.DCDialog.showSelectionDialog(0, cs, R.string.General_Btn_OK,
							getActivity(), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AlertDialog alertDialog = (AlertDialog)dialog;
									// The checked row of the dialog's list is the index into both
									// categoryJsonArray and cs.
									int selectedItem = alertDialog.getListView().getCheckedItemPosition();
									
									categoryFilterId = new JSONArray();
									try {
										categoryFilterId.put(categoryJsonArray.getInt(selectedItem));
										// Going back to page 1 makes the response replace the rows
										// and refresh totalPage instead of appending.
										currentPage = 1;
										
										subcategoryTitle.setText(cs[selectedItem]);
										loadCompanyList();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
					});
				}
			});
		} else {
			categoryFilterContainer.setVisibility(View.GONE);
		}

		
		// First request, sent after the filter id is set, so page 1 is loaded for the parent
		// category.
		loadCompanyList();
	}
	
	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(),parentCategoryTitle);
		if (DCAccountManager.getInstance().getIsLoggedIn()) {
			int count = TBDataManager.getLocalBasketBadgeNumber(getActivity());
			
			if (count > 0) {
				String countStr;
				// Caps the badge text: 150 becomes "99+" and 7 stays "7".
				if (count > 99)
					countStr = "99+";
				else
					countStr = Integer.toString(count);
					// Runs for every count above zero, capped or not; the if-else above only picks
					// the text.
					Global.ActionBarUtils.setRightActionBarBadgeNumberSmall(getActivity(),
							countStr,
							new ActionBarDelegate() {
	
								@Override
								public void rightActionButtonClicked() {
									DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
											new EcouponBasketFragment(),
											DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
								}
							}, rMyBasketBookmarkButton);
				} else {
					Global.ActionBarUtils.setRightActionBar(getActivity(),
							new ActionBarDelegate() {
								@Override
								public void rightActionButtonClicked() {
									DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
											new EcouponBasketFragment(),
											DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
								}
							},
							rMyBasketButton);
				}
			} else {
				// When logged out, the right-hand action is set with no delegate and a zero icon
				// resource.
				Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
			}

		Global.AppGlobal.toggleWeatherBar(false, false);
	}
	
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		
		// Without a connection the screen shows an alert and goes back instead of loading
		// anything.
		if(!DCGlobal.DCData.isNetworkConnected(getActivity())) {
			Global.DCDialog.showAlertDialog(getActivity(),
					getResources().getString(rRequestOnlineMessage));
			getActivity().onBackPressed();
		} else {
			// The order matters: initView reads the labels and title built by initCompanyList, and
			// initActionBar uses that title.
			initCompanyList();
			initView();
			initActionBar();
			
			Global.AppGlobal.setWTScreenView("ecoupon_merchantlisting", 
					"Page View", 
					"Pageview", 
					"Pageview");
		}
	}
	
	@Override
	public void viewDidAppear(){
		super.viewDidAppear();
		
		// When the inherited isInit flag is false, the action bar is rebuilt so the basket count
		// is read again each time the view appears.
		if(isInit == false){
			initActionBar();
		}
	}
	
}
