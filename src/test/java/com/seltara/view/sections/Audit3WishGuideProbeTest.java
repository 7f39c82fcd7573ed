package com.seltara.view.sections;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.sections.guide.setting.GuideSettingActivity;

import apistandin.ApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Audit3WishGuideProbeTest {
    private static ApiServer server;
    @BeforeClass public static void s() throws Exception { server = ApiServer.start(0); System.setProperty("tb.api.domain", server.url()); }
    @AfterClass public static void e() { server.stop(); System.clearProperty("tb.api.domain"); }
    interface C { boolean met(); }
    static void await(C c) throws Exception { for (int i = 0; i < 300 && !c.met(); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); } }

    @Test
    public void probe() throws Exception {
        ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        core.findViewById(R.id.nine_buttons).findViewWithTag("4").performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof WishlistFragment);
        WishlistFragment w = (WishlistFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        await(() -> false);
        shadowOf(core).clearNextStartedActivities();
        w.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_two)).performClick();
        Intent started = shadowOf(core).getNextStartedActivity();
        System.out.println("PROBE started " + started);
        cc.pause();
        GuideSettingActivity gs = Robolectric.buildActivity(GuideSettingActivity.class, started).setup().get();
        ((TextView) gs.findViewById(R.id.edit_name)).setText("From wishes");
        gs.findViewById(R.id.bar_rightbutton).performClick();
        await(gs::isFinishing);
        System.out.println("PROBE result " + shadowOf(gs).getResultCode());
        shadowOf(core).receiveResult(started, shadowOf(gs).getResultCode(), shadowOf(gs).getResultIntent());
        cc.resume();
        await(() -> false);
        System.out.println("PROBE current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(core));
        System.out.println("PROBE next " + shadowOf(core).getNextStartedActivity());
    }
}
