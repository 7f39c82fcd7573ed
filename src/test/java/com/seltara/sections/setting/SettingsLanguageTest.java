/*
 * Drives the Settings language screen inside the main activity. It opens Settings, then its
 * Language row, and checks that the sub-screen is a SettingsSubFragment. It taps one row and
 * checks which row shows its tick. It then confirms with the bar's right button and checks the
 * stored language preference and the return to SettingsFragment.
 */
package com.seltara.sections.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrevik.core.TestFlows;
import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.seltara.view.sections.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class SettingsLanguageTest extends TestFlows.Clean {

	/** Settings, Language: the tapped row gets the tick, and OK saves that language and goes back. */
	@Test
	public void pickLanguage() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the first findViewById.
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		core.findViewById(R.id.lm_settings_btn).performClick();
		// The click only queues the screen change; idling the main looper runs the queued tasks so
		// the next screen is attached before its views are looked up.
		ShadowLooper.idleMainLooper();
		core.findViewById(R.id.setting_fragment_language_button_relative).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsSubFragment);

		// Each row follows its separator line: row i is child 2i+1.
		LinearLayout rows = (LinearLayout) core.findViewById(R.id.setting_sub_fragment_linear);
		// Six children are three rows, each after its separator, so the rows are at indexes 1, 3
		// and 5.
		assertEquals(3 * 2, rows.getChildCount());
		// Child 5 is row 2 (2 × 2 + 1), the last row.
		rows.getChildAt(5).performClick();
		// A row's second child is its tick: it should be visible on the tapped row and gone on row
		// 0 (child 1).
		assertEquals(View.VISIBLE, ((ViewGroup) rows.getChildAt(5)).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) rows.getChildAt(1)).getChildAt(1).getVisibility());

		core.findViewById(R.id.bar_rightbutton).performClick();
		ShadowLooper.idleMainLooper();
		// The expected preference is 2, the same number as the tapped row's index.
		assertEquals(2, DCGlobal.DCLanguage.getLanguagePref(core));
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsFragment);
	}
}
