/*
 * Tests the guide settings activity as it is started from the guide list and from a guide's edit
 * menu. openMyGuide builds the core and opens the guide list, and it stores the controller that
 * startedSettings and handBack need. startedSettings pauses the core and builds the activity the
 * core started. handBack waits for that activity to finish, passes its result to the core and
 * resumes the core. Each test then checks both the screen and the guide data saved through
 * TBDataManager.
 */
package com.seltara.sections.guide.setting;

import static com.elrevik.core.TestFlows.openMyGuides;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.sections.guide.GuideDetailFragment;
import com.seltara.view.sections.GuideFragment;

import com.elrevik.core.TestFlows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideSettingActivityTest extends TestFlows.WithServer {

    /**
     * Set by openMyGuide and used by startedSettings and handBack, so openMyGuide must run first
     * in each test.
     */
    private ActivityController<CoreActivity> controller;

    /** Logs Amy in and opens My Guide from the left menu once her guides are synced. */
    private GuideFragment openMyGuide() throws Exception {
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = controller.get();
        openMyGuides(core);
        // Drops activity starts queued while opening, so the test's own click supplies the next
        // started intent.
        shadowOf(core).clearNextStartedActivities();
        return (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
    }

    /** Builds the settings screen that the core activity started, with the core paused meanwhile. */
    private GuideSettingActivity startedSettings(Intent started) {
        // Pauses the core before building the settings activity, as when the core goes to the
        // background.
        controller.pause();
        return Robolectric.buildActivity(GuideSettingActivity.class, started).setup().get();
    }

    private void handBack(Intent started, GuideSettingActivity settings) throws Exception {
        // Result code and intent are final only once the activity finishes, so they are read after
        // this wait.
        waitFor(settings::isFinishing);
        shadowOf(controller.get()).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.resume();
    }

    @Test
    public void guideCreatedFromMyGuideWithAFriendOpensAsItsDetail() throws Exception {
        GuideFragment guides = openMyGuide();
        final CoreActivity core = controller.get();
        // In the guide list, the first menu button starts the settings activity for a new guide.
        guides.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        Intent started = shadowOf(core).getNextStartedActivity();
        final GuideSettingActivity settings = startedSettings(started);
        ((TextView) settings.findViewById(R.id.edit_name)).setText("Harbour day");
        ((Spinner) settings.findViewById(R.id.guide_setting_fragment_duration_spinner)).setSelection(1);

        // participants: Amy's friend Ben
        settings.findViewById(R.id.guide_setting_fragment_add_friend_button_linear).performClick();
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(settings) instanceof GuideAddFriendFragment);
        ListView friends = (ListView) settings.findViewById(R.id.guide_add_friend_fragment_list_view);
        // Clicking the first friend row, built with getView, selects that friend.
        friends.getAdapter().getView(0, null, friends).performClick();
        // The right bar button confirms the friend choice and returns to the settings fragment.
        settings.findViewById(R.id.bar_rightbutton).performClick();
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(settings) instanceof GuideSettingFragment);
        // Saving the new guide finishes the activity with RESULT_OK and the new guide's id.
        settings.findViewById(R.id.bar_rightbutton).performClick();
        handBack(started, settings);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // as a device's clock runs on
        // The title bar shows the guide name in upper case, while the stored name keeps the case
        // as typed.
        assertEquals("HARBOUR DAY", ((TextView) core.findViewById(R.id.actionbar_title)).getText().toString());
        String guideId = shadowOf(settings).getResultIntent().getStringExtra(GuideSettingActivity.GUIDE_ID_KEY);
        JSONObject guide = TBDataManager.getGuideDetails(guideId);
        assertEquals("Harbour day", guide.getString("GuideName"));
        // Spinner index 1 is saved as a Duration of 2.
        assertEquals(2, guide.getInt("Duration"));
        JSONArray participants = new JSONArray(guide.getString("ParticipantList"));
        // Two participants are stored, with the friend first in the list.
        assertEquals(2, participants.length());
        assertEquals("Ben Wong", participants.getJSONObject(0).getString("FullName"));
    }

    @Test
    public void renameFromTheGuideShowsInItsChangeLog() throws Exception {
        GuideFragment guides = openMyGuide();
        final CoreActivity core = controller.get();
        // The guide list is a pull-to-refresh wrapper; getRefreshableView gives the inner ListView
        // that takes item clicks.
        ListView list = ((PullToRefreshListView) guides.getView().findViewById(R.id.main_list)).getRefreshableView();
        list.performItemClick(null, 2, 0); // the guide, below the list's own header and "Upcoming guides"
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        final Fragment detail = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView days = (ListView) detail.getView().findViewById(R.id.drag_sort_list);
        waitFor(() -> days.getAdapter() != null);
        // Edit (the shared guide is locked first), then Guide Settings
        detail.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        final View editMenu = detail.getView().findViewById(R.id.custom_bottom_menu);
        waitFor(() -> editMenu.getVisibility() == View.VISIBLE);
        editMenu.findViewById(R.id.bottom_menu_button_b).performClick();
        Intent started = shadowOf(core).getNextStartedActivity();
        final GuideSettingActivity settings = startedSettings(started);
        // the shared guide's participants show on first opening
        waitFor(() -> ((ViewGroup) settings.findViewById(R.id.guide_setting_fragment_friend_list_linear)).getChildCount() > 0);
        ((TextView) settings.findViewById(R.id.edit_name)).setText("Three nights in Kowloon for $20");
        // Saves the rename; handBack then routes the result to the core.
        settings.findViewById(R.id.bar_rightbutton).performClick();
        handBack(started, settings);
        // Compares ignoring case because the title bar shows the name in upper case.
        waitFor(() -> "Three nights in Kowloon for $20".equalsIgnoreCase(((TextView) core.findViewById(R.id.actionbar_title)).getText().toString()));

        // Opens settings a second time from the edit menu, which is still showing after the first
        // save.
        editMenu.findViewById(R.id.bottom_menu_button_b).performClick();
        final GuideSettingActivity again = startedSettings(shadowOf(core).getNextStartedActivity());
        again.findViewById(R.id.guide_setting_fragment_guide_log_button_linear).performClick();
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(again) instanceof GuideLogFragment);
        ListView log = (ListView) again.findViewById(R.id.guide_log_fragment_list_view);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < log.getAdapter().getCount(); i++)
            lines.append(((TextView) ((ViewGroup) log.getAdapter().getView(i, null, log)).getChildAt(0)).getText()).append('\n');
        assertTrue(lines.toString(), lines.toString().contains("Amy Chan renamed the guide to Three nights in Kowloon for $20\n"));
    }
}
