/*
 * Runs the refine-results screen: a three-page ViewPager holding the category, subcategory and
 * search result fragments, moved only by code. The launching intent supplies the current
 * selection, which the category fragment applies once its view loads. Tapping a category's
 * sub-filter copies that cell's subcategory map into the subcategory fragment and moves to page 1,
 * and going back refreshes the parent cell and returns to page 0. The tick button refuses an empty
 * selection and otherwise returns the edited maps with RESULT_OK, and a launch from a single
 * category opens straight on page 1.
 */
package com.seltara.sections.guide.findplace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.ui.CategorySelectionCell;
import com.elrevik.ui.TBActionBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends FragmentActivity{
	
	/**
	 * Extra keys shared with the launching activity for passing the selection in and back out.
	 */
	public static final String FILTER_SELECTION = "filterSelection";
	public static final String SUB_FILTER_SELECTION = "subFilterSelection";
	public static final String FILTER_FROM_FINDACTIVITY = "fromFindActivity";
	public static final String FILTER_FROM_FINDACTIVITY_CATID = "fromFindActivityCatId";
	public static final String FILTER_FROM_FINDACTIVITY_MAP = "fromFindActivityMap";
	public static final String INIT_WITH_SUB_CAT = "initWithSubCat";
	public static final String IS_MAP_MODE = "isMapMode";

	private static final int rFilterFragmentContainer = R.id.filter_fragment_container;

	private static final int rHeader = R.id.header;
	private static final int rContentLayout = R.layout.filter_activity;
	private static final int rActionBarTitle = R.string.MyGuide_Btn_RefineResults;
	private static final int rActionBarBackgroundColor = R.color.tb_white;
	private static final int rActionBarTitleColor = R.color.tb_black;
	private static final int rCancel = R.drawable.icon_titlebar_cancel_grey;
	private static final int rBack = R.drawable.icon_titlebar_back_grey;
	private static final int rTick = R.drawable.icon_titlebar_ok_grey;
	private static final int rSearchWarningMsg = R.string.FindAPlace_Alert_SearchWarning_cat;
	
	/**
	 * Static, so these flags are shared across instances and hold what the most recent launch set;
	 * isMapMode is read in initView and isStartFromSubCat in onResume.
	 */
	private static Boolean isStartFromSubCat = false;
	private static Boolean isMapMode = false;

	
	private ViewPager fragmentPager;
	
	GuideFilterFragmentAdapter pageAdapter;
	
	CategoryFilterFragment catFragment;
	SubcategoryFilterFragment subcatFragment;
	GuideSearchResultFragment resultFragment;
	
	private View headerTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(rContentLayout);
		
		// Builds the fragments and pager before the action bar, whose tick handler reads both
		// fragments.
		initView();
		initActionBar();
	}
	
	private void initView() {
		headerTextView = findViewById(rHeader);
		fragmentPager = (ViewPager)findViewById(rFilterFragmentContainer);
		pageAdapter = new GuideFilterFragmentAdapter(getSupportFragmentManager());
		catFragment = new CategoryFilterFragment();
		resultFragment = new GuideSearchResultFragment();
		subcatFragment = new SubcategoryFilterFragment();
		
		isMapMode = getIntent().getBooleanExtra(IS_MAP_MODE, false);
		
		// Called by the category fragment from viewDidLoad; with no FILTER_SELECTION extra,
		// setSubcategoryList never runs and the category list stays empty.
		catFragment.onCreateListener = new OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				//set selection cells
				HashMap<String, HashMap<String, Boolean>> currentSelection = (HashMap<String, HashMap<String, Boolean>>)getIntent().getSerializableExtra(FILTER_SELECTION);
				if(currentSelection != null){
					catFragment.setSubcategoryList(currentSelection);
				}
			}
		};
		
		catFragment.setSubcatClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Relies on the view handed to this listener being the cell itself. The parent id
				// is set before the page change so catSubcatPageChanged can title page 1 from it.
				CategorySelectionCell cell = (CategorySelectionCell)view;
				subcatFragment.setSubCategoryList(cell.getSubCategoryList());
				subcatFragment.parentCategoryId = cell.categoryId;
				subcatFragment.reloadCategories();
				fragmentPager.setCurrentItem(1, true);
			}
		});
		subcatFragment.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refreshes the parent cell from the edits made on page 1 before returning to page
				// 0.
				catFragment.setCellSelection(subcatFragment.parentCategoryId);
				fragmentPager.setCurrentItem(0, true);
			}
		});
		
		pageAdapter.setCategoryFilterFragment(catFragment);
		pageAdapter.setSubcategoryFilterFragment(subcatFragment);
		pageAdapter.setSearchResultFragment(resultFragment);
		
		// With three pages, a limit of 2 keeps every fragment alive from any current page, so the
		// views these listeners touch stay created.
		fragmentPager.setOffscreenPageLimit(2);
		fragmentPager.setAdapter(pageAdapter);
		// swiping is disabled; pages change only through the buttons
		fragmentPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		fragmentPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				catSubcatPageChanged(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Reset on every scroll callback. Page 0, or a launch that started on a
				// subcategory, gets a cancel button that closes the screen; otherwise page 1 gets
				// a back button that works like the subcategory fragment's back listener.
				TBActionBar actionBar = (new TBActionBar(FilterActivity.this));
				if(position == 0){
					actionBar.setLeftActionBarButton(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							finish();
						}
					}, rCancel);
				}else if(isStartFromSubCat){
					actionBar.setLeftActionBarButton(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							finish();
						}
					}, rCancel);
				}else{
					actionBar.setLeftActionBarButton(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							catFragment.setCellSelection(subcatFragment.parentCategoryId);
							fragmentPager.setCurrentItem(0, true);
						}
					}, rBack);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void catSubcatPageChanged(int position) {
		// Page 0 shows the fixed title and the header. Page 1 is titled with the parent category's
		// display name and hides the header while keeping its space. Page 2 changes nothing.
		if(position == 0){
			Global.ActionBarUtils.setActionBarTitle(this, getString(rActionBarTitle));
			headerTextView.setVisibility(View.VISIBLE);
		}else if(position == 1){
			Global.ActionBarUtils.setActionBarTitle(this, getDisplayName(getCategoryObject(subcatFragment.parentCategoryId)));
			headerTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Linear, case-insensitive match on CategoryId; an entry that fails to parse is skipped, and
	 * no match returns null.
	 */
	private JSONObject getCategoryObject(String catIdString){
		JSONArray categoryList = TBDataManager.getCategoryList();
		
		for (int i = 0; i < categoryList.length(); i++) {
			try {
				JSONObject jsonObject = categoryList.getJSONObject(i);
				if (catIdString.equalsIgnoreCase(jsonObject.optString("CategoryId"))) {
					return jsonObject;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private String getDisplayName(JSONObject catObject){
		// Language preference 0, 1 and 2 picks en-US, zh-HK and zh-CN. Any other value, a null
		// object or a missing DisplayName returns null, and a missing language key gives the empty
		// string from optString.
		if(catObject != null){
			try {
				JSONObject displayNameObj = catObject.getJSONObject("DisplayName");
				int languagePref = DCGlobal.DCLanguage.getLanguagePref(this);
				if (languagePref == 0) {
					// English
					return displayNameObj.optString("en-US");
				} else if (languagePref == 1) {
					// Chinese (HK)
					return displayNameObj.optString("zh-HK");
				} else if(languagePref == 2) {
					// Chinese (CN)
					return displayNameObj.optString("zh-CN");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	private void initActionBar() {	
		TBActionBar actionBar = (new TBActionBar(this, getActionBar()));
		actionBar.initActionBar();
		actionBar.setBackgroundColor(rActionBarBackgroundColor);
		actionBar.getActionBarTitle().setTextColor(getResources().getColor(rActionBarTitleColor));
		actionBar.setActionBarTitle(this.getString(rActionBarTitle));
		actionBar.setRightActionBarSubButton(null, 0);
		actionBar.setLeftActionBarButton(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish(); 
			}
		}, rCancel);
		
		actionBar.setRightActionBarButton(new ActionBarDelegate() {
			
			@Override
			public void rightActionButtonClicked() {
				// When started from a subcategory, this checks the subcategory page and writes its
				// map both as its own extra and into that category's entry of the full map;
				// otherwise it checks the category page. An empty selection shows the warning and
				// leaves the screen open.
				Intent intent = new Intent();
				HashMap<String, HashMap<String, Boolean>> curCatList = catFragment.getSubcatgoryCurrentList();
				if(isStartFromSubCat){
					if(subcatFragment.getCategoryListCurrentStatus().length() == 0){
						Global.DCDialog.showAlertDialog(FilterActivity.this, getString(rSearchWarningMsg));
						return;
					}
					
					intent.putExtra(FILTER_FROM_FINDACTIVITY_CATID, getIntent().getStringExtra(FILTER_FROM_FINDACTIVITY_CATID));
					intent.putExtra(FILTER_FROM_FINDACTIVITY_MAP, subcatFragment.getSubCategoryList());
					curCatList.put(getIntent().getStringExtra(FILTER_FROM_FINDACTIVITY_CATID), subcatFragment.getSubCategoryList());
				}else{
					if(catFragment.getCategoryListCurrentStatus().length() == 0){
						Global.DCDialog.showAlertDialog(FilterActivity.this, getString(rSearchWarningMsg));
						return;
					}
				}
				
				// In map mode FILTER_SELECTION echoes the incoming selection unchanged and the
				// edits travel in SUB_FILTER_SELECTION; in list mode the edits go in
				// FILTER_SELECTION.
				if(isMapMode){
					//return to FindPlace on Mapmode
					intent.putExtra(FILTER_SELECTION, getIntent().getSerializableExtra(FILTER_SELECTION));
					intent.putExtra(SUB_FILTER_SELECTION, curCatList);
				}else{
					//return to FindPlace on listmode
					intent.putExtra(FILTER_SELECTION, curCatList);
				}
				setResult(Activity.RESULT_OK, intent);
				finish(); 
				
				DCGlobal.FragmentActivityUtils.setActivityAnimation(FilterActivity.this,
						DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
			}
		}, rTick);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so each return to this screen with the flag set jumps to page 1
		// again without animation and reloads that page 400 ms later on the main-thread handler.
		isStartFromSubCat = getIntent().getBooleanExtra(FILTER_FROM_FINDACTIVITY, false);
		if(isStartFromSubCat){
			HashMap<String, Boolean> subcatSeletion = (HashMap<String, Boolean>)getIntent().getSerializableExtra(FILTER_FROM_FINDACTIVITY_MAP);
			subcatFragment.setSubCategoryList(subcatSeletion);
			subcatFragment.parentCategoryId = getIntent().getStringExtra(FILTER_FROM_FINDACTIVITY_CATID);
			fragmentPager.setCurrentItem(1, false);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					subcatFragment.reloadCategories();
				}
			}, 400);
		}
		// Registers this activity with the account manager each time it comes to the front.
		DCAccountManager.getInstance().setActivity(this); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the account manager first, then to whichever fragment DCGlobal reports
		// as current, if there is one.
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data); 
		
		Fragment localFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this); 
		if (localFragment != null) { 
			localFragment.onActivityResult(requestCode, resultCode, data); 
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes without setResult, so the caller gets RESULT_CANCELED and the edits are dropped.
		finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(FilterActivity.this,
				DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}
}
