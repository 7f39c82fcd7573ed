/*
 * Checks, from drawn pixels, the first row of three lists: eCoupon's Most Popular, the basket and
 * My Wishlist. After login, the test downloads one coupon and adds one wishlist entry through
 * server calls, then walks the screens in order. firstRow draws the first visible row into a
 * bitmap and compares the pixel near its right end with the delete button's own background colour.
 * It also requires the row to be shorter than half the list's width. Native graphics mode makes
 * draw() produce real pixels, and the fixed qualifiers keep sizes the same from run to run.
 */
package com.seltara.view.sections;

import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.TestFlows;
import com.elrevik.core.data.DCAccountManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Rows of eCoupons' Most Popular, the basket and My Wishlist: the delete button shows in edit mode only, and rows keep their content's height. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RowDeleteButtonTest extends TestFlows.WithServer {

    @Test
    public void rowsShowTheirDeleteButtonOnlyInEditMode() throws Exception {
        final CoreActivity core = launchCore();
        // Login comes before the calls below because they use its token.
        login("amy@example.com", "amy-password");
        String token = DCAccountManager.getInstance().getLoginToken();
        // The downloaded coupon gives the basket a row, and the wishlist entry gives My Wishlist a
        // row.
        call("Coupon/CouponDownload", new JSONObject().put("LoginToken", token).put("CouponID", "302"));
        call("AddToWishList", new JSONObject().put("LoginToken", token).put("WishListItems", new JSONArray()
                .put(new JSONObject().put("PoiId", "poi-peak").put("PoiAddressId", "addr-peak"))));

        // Menu entry "3" is expected to lead to the screen with the Most Popular button, which the
        // test waits for.
        openMenu(core, "3");
        waitFor(() -> core.findViewById(R.id.ecoupon_specify_mostpopular_button) != null);
        core.findViewById(R.id.ecoupon_specify_mostpopular_button).performClick();
        waitFor(() -> core.findViewById(R.id.ecoupon_specify_listview) != null);
        // Outside edit mode, no row may show red at its right end.
        firstRow((ListView) core.findViewById(R.id.ecoupon_specify_listview), false);

        // The bar's right button sits in the action bar's custom view, not in the content, so it
        // is found there; it leads to the basket.
        core.getActionBar().getCustomView().findViewById(R.id.bar_rightbutton).performClick();
        waitFor(() -> core.findViewById(R.id.basket_listview) != null);
        ListView basket = (ListView) core.findViewById(R.id.basket_listview);
        firstRow(basket, false);
        // The edit button is found in the fragment's bottom menu by its tag, the string
        // bottom_menu_one.
        View edit = DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView().findViewById(R.id.bottom_menu)
                .findViewWithTag(core.getString(R.string.bottom_menu_one));
        edit.performClick();
        // After edit is pressed, the basket's first row must show the red delete button.
        firstRow(basket, true);

        openMenu(core, "4");
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof WishlistFragment);
        final View wishlist = DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView();
        // The list's adapter is set later, so the test waits for it before pressing the search
        // button, which shows the list's rows.
        waitFor(() -> ((ListView) wishlist.findViewById(R.id.search_result_listview)).getAdapter() != null);
        wishlist.findViewById(com.facebook.R.id.search_button).performClick();
        // My Wishlist is not in edit mode here, so its row must not show the delete button.
        firstRow((ListView) wishlist.findViewById(R.id.search_result_listview), false);
    }

    /** Waits until the list's first row, as drawn, shows its delete button (red at its right end) or not; the row is a strip, not a page. */
    private static void firstRow(final ListView list, final boolean deleteShown) throws Exception {
        // Rows are laid out and drawn over later main-loop passes, so a missing or zero-height row
        // makes the poll return false and try again.
        waitFor(() -> {
            View row = list.getChildAt(0);
            if (row == null || row.getHeight() == 0) return false;
            Bitmap shot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(shot));
            // The reference red comes from the delete button's own GradientDrawable, not a fixed
            // value; a background of another drawable type would make this cast throw.
            int red = ((GradientDrawable) row.findViewById(R.id.delete_button).getBackground()).getColor().getDefaultColor();
            // The pixel sampled is 4 px in from the right edge at half the height. The check
            // passes when finding that colour agrees with deleteShown, so with false any other
            // colour passes.
            return deleteShown == (shot.getPixel(row.getWidth() - 4, row.getHeight() / 2) == red);
        });
        // Half the list's width bounds the row height: a list 720 px wide allows rows up to 359 px
        // high.
        assertTrue(list.getChildAt(0).getHeight() < list.getWidth() / 2);
    }
}
