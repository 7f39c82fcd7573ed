package com.seltara.sections.guide;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideDetailListAdapterTest {

    private static GuideItem place(String name) throws Exception {
        return new GuideItem(new JSONObject().put("PoiName", name));
    }

    private static String names(ArrayList<GuideItem> section) {
        StringBuilder sb = new StringBuilder();
        for (GuideItem item : section) sb.append(item.getData().optString("PoiName"));
        return sb.toString();
    }

    /**
     * One day: morning A B, afternoon C D E F (full), evening empty. Rows: A B | C D E F | (the
     * morning has no header row).
     */
    @Test
    public void dragMovesPlacesBetweenSectionsButKeepsFourASection() throws Exception {
        ArrayList<ArrayList<GuideItem>> sections = new ArrayList<ArrayList<GuideItem>>();
        for (int i = 0; i < 3; i++) sections.add(new ArrayList<GuideItem>());
        sections.get(0).add(place("A"));
        sections.get(0).add(place("B"));
        for (String n : new String[] {"C", "D", "E", "F"}) sections.get(1).add(place(n));
        GuideDetailListAdapter adapter = new GuideDetailListAdapter(RuntimeEnvironment.getApplication(), sections);
        assertEquals(8, adapter.getCount());
        assertEquals(null, adapter.getItem(2));

        // A (row 0) dropped after the evening header (last row) goes to the evening
        adapter.customUpdateFromDropListener(0, 7);
        assertEquals("B", names(adapter.guideDataArrayList.get(0)));
        assertEquals("CDEF", names(adapter.guideDataArrayList.get(1)));
        assertEquals("A", names(adapter.guideDataArrayList.get(2)));

        // B (row 0) dropped into the full afternoon is refused: every section stays as it was
        adapter.customUpdateFromDropListener(0, 3);
        assertEquals("B", names(adapter.guideDataArrayList.get(0)));
        assertEquals("CDEF", names(adapter.guideDataArrayList.get(1)));
        assertEquals("A", names(adapter.guideDataArrayList.get(2)));
        assertEquals("B", ((GuideItem) adapter.getItem(0)).getData().optString("PoiName"));
        assertEquals("CDEF", names(sections.get(1))); // the guide screen saves from its own list
    }
}
