package com.seltara.sections.checkstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.NavigationActivity;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.mobileapp.location.TBLocationHelper;

import apistandin.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckStarTest {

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

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void forgetLogin() {
        DCAccountManager.instance = null;
        TBLocationHelper.clearLocationSetting();
    }

    @Test
    public void nearbyPlaceIsCheckedInFromItsMap() throws Exception {
        final boolean[] loggedIn = new boolean[1];
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        Location here = new Location("test");
        here.setLatitude(22.2713);
        here.setLongitude(114.1501);
        TBLocationHelper.setCurrentLoction(here);

        // Check Star in the left menu
        core.findViewById(R.id.nine_buttons).findViewWithTag("7").performClick();
        Intent intent = shadowOf(core).getNextStartedActivity();
        final NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        JSONObject nearest = ((CheckStarListAdapter) list.getAdapter()).getItemJSONObject(0);
        assertEquals("The Peak Tower", nearest.optString("PoiName"));

        list.performItemClick(null, 0, 0);
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof CheckStarMapFragment);
        activity.findViewById(R.id.bar_rightbutton).performClick();
        await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject checkedIn = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(CheckStarMapFragment.POI_KEY));
        assertEquals("addr-peak", checkedIn.optString("PoiAddressId"));

        // the list's info button opens on History, now that there is a star
        NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        again.findViewById(R.id.bar_rightbutton).performClick();
        final NavigationActivity info = Robolectric.buildActivity(NavigationActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(info) instanceof CheckStarInfoFragment);
        final TextView total = (TextView) info.findViewById(R.id.totalTxt);
        await(() -> total.getText().toString().startsWith("1 "));
        assertEquals(info.getString(R.string.CheckStar_TotalStar, 1, ""), total.getText().toString());
    }
}
