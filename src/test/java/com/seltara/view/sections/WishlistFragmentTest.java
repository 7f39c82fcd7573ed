/*
 * Follows wishlist entries from their addition on the server to their removal. After login, two
 * entries are added through AddToWishList. My Wishlist is then opened, synced into TBDataManager's
 * local list and shown. Refine Results is run by building FilterActivity from the intent the
 * screen started for a result and handing that result back to the main activity. Finally, edit
 * mode and a row's delete button remove the one row left, which is checked first locally and then
 * on the server through GetWishList.
 */
package com.seltara.view.sections;

import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.ui.SearchResultMainCell;
import com.seltara.sections.guide.findplace.FilterActivity;

import com.elrevik.core.TestFlows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WishlistFragmentTest extends TestFlows.WithServer {

    @Test
    public void placesSavedElsewhereAreSyncedInRefinedAndRemovedFromBothSides() throws Exception {
        final CoreActivity core = launchCore();
        // Login must come before the AddToWishList call, which needs its token.
        login("amy@example.com", "amy-password");
        // saved on another device: a landmark and a restaurant
        call("AddToWishList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()).put("WishListItems", new JSONArray()
                .put(new JSONObject().put("PoiId", "poi-peak").put("PoiAddressId", "addr-peak"))
                .put(new JSONObject().put("PoiId", "poi-dimsum").put("PoiAddressId", "addr-dimsum"))));

        // My Wishlist in the left menu syncs and lists them
        openMenu(core, "4");
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof WishlistFragment);
        final WishlistFragment wishlist = (WishlistFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = (ListView) wishlist.getView().findViewById(R.id.search_result_listview);
        // the screen's sync runs beside the first drawing; the search button shows the synced list
        waitFor(() -> list.getAdapter() != null && TBDataManager.getWishList().length() == 2);
        wishlist.getView().findViewById(com.facebook.R.id.search_button).performClick();
        // After the search button, the list shows both synced entries.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // Refine Results without landmarks: the list's filter result reaches the wishlist
        wishlist.getView().findViewById(R.id.btnFilter).performClick();
        // The started activity is only recorded, so FilterActivity is built from the same intent
        // to act as the refine screen.
        ShadowActivity.IntentForResult refine = shadowOf(core).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, refine.intent).setup().get();
        ((ViewGroup) filter.findViewById(R.id.categories_container)).getChildAt(0).findViewById(R.id.full_select_button).performClick();
        filter.findViewById(R.id.bar_rightbutton).performClick();
        // receiveResult hands FilterActivity's result code and intent to the main activity, as a
        // return would; without this step the wishlist never sees the filter.
        shadowOf(core).receiveResult(refine.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built through the adapter with no view to reuse, and its data is read through
        // SearchResultMainCell.
        SearchResultMainCell cell = (SearchResultMainCell) list.getAdapter().getView(0, null, list);
        assertEquals("Harbour Tea House", cell.getData().getString("PoiName"));

        // Edit, then the row's delete button
        wishlist.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        // The delete button belongs to a view freshly made by the adapter, not the one on screen,
        // after edit mode is on.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.delete_button).performClick();
        // The list becomes empty because the filter showed one row, but the local wishlist keeps
        // one entry, the one the filter hid.
        waitFor(() -> list.getAdapter().getCount() == 0 && TBDataManager.getWishList().length() == 1);
        // The entry kept locally is the landmark that the filter hid.
        assertEquals("addr-peak", TBDataManager.getWishList().getJSONObject(0).getString("PoiAddressId"));
        // the server's removal answers after the local one
        waitFor(() -> serverWishList().length() == 1);
        JSONArray onServer = serverWishList();
        assertEquals(1, onServer.length());
        assertEquals("addr-peak", onServer.getJSONObject(0).getString("PoiAddressId"));
    }

    /**
     * Reads the server's wishlist for the current login token through GetWishList.
     */
    private static JSONArray serverWishList() throws Exception {
        return call("GetWishList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())).getJSONArray("WishList");
    }
}
