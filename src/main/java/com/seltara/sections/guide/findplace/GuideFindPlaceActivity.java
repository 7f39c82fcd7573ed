/*
 * Lets the user pick places and drop them into a guide's day-and-time sections, then returns the
 * sections to the caller. A three-page ViewPager, moved only by code, holds the category page (0),
 * the subcategory page (1) and the results (2). Listeners wired in initView move between these
 * pages and start search, which calls GetPOIListM and fills the results. A tapped result opens
 * choosePeriod, whose dialog picks a section index, and addPlace appends the place to that section
 * if it has room. Edits touch only the guideList copy; the incoming list is set as the cancel
 * result at start.
 */
package com.seltara.sections.guide.findplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.CategorySelectionCell;
import com.elrevik.ui.SearchResultMainCell;
import com.elrevik.ui.TBActionBar;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.sections.guide.GuideDetailListAdapter;
import com.seltara.sections.guide.GuideItem;
import com.seltara.sections.poi.QtsCell;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds places to a guide. The guide's sections (three a day) come in as "inputList"; the
 * categories page searches places (or, opened from the wish list, the wish list is shown), and a
 * tapped result is added to the day and time of day picked in a dialog, at most four a section.
 * The sections go back as "outputList": the edited ones after the tick, the incoming ones after
 * cancel or back.
 */
public class GuideFindPlaceActivity extends FragmentActivity {

	private static final int rContentLayout = R.layout.filter_activity;
	private static final int rFilterFragmentContainer = R.id.filter_fragment_container;
	private static final int rSearchWarningMsg = R.string.FindAPlace_Alert_SearchWarning_cat;
	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	private static final int rMoreThanFourItemMessage = R.string.MyGuide_More_Then_Four_POI;
	/**
	 * Page size sent as ListSize with every search, which always starts at item 0.
	 */
	private static final int searchLimit = 10;

	/**
	 * Working copy of the sections, one inner list per section, indexed by the dialog choice in
	 * choosePeriod.
	 */
	private ArrayList<ArrayList<GuideItem>> guideList;
	private ViewPager fragmentPager;
	private CategoryFilterFragment catFragment;
	private SubcategoryFilterFragment subcatFragment;
	private GuideSearchResultFragment resultFragment;
	/**
	 * Categories of the last search that got past the network check, reused when the result page
	 * asks for a new sort.
	 */
	private JSONArray currentCatList = new JSONArray();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(rContentLayout);

		// A copy, so cancelling hands back the sections exactly as they came in.
		guideList = new ArrayList<ArrayList<GuideItem>>();
		// Copying each inner list, not just the outer one, matters because addPlace appends to the
		// inner lists.
		for (ArrayList<GuideItem> section : (ArrayList<ArrayList<GuideItem>>) getIntent().getSerializableExtra("inputList")) {
			guideList.add(new ArrayList<GuideItem>(section));
		}
		// Sets RESULT_CANCELED with the untouched input now, without finishing, so back, the
		// cancel button or any other exit returns the original sections unless the tick later
		// replaces the result.
		finishWith(Activity.RESULT_CANCELED, getIntent().getSerializableExtra("inputList"), false);

		initView();
		initActionBar();
	}

	private void initView() {
		fragmentPager = (ViewPager) findViewById(rFilterFragmentContainer);
		GuideFilterFragmentAdapter pageAdapter = new GuideFilterFragmentAdapter(getSupportFragmentManager());
		catFragment = new CategoryFilterFragment();
		subcatFragment = new SubcategoryFilterFragment();
		resultFragment = new GuideSearchResultFragment();

		catFragment.onCreateListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				catFragment.setSubcategoryList(TBDataManager.getCurrentSelection(""));
			}
		};
		// A category with subcategories fills page 1 and slides there. parentCategoryId is kept so
		// the back listener below can re-select the same cell on page 0.
		catFragment.setSubcatClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CategorySelectionCell cell = (CategorySelectionCell) view;
				subcatFragment.setSubCategoryList(cell.getSubCategoryList());
				subcatFragment.parentCategoryId = cell.categoryId;
				subcatFragment.reloadCategories();
				fragmentPager.setCurrentItem(1, true);
			}
		});
		subcatFragment.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				catFragment.setCellSelection(subcatFragment.parentCategoryId);
				fragmentPager.setCurrentItem(0, true);
			}
		});
		catFragment.searchListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection shows a warning and starts no search.
				JSONArray catList = catFragment.getCategoryListCurrentStatus();
				if (catList.length() == 0) {
					Global.DCDialog.showAlertDialog(GuideFindPlaceActivity.this, getString(rSearchWarningMsg));
				} else {
					search(catList);
				}
			}
		};

		resultFragment.filterListener = new GuideSearchResultFragment.PoiFilterListener() {
			@Override
			public HashMap<String, HashMap<String, Boolean>> currentFilterData() {
				return catFragment.getSubcatgoryCurrentList();
			}
		};
		resultFragment.sortingListener = new GuideSearchResultFragment.SortingListener() {
			@Override
			public void onSortingChoiced(int position) {
				// Re-runs the last search; position is not used because search reads the sort from
				// resultFragment.getSortValue(). Before any search, currentCatList is an empty
				// array, so it searches with no categories.
				search(currentCatList);
			}
		};
		resultFragment.onCreateListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultFragment.setItemOnTouchListener(addPlaceOnTouchListener());
				resultFragment.getAdapter().setItemDetailListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject data = ((SearchResultMainCell) v).getData();
						Global.AppGlobal.openPoiActivity(GuideFindPlaceActivity.this, data.optString("PoiId"), data.optString("PoiAddressId"));
					}
				});
				// When opened from the wish list, no search runs. The result page gets a zero
				// total, an empty category list and the stored wish list, and is shown at once
				// without animation.
				if (getIntent().getBooleanExtra("isFromWishList", false)) {
					resultFragment.setListInfo(0, "", new JSONArray());
					resultFragment.setPoiList(TBDataManager.getWishList());
					resultFragment.reloadView();
					fragmentPager.setCurrentItem(2, false);
				}
			}
		};

		pageAdapter.setCategoryFilterFragment(catFragment);
		pageAdapter.setSubcategoryFilterFragment(subcatFragment);
		pageAdapter.setSearchResultFragment(resultFragment);
		// A limit of 2 keeps all three pages alive while another is shown, so their selections and
		// listeners survive page changes.
		fragmentPager.setOffscreenPageLimit(2);
		fragmentPager.setAdapter(pageAdapter);
		// pages change only through the buttons
		fragmentPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void initActionBar() {
		TBActionBar actionBar = new TBActionBar(this, getActionBar());
		actionBar.initActionBar();
		actionBar.setBackgroundColor(R.color.tb_white);
		actionBar.getActionBarTitle().setTextColor(getResources().getColor(R.color.tb_black));
		actionBar.setActionBarTitle(getIntent().getStringExtra("GuideName"));
		actionBar.setRightActionBarSubButton(null, 0);
		actionBar.setLeftActionBarButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, R.drawable.icon_titlebar_cancel_grey);
		actionBar.setRightActionBarButton(new ActionBarDelegate() {
			@Override
			public void rightActionButtonClicked() {
				// The tick returns the edited working copy with RESULT_OK and closes.
				finishWith(Activity.RESULT_OK, guideList, true);
			}
		}, R.drawable.icon_titlebar_ok_grey);
	}

	private void finishWith(int resultCode, java.io.Serializable sections, boolean finish) {
		Intent intent = new Intent();
		intent.putExtra("outputList", sections);
		setResult(resultCode, intent);
		if (finish) {
			finish();
			DCGlobal.FragmentActivityUtils.setActivityAnimation(this,
					DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
		}
	}

	/**
	 * Searches GetPOIListM with the categories, sorted as the result page asks, and shows page 2.
	 */
	private void search(final JSONArray catList) {
		// With no connection, the method returns before touching currentCatList or the loading
		// dialog, so a later re-sort repeats the previous search.
		if (!Global.DCDialog.isNetworkConnected(this, true)) {
			return;
		}
		currentCatList = catList;
		JSONObject params = new JSONObject();
		try {
			params.put("Keyword", "");
			params.put("CategoryList", catList);
			Location location = TBLocationHelper.getLocation();
			// Distance sorting needs both sort value 1 and a known location. With sort value 1 but
			// getLocation() null, SortBy falls back to PoiName.
			if (resultFragment.getSortValue() == 1 && location != null) {
				params.put("SortBy", "Distance");
				params.put("Latitude", location.getLatitude());
				params.put("Longitude", location.getLongitude());
			} else {
				params.put("SortBy", "PoiName");
			}
			params.put("ListFrom", 0);
			params.put("ListSize", searchLimit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each branch of the response handler hides this dialog again, failures included.
		Global.DCDialog.showLoadingDialog(this);
		TBDataManager.callOnlineAPI("GetPOIListM", params, new TBResponse() {
			@Override
			public void onResponse(JSONObject response) {
				Global.DCDialog.hideLoadingDialog();
				try {
					resultFragment.setListInfo(response.getInt("ListTotal"), "", catList);
					resultFragment.setPoiList(response.getJSONArray("PoiList"));
					resultFragment.getAdapter().clearData();
					resultFragment.reloadView();
					resultFragment.scrollToOrigin();
					fragmentPager.setCurrentItem(2, true);
				} catch (JSONException e) {
					e.printStackTrace();
					Global.DCDialog.showAlertDialog(GuideFindPlaceActivity.this, rUnknownErrorMessage);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(GuideFindPlaceActivity.this, rUnknownErrorMessage);
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(GuideFindPlaceActivity.this, rUnknownErrorMessage);
			}
		}, this);
	}

	/**
	 * A tap on a place (a result row, or one outlet of a place with several) asks where to add it.
	 */
	private View.OnTouchListener addPlaceOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_UP but returns true for every event, so the row consumes the
				// whole gesture and one tap opens one dialog.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v instanceof SearchResultMainCell) {
						choosePeriod(((SearchResultMainCell) v).getData());
					} else if (v instanceof QtsCell) {
						choosePeriod(((QtsCell) v).data);
					}
				}
				return true;
			}
		};
	}

	private void choosePeriod(final JSONObject poi) {
		// Integer division: with 6 sections and NUM_OF_SECTIONS_PER_DAY at 3, days is 2, and any
		// leftover sections beyond whole days are not offered.
		final int days = guideList.size() / GuideDetailListAdapter.NUM_OF_SECTIONS_PER_DAY;
		String[] periods = { getString(R.string.MyGuide_Label_Morning), getString(R.string.MyGuide_Label_Afternoon),
				getString(R.string.MyGuide_Label_Night) };
		// One choice per day and period, where choice i is day i / 3 + 1 and period i % 3: i = 4
		// gives Day 2 - Afternoon. That same i is the guideList index that addPlace receives.
		CharSequence[] choices = new CharSequence[days * periods.length];
		for (int i = 0; i < choices.length; i++) {
			choices[i] = String.format(getString(R.string.MyGuide_Label_Day), i / periods.length + 1) + " - "
					+ periods[i % periods.length];
		}
		Global.DCDialog.showSelectionDialog(R.string.MyGuide_Title_AddTo, choices, R.string.General_Btn_OK, this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The section comes from the checked list row. getCheckedItemPosition
						// gives -1 when no row is checked, and then nothing is added.
						int section = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						if (section >= 0) {
							addPlace(poi, section);
						}
					}
				});
	}

	void addPlace(JSONObject poi, int section) {
		// A section that already holds 4 places refuses the add with a message. Sizes 0 to 3
		// accept, so the fourth add fills the section.
		if (guideList.get(section).size() >= 4) {
			Toast.makeText(this, rMoreThanFourItemMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		guideList.get(section).add(new GuideItem(poi));
		Toast.makeText(this, String.format(getString(R.string.MyGuide_Msg_PlaceAdded), poi.optString("PoiName")),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with DCAccountManager whenever it comes to the front; the same
		// manager is also handed every result in onActivityResult.
		DCAccountManager.getInstance().setActivity(this);
	}

	/**
	 * The filter page opened from the results hands back its selection; the search runs again
	 * with it. The support library keeps the request code in the low 16 bits.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if ((requestCode & 0xffff) == getResources().getInteger(R.integer.filterActivity)
				&& resultCode == Activity.RESULT_OK && data != null) {
			HashMap<String, HashMap<String, Boolean>> selection =
					(HashMap<String, HashMap<String, Boolean>>) data.getSerializableExtra(FilterActivity.FILTER_SELECTION);
			// The category page takes the new selection too, so its state matches the search that
			// follows.
			catFragment.setSubcategoryList(selection);
			search(Global.AppGlobal.convertFilterListToJsonArray(selection));
		}
	}

	@Override
	public void onBackPressed() {
		// Outside wish-list mode, back from page 1 or 2 returns to page 0 instead of closing. From
		// page 0, or from any page in wish-list mode, the activity closes with the cancel result
		// set in onCreate.
		if (fragmentPager.getCurrentItem() != 0 && !getIntent().getBooleanExtra("isFromWishList", false)) {
			fragmentPager.setCurrentItem(0, true);
			return;
		}
		finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(this,
				DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}
}
