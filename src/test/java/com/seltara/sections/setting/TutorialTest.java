/*
 * Checks the tutorial overlays. Home's SmartTipsDialog should appear after launch. A helper builds
 * further SmartTipsDialog instances to ask whether a given tip image would show. The Settings
 * Tutorial screen's switch is then turned, and its button is pressed. That press starts
 * TutorialActivity, which the test builds from the captured intent to check its first fragment.
 */
package com.seltara.sections.setting;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;

import com.elrevik.core.TestFlows;
import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.ui.SmartTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Tutorial overlays (smart tips) on Home, their settings, and the tutorial slides. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends TestFlows.Clean {

    /**
     * Each call builds a new dialog, so any difference between calls comes from state kept outside
     * the instance. A tip counts as shown when initSmartTips leaves the dialog not dismissing.
     */
    private static boolean tipShows(CoreActivity core, int image) {
        SmartTipsDialog tip = new SmartTipsDialog(core);
        tip.initSmartTips(true, new Rect(), image, null, false);
        return !tip.getIsDismissing();
    }

    @Test
    public void homeShowsItsTipOnceAndSettingsOpenTheSlides() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        // Home shows its tip once all its sections are laid out.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SmartTipsDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof SmartTipsDialog && tip.isShowing());
        // A tip set to "next time" shows once, then never again.
        assertEquals(false, tipShows(core, R.drawable.st_02));
        assertEquals(true, tipShows(core, R.drawable.st_03));

        core.findViewById(R.id.lm_settings_btn).performClick();
        ShadowLooper.idleMainLooper();
        core.findViewById(R.id.setting_fragment_tutorial_button_relative).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsTutorialFragment);
        // Turning My Guide's tips off hides them all.
        core.findViewById(R.id.STT_MyGuideSwitch).performClick();
        // No looper idle runs between the switch click and this check, so the switch must take
        // effect during performClick itself.
        assertEquals(false, tipShows(core, R.drawable.st_04));

        core.findViewById(R.id.setting_tutorial_fragment_tutorial_button).performClick();
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds TutorialActivity from that intent itself.
        Intent slides = shadowOf(core).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), slides.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, slides).setup().get();
        assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(tutorial) instanceof SettingsTutorialSlidesFragment);
    }
}
