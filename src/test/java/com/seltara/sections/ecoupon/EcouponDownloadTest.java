package com.seltara.sections.ecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.TBResponse;

import apistandin.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Job 20: a logged-in user opens a coupon from the eCoupons menu (category, company) and downloads it to the basket. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EcouponDownloadTest {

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

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(screen.getName())) { }
        return next;
    }

    @Test
    public void couponIsShownAndDownloadedToTheBasket() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoreActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> loggedIn[0]);
        assertTrue(DCAccountManager.getInstance().getIsLoggedIn());

        // menu, category, company, coupon
        core.findViewById(R.id.nine_buttons).findViewWithTag("3").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        core.findViewById(R.id.ecoupon_category_container).findViewWithTag("1").performClick();
        idleUntil(() -> core.findViewById(R.id.ecoupon_company_overscroll_listview) != null
                && ((ListView) core.findViewById(R.id.ecoupon_company_overscroll_listview)).getAdapter().getCount() > 0);
        ListView companies = (ListView) core.findViewById(R.id.ecoupon_company_overscroll_listview);
        companies.performItemClick(null, 0, 0);
        EcouponCompanyDetailsActivity company = Robolectric.buildActivity(EcouponCompanyDetailsActivity.class, started(EcouponCompanyDetailsActivity.class)).setup().get();
        final ViewGroup coupons = (ViewGroup) company.findViewById(R.id.ecoupon_company_coupon_listview);
        idleUntil(() -> coupons.getChildCount() > 2);
        coupons.getChildAt(2).performClick(); // rows and dividers alternate: the second coupon
        final EcouponDetailsActivity activity = Robolectric.buildActivity(EcouponDetailsActivity.class, started(EcouponDetailsActivity.class)).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.ecoupon_name);
        idleUntil(() -> "Free mango pudding".contentEquals(name.getText()));
        assertEquals("Free mango pudding", name.getText().toString());

        activity.findViewById(R.id.btnEcouponDownload).performClick();
        final View slider = activity.findViewById(R.id.sliderEcouponUse);
        idleUntil(() -> slider.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.ecoupon_downloaded)).getText().toString());

        final boolean[] synced = new boolean[1];
        EcouponManager.loadBasket(activity, new EcouponCallBack() {
            @Override
            public void onResponse(JSONArray ecouponArray, JSONObject ecouponDict, String serverUpdateDate, int serverCount) { synced[0] = true; }
        });
        idleUntil(() -> synced[0]);
        JSONArray basket = EcouponManager.getLocalCouponList(activity);
        assertEquals(1, basket.length());
        assertEquals("302", basket.getJSONObject(0).getString("id"));
    }
}
