/*
 * Covers Check Star, where a logged-in user at a fixed location picks the nearest place, opens its
 * map and checks in. openNearestMap launches CoreActivity, logs in, sets the location, opens Check
 * Star from the menu and taps the first row. checkIn presses the map's OK button and waits for the
 * screen to finish. One test checks the result intent, that nothing is posted with both share
 * toggles off, and the star total on the info screen. The other turns both toggles on and expects
 * one post on each.
 */
package com.seltara.sections.checkstar;

import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.signUp;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.NavigationActivity;
import com.facebook.GraphRequest;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckStarTest extends TestFlows.WithServer {

    @After
    public void forgetLocation() {
        // The location set in openNearestMap is held statically, so it is cleared after every test
        // to keep it out of later ones.
        TBLocationHelper.clearLocationSetting();
    }

    /** Logs the user in at the Peak Tower and opens Check Star from the left menu, then its nearest place's map. */
    private static NavigationActivity openNearestMap(String email, String password) throws Exception {
        CoreActivity core = launchCore();
        login(email, password);
        Location here = new Location("test");
        here.setLatitude(22.2713);
        here.setLongitude(114.1501);
        TBLocationHelper.setCurrentLoction(here);

        // Check Star in the left menu
        openMenu(core, "7");
        // The menu click starts a new activity rather than switching fragments, so the intent is
        // taken from CoreActivity's shadow and the activity is built here.
        Intent intent = shadowOf(core).getNextStartedActivity();
        final NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // The list fills after a background load, so row 0 is read only once the adapter has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        JSONObject nearest = ((CheckStarListAdapter) list.getAdapter()).getItemJSONObject(0);
        assertEquals("The Peak Tower", nearest.optString("PoiName"));
        // the list's white title stands on the bar's own colour
        TextView title = (TextView) activity.findViewById(R.id.actionbar_title);
        assertEquals(activity.getString(R.string.CheckStar_Title).toUpperCase(), title.getText().toString());
        // Fails if the title's text colour equals the colour of the bar overlay behind it.
        assertNotEquals(((ColorDrawable) activity.findViewById(R.id.bar_overlay).getBackground()).getColor(), title.getCurrentTextColor());

        list.performItemClick(null, 0, 0);
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof CheckStarMapFragment);
        return activity;
    }

    /** Checks in on the map's OK button, and waits for the screen to close. */
    private static void checkIn(NavigationActivity activity) throws Exception {
        activity.findViewById(R.id.bar_rightbutton).performClick();
        waitFor(activity::isFinishing);
        // Runs what the check-in left queued on the main looper, so that work is done before the
        // caller asserts on it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nearbyPlaceIsCheckedInFromItsMap() throws Exception {
        // GraphRequest.posts and StatusesAPI.posts are static lists that persist across tests, so
        // their sizes are taken first and compared afterwards.
        int facebookPosts = GraphRequest.posts.size(), weiboPosts = StatusesAPI.posts.size();
        NavigationActivity activity = openNearestMap("amy@example.com", "amy-password");
        Intent intent = activity.getIntent();
        checkIn(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject checkedIn = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(CheckStarMapFragment.POI_KEY));
        assertEquals("addr-peak", checkedIn.optString("PoiAddressId"));
        // with both toggles off, nothing is posted
        assertEquals(facebookPosts, GraphRequest.posts.size());
        assertEquals(weiboPosts, StatusesAPI.posts.size());

        // the list's info button opens on History, now that there is a star
        NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        again.findViewById(R.id.bar_rightbutton).performClick();
        final NavigationActivity info = Robolectric.buildActivity(NavigationActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(info) instanceof CheckStarInfoFragment);
        final TextView total = (TextView) info.findViewById(R.id.totalTxt);
        // The total is loaded later, so the text is awaited before it is compared with
        // CheckStar_TotalStar formatted with 1 and an empty string.
        waitFor(() -> total.getText().toString().startsWith("1 "));
        assertEquals(info.getString(R.string.CheckStar_TotalStar, 1, ""), total.getText().toString());
    }

    /** With the FACEBOOK and WEIBO toggles on, the check-in is posted once on each, naming the place. */
    @Test
    public void checkInIsPostedWhereItsTogglesAreOn() throws Exception {
        signUp("Ivy", "ivy@example.com", "secret");
        NavigationActivity activity = openNearestMap("ivy@example.com", "secret");
        // The counts are taken after the map opens, so only posts caused by the check-in are
        // measured.
        int facebookPosts = GraphRequest.posts.size(), weiboPosts = StatusesAPI.posts.size();
        final View facebook = activity.findViewById(R.id.facebookButton), weibo = activity.findViewById(R.id.weiboButton);
        ShadowAlertDialog.reset();
        facebook.performClick();
        // the stand-in signs in with read permissions; the app asks for the publish one
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the dialog lets the Facebook toggle go on; the wait below needs both toggles
        // selected before the check-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        weibo.performClick();
        waitFor(() -> facebook.isSelected() && weibo.isSelected());
        checkIn(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // subList from the recorded size keeps only this check-in's posts, which must be exactly
        // one on each, naming the place.
        assertEquals(Arrays.asList("The Peak Tower"), GraphRequest.posts.subList(facebookPosts, GraphRequest.posts.size()));
        assertEquals(Arrays.asList("The Peak Tower"), StatusesAPI.posts.subList(weiboPosts, StatusesAPI.posts.size()));
    }
}
