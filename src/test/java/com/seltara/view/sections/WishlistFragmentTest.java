package com.seltara.view.sections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.SearchResultMainCell;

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
    public void placeSavedElsewhereIsSyncedInAndRemovedFromBothSides() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        // saved on another device
        call("AddToWishList", new JSONObject().put("WishListItems",
                new JSONArray().put(new JSONObject().put("PoiId", "poi-peak").put("PoiAddressId", "addr-peak"))));

        // My Wishlist in the left menu syncs and lists it
        core.findViewById(R.id.nine_buttons).findViewWithTag("4").performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof WishlistFragment);
        final WishlistFragment wishlist = (WishlistFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = (ListView) wishlist.getView().findViewById(R.id.search_result_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        SearchResultMainCell cell = (SearchResultMainCell) list.getAdapter().getView(0, null, list);
        assertEquals("The Peak Tower", cell.getData().getString("PoiName"));

        // Edit, then the row's delete button
        wishlist.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.delete_button).performClick();
        await(() -> list.getAdapter().getCount() == 0 && TBDataManager.getWishList().length() == 0);
        assertEquals(0, TBDataManager.getWishList().length());
        assertEquals(0, call("GetWishList", new JSONObject()).getJSONArray("WishList").length());
    }
}
