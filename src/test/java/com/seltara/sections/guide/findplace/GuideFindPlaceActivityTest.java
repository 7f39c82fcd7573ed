/*
 * Tests the place finder activity on its own, started with an intent that carries a guide's
 * section lists and the guide's name. One test searches, refines the results through the filter
 * screen and checks the new result set. The other adds a place to two sections directly and reads
 * the lists handed back in the result intent. The filter screen is built from the intent the
 * finder recorded, and its result is fed back by hand through receiveResult.
 */
package com.seltara.sections.guide.findplace;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.ViewGroup;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.CategoryData;
import com.elrevik.ui.SearchResultMainCell;
import com.seltara.sections.guide.GuideItem;

import java.util.ArrayList;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideFindPlaceActivityTest extends TestFlows.WithServer {

    /**
     * Waits for an exact count rather than for any rows, so the list from before a refine cannot
     * pass for the refined one.
     */
    private static void awaitResults(ListView results, int count) throws Exception {
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == count);
    }

    /**
     * Three empty sections, the morning, afternoon and evening of one day.
     */
    private static ArrayList<ArrayList<GuideItem>> oneDay() {
        ArrayList<ArrayList<GuideItem>> sections = new ArrayList<ArrayList<GuideItem>>();
        for (int i = 0; i < 3; i++) sections.add(new ArrayList<GuideItem>());
        return sections;
    }

    /** Refine Results: a category switched off in FilterActivity drops its places from the search. */
    @Test
    public void refinedCategoriesSearchAgain() throws Exception {
        // The section lists travel as a Serializable ArrayList under "inputList"; the finder hands
        // them back under "outputList".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideFindPlaceActivity.class)
                .putExtra("inputList", oneDay()).putExtra("GuideName", "Trip");
        GuideFindPlaceActivity activity = Robolectric.buildActivity(GuideFindPlaceActivity.class, intent).setup().get();
        activity.findViewById(R.id.sub_search_button).performClick();
        ListView results = (ListView) activity.findViewById(R.id.search_result_listview);
        // The preset category search returns 7 places.
        awaitResults(results, 7);

        activity.findViewById(R.id.btnFilter).performClick();
        Intent refine = shadowOf(activity).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, refine).setup().get();
        ViewGroup categories = (ViewGroup) filter.findViewById(R.id.categories_container);
        // The first category row must be highlight attractions; the next click relies on that
        // order.
        assertEquals(CategoryData.CAT_ID_HIGHLIGHTATTRACTIONS, categories.getChildAt(0).getTag());
        // The full-select button on that row switches the whole category off.
        categories.getChildAt(0).findViewById(R.id.full_select_button).performClick();
        filter.findViewById(R.id.bar_rightbutton).performClick();
        // Hands the filter's result to the finder for the intent it started, which makes the
        // finder search again.
        shadowOf(activity).receiveResult(refine, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The count falls from 7 to 5: two places are gone, and the checks below name them.
        awaitResults(results, 5);

        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < results.getAdapter().getCount(); i++)
            names.add(((SearchResultMainCell) results.getAdapter().getView(i, null, results)).getData().optString("PoiName"));
        assertFalse(names.toString(), names.contains("The Peak Tower") || names.contains("Big Buddha"));
        assertTrue(names.toString(), names.contains("Ladies' Market"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void placesAreAddedToTheChosenSectionAndHandedBack() throws Exception {
        // one day: the afternoon already holds four places
        ArrayList<ArrayList<GuideItem>> sections = new ArrayList<ArrayList<GuideItem>>();
        for (int i = 0; i < 3; i++) sections.add(new ArrayList<GuideItem>());
        // Fills the afternoon with four places, P0 to P3.
        for (int i = 0; i < 4; i++) sections.get(1).add(new GuideItem(new JSONObject().put("PoiName", "P" + i)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideFindPlaceActivity.class)
                .putExtra("inputList", sections).putExtra("GuideName", "Trip");
        GuideFindPlaceActivity activity = Robolectric.buildActivity(GuideFindPlaceActivity.class, intent).setup().get();

        JSONObject poi = new JSONObject().put("PoiId", "1").put("PoiAddressId", "11").put("PoiName", "Peak");
        // The same place goes to section 0 and then to the full section 1; the output keeps
        // section 1 at four places, so the second add is refused.
        activity.addPlace(poi, 0);
        activity.addPlace(poi, 1);
        activity.findViewById(R.id.bar_rightbutton).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        // The handed-back lists are read as Serializable, which needs the unchecked cast.
        ArrayList<ArrayList<GuideItem>> out = (ArrayList<ArrayList<GuideItem>>) result.getSerializableExtra("outputList");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Peak", out.get(0).get(0).getData().optString("PoiName"));
        assertEquals(4, out.get(1).size());
        assertEquals(0, out.get(2).size());
    }
}
