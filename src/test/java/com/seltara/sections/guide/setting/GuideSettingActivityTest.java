package com.seltara.sections.guide.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;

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
public class GuideSettingActivityTest {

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

    @After
    public void forgetLogin() {
        DCAccountManager.instance = null;
    }

    @Test
    public void newGuideIsCreatedWithItsNameAndDuration() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        for (int i = 0; i < 1500 && !loggedIn[0]; i++) idle();

        GuideSettingActivity activity = Robolectric.buildActivity(GuideSettingActivity.class,
                new Intent(core, GuideSettingActivity.class)).setup().get();
        ((TextView) activity.findViewById(R.id.edit_name)).setText("Harbour day");
        ((Spinner) activity.findViewById(R.id.guide_setting_fragment_duration_spinner)).setSelection(1);
        activity.findViewById(R.id.bar_rightbutton).performClick();
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String guideId = shadowOf(activity).getResultIntent().getStringExtra(GuideSettingActivity.GUIDE_ID_KEY);
        JSONObject guide = TBDataManager.getGuideDetails(guideId);
        assertEquals("Harbour day", guide.getString("GuideName"));
        assertEquals(2, guide.getInt("Duration"));
    }
}
