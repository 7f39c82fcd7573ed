/*
 * Builds an e-coupon landing screen with a "Most Popular" button and one tappable tile per
 * category, taken from a JSON list saved in shared preferences. viewDidLoad runs initView,
 * initCategories and initActionBar in that order. initView fills two index-aligned arrays, and
 * initCategories reads them to build the tiles. Every tap checks login first and then network
 * before it pushes a list fragment, and a logged-out user is sent to loginProcess. Each time the
 * screen appears, a profile whose ReadTandC flag is false sends the user back through the startup
 * activity.
 */
package com.seltara.view.sections;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.EcouponCategoryData;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.ui.RecyclingImageView;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.ecoupon.EcouponBasketFragment;
import com.seltara.sections.ecoupon.EcouponCompanyListFragment;
import com.seltara.sections.ecoupon.EcouponSpecifyListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponFragment extends AbstractFragment{
    private static final int rContainer = R.id.ecoupon_category_container;
    private static final int rCategoryItem = R.layout.ecoupon_category_item;
    private static final int rCatName = R.id.ecoupon_cat_icon_text;
    private static final int rCatBackground = R.id.ecoupon_cat_image;
    private static final int rMostPopularButton = R.id.ecoupon_specify_mostpopular_button;
    private static final int view_layout = R.layout.ecoupon_fragment;
    private static final int rMyBasketButton = R.drawable.icon_titlebar_ecoupon;
    private static final int rMyBasketBookmarkButton = R.drawable.icon_titlebar_ecouponbookmark;
    private static final int rActionBarTitle = R.string.NavMenu_Label_Ecoupons;
    private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
    
    /**
     * Parallel arrays: index i of categoriesArray holds a CategoryId and index i of tagEvent holds
     * the WTName from the same stored entry, so both must always be filled together and have equal
     * length.
     */
    public JSONArray categoriesArray, tagEvent;
    private LinearLayout container;
    private LinearLayout btnMostPopular;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    /**
     * Needs getView() to be non-null, so it is called from viewDidLoad after the layout exists.
     * Both arrays are recreated on each call, so a repeated load rebuilds them instead of
     * appending to old entries.
     */
    private void initView(){
    	Log.d("checking", "UserId: "+DCAccountManager.getInstance().getUserId());
    	
        container = (LinearLayout)getView().findViewById(rContainer);
        btnMostPopular = (LinearLayout)getView().findViewById(rMostPopularButton);
        categoriesArray = new JSONArray();
        tagEvent = new JSONArray();
        
        JSONArray catArray = DCSharedPreferences.loadJSONArray(TBConstant.ECOUPON_COMPANY_CATEGORY_LIST_KEY);
        
        for (int i = 0; i < catArray.length(); i++) {
			try{
	    		JSONObject catObject = catArray.getJSONObject(i);
	    		String catId = catObject.getString("CategoryId");
	    		String wtName = catObject.getString("WTName");
	    		// Both puts come after both reads, so an entry missing either key throws before
	    		// anything is added and is skipped whole, which keeps the two arrays aligned.
	    		categoriesArray.put(catId);
	    		tagEvent.put(wtName);
			} catch(JSONException e){
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Depends on initView having run first: it uses btnMostPopular, container and the two arrays
     * that initView sets up.
     */
    private void initCategories(){
        btnMostPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Global.AppGlobal.setWTEventTracking("/TB/ecoupon_landing", "Ecoupon Event", "ecoupon_event_mostpopular");
				if (DCAccountManager.getInstance().getIsLoggedIn()) {
					if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
						EcouponSpecifyListFragment specifyMostPopularFragment = new EcouponSpecifyListFragment();
						specifyMostPopularFragment.setSpecifyListTitle("Most Popular");
						DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), specifyMostPopularFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
					} else {
						Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
					}
				} else {
					loginProcess();
				}
			}
    	});
        
		for (int i = 0; i < categoriesArray.length(); i++) {
			try{
				// Reads the same index from both arrays, which relies on initView keeping them the
				// same length.
				final String catIdString = categoriesArray.getString(i);
				final String wtTagString = tagEvent.getString(i);
				
				// Inflated without a parent; the tile is attached to container only at the end of
				// the loop body.
				ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(rCategoryItem, null);
				EcouponCategoryData data = new EcouponCategoryData(catIdString);
				RecyclingImageView backgroundImageView = (RecyclingImageView)viewGroup.findViewById(rCatBackground);
				TextView catIconTextView = (TextView)viewGroup.findViewById(rCatName);
				
				// A category whose EcouponCategoryData has no image or title resource (an id below
				// 1) gets no tile, because continue also skips the addView below.
				if (data.bigImageId < 1 || data.catTitleId < 1)
					continue;
				backgroundImageView.setImageResource(data.bigImageId);
				catIconTextView.setText(data.catTitleId);
				// The click handler reads the category id back from this tag rather than from the
				// captured catIdString.
				viewGroup.setTag(catIdString);
				
				viewGroup.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						
						// The tracking label is the WTName stored at the same index as this tile's
						// category.
						Global.AppGlobal.setWTEventTracking("/TB/ecoupon_landing", "Ecoupon Event", wtTagString);
						
						String catId = view.getTag().toString();
						if (DCAccountManager.getInstance().getIsLoggedIn()){
							if (DCGlobal.DCData.isNetworkConnected(getActivity())){
								EcouponCompanyListFragment fragment = new EcouponCompanyListFragment();
								fragment.setData(catId);
								DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
							}
							else{
								Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
							}
						}else{
							loginProcess();
						}
					}
				});
				container.addView(viewGroup);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}	         
    }

    /**
     * Only logged-in users get a basket button on the right. The badge style with the bookmark
     * icon is used when the local basket count is positive, and the plain basket icon is used
     * otherwise.
     */
    private void initActionBar(){
    	Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);
    	if (DCAccountManager.getInstance().getIsLoggedIn()){
			
			int count = TBDataManager.getLocalBasketBadgeNumber(getActivity());
			
			if (count > 0){
				String countStr;
				// Caps the badge text at three characters: a count of 150 shows "99+", and a count
				// of 42 shows "42".
				if (count > 99){
					countStr = "99+";
				}
				else{
					countStr = Integer.toString(count);
				}
				Global.ActionBarUtils.setRightActionBarBadgeNumberSmall(getActivity(), countStr, new ActionBarDelegate(){
					@Override
					public void rightActionButtonClicked() {
						
						// Passing true appears to let the check report an offline state itself, so
						// nothing more is done here when there is no network.
						if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
							DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), new EcouponBasketFragment(), DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
						}
					}	
				}, rMyBasketBookmarkButton);	
			}
			else{
				Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate(){
					@Override
					public void rightActionButtonClicked() {
						if (Global.DCDialog.isNetworkConnected(getActivity(), true)) {
							DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), new EcouponBasketFragment(), DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
						}
					}
				}, rMyBasketButton);
			}
		}else{
			// A null delegate and resource 0 leave logged-out users with no right-hand action
			// button.
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		}
    	
    	Global.AppGlobal.toggleWeatherBar(false, false);
    }
    
    public void viewDidLoad(View view){
    	super.viewDidLoad(view);
    	initView();
    	initCategories();
        initActionBar();
        Global.AppGlobal.setWTScreenView("ecoupon_landing", "Page View", "Pageview", "Pageview");
    }
    
    /**
     * optBoolean defaults to true, so a profile without a ReadTandC key does not trigger the
     * redirect. SignupData.savedInstance is created if needed and given the current login token
     * before the startup activity is called.
     */
    public void viewDidAppear(){
    	JSONObject userProfile = DCAccountManager.getInstance().getUserProfile();
    	if (userProfile != null && !userProfile.optBoolean("ReadTandC", true)){
    		if(SignupData.savedInstance==null)
                SignupData.savedInstance = new SignupData();
    		SignupData.savedInstance.loginToken = DCAccountManager.getInstance().getLoginToken();
    		CoreActivity.getInstance().callStartupActivity();
    	}
    	super.viewDidAppear();
    	// When isInit is false, the action bar is rebuilt so the badge uses the current basket
    	// count and login state.
    	if (!isInit){
    		initActionBar();
    	}
    }
    
}
