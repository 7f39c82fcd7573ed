/*
 * Drives the guide detail screen end to end under Robolectric, against the test server that the
 * base class provides. openGuide builds the core activity, opens the guide list, taps its third
 * row and waits until the detail fragment's day list has rows; every test starts from it and keeps
 * the controller and guide id it stores. Steps that cross activities follow one order: read the
 * intent the core started, pause the core, build the started activity from that intent, then feed
 * its result back through receiveResult and resume the core. The tests run in name order because
 * the last one removes the guide from the server the others read.
 */
package com.seltara.sections.guide;

import static com.elrevik.core.TestFlows.openMyGuides;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.ui.SearchResultMainCell;
import com.seltara.sections.guide.findplace.GuideFindPlaceActivity;
import com.seltara.sections.guide.findplace.PoiResultAdapter;
import com.seltara.sections.guide.setting.GuideSettingActivity;
import com.seltara.view.sections.GuideFragment;

import com.elrevik.core.TestFlows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guide screen as reached from My Guide: days and places, the map, adding a place. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the server is shared and the last test removes the guide
public class GuideDetailFragmentTest extends TestFlows.WithServer {

    /**
     * Reads the name through the map result list's PoiResultAdapter, so it throws a
     * ClassCastException if that list's adapter is wrapped or is of another type.
     */
    private static String nameAt(ListView list, int position) throws Exception {
        return ((PoiResultAdapter) list.getAdapter()).getObjectByPosition(position).getString("PoiName");
    }

    /**
     * Unwraps the HeaderViewListAdapter around the day list to reach the adapter's per-section
     * lists. The outer index counts sections (6 for the opened guide) and the inner index counts
     * places within one section.
     */
    private static java.util.ArrayList<java.util.ArrayList<GuideItem>> sections(ListView days) {
        return ((GuideDetailListAdapter) ((HeaderViewListAdapter) days.getAdapter()).getWrappedAdapter()).guideDataArrayList;
    }

    /**
     * Set by openGuide; the tests use it to pause and resume the core around the activities it
     * starts.
     */
    private ActivityController<CoreActivity> controller;
    /**
     * Id read from the tapped row; tests pass it to TBDataManager to check what the guide's saved
     * data holds.
     */
    private String guideId;

    /** Logs Amy in, opens My Guide from the left menu and taps her synced guide. */
    private Fragment openGuide() throws Exception {
        // setup() runs create, start and resume, so the core's views exist before the menu is
        // opened.
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = controller.get();
        ListView guides = openMyGuides(core);
        // Position 2 skips the list's own header and a section title row. The same position is
        // clicked next, so the stored id belongs to the guide that opens.
        guideId = ((JSONObject) guides.getItemAtPosition(2)).getString("GuideId"); // below the list's own header and "Upcoming guides"
        guides.performItemClick(null, 2, 0);
        // The detail fragment takes over only after the click is processed, so waitFor polls for
        // it instead of reading the current fragment at once.
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        Fragment detail = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView days = (ListView) detail.getView().findViewById(R.id.drag_sort_list);
        // Rows appear only after the guide's data loads; without this wait, later lookups of child
        // views and sections would find nothing.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        // Drops activity starts queued while opening, so a later getNextStartedActivity returns
        // the intent from the test's own click.
        shadowOf(core).clearNextStartedActivities();
        return detail;
    }

    /** Day 1's places are laid out in order under the header row, and a laid-out row drags onto another. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dayPlacesAreLaidOutAndDragOntoAnotherRow() throws Exception {
        final Fragment detail = openGuide();
        final ListView days = (ListView) detail.getView().findViewById(R.id.drag_sort_list);
        // More than three children means the header and rows 1 to 3 are laid out, which the next
        // lines read.
        assertTrue(days.getChildCount() > 3);
        // Child 0 is the header row; the places compared are children 1 and 3, with child 2
        // between them.
        View museum = days.getChildAt(1), sweet = days.getChildAt(3);
        assertEquals("Museum of History", ((TextView) museum.findViewById(R.id.poi_name)).getText().toString());
        assertEquals("Sweet Corner", ((TextView) sweet.findViewById(R.id.poi_name)).getText().toString());
        // The row must lie within the list's height, which depends on the fixed screen qualifiers
        // set on this test.
        assertTrue(museum.isShown() && museum.getBottom() <= days.getHeight());
        // outside edit mode the place covers the row's red delete button
        View delete = museum.findViewById(R.id.guide_list_delete_button);
        // Draws the row into a bitmap so a real pixel can be sampled; the NATIVE graphics mode
        // makes the drawing render.
        Bitmap shot = Bitmap.createBitmap(museum.getWidth(), museum.getHeight(), Bitmap.Config.ARGB_8888);
        museum.draw(new Canvas(shot));
        // Samples the pixel 4 px in from the button's left edge, at half its height. It must
        // differ from the button's background colour, which shows the place is drawn over the
        // button.
        assertNotEquals(((ColorDrawable) delete.getBackground()).getColor(), shot.getPixel(delete.getLeft() + 4, delete.getTop() + delete.getHeight() / 2));

        // The long click on position 1 starts the drag before the touch events arrive.
        days.getOnItemLongClickListener().onItemLongClick(days, museum, 1, 0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            days.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? museum.getTop() + 10 : sweet.getTop() + 10, 0));
        // After the drop, the museum place is at index 1 of section 1 of the adapter's lists.
        assertEquals("Museum of History", sections(days).get(1).get(1).getData().getString("PoiName"));
    }

    @Test
    public void placeFoundByCategoryIsAddedToTheGuideAndTheMapStepsThroughADay() throws Exception {
        final Fragment detail = openGuide();
        final CoreActivity core = controller.get();
        final ListView days = (ListView) detail.getView().findViewById(R.id.drag_sort_list);
        // Six sections for the opened guide, and section 0 starts with the museum, the first place
        // on the map below.
        assertEquals(6, sections(days).size());
        assertEquals("Museum of History", sections(days).get(0).get(0).getData().getString("PoiName"));

        // the map shows day 1's places one by one
        core.findViewById(R.id.bar_rightbutton).performClick();
        ListView shown = (ListView) detail.getView().findViewById(R.id.result_listview);
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.tb_google_map).getVisibility());
        assertEquals("Museum of History", nameAt(shown, 0));
        // Next moves to the following place, so the first entry of the result list changes from
        // the museum to the second place.
        detail.getView().findViewById(R.id.guide_detail_next_poi).performClick();
        assertEquals("Sweet Corner", nameAt(shown, 0));
        core.findViewById(R.id.bar_rightbutton).performClick();

        // Edit, Find a Place: search the preset categories, add Big Buddha to day 2's evening
        View normalMenu = detail.getView().findViewById(R.id.bottom_menu);
        // Bottom menu buttons are found by tag, and each tag is the button's label string.
        normalMenu.findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        // a guide with friends in it is locked on the server first
        waitFor(() -> detail.getView().findViewById(R.id.custom_bottom_menu).getVisibility() == View.VISIBLE);
        detail.getView().findViewById(R.id.custom_bottom_menu).findViewById(R.id.bottom_menu_button_a).performClick();
        // Button a started the finder; its intent carries the guide's section lists and is reused
        // to build the finder and to route its result back.
        Intent findPlace = shadowOf(core).getNextStartedActivity();
        // Pausing the core mirrors it going to the background while the finder is in front.
        controller.pause();
        GuideFindPlaceActivity finder = Robolectric.buildActivity(GuideFindPlaceActivity.class, findPlace).setup().get();
        finder.findViewById(R.id.sub_search_button).performClick();
        final ListView results = (ListView) finder.findViewById(R.id.search_result_listview);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Rows are built with getView instead of being laid out; an ACTION_UP on the matching cell
        // is what selects it and raises the section dialog.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            if (row instanceof SearchResultMainCell && "Big Buddha".equals(((SearchResultMainCell) row).getData().optString("PoiName"))) {
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        // Checks item 5 and confirms. The checks below find the place in section 5 and in day 2's
        // Evening slot; with three sections a day, 5 = 1 × 3 + 2 is day 2's third section.
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        where.getListView().setItemChecked(5, true);
        where.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted to the main looper before the finder is closed.
        shadowOf(Looper.getMainLooper()).idle();
        // The finder's right bar button closes it with RESULT_OK and the updated lists.
        finder.findViewById(R.id.bar_rightbutton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        // Delivers the finder's result for the intent the core started, as the framework would on
        // finish; the resume that follows mirrors returning to the core.
        shadowOf(core).receiveResult(findPlace, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // as a device's clock runs on

        // Done saves the guide
        core.findViewById(R.id.bar_rightbutton).performClick();
        // Done saves the guide; the edit menu going away marks the end of the save, so the saved
        // data is read only after it.
        waitFor(() -> detail.getView().findViewById(R.id.custom_bottom_menu).getVisibility() == View.GONE);
        // GuideSlots is stored as a JSON string and is parsed again here. Index 1 is day 2, and
        // its Evening array holds only the new place.
        JSONArray saved = new JSONArray(TBDataManager.getGuideDetails(guideId).getString("GuideSlots"));
        JSONArray evening = saved.getJSONObject(1).getJSONArray("Evening");
        assertEquals(1, evening.length());
        assertEquals("addr-buddha", evening.getJSONObject(0).getString("PoiAddressId"));
        // The on-screen lists show the same place at the head of section 5.
        assertEquals("Big Buddha", sections(days).get(5).get(0).getData().getString("PoiName"));
    }

    /** Fave counts up at once; removing the guide in its settings goes back to an empty My Guide. */
    @Test
    public void removingAFavedGuideFromItsSettingsEmptiesMyGuide() throws Exception {
        final Fragment detail = openGuide();
        final CoreActivity core = controller.get();
        View menu = detail.getView().findViewById(R.id.bottom_menu);
        // The button tagged with the fourth menu label is fave; the saved guide data, not the
        // screen, is checked for the result.
        menu.findViewWithTag(core.getString(R.string.bottom_menu_four)).performClick();
        // Waits for the saved data to show the fave before the count is read.
        waitFor(() -> TBDataManager.getGuideDetails(guideId).optBoolean("IsFaved"));
        assertEquals(2, TBDataManager.getGuideDetails(guideId).getInt("FaveCount"));

        menu.findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        final View editMenu = detail.getView().findViewById(R.id.custom_bottom_menu);
        waitFor(() -> editMenu.getVisibility() == View.VISIBLE);
        // In the edit menu, button b starts the settings activity for this guide.
        editMenu.findViewById(R.id.bottom_menu_button_b).performClick();
        Intent started = shadowOf(core).getNextStartedActivity();
        controller.pause();
        final GuideSettingActivity settings = Robolectric.buildActivity(GuideSettingActivity.class, started).setup().get();
        settings.findViewById(R.id.guide_setting_fragment_remove_guide_button).performClick();
        // Confirms removal in the dialog; the settings activity finishes itself once the removal
        // is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        // Forwards whatever result code and intent the settings activity set, so the core decides
        // where to go.
        shadowOf(core).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.resume();
        // Waits for both the guide list fragment and its empty-state layout, since the list can
        // show before it knows it has no guides.
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideFragment
                && core.findViewById(R.id.guide_mainlist_NoGuideRelativeLayout).getVisibility() == View.VISIBLE);

        // The stored guide list is empty as well as the screen.
        assertEquals(0, TBDataManager.getMyGuideList().length());
        assertEquals(View.VISIBLE, core.findViewById(R.id.guide_mainlist_NoGuideRelativeLayout).getVisibility());
    }
}
