/*
 * Shows the user's wishlist of places inside an embedded search-result list fragment, narrowed by
 * a keyword from an auto-complete box and by a category selection from a filter screen, and
 * ordered by name or by distance from the current location. On first appearance viewDidAppear
 * shows a loading dialog, builds the views and child fragment, then loads the list after a short
 * delay; later appearances only restore the action bar. filterWishList is the shared path that
 * rebuilds the shown list, reached from the search button, sort choices and activity results, and
 * it reads the shared currentFilterSelection. Bottom-menu buttons toggle an edit mode with per-row
 * delete, or open the guide setup screen, whose successful result can switch to a guide fragment.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.SearchResultMainCell;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.sections.guide.findplace.GuideSearchResultFragment;
import com.seltara.sections.guide.setting.GuideSettingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistFragment extends AbstractFragment {
    /**
     * Extra key set to true in the bundle handed to GuideFragment when a guide created from this
     * screen is opened.
     */
    public static final String IS_FROM_WISHLIST = "isFromWishList";

    private static final int view_layout = R.layout.wishlist_fragment;
    private static final int rActionBarTitle = R.string.NavMenu_Label_MyWishlist;
    private static final int rBottomMenu = R.id.bottom_menu;
    private static final int rMainPage = R.id.main_page;
    private static final int rFilterRequestCode = R.integer.filterActivity;
    private static final int rPoiRequestCode = R.integer.poiActivity;
    private static final int rSearchText = R.id.search_text;
    private static final int rSearchButton = com.facebook.R.id.search_button;

    private AutoCompleteTextView txtSearch;
    private ImageButton btnSearch;
    private GuideSearchResultFragment searchResultFragment;
    /**
     * Maps a category id to its sub-category flags; a category counts as active when any flag is
     * true. It stays null until setupWishListArray fills it from TBDataManager, and while null
     * filterWishList redraws nothing.
     */
    private HashMap<String, HashMap<String, Boolean>> currentFilterSelection = null;
    /**
     * Flipped by the first bottom-menu button and pushed to the child's adapter on each toggle.
     */
    private Boolean isEditMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void viewDidLoad(View view){
        super.viewDidLoad(view);
        // Starts a wishlist sync on load; filterWishList also syncs again each time it rebuilds
        // the list.
        TBDataManager.syncWishList();
        initActionBar();
    }

    /**
     * Called only on first appearance, since each call creates and adds a new child fragment; it
     * needs getView() to be non-null, so it runs after the layout is inflated.
     */
    private void initView(){
        txtSearch=(AutoCompleteTextView) getView().findViewById(rSearchText);
        btnSearch=(ImageButton) getView().findViewById(rSearchButton);

        searchResultFragment=new GuideSearchResultFragment();

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying a keyword reuses the child's current sort value and the current
                // category selection.
                filterWishList(searchResultFragment.getSortValue(),currentFilterSelection);
            }
        });

        // The child reads the selection through this callback, so it sees whatever
        // currentFilterSelection holds at that moment, including values set later by
        // onActivityResult.
        searchResultFragment.filterListener=new GuideSearchResultFragment.PoiFilterListener() {
            @Override
            public HashMap<String, HashMap<String, Boolean>> currentFilterData() {
                return currentFilterSelection;
            }
        };

        // Placeholder sorting handler; setupWishListArray replaces it with one that also updates
        // the child's isDistanceSorting flag.
        searchResultFragment.sortingListener =new GuideSearchResultFragment.SortingListener() {
            @Override
            public void onSortingChoiced(int value) {
                filterWishList(value,currentFilterSelection);
            }
        };

        // FragmentTransaction.commit is asynchronous, so the child's views may not exist when
        // initView returns; the list is populated later through onCreateListener and loadWishList.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(rMainPage, searchResultFragment);
        transaction.commit();

        // When the child invokes this, the stored wishlist is pushed into it unfiltered and the
        // loading dialog opened in viewDidAppear is closed.
        searchResultFragment.onCreateListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray wishListJsonArray = TBDataManager.getWishList();
                setupWishListArray(wishListJsonArray);
                Global.DCDialog.hideLoadingDialog();
            }
        };

        setBottomMenu(rBottomMenu, true);
    }

    /**
     * All list building sits inside the categoryData null check, so a null selection leaves the
     * displayed list unchanged. Steps: sync, optionally narrow by category, keep items whose name
     * contains the keyword, sort, then hand the result to the child and redraw.
     */
    private void filterWishList(int sortingId,HashMap<String, HashMap<String, Boolean>> categoryData) {
        TBDataManager.syncWishList();
        JSONArray wishListJsonArray = TBDataManager.getWishList();
        List<JSONObject> jsons=new ArrayList<>();

        // Keywords are lowercased for a case-insensitive substring match; if reading the box fails
        // the keyword stays empty, and an empty keyword keeps every item.
        String keywords = "";
        try {
            keywords = txtSearch.getText().toString().toLowerCase();
        }
        catch (Exception error) {
            error.printStackTrace();
        }

        if(categoryData!=null)
        {
            // filter by cat
            JSONArray categoryPoiList=new JSONArray();
            // Counts categories with at least one true flag; at zero no category narrowing
            // happens. Example: {A:{x:false}, B:{y:true}} gives 1, so only items whose CategoryId
            // is "B" are kept.
            int filterCount=0;

            for(String catId:categoryData.keySet()){
                HashMap<String, Boolean> subCategoryFilter = categoryData.get(catId);
                if(subCategoryFilter.containsValue(true)){filterCount++;};
            }

            if(filterCount!=0){
                for(int i = 0 ; i < wishListJsonArray.length(); i++) {
                    try {
                        JSONObject wishListItem = wishListJsonArray.getJSONObject(i);
                        // An item without CategoryId throws here and is left out of the
                        // category-filtered list.
                        String currentCatId=wishListItem.getString("CategoryId");
                        if(categoryData.containsKey(currentCatId)){
                            HashMap<String, Boolean> currentSubCat=categoryData.get(currentCatId);
                            if(currentSubCat.containsValue(true)){
                                categoryPoiList.put(wishListItem);
                            }
                        }
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }

                }
                wishListJsonArray=categoryPoiList;
            }

            // Sort id 0 orders by name; any other value takes the distance branch.
            if(sortingId==0){
                // sort by name
                for (int i = 0; i < wishListJsonArray.length(); i++) {
                    try {
                        // An item whose PoiName is missing throws here and is dropped from the
                        // name-sorted result.
                        if (wishListJsonArray.getJSONObject(i).getString("PoiName").toLowerCase().contains(keywords) || keywords.isEmpty()) {
                            jsons.add(wishListJsonArray.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // String.compareTo is case-sensitive, so "Zoo" sorts before "aquarium" because
                // uppercase letters have lower code values.
                Collections.sort(jsons, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        String lid = "";
                        String rid = "";
                        try {
                            lid = lhs.getString("PoiName");
                            rid = rhs.getString("PoiName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return lid.compareTo(rid);
                    }
                });
            }
            else{
                // sort by distance
                Location myLocation = TBLocationHelper.getLocation();

                for (int i = 0; i < wishListJsonArray.length(); i++) {
                    Location poiLocation = new Location("POI Location");
                    Boolean isPoiCheck=true;
                    float distance=0;

                    try {
                        // Same keyword rule as the name branch, written as its negation: drop only
                        // when a keyword is set and the name lacks it.
                        if (!wishListJsonArray.getJSONObject(i).getString("PoiName").toLowerCase().contains(keywords) && !keywords.isEmpty()) {
                            isPoiCheck = false;
                        } else {
                            isPoiCheck = true;
                            // Only Latitude is tested for null; a missing Longitude throws below
                            // and the catch also assigns Float.MAX_VALUE, so places without
                            // coordinates sort last.
                            if (myLocation == null || wishListJsonArray.getJSONObject(i).isNull("Latitude")) {
                                distance = Float.MAX_VALUE;
                            } else {
                                poiLocation.setLatitude(wishListJsonArray.getJSONObject(i).getDouble("Latitude"));
                                poiLocation.setLongitude(wishListJsonArray.getJSONObject(i).getDouble("Longitude"));
                                distance = myLocation.distanceTo(poiLocation);
                            }
                        }

                    } catch (JSONException e) {
                        // isPoiCheck starts as true, so if reading PoiName throws the item is
                        // still kept, at distance Float.MAX_VALUE.
                        e.printStackTrace();
                        distance = Float.MAX_VALUE;
                    } finally {
                        if (isPoiCheck) {
                            try {
                                // Distance in metres from Location.distanceTo is written onto the
                                // wishlist item itself under "distance", which the comparator
                                // below reads back.
                                wishListJsonArray.getJSONObject(i).put("distance", distance);
                                jsons.add(wishListJsonArray.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                Collections.sort(jsons, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        float lid =0;
                        float rid =0;
                        try {
                            // The stored float is read back as a double and cast, so
                            // Float.MAX_VALUE returns unchanged and still sorts last.
                            lid = (float)(lhs.getDouble("distance"));
                            rid = (float)(rhs.getDouble("distance"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Ascending order puts the nearest place first.
                        return Float.compare(lid, rid);
                    }
                });
            }

            JSONArray finalArray=new JSONArray(jsons);
            searchResultFragment.setPoiList(finalArray);
            searchResultFragment.reloadView();
        }
    }

    /**
     * Loads the default category selection once, installs the real sorting handler, shows the
     * given array unsorted, wires tap, detail and scroll handlers, and scrolls to the top; the
     * list is only filtered and sorted after a later search or sort choice.
     */
    private void setupWishListArray(JSONArray wishlistArray){
        if (currentFilterSelection == null) {
            currentFilterSelection = TBDataManager.getCurrentSelection("");
        }

        searchResultFragment.sortingListener =new GuideSearchResultFragment.SortingListener() {
            @Override
            public void onSortingChoiced(int value) {
                // Only value 1 sets the distance flag, yet filterWishList receives the child's
                // getSortValue() rather than value, and it treats any non-zero id as a distance
                // sort.
                if (value == 1) {
                    searchResultFragment.isDistanceSorting = true;
                } else {
                    searchResultFragment.isDistanceSorting = false;
                }
                filterWishList(searchResultFragment.getSortValue(), currentFilterSelection);
            }
        };
        searchResultFragment.setPoiList(wishlistArray);
        searchResultFragment.getAdapter().clearData();
        searchResultFragment.reloadView();
        searchResultFragment.setItemOnTouchListener(dragQtsOnTouchListener());
        searchResultFragment.getAdapter().setItemDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultMainCell cell = (SearchResultMainCell) v;
                openPoiActivity(cell.getData());
            }
        });
        searchResultFragment.scrollToOrigin();
        setupGestureMenu(searchResultFragment.getListView(), gestureResponse());
    }

    /**
     * Each finger-up on a cell marks it as selected and toggles currentWillOpenCell between that
     * cell's id and -1; tapping cell 5 twice gives 5 and then -1. Returning true consumes every
     * touch event on the item.
     */
    private View.OnTouchListener dragQtsOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if(view instanceof SearchResultMainCell){
                            SearchResultMainCell cell = (SearchResultMainCell)view;
                            searchResultFragment.getAdapter().currentSelection = cell.getId();
                            if(searchResultFragment.getAdapter().currentWillOpenCell == cell.getId()){
                                searchResultFragment.getAdapter().currentWillOpenCell = -1;
                            }
                            else{
                                searchResultFragment.getAdapter().currentWillOpenCell = cell.getId();
                            }
                            searchResultFragment.getAdapter().notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        };
    }

    private GestureDetectorHandler.ScrollGestureListener gestureResponse(){
        return new GestureDetectorHandler.ScrollGestureListener() {

            @Override
            public void scrollVertical(Boolean isScrollDown) {
                // Scrolling down hides the bottom menu and scrolling up shows it; the isAdded
                // check drops callbacks that arrive after the fragment is detached.
                if(isAdded()){
                    toggleBottomMenu(!isScrollDown,false);
                }
            }

            @Override
            public void scrollHorizontal(Boolean isScrollRight) {
            }
        };
    }

    /**
     * Needs both PoiId and PoiAddressId on the row data; if either is missing the JSONException is
     * printed and no screen opens.
     */
    private void openPoiActivity(JSONObject poiDetail){
        try{
            Global.AppGlobal.openPoiActivity(getActivity(),poiDetail.getString("PoiId"),poiDetail.getString("PoiAddressId"));
        }
        catch (JSONException error){
            error.printStackTrace();
        }
    }

    /**
     * Posts to a Handler on the calling thread's looper with a 100 ms delay; the isAdded check
     * skips the work if the fragment was detached in the meantime.
     */
    private void loadWishList() {
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                JSONArray wishListJsonArray = TBDataManager.getWishList();
                setupWishListArray(wishListJsonArray);
                setupAutoComplete(wishListJsonArray);
            }
        };
        handler.postDelayed(r, 100);
    }

    /**
     * One hint per PoiName in list order; items without a name are skipped and duplicate names
     * appear twice.
     */
    private void setupAutoComplete(JSONArray list) {
        ArrayList<String> hints = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            try {
                hints.add(list.getJSONObject(i).getString("PoiName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, hints);
        txtSearch.setAdapter(adapter);
    }

    /**
     * Sets the title, clears the right action-bar item and hides the weather bar; viewDidAppear
     * calls it again on every later appearance.
     */
    private void initActionBar(){
        Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        Global.AppGlobal.toggleWeatherBar(false, false);
    }

    @Override
    public void viewDidAppear(){
        super.viewDidAppear();
        // isInit comes from the base class; when true the full setup runs, otherwise only the
        // action bar is restored.
        if (isInit) {
            Global.DCDialog.showLoadingDialog(getActivity());
            initView();
            loadWishList();
        }
        else{
            initActionBar();
        }
    }

    @Override
    public void onAbstractButtonClicked(View view) {
        super.onAbstractButtonClicked(view);

        // Bottom buttons are told apart by their tag text, compared case-insensitively with string
        // resources.
        if (view.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.bottom_menu_one))) {
            isEditMode = !isEditMode;
            searchResultFragment.getAdapter().setIsEditMode(isEditMode);
            searchResultFragment.getAdapter().notifyDataSetChanged();
            // The delete listener is assigned again on every toggle; it removes the item by
            // PoiAddressId; the adapter drops the row itself, and a failure shows an error.
            searchResultFragment.getAdapter().deleteItemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchResultMainCell cell = (SearchResultMainCell)v;
                    JSONObject data = cell.getData();
                    try {
                        String poiAddressId = data.getString("PoiAddressId");

                        TBDataManager.removeFromWishList(poiAddressId, new TBResponse() {
                            @Override
                            public void resultFalseHandler(String message) {

                            }

                            @Override
                            public void onResponse(JSONObject response) {

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isAdded()) {
                                    Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
                                }
                            }
                        });
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // The first bottom button swaps to a Done label while editing and back to the edit
            // label when editing ends.
            BottomMenuView bottomView=(BottomMenuView) getBottomMenu();
            if(isEditMode){
                bottomView.setButton(0, R.drawable.icon_actionbar_ok,getString(R.string.General_Button_Done));
            }
            else{
                bottomView.setButton(0, R.drawable.icon_actionbar_remove_wishlist,getString(R.string.General_Button_EditGuide));
            }
        }

        if (view.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.bottom_menu_two))) {

            Global.AppGlobal.setWTEventTracking("/TB/MyWishList", "Wishlist Event", "wishlist_event_createguide");
            Intent intent = new Intent();
            intent.setClass(getActivity(), GuideSettingActivity.class);
            // The screen is started through the host activity with a resource-defined request
            // code, which the guideSettingActivity branch of onActivityResult matches.
            getActivity().startActivityForResult(intent, getResources().getInteger(R.integer.guideSettingActivity));
            DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getInteger(R.integer.filterActivity)) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without data filters with an empty map, which has no active
                // category, so the list is not narrowed; currentFilterSelection itself stays
                // unchanged.
                if (data == null) {
                    filterWishList(searchResultFragment.getSortValue(),new HashMap<String,HashMap<String, Boolean>>());
                } else {
                    // Without a filterSelection extra nothing is refiltered here, though the child
                    // still receives the result below.
                    if (data.hasExtra("filterSelection")) {
                        currentFilterSelection = (HashMap<String, HashMap<String, Boolean>>) data.getSerializableExtra("filterSelection");
                        filterWishList(searchResultFragment.getSortValue(), currentFilterSelection);
                    }
                }

                // The child gets the filter result only when resultCode is RESULT_OK.
                searchResultFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode==getResources().getInteger(rPoiRequestCode)){
            // Whatever the result code, returning from a place screen resyncs the wishlist and
            // rebuilds the list with the current sort and selection.
            filterWishList(searchResultFragment.getSortValue(),currentFilterSelection);
        }
        else if (requestCode == getResources().getInteger(R.integer.guideSettingActivity)) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned extras are tagged with IS_FROM_WISHLIST; the guide fragment is
                // shown only when a GuideIdKey is present and the host is a CoreActivity.
                Bundle bundle = data.getExtras();
                bundle.putBoolean(IS_FROM_WISHLIST, true);
                if(bundle.containsKey("GuideIdKey")){
                    GuideFragment slideMenuFragment = new GuideFragment();
                    slideMenuFragment.setArguments(bundle);
                    if (getActivity() instanceof CoreActivity) {
                        CoreActivity coreActivity = (CoreActivity) getActivity();
                        coreActivity.switchFragment(slideMenuFragment);
                    }
                }
            }
        }
    }
}
