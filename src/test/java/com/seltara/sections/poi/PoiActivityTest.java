/*
 * Opens PoiActivity with a POI id and an address id as intent extras and waits for the details
 * loaded through the class's server to fill its views. The first test checks the name and address,
 * then taps the wishlist button and waits for its label to flip and for TBDataManager to report
 * the address added. The second checks an OpenRice place: one accreditation cell, one cell for its
 * other address, and that the nearby button opens PoiNearbyFragment. The main looper is paused, so
 * posted UI work runs only when a test idles it.
 */
package com.seltara.sections.poi;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;

import com.elrevik.core.TestFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * In PAUSED mode, tasks posted to the main looper wait until the looper is idled explicitly.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PoiActivityTest extends TestFlows.WithServer {

    @Test
    public void detailsComeFromTheServerAndThePlaceGoesToTheWishlist() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiActivity.class)
                .putExtra(PoiActivity.POI_ID, "poi-peak").putExtra(PoiActivity.POI_ADDRESS_ID, "addr-peak");
        PoiActivity activity = Robolectric.buildActivity(PoiActivity.class, intent).setup().get();

        TextView name = (TextView) activity.findViewById(R.id.poi_name);
        // contentEquals compares the CharSequence directly, so the view text needs no toString on
        // each poll.
        waitFor(() -> "The Peak Tower".contentEquals(name.getText()));
        assertEquals("The Peak Tower", name.getText().toString());
        assertEquals("128 Peak Road, The Peak", ((TextView) activity.findViewById(R.id.poi_address)).getText().toString());

        Button wishlist = (Button) activity.findViewById(R.id.poi_wishlist_button);
        // Before the click the button offers to add.
        assertEquals(activity.getString(R.string.POIDetail_Btn_AddToWishList), wishlist.getText().toString());
        wishlist.performClick();
        waitFor(() -> activity.getString(R.string.POIDetail_Btn_RemoveFromWishList).contentEquals(wishlist.getText()));
        // The wishlist is keyed by the address id, not the POI id.
        assertEquals(true, TBDataManager.checkIsPoiAddedToWishList("addr-peak"));
        assertEquals(activity.getString(R.string.POIDetail_Btn_RemoveFromWishList), wishlist.getText().toString());
    }

    /** An OpenRice place with two shops: its award cell, its other shop's cell, and its neighbours. */
    @Test
    public void accreditationOtherAddressAndNearbyPlaces() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiActivity.class)
                .putExtra(PoiActivity.POI_ID, "poi-sweet").putExtra(PoiActivity.POI_ADDRESS_ID, "addr-sweet-1");
        PoiActivity activity = Robolectric.buildActivity(PoiActivity.class, intent).setup().get();
        waitFor(() -> "Sweet Corner".contentEquals(((TextView) activity.findViewById(R.id.poi_name)).getText()));
        ViewGroup awards = (ViewGroup) activity.findViewById(R.id.poi_accreditation_container);
        assertEquals(1, awards.getChildCount());
        ViewGroup shops = (ViewGroup) activity.findViewById(R.id.poi_address_container);
        Button nearby = (Button) activity.findViewById(R.id.poi_nearby_button);
        // Address cells and the nearby button arrive after the name, so the test waits for them
        // separately.
        waitFor(() -> shops.getChildCount() > 0 && nearby.getVisibility() == View.VISIBLE);
        assertEquals(1, shops.getChildCount());
        // The one cell shows the other shop's address, not that of addr-sweet-1.
        assertEquals("8 Lockhart Road, Wan Chai", ((TextView) shops.getChildAt(0).findViewById(R.id.qts_address)).getText().toString());
        nearby.performClick();
        // Runs the fragment change that the click posted, which the paused looper would otherwise
        // hold back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof PoiNearbyFragment);
    }
}
