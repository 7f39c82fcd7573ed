/*
 * Follows a coupon from the eCoupons menu into the basket. The path is the category tile tagged
 * "1", the first company listed, that company's second coupon, and then download. Each screen the
 * app starts is rebuilt by Robolectric from the intent returned by started, so the test can drive
 * it. After download, the basket is synced through EcouponManager.loadBasket and the local copy is
 * checked. A second test gives the list adapter a coupon whose expiry time is an empty string.
 */
package com.seltara.sections.ecoupon;

import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.started;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.data.DCAccountManager;

import com.elrevik.core.TestFlows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A logged-in user opens a coupon from the eCoupons menu (category, company) and downloads it to the basket. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EcouponDownloadTest extends TestFlows.WithServer {

    @Test
    public void couponIsShownAndDownloadedToTheBasket() throws Exception {
        final CoreActivity core = launchCore();
        login("amy@example.com", "amy-password");
        // Checks that the login took effect before any step that relies on it.
        assertTrue(DCAccountManager.getInstance().getIsLoggedIn());

        // menu, category, company, coupon
        openMenu(core, "3");
        waitFor(() -> core.findViewById(R.id.ecoupon_category_container) != null);
        // Category tiles are found by their tag, here "1".
        core.findViewById(R.id.ecoupon_category_container).findViewWithTag("1").performClick();
        // findViewById is null until the company fragment exists, so the view's presence and a
        // non-empty adapter are both waited for.
        waitFor(() -> core.findViewById(R.id.ecoupon_company_overscroll_listview) != null
                && ((ListView) core.findViewById(R.id.ecoupon_company_overscroll_listview)).getAdapter().getCount() > 0);
        ListView companies = (ListView) core.findViewById(R.id.ecoupon_company_overscroll_listview);
        // With a null view and id 0, this only fires the list's item click for position 0.
        companies.performItemClick(null, 0, 0);
        // started returns the intent the tap launched, so the rebuilt screen keeps that intent's
        // extras.
        EcouponCompanyDetailsActivity company = Robolectric.buildActivity(EcouponCompanyDetailsActivity.class, started(EcouponCompanyDetailsActivity.class)).setup().get();
        final ViewGroup coupons = (ViewGroup) company.findViewById(R.id.ecoupon_company_coupon_listview);
        waitFor(() -> coupons.getChildCount() > 2);
        coupons.getChildAt(2).performClick(); // rows and dividers alternate: the second coupon
        final EcouponDetailsActivity activity = Robolectric.buildActivity(EcouponDetailsActivity.class, started(EcouponDetailsActivity.class)).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.ecoupon_name);
        // contentEquals compares the CharSequence directly, and the wait ends once the server's
        // name for the coupon is shown.
        waitFor(() -> "Free mango pudding".contentEquals(name.getText()));
        assertEquals("Free mango pudding", name.getText().toString());

        activity.findViewById(R.id.btnEcouponDownload).performClick();
        final View slider = activity.findViewById(R.id.sliderEcouponUse);
        waitFor(() -> slider.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The downloaded counter reads "1" after this single download.
        assertEquals("1", ((TextView) activity.findViewById(R.id.ecoupon_downloaded)).getText().toString());

        // The one-slot array lets the callback set a flag that the waitFor lambda can read, since
        // captured locals must be effectively final.
        final boolean[] synced = new boolean[1];
        EcouponManager.loadBasket(activity, new EcouponCallBack() {
            @Override
            public void onResponse(JSONArray ecouponArray, JSONObject ecouponDict, String serverUpdateDate, int serverCount) { synced[0] = true; }
        });
        waitFor(() -> synced[0]);
        // Once synced, the local basket holds just coupon 302, the one downloaded above.
        JSONArray basket = EcouponManager.getLocalCouponList(activity);
        assertEquals(1, basket.length());
        assertEquals("302", basket.getJSONObject(0).getString("id"));
    }

    /** A coupon that comes without its expiry date is listed without the "available until" row. */
    @Test
    public void couponWithoutAnExpiryDateIsListed() throws Exception {
        CoreActivity core = launchCore();
        EcouponListAdapter coupons = new EcouponListAdapter(core, false, false);
        coupons.setEcouponList(new JSONArray().put(new JSONObject().put("id", "9").put("name", "Tea").put("imgpath", "").put("expirytime", "")));
        // A null convertView makes the adapter inflate a new row for position 0.
        View row = coupons.getView(0, null, new ListView(core));
        assertEquals(View.GONE, row.findViewById(R.id.ecoupon_available_until_container).getVisibility());
    }
}
