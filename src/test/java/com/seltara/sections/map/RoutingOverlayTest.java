/*
 * Drives the routing overlay on a map inside a bare Robolectric activity. Clicking the walk button
 * should fill the step list, the duration label and a drawn polyline. The directions property
 * points at the class's server while the class runs. The test waits for the list to turn visible,
 * then checks its two steps, the duration text's suffix, and the end points of the line the map
 * manager drew last. lastLine reads that line out of the manager by reflection, so it depends on
 * the field being named "polylines".
 */
package com.seltara.sections.map;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.googlemapmanager.DirectionInstructionData;
import com.elrevik.core.data.googlemapmanager.GoogleMapManager;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import com.elrevik.core.TestFlows;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingOverlayTest extends TestFlows.WithServer {

    @BeforeClass
    public static void pointDirections() {
        // Set once before any test, so the overlay built in the test already sees this server's
        // URL.
        System.setProperty("tb.directions.domain", server.url());
    }

    @AfterClass
    public static void clearDirections() {
        // Cleared after the class, so later test classes in the same JVM do not inherit this
        // server's URL.
        System.clearProperty("tb.directions.domain");
    }

    @Test
    public void walkButtonShowsTheRouteStepsAndDrawsTheLine() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow attaches the fragment at once, before the next line asks it for its map.
        activity.getSupportFragmentManager().beginTransaction().add(mapFragment, "map").commitNow();
        GoogleMapManager manager = new GoogleMapManager(activity, mapFragment.getMap(), null, null);
        RoutingOverlay overlay = new RoutingOverlay(activity);
        overlay.setGoogleMap(manager);
        overlay.setFrom(new LatLng(22.2712, 114.1500));
        overlay.setTo(new LatLng(22.2830, 114.1730));

        // The list turns visible only after the walk request completes, so the test polls with
        // waitFor rather than asserting straight away.
        overlay.findViewById(R.id.by_walk).performClick();
        ListView steps = (ListView) overlay.findViewById(R.id.routing_list);
        waitFor(() -> steps.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, steps.getVisibility());
        assertEquals(2, steps.getAdapter().getCount());
        // HTML tags are stripped from the instructions
        assertEquals("Head north", ((DirectionInstructionData) steps.getAdapter().getItem(0)).instruction);
        // Only the " mins" suffix is pinned, so the number of minutes may be anything.
        assertTrue(((TextView) overlay.findViewById(R.id.duration)).getText().toString().endsWith(" mins"));
        // the drawn line runs from the start to the end
        List<LatLng> line = lastLine(manager);
        // The first and last points must match the from and to positions to within 1e-5 degrees;
        // for example, a start latitude between 22.27119 and 22.27121 passes.
        assertEquals(22.2712, line.get(0).latitude, 1e-5);
        assertEquals(114.1500, line.get(0).longitude, 1e-5);
        assertEquals(22.2830, line.get(line.size() - 1).latitude, 1e-5);
        assertEquals(114.1730, line.get(line.size() - 1).longitude, 1e-5);
    }

    /** The manager keeps the lines it draws in its package-private list. */
    private static List<LatLng> lastLine(GoogleMapManager manager) throws Exception {
        // The field belongs to a class in another package, so it is read through reflection.
        Field f = GoogleMapManager.class.getDeclaredField("polylines");
        f.setAccessible(true);
        List<?> lines = (List<?>) f.get(manager);
        // The last element is taken as the route just drawn; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        return ((Polyline) lines.get(lines.size() - 1)).getPoints();
    }
}
