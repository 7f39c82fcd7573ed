package com.seltara.sections.guide.findplace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.guide.GuideItem;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideFindPlaceActivityTest {

    @SuppressWarnings("unchecked")
    @Test
    public void placesAreAddedToTheChosenSectionAndHandedBack() throws Exception {
        // one day: the afternoon already holds four places
        ArrayList<ArrayList<GuideItem>> sections = new ArrayList<ArrayList<GuideItem>>();
        for (int i = 0; i < 3; i++) sections.add(new ArrayList<GuideItem>());
        for (int i = 0; i < 4; i++) sections.get(1).add(new GuideItem(new JSONObject().put("PoiName", "P" + i)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideFindPlaceActivity.class)
                .putExtra("inputList", sections).putExtra("GuideName", "Trip");
        GuideFindPlaceActivity activity = Robolectric.buildActivity(GuideFindPlaceActivity.class, intent).setup().get();

        JSONObject poi = new JSONObject().put("PoiId", "1").put("PoiAddressId", "11").put("PoiName", "Peak");
        activity.addPlace(poi, 0);
        activity.addPlace(poi, 1);
        activity.findViewById(R.id.bar_rightbutton).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<ArrayList<GuideItem>> out = (ArrayList<ArrayList<GuideItem>>) result.getSerializableExtra("outputList");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Peak", out.get(0).get(0).getData().optString("PoiName"));
        assertEquals(4, out.get(1).size());
        assertEquals(0, out.get(2).size());
    }
}
