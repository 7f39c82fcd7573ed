package com.seltara.sections.poi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.TBDataManager;

import apistandin.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PoiActivityTest {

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

    private static void waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 1500 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void detailsComeFromTheServerAndThePlaceGoesToTheWishlist() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiActivity.class)
                .putExtra(PoiActivity.POI_ID, "poi-peak").putExtra(PoiActivity.POI_ADDRESS_ID, "addr-peak");
        PoiActivity activity = Robolectric.buildActivity(PoiActivity.class, intent).setup().get();

        TextView name = (TextView) activity.findViewById(R.id.poi_name);
        waitFor(name, "The Peak Tower");
        assertEquals("The Peak Tower", name.getText().toString());
        assertEquals("128 Peak Road, The Peak", ((TextView) activity.findViewById(R.id.poi_address)).getText().toString());

        Button wishlist = (Button) activity.findViewById(R.id.poi_wishlist_button);
        assertEquals(activity.getString(R.string.POIDetail_Btn_AddToWishList), wishlist.getText().toString());
        wishlist.performClick();
        waitFor(wishlist, activity.getString(R.string.POIDetail_Btn_RemoveFromWishList));
        assertEquals(true, TBDataManager.checkIsPoiAddedToWishList("addr-peak"));
        assertEquals(activity.getString(R.string.POIDetail_Btn_RemoveFromWishList), wishlist.getText().toString());
    }
}
