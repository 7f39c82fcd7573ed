/*
 * Drives the main screen from launch. The splash video's completion is fired by hand, and the
 * intent it starts builds CoreActivity. The tests then tap left-menu buttons found by tag inside
 * nine_buttons and check the current fragment, the selection, the fade and the labels. Most tests
 * go through start(), which waits for Home's sections from the server that the WithServer base
 * starts for the class.
 */
package com.elrevik.core;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.ui.IconTextView;
import com.seltara.view.sections.BottomMenuView;
import com.seltara.view.sections.HomeFragment;
import com.seltara.view.sections.UsefulInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class CoreActivityTest extends TestFlows.WithServer {

	/** The splash video's end opens the main screen, which shows Home and loads its sections. */
	private CoreActivity start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		VideoView video = (VideoView) splash.findViewById(R.id.background_view);
		// Robolectric plays no video, so the listener the splash registered is called directly
		// with a null player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen must be the main one, and the splash must be finishing, not left under
		// it.
		assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class, next).setup().get();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof HomeFragment);
		final ViewGroup sections = (ViewGroup) core.findViewById(R.id.homeScrollListContainer);
		// Sections come only after the server answers and the looper runs, so this polls instead
		// of asserting once.
		waitFor(() -> sections.getChildCount() > 0);
		return core;
	}

	@Test
	public void splashOpensHomeWithItsSectionsAndWeather() throws Exception {
		CoreActivity core = start();
		final IconTextView temperature = (IconTextView) core.findViewById(R.id.temperature_icontext);
		// The weather text counts as loaded once it ends with the Celsius sign.
		waitFor(() -> temperature.getIconTextView().getText().toString().endsWith("\u2103"));
		assertEquals(View.VISIBLE, core.findViewById(R.id.temp_layout).getVisibility());
	}

	@Test
	public void leftMenuSwitchesSection() throws Exception {
		CoreActivity core = start();
		// Tag "9" is the button whose click brings UsefulInfoFragment.
		View usefulInfo = core.findViewById(R.id.nine_buttons).findViewWithTag("9");
		usefulInfo.performClick();
		// Runs the work the click queued on the main looper before the current fragment is
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof UsefulInfoFragment);
		// a button in an earlier row takes the highlight from the last one
		View ecoupons = core.findViewById(R.id.nine_buttons).findViewWithTag("3");
		ecoupons.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ecoupons.isSelected() && !usefulInfo.isSelected());
	}

	/** Labels that two screens share: My Wishlist's edit button reads Edit, the Settings screen's title reads Settings. */
	@Test
	public void sharedLabelsFitWishlistAndSettings() throws Exception {
		CoreActivity core = start();
		// Tag "4" opens My Wishlist; slot 0 of its bottom menu is the Edit button.
		core.findViewById(R.id.nine_buttons).findViewWithTag("4").performClick();
		ShadowLooper.idleMainLooper();
		View wishlist = DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView();
		assertEquals("Edit", ((BottomMenuView) wishlist.findViewById(R.id.bottom_menu)).getBottomString(0));
		core.findViewById(R.id.lm_settings_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The title is read from the action bar's custom view and shows in upper case.
		assertEquals("SETTINGS", ((TextView) core.getActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
	}

	/** Logged out, My Guide, My Wishlist and My Friends are faded; the others are not. */
	@Test
	public void leftMenuFadesTheSectionsThatNeedALogin() {
		// Needs no sections, so it skips start() and waits for no server answer; the user is
		// logged out because the Clean base clears the account manager after each test.
		View menu = TestFlows.launchCore().findViewById(R.id.nine_buttons);
		for (String tag : new String[] {"2", "4", "6"})
			assertEquals(64, menu.findViewWithTag(tag).getBackground().getAlpha());
		assertEquals(255, menu.findViewWithTag("3").getBackground().getAlpha());
	}
}
