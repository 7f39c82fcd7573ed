package com.seltara.sections.checkstar;

import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.NavigationActivity;
import com.seltara.mobileapp.location.TBLocationHelper;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckStarTest extends TestFlows.WithServer {

    @After
    public void forgetLocation() {
        TBLocationHelper.clearLocationSetting();
    }

    @Test
    public void nearbyPlaceIsCheckedInFromItsMap() throws Exception {
        CoreActivity core = launchCore();
        login("amy@example.com", "amy-password");
        Location here = new Location("test");
        here.setLatitude(22.2713);
        here.setLongitude(114.1501);
        TBLocationHelper.setCurrentLoction(here);

        // Check Star in the left menu
        openMenu(core, "7");
        Intent intent = shadowOf(core).getNextStartedActivity();
        final NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        JSONObject nearest = ((CheckStarListAdapter) list.getAdapter()).getItemJSONObject(0);
        assertEquals("The Peak Tower", nearest.optString("PoiName"));

        list.performItemClick(null, 0, 0);
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof CheckStarMapFragment);
        activity.findViewById(R.id.bar_rightbutton).performClick();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject checkedIn = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(CheckStarMapFragment.POI_KEY));
        assertEquals("addr-peak", checkedIn.optString("PoiAddressId"));

        // the list's info button opens on History, now that there is a star
        NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        again.findViewById(R.id.bar_rightbutton).performClick();
        final NavigationActivity info = Robolectric.buildActivity(NavigationActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(info) instanceof CheckStarInfoFragment);
        final TextView total = (TextView) info.findViewById(R.id.totalTxt);
        waitFor(() -> total.getText().toString().startsWith("1 "));
        assertEquals(info.getString(R.string.CheckStar_TotalStar, 1, ""), total.getText().toString());
    }
}
