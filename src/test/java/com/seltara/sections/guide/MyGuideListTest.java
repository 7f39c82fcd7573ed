package com.seltara.sections.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.view.sections.GuideFragment;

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
public class MyGuideListTest {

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

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GuideMainListCell findCell(ListAdapter adapter, ListView list) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof GuideMainListCell) return (GuideMainListCell) row;
        }
        return null;
    }

    @After
    public void forgetLogin() {
        DCAccountManager.instance = null;
    }

    private static CoreActivity loggedIn() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        for (int i = 0; i < 1500 && !loggedIn[0]; i++) idle();
        return core;
    }

    /** My Guide in the left menu; its list once it holds more than the create row. */
    private static ListView openMyGuide(CoreActivity core) throws Exception {
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        idle();
        GuideFragment guides = (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        ListView list = ((PullToRefreshListView) guides.getView().findViewById(R.id.main_list)).getRefreshableView();
        for (int i = 0; i < 1500 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) idle();
        return list;
    }

    @Test
    public void syncedGuideShowsWithItsParticipants() throws Exception {
        CoreActivity core = loggedIn();
        ListView list = openMyGuide(core);
        GuideMainListCell cell = null;
        for (int i = 0; i < 1500 && cell == null; i++) {
            idle();
            if (list.getAdapter() != null) cell = findCell(list.getAdapter(), list);
        }

        assertEquals("Two days in Kowloon", ((TextView) cell.findViewById(R.id.guide_name)).getText().toString());
        // the owner and one friend take the first two participant slots
        View participants = cell.findViewById(R.id.participant_list);
        assertEquals(View.VISIBLE, participants.findViewWithTag("2").getVisibility());
        assertEquals(View.INVISIBLE, participants.findViewWithTag("3").getVisibility());
    }

    private static void create(String name, long arrival) throws Exception {
        JSONObject setting = new JSONObject().put("GuideName", name).put("Duration", 1).put("PrivacyWhoCanSee", "Everyone")
                .put("ArrivalDate", DCGlobal.DCData.convertDateToJSONDateString(arrival));
        JSONArray day = new JSONArray().put(new JSONObject().put("Morning", new JSONArray()).put("Afternoon", new JSONArray()).put("Evening", new JSONArray()));
        final boolean[] done = new boolean[1];
        TBDataManager.createGuide(new JSONObject().put("GuideSetting", setting).put("GuideSlots", day.toString()), new TBResponse() {
            public void onResponse(JSONObject response) { done[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        for (int i = 0; i < 1500 && !done[0]; i++) idle();
    }

    @Test
    public void guidesAreListedLatestArrivalFirst() throws Exception {
        CoreActivity core = loggedIn();
        long day = 24L * 3600 * 1000;
        create("Soon", System.currentTimeMillis() + day);
        create("Much later", System.currentTimeMillis() + 60 * day);
        ListView list = openMyGuide(core);
        for (int i = 0; i < 1500 && list.getAdapter().getCount() < 5; i++) idle();

        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object guide = list.getAdapter().getItem(i);
            if (guide instanceof JSONObject) names.append(((JSONObject) guide).getString("GuideName")).append('|');
        }
        // the synced guide arrives in a week
        assertEquals("Much later|Two days in Kowloon|Soon|", names.toString());
    }
}
