/*
 * Hosts an expandable list of point-of-interest search results with a sort button and a filter
 * button. The owner fills it through setListInfo (total count, keyword, category array) and
 * setPoiList, then calls reloadView or showNoDataMessage. Sort choices are reported through
 * sortingListener. The filter screen is started for a result, via the parent fragment when there
 * is one. Overscrolling the list appends the next page of searchLimit items, either from local
 * data when offline or from the GetPOIListM service while more results remain, and isLocked keeps
 * only one page load in flight.
 */
package com.seltara.sections.guide.findplace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.OverScrollListener;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.OverscrollExpandableListView;
import com.seltara.mobileapp.location.TBLocationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideSearchResultFragment extends AbstractFragment {


    /**
     * Supplies the current filter selection as an outer map keyed by category id, each holding
     * sub-category id to checked state.
     */
    public interface PoiFilterListener {
        public HashMap<String, HashMap<String, Boolean>> currentFilterData();
    }
    public interface PoiSubFilterListener {
        public HashMap<String, HashMap<String, Boolean>> currentSubFilterData();
    }

    /**
     * Receives 0 for alphabetical or 1 for distance. It must be set before the user picks a sort
     * option, because loadPoiDetails calls it directly.
     */
    public interface SortingListener {
        public void onSortingChoiced(int position) ;
    }

    public SortingListener sortingListener;
    public PoiFilterListener filterListener;
    public PoiSubFilterListener subFilterListener;
    public View.OnClickListener onCreateListener;

    /**
     * True while a page load is pending; overscroll does nothing while it is set. It is cleared by
     * load callbacks, a sort choice, scrollToOrigin and initSorting.
     */
    public Boolean isLocked = false;
    /**
     * Null until initSorting runs. It decides the SortBy value for paging and is copied to the
     * adapter in reloadView.
     */
    public Boolean isDistanceSorting;

    //Request Code
    private static final int rFilterActivity = R.integer.filterActivity;

    //Id and String
    private static final int rButtonOK = R.string.General_Btn_OK;
    private static final int rTitleSortBy = R.string.MyGuide_Btn_SortBy;
    private static final int rStringAlphabet = R.string.MyGuide_List_Alphabet;
    private static final int rStringDistance = R.string.MyGuide_List_Distance;
    private static final int rRequestLocationMessage = R.string.General_WarningMsg_LocationRequired;

    //View
    private static final int view_layout = R.layout.guide_search_result_fragment;
    private static final int rSortButton = R.id.btnSort;
    private static final int rFilterButton = R.id.btnFilter;
    private static final int rSortContent = R.id.sort_content;
    private static final int rListView = R.id.search_result_listview;
    private static final int rListViewUnexist = R.id.no_content_message;

    private RelativeLayout btnSort;
    private TextView btnFilter;
    private TextView sortContent;
    private ArrayList<String> sortText;
    private OverscrollExpandableListView mListView;
    private TextView listViewUnexist;
    /**
     * Set by setListInfo and reused unchanged for every next-page request, online or offline.
     */
    private JSONArray searchData;
    private String keyword;

    private JSONArray poiList;

    public PoiSearchResultAdapter mAdapter;

    // Action info
    private int listTotal = 0;
    private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
    private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;

    /**
     * Page size for both online and offline page loads.
     */
    public final int searchLimit = 10;

    // Category Info
    public String categoryId;
    /**
     * When true, the filter intent also carries the category's sub-category map and the category
     * id.
     */
    public Boolean initWithSubCat = false;
    /**
     * Reset to false each time a new page is appended.
     */
    public Boolean markerAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. Child lookups wait for
        // viewDidLoad, since getView() only returns this view after onCreateView has returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        initView();
    }

    private void initView() {

        // Order matters: index 0 is alphabetical and index 1 is distance, matching the dialog
        // positions and setSorting.
        sortText = new ArrayList<String>(Arrays.asList(getString(rStringAlphabet), getString(rStringDistance)));
        btnSort = (RelativeLayout) getView().findViewById(rSortButton);
        sortContent = (TextView) getView().findViewById(rSortContent);
        btnFilter = (TextView) getView().findViewById(rFilterButton);
        mListView = (OverscrollExpandableListView)getView().findViewById(rListView);
        mAdapter = new PoiSearchResultAdapter(getActivity());
        listViewUnexist = (TextView) getView().findViewById(rListViewUnexist);

        initSorting();

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the sort order requires a network connection; offline, an
                // online-required alert is shown instead.
                if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
                    CharSequence[] cs = sortText.toArray(new CharSequence[sortText.size()]);
                    Global.DCDialog.showSelectionDialog(rTitleSortBy, cs, rButtonOK, getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final AlertDialog alertDialog = (AlertDialog) dialog;
                            // The checked position is read from the dialog's list. It is -1 when
                            // nothing is checked, and then nothing changes.
                            final int i = alertDialog.getListView().getCheckedItemPosition();
                            if (i >= 0) {

                                // Set Sorting Here
                                if (i == 0) {
                                    //A-B
                                    loadPoiDetails(i);
                                } else if (i == 1) {
                                    // If distance is chosen without a known location, an alert is
                                    // shown and the sort stays as it was, but the list is still
                                    // unlocked and scrolled to the top.
                                    if (TBLocationHelper.getLocation() != null) {
                                        //Distance
                                        loadPoiDetails(i);
                                    } else {
                                        Global.DCDialog.showAlertDialog(getActivity(), rRequestLocationMessage);
                                    }
                                }
                                isLocked = false;
                                scrollToOrigin();
                            }
                        }
                    });
                } else {
                    Global.DCDialog.showAlertDialog(getActivity(), rRequestOnlineMessage);
                }
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FilterActivity.class);
                // Holds the selection for this category only. It is sent as fromFindActivityMap
                // when initWithSubCat is true, and stays empty if neither branch below fills it.
                HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                // With a listener, the whole selection goes out as filterSelection, and map takes
                // the entry stored under categoryId when that key exists.
                if (filterListener != null){
                    intent.putExtra("filterSelection", filterListener.currentFilterData());
                    for (int i = 0; i < filterListener.currentFilterData().size(); i++){

                        if (filterListener.currentFilterData().containsKey(categoryId)) {

                            map = filterListener.currentFilterData().get(categoryId);
                        }
                    }
                } else {
                    // Without a listener, a default selection is built from the category's
                    // sub-category list. If the list has grouping, only entries whose CategoryId
                    // or Grouping matches the first option (ignoring case) are checked; otherwise
                    // every entry is checked. Example: if the first option is "G1", an entry
                    // grouped "G1" is true and one grouped "G2" is false.
                    JSONArray subCatArray = TBDataManager.getSubCategoryList(categoryId);
                    Boolean rIS_ALL = false;

                    for (int i = 0; i < subCatArray.length(); i++) {

                        try {
                            String subCatId = subCatArray.getJSONObject(i).getString("CategoryId");
                            final String grouping = subCatArray.getJSONObject(i).getString("Grouping");

                            Boolean isChecked;

                            if (TBDataManager.hasGrouping(subCatArray)) {

                                final String firstGrouping = TBDataManager.getFirstOption(subCatArray);

                                if (subCatId.equalsIgnoreCase(firstGrouping) || grouping.equalsIgnoreCase(firstGrouping)) {
                                    isChecked = true;
                                } else {
                                    isChecked = false;
                                }

                            } else {
                                isChecked = true;
                            }

                            map.put(subCatArray.getJSONObject(i).getString("CategoryId"), isChecked);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }


                // fromFindActivity is always sent, so the filter screen can tell which extras to
                // expect.
                intent.putExtra("fromFindActivity", initWithSubCat);
                if (initWithSubCat) {
                    intent.putExtra("fromFindActivityMap", map);
                    intent.putExtra("fromFindActivityCatId", categoryId);
                }


                if (subFilterListener != null) {
                    intent.putExtra("subFilterSelection", subFilterListener.currentSubFilterData());
                }

                // The screen hosting this list reads the filter result: a parent fragment
                // (wishlist, find a place) or else the activity.
                (getParentFragment() != null ? getParentFragment() : GuideSearchResultFragment.this)
                        .startActivityForResult(intent, getResources().getInteger(rFilterActivity));
                // The push-from-bottom transition is applied right after the filter screen is
                // started.
                DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
            }
        });


        mListView.setOverScrollListener(new OverScrollListener() {
            @Override
            public void overscrollVertical(Boolean isPositive) {
                // A page load starts only on a positive vertical overscroll while the scroll
                // offset is not negative and no other load is pending.
                if(isPositive && mListView.getScrollY() >= 0 && !isLocked) {
                    isLocked = true;
                    // The current adapter count is the offset for the next page. Example: with 20
                    // rows shown, the request covers rows 20 to 29 (ListFrom 20, ListSize 10).
                    int currentLength = mListView.getAdapter().getCount();
                    if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
                        //Offline Mode
                        Global.DCDialog.showLoadingDialog(getActivity());
                        if (searchData != null) {
                            // In offline mode, up to searchLimit local results after currentLength
                            // are appended. The lock is released only after a one-second delay, so
                            // another overscroll inside that second starts no new load.
                            mAdapter.addPoiList(TBDataManager.getOfflinePoiListM(Global.AppGlobal.convertJsonArrayToStringArrayList(searchData),
                                    keyword,
                                    getActivity().getResources().getString(R.string.GlobalGetLanguage),
                                    searchLimit,
                                    currentLength));
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isLocked = false;
                                    markerAdded = false;
                                }
                            }, 1000);
                            Global.DCDialog.hideLoadingDialog();
                        } else {
                            // With no category data there is nothing to page, so the lock is
                            // released at once.
                            isLocked = false;
                            Global.DCDialog.hideLoadingDialog();
                        }
                    } else if (isOnline) {
                        //Online Mode
                        if (currentLength < listTotal) {
                            //More Result
                            Global.DCDialog.showLoadingDialog(getActivity());
                            // The request repeats the original keyword and categories, adding the
                            // sort and the paging window.
                            JSONObject params = new JSONObject();
                            try {
                                params.put("Keyword", keyword);
                                params.put("CategoryList", searchData);
                                if (!isDistanceSorting) {
                                    //Sort by Alphabet
                                    params.put("SortBy", "PoiName");
                                } else {
                                    //Sort by Distance
                                    params.put("SortBy", "Distance");
                                    // Coordinates are sent only when a location is known;
                                    // otherwise the request still asks for Distance sorting, with
                                    // no coordinates.
                                    Location location = TBLocationHelper.getLocation();
                                    if (location != null) {
                                        params.put("Latitude", location.getLatitude());
                                        params.put("Longitude", location.getLongitude());
                                    }
                                }
                                params.put("ListFrom", currentLength);
                                params.put("ListSize", searchLimit);
                                // Every callback releases the lock and hides the loading dialog.
                                // On success the PoiList page is appended; a response without a
                                // valid PoiList shows the unknown-error alert.
                                TBDataManager.callOnlineAPI("GetPOIListM", params, new AbstractResponse() {
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        isLocked = false;
                                        Global.DCDialog.hideLoadingDialog();
                                    }

                                    public void onResponse(JSONObject response) {
                                        DCGlobal.DCLog.logJSONObject(response, "search Result");
                                        try {
                                            // This local array shadows the poiList field. Pages
                                            // are appended only to the adapter, so a later
                                            // reloadView goes back to the list last passed to
                                            // setPoiList.
                                            JSONArray poiList = response.getJSONArray("PoiList");
                                            mAdapter.addPoiList(poiList);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                                        }
                                        isLocked = false;
                                        markerAdded = false;

                                        Global.DCDialog.hideLoadingDialog();
                                    }

                                    // A failure reported by the service shows the same generic
                                    // alert whatever the error code.
                                    public void resultFalseHandler(String errorCode) {
                                        isLocked = false;
                                        Global.DCDialog.hideLoadingDialog();
                                        Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                                    }
                                }, this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isLocked = false;
                                Global.DCDialog.hideLoadingDialog();
                            }
                        }
                    }
                }
            }

            @Override
            public void overscrollHorizontal(Boolean isPositive) {

            }
        });

        mListView.setAdapter(mAdapter);
        if (mListView != null) {
            // The adapter gets a back-reference to the list view it is attached to.
            mAdapter.parentListView = mListView;
        }
        // Tells the owner that the views now exist, which reloadView, showNoDataMessage and the
        // other view-touching methods need.
        if (onCreateListener!= null) {
            onCreateListener.onClick(getView());
        }
    }

    /**
     * Distance (index 1) is chosen only when a location and a network connection are both
     * available. Example: a known location while offline gives index 0, alphabetical.
     */
    private void initSorting() {
        int sortIndex;
        Boolean online = TBLocationHelper.getLocation() != null && DCGlobal.DCData.isNetworkConnected(getActivity()) == true;
        sortIndex = online == true ? 1 : 0;
        setSorting(sortIndex);
        isLocked = false;
    }

    /**
     * Any index other than 0 means distance. The button tag stores the chosen index as an Integer,
     * which getSortValue parses back.
     */
    private void setSorting(int index) {
        if (index == 0 ) {
            isDistanceSorting = false;
            sortContent.setText(sortText.get(0));
            btnSort.setTag(0);
        } else {
            isDistanceSorting = true;
            sortContent.setText(sortText.get(1));
            btnSort.setTag(1);
        }
    }

    /**
     * The label and tag are updated before the listener is told, so the listener sees the new
     * value from getSortValue.
     */
    private void loadPoiDetails(int selectedIndex){
        setSorting(selectedIndex);
        sortingListener.onSortingChoiced(selectedIndex);
    }

    public void scrollToOrigin(){
        mListView.setSelection(0);
        isLocked = false;
    }
    /**
     * Returns 0 for alphabetical or 1 for distance, read from the sort button's tag.
     */
    public int getSortValue() {
        if (getView() == null) {
            initSorting();
        }

        return Integer.parseInt(btnSort.getTag().toString());
    }

    /**
     * Only stores the list; it reaches the adapter on the next reloadView.
     */
    public void setPoiList(JSONArray poiList) {
        this.poiList = poiList;
    }

    public JSONArray getPoiList(){
        return poiList;
    }

    /**
     * Must be called before paging: it supplies listTotal, the keyword and the category array that
     * each next-page request reuses.
     */
    public void setListInfo(int total, String key, JSONArray searchArray){
        listTotal = total;
        keyword = key;
        searchData = searchArray;
    }

    public PoiSearchResultAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Replaces the adapter's data with the stored list and copies the sort mode so rows can
     * reflect distance sorting. It then shows the list and hides the no-content message.
     */
    public void reloadView() {
        mAdapter.setPoiList(poiList);
        mAdapter.isDistanceSorting = this.isDistanceSorting;
        mAdapter.notifyDataSetChanged();
        listViewUnexist.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses reloadView's visibility: the message is shown and the list hidden, leaving the
     * adapter's data unchanged.
     */
    public void showNoDataMessage(String message) {
        listViewUnexist.setText(message);
        listViewUnexist.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void setItemOnTouchListener(View.OnTouchListener listener) {
        // The listener is stored on the adapter, which applies it to the rows it builds.
        mAdapter.itemOnTouchListener = listener;
    }

    public OverscrollExpandableListView getListView() {
        return mListView;
    }
}
