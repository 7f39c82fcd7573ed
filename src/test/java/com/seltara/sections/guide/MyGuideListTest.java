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
import com.elrevik.core.delegate.TBResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.view.sections.GuideFragment;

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

    @Test
    public void syncedGuideShowsWithItsParticipants() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        for (int i = 0; i < 1500 && !loggedIn[0]; i++) idle();

        // My Guide in the left menu
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        idle();
        GuideFragment guides = (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        ListView list = ((PullToRefreshListView) guides.getView().findViewById(R.id.main_list)).getRefreshableView();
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
}
