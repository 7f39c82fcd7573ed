package com.elrevik.core.data.googlemapmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapManagerRouteTest {

    /** A directions answer with one route of two steps; the polylines are encoded per the format. */
    private static final String RESPONSE = "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
            + "\"distance\":{\"text\":\"1.2 km\",\"value\":1200},\"duration\":{\"text\":\"15 mins\",\"value\":890},"
            + "\"steps\":["
            + "{\"html_instructions\":\"Head <b>north</b>\",\"distance\":{\"text\":\"700 m\"},\"duration\":{\"text\":\"9 mins\"},"
            + "\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
            + "{\"html_instructions\":\"Turn <b>left</b>\",\"distance\":{\"text\":\"500 m\"},\"duration\":{\"text\":\"6 mins\"},"
            + "\"polyline\":{\"points\":\"_flwFn`faV_mqNvxq`@\"}}]}]}]}";

    @Test
    public void directionsAnswerBecomesTheDrawnRoute() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment mapFragment = new SupportMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(mapFragment, "map").commitNow();
        GoogleMapManager manager = new GoogleMapManager(activity, mapFragment.getMap(), null, null);

        final List<?>[] received = new List<?>[1];
        manager.handlingDirectionUrlJSONObject(new JSONObject(RESPONSE), new GoogleMapManager.MapDirectionListener() {
            @Override
            public void getInformationData(List<DirectionsData> data) {
                received[0] = data;
            }
        }, 6, Color.RED);
        for (int i = 0; i < 500 && received[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        DirectionsData route = (DirectionsData) received[0].get(0);
        assertEquals(1, received[0].size());
        assertEquals("1.2 km", route.distance);
        assertEquals("15", route.duration);
        assertEquals(2, route.getCount());
        assertEquals("Turn <b>left</b>", route.getInstruction(1));
        assertEquals("500 m", route.getInstructionDistance(1));
        assertEquals("6 mins", route.getInstructionDuration(1));

        // each step's line is decoded on its own and the steps are joined in order
        List<LatLng> points = manager.polylines.get(0).getPoints();
        assertEquals(1, manager.polylines.size());
        assertEquals(4, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(43.252, points.get(3).latitude, 1e-9);
        assertEquals(-126.453, points.get(3).longitude, 1e-9);
        assertEquals(Color.RED, manager.polylines.get(0).getColor());
    }
}
