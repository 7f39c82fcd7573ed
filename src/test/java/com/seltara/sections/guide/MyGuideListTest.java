/*
 * Checks that a guide synced from the test server shows in the guide list with its name, and that
 * only the participant slots in use are visible.
 */
package com.seltara.sections.guide;

import static com.elrevik.core.TestFlows.openMyGuides;
import static com.elrevik.core.TestFlows.waitFor;
import static com.elrevik.core.TestFlows.launchCore;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;

import com.elrevik.core.TestFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGuideListTest extends TestFlows.WithServer {

    /**
     * Builds each row with getView and returns the first GuideMainListCell, skipping header and
     * title rows; returns null while none exists yet.
     */
    private static GuideMainListCell findCell(ListAdapter adapter, ListView list) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof GuideMainListCell) return (GuideMainListCell) row;
        }
        return null;
    }

    @Test
    public void syncedGuideShowsWithItsParticipants() throws Exception {
        final CoreActivity core = launchCore();
        // My Guide in the left menu
        final ListView list = openMyGuides(core);
        // The cell appears only after the sync fills the adapter, so the test polls for it.
        waitFor(() -> list.getAdapter() != null && findCell(list.getAdapter(), list) != null);
        GuideMainListCell cell = findCell(list.getAdapter(), list);

        assertEquals("Two days in Kowloon", ((TextView) cell.findViewById(R.id.guide_name)).getText().toString());
        // the owner and one friend take the first two participant slots
        View participants = cell.findViewById(R.id.participant_list);
        // Slots are found by tag. Slot "3" is INVISIBLE rather than GONE, so it still takes its
        // space in the row.
        assertEquals(View.VISIBLE, participants.findViewWithTag("2").getVisibility());
        assertEquals(View.INVISIBLE, participants.findViewWithTag("3").getVisibility());
    }
}
