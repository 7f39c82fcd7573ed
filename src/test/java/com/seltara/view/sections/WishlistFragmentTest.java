package com.seltara.view.sections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.SearchResultMainCell;
import com.seltara.sections.guide.findplace.FilterActivity;

import apistandin.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WishlistFragmentTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("tb.api.domain", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tb.api.domain");
    }

    private interface Condition { boolean met(); }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers of one API call on the stand-in, as the logged-in user. */
    private static JSONObject call(String api, JSONObject params) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        TBDataManager.callOnlineAPI(api, params.put("LoginToken", DCAccountManager.getInstance().getLoginToken()), new TBResponse() {
            public void onResponse(JSONObject response) { answer[0] = response; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        }, null);
        await(() -> answer[0] != null);
        return answer[0];
    }

    @After
    public void forgetLogin() {
        DCAccountManager.instance = null;
    }

    @Test
    public void placesSavedElsewhereAreSyncedInRefinedAndRemovedFromBothSides() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        // saved on another device: a landmark and a restaurant
        call("AddToWishList", new JSONObject().put("WishListItems", new JSONArray()
                .put(new JSONObject().put("PoiId", "poi-peak").put("PoiAddressId", "addr-peak"))
                .put(new JSONObject().put("PoiId", "poi-dimsum").put("PoiAddressId", "addr-dimsum"))));

        // My Wishlist in the left menu syncs and lists them
        core.findViewById(R.id.nine_buttons).findViewWithTag("4").performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof WishlistFragment);
        final WishlistFragment wishlist = (WishlistFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = (ListView) wishlist.getView().findViewById(R.id.search_result_listview);
        // the screen's sync runs beside the first drawing; the search button shows the synced list
        await(() -> list.getAdapter() != null && TBDataManager.getWishList().length() == 2);
        wishlist.getView().findViewById(com.facebook.R.id.search_button).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // Refine Results without landmarks: the list's filter result reaches the wishlist
        wishlist.getView().findViewById(R.id.btnFilter).performClick();
        ShadowActivity.IntentForResult refine = shadowOf(core).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, refine.intent).setup().get();
        ((ViewGroup) filter.findViewById(R.id.categories_container)).getChildAt(0).findViewById(R.id.full_select_button).performClick();
        filter.findViewById(R.id.bar_rightbutton).performClick();
        shadowOf(core).receiveResult(refine.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await(() -> list.getAdapter().getCount() == 1);
        SearchResultMainCell cell = (SearchResultMainCell) list.getAdapter().getView(0, null, list);
        assertEquals("Harbour Tea House", cell.getData().getString("PoiName"));

        // Edit, then the row's delete button
        wishlist.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.delete_button).performClick();
        await(() -> list.getAdapter().getCount() == 0 && TBDataManager.getWishList().length() == 1);
        assertEquals("addr-peak", TBDataManager.getWishList().getJSONObject(0).getString("PoiAddressId"));
        JSONArray onServer = call("GetWishList", new JSONObject()).getJSONArray("WishList");
        assertEquals(1, onServer.length());
        assertEquals("addr-peak", onServer.getJSONObject(0).getString("PoiAddressId"));
    }
}
