/*
 * Tests the Find Place page, opened as menu entry "8", in three ways: a category tile, a typed
 * keyword with suggestions, and the nearby button with a set location. Results are read from the
 * page's expandable list through PoiSearchResultAdapter's place list. The nearby test changes the
 * default locale and the location helper's stored position, both process-wide. It restores both in
 * a finally block so later tests do not inherit them.
 */
package com.seltara.sections.findplace;

import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.CategoryData;
import com.seltara.sections.guide.findplace.PoiSearchResultAdapter;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.sections.poi.PoiActivity;
import com.seltara.view.sections.FindPlaceFragment;

import com.elrevik.core.TestFlows;

import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPlaceTest extends TestFlows.WithServer {

    /**
     * Tapping the dine-and-drink tile must list only places whose CategoryId is that category.
     */
    @Test
    public void categoryTileListsItsPlaces() throws Exception {
        CoreActivity core = launchCore();
        openMenu(core, "8");
        // Running the main looper's pending work lets the fragment transaction finish, so
        // getCurrentFragment returns the Find Place fragment.
        shadowOf(Looper.getMainLooper()).idle();
        FindPlaceFragment findPlace = (FindPlaceFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);

        ViewGroup tiles = (ViewGroup) findPlace.getView().findViewById(R.id.category_container);
        // Category tiles carry their category id as the view tag.
        View dine = tiles.findViewWithTag(CategoryData.CAT_ID_DINEDRINK);
        dine.performClick();
        ExpandableListView results = (ExpandableListView) findPlace.getView().findViewById(R.id.search_result_listview);
        // Results load after the tap, so the test waits for at least one group.
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() > 0);

        JSONArray places = ((PoiSearchResultAdapter) results.getExpandableListAdapter()).getPoiList();
        assertTrue(places.length() > 0);
        // Every listed place is checked, so a single place from another category fails the test.
        for (int i = 0; i < places.length(); i++) {
            assertEquals(CategoryData.CAT_ID_DINEDRINK, places.getJSONObject(i).getString("CategoryId"));
        }
    }

    /** Typing three letters brings suggestions; the search lists the place, whose details open on a tap. */
    @Test
    public void keywordSearchSuggestsAndOpensThePlace() throws Exception {
        CoreActivity core = launchCore();
        openMenu(core, "8");
        shadowOf(Looper.getMainLooper()).idle();
        FindPlaceFragment findPlace = (FindPlaceFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);

        AutoCompleteTextView keyword = (AutoCompleteTextView) findPlace.getView().findViewById(R.id.search_text);
        keyword.setText("Pea");
        // The suggestion adapter may not be set yet, so both a null adapter and an empty one keep
        // the wait going.
        waitFor(() -> keyword.getAdapter() != null && keyword.getAdapter().getCount() > 0);
        assertEquals("The Peak Tower", keyword.getAdapter().getItem(0));

        // The search button's id comes from the com.facebook R class.
        findPlace.getView().findViewById(com.facebook.R.id.search_button).performClick();
        ExpandableListView results = (ExpandableListView) findPlace.getView().findViewById(R.id.search_result_listview);
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() > 0);
        // The group view is built straight from the adapter with no convert view, so the list
        // needs no layout pass.
        View cell = results.getExpandableListAdapter().getGroupView(0, false, null, results);
        cell.findViewById(R.id.guideplan_poi_item_show_detail_text).performClick();
        // getNextStartedActivity gives back the intent the tap tried to start, so the details
        // intent can be checked.
        Intent details = shadowOf(core).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("addr-peak", details.getStringExtra(PoiActivity.POI_ADDRESS_ID));
    }

    /** In Hong Kong (by the network's country), "nearby" lists the places nearest the user first. */
    @Test
    public void nearbyListsTheClosestPlaceFirst() throws Exception {
        // The default locale is kept so the finally block can put it back.
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("en", "HK")); // the API stand-in places this machine's address by its locale
        try {
            CoreActivity core = launchCore();
            Location here = new Location("gps");
            // The location is set before the page opens so the page can use it from the start.
            here.setLatitude(22.2700); // next to The Peak Tower
            here.setLongitude(114.1500);
            TBLocationHelper.setCurrentLoction(here);
            openMenu(core, "8");
            shadowOf(Looper.getMainLooper()).idle();
            FindPlaceFragment findPlace = (FindPlaceFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
            // Nearby is pressed only after the helper reports the Hong Kong region.
            waitFor(() -> TBLocationHelper.isHongKongRegion(core));

            // The fragment's click handler is called directly with the bottom menu's first button.
            findPlace.onAbstractButtonClicked(findPlace.getView().findViewWithTag(core.getString(R.string.bottom_menu_one)));
            ExpandableListView results = (ExpandableListView) findPlace.getView().findViewById(R.id.search_result_listview);
            // More than one group is needed for a check on which place comes first to mean
            // anything.
            waitFor(() -> results.getExpandableListAdapter().getGroupCount() > 1);
            assertEquals("poi-peak", ((PoiSearchResultAdapter) results.getExpandableListAdapter()).getPoiList().getJSONObject(0).getString("PoiId"));
        } finally {
            Locale.setDefault(saved);
            // Clears the stored location so it does not carry over into later tests.
            TBLocationHelper.clearLocationSetting();
        }
    }
}
