/*
 * Runs the eCoupon basket end to end against the test server. One coupon is downloaded, then
 * redeemed by swiping the use slider and confirming the dialog. A second coupon is only
 * downloaded. The basket is then opened from the eCoupons page's action bar and checked tab by
 * tab. After the downloaded coupon is deleted in edit mode, the server's basket is polled with the
 * current login token until the removal shows there. A second test checks that a slider built in
 * code moves its knob to the touch point.
 */
package com.seltara.sections.ecoupon;

import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.ui.SwipeSlider;

import com.elrevik.core.TestFlows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** A redeemed limited coupon moves to the basket's used tab; a downloaded one can be removed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EcouponBasketTest extends TestFlows.WithServer {

    /**
     * Opens the details screen for one coupon id and waits for the coupon's name to appear, which
     * shows its data have loaded. It then taps download and returns once the use slider is
     * visible, which is how the test knows the download was taken.
     */
    private static EcouponDetailsActivity download(String couponId) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EcouponDetailsActivity.class).putExtra(EcouponDetailsActivity.ECOUPON_ID, couponId);
        EcouponDetailsActivity details = Robolectric.buildActivity(EcouponDetailsActivity.class, open).setup().get();
        final TextView name = (TextView) details.findViewById(R.id.ecoupon_name);
        // Without this wait the download button would be tapped before the coupon's data are in
        // place.
        waitFor(() -> name.getText().length() > 0);
        details.findViewById(R.id.btnEcouponDownload).performClick();
        final View slider = details.findViewById(R.id.sliderEcouponUse);
        waitFor(() -> slider.getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void redeemedCouponIsUsedAndDownloadedOneIsRemoved() throws Exception {
        final CoreActivity core = launchCore();
        login("ben@example.com", "ben-password");

        // redeem: swipe the slider to its end and confirm
        EcouponDetailsActivity redeemed = download("302");
        SwipeSlider slider = (SwipeSlider) redeemed.findViewById(R.id.sliderEcouponUse);
        View knob = slider.getChildAt(1);
        // The knob's width must equal the slider-width dimension resource, because the swipe below
        // is measured against the slider's full width.
        assertEquals(redeemed.getResources().getDimensionPixelSize(R.dimen.swipe_slider_width), knob.getLayoutParams().width);
        // A single ACTION_MOVE at x equal to the slider's whole width, at the knob's vertical
        // centre, counts as a swipe to the end and raises a confirmation dialog; the next line
        // presses its positive button to redeem.
        slider.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth(), knob.getY() + knob.getHeight() / 2f, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View used = redeemed.findViewById(R.id.ecoupon_status_used);
        // The used status shows only once the redemption has gone through, so it is waited for
        // rather than read at once.
        waitFor(() -> used.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, used.getVisibility());
        // Only downloaded, never redeemed, so each basket tab should end up holding exactly one
        // coupon.
        download("301");

        // the basket, from the eCoupons page's action bar
        openMenu(core, "3");
        waitFor(() -> core.findViewById(R.id.ecoupon_category_container) != null);
        // The right button of the action bar's custom view opens the basket.
        core.getActionBar().getCustomView().findViewById(R.id.bar_rightbutton).performClick();
        // Waits for both the basket fragment and a filled list, since the rows arrive after the
        // fragment is shown.
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof EcouponBasketFragment
                && ((ListView) core.findViewById(R.id.basket_listview)).getCount() > 0);
        final ListView list = (ListView) core.findViewById(R.id.basket_listview);
        assertEquals(1, list.getCount());
        assertEquals("301", ((JSONObject) list.getItemAtPosition(0)).getString("id"));
        // The used tab refills the same ListView, so the reference taken above stays valid across
        // tab switches.
        core.findViewById(R.id.btnUsedcoupon).performClick();
        assertEquals(1, list.getCount());
        assertEquals("302", ((JSONObject) list.getItemAtPosition(0)).getString("id"));

        // remove the downloaded one in edit mode
        core.findViewById(R.id.btnDownloadedcoupon).performClick();
        // The bottom menu's first button turns on edit mode, which gives rows a delete button.
        DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView().findViewById(R.id.bottom_menu)
                .findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        // The row is built fresh from the adapter, and its delete button acts on the coupon at
        // position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
        waitFor(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        // the server's basket keeps only the redeemed coupon, once the removal has reached it
        waitFor(() -> !serverBasket().toString().contains("\"301\""));
        JSONArray kept = serverBasket();
        // Guards against an empty array, which would let the loop below pass without checking
        // anything.
        assertTrue(kept.length() > 0);
        for (int i = 0; i < kept.length(); i++) assertEquals("302", kept.getJSONObject(i).getString("id"));
        // and it stays out of the downloaded tab after a visit to the used one
        core.findViewById(R.id.btnUsedcoupon).performClick();
        core.findViewById(R.id.btnDownloadedcoupon).performClick();
        assertEquals(0, list.getCount());
    }

    /** A slider made in code gets its knob, which follows the finger. */
    @Test
    public void sliderMadeInCodeFollowsTheFinger() {
        // The slider is made with only a context, then measured exactly at 600 by 100 and laid out
        // so the move has real bounds.
        SwipeSlider slider = new SwipeSlider(RuntimeEnvironment.getApplication());
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 600, 100);
        // A move to x 300 at half height should leave the knob's X at exactly 300, with zero
        // tolerance.
        slider.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 50, 0));
        assertEquals(300f, slider.getChildAt(1).getX(), 0f);
    }

    /**
     * Asks the server directly for the logged-in user's basket in all languages and returns
     * Data.coupon. The token is read at call time, so this only works after login.
     */
    private static JSONArray serverBasket() throws Exception {
        return call("Coupon/GetCouponFromBastketOfAllLang", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()))
                .getJSONObject("Data").getJSONArray("coupon");
    }
}
