/*
 * Drives Useful Info from the main activity. The nine_buttons view's child tagged "9" opens the
 * section, and each test then opens cells within it. The first test sets language preference 2 and
 * checks the About page URL in its web view and the version text in the disclaimer HTML. The
 * second sets preference 0 and opens the Discover cell as a fragment. It then goes back and checks
 * that the Hong Kong cell starts a view intent with the English path in its URL.
 */
package com.seltara.sections.usefulinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.elrevik.core.TestFlows;
import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class AboutThisAppTest extends TestFlows.Clean {

	/** Useful Info, About this app: the page and the disclaimer of the chosen language, with the app's version. */
	@Test
	public void showsDisclaimerWithVersion() {
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		// The preference is set after setup but before the section opens, so the screens read it
		// when they are created.
		DCGlobal.DCLanguage.setLanguagePref(2, core);
		core.findViewById(R.id.nine_buttons).findViewWithTag("9").performClick();
		ShadowLooper.idleMainLooper();
		core.findViewById(R.id.ButtonAboutThisApp).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FragmentAboutThisApp);

		WebView about = (WebView) core.findViewById(R.id.UsefulInfoAboutThisApp);
		// With preference 2 the page with the _sc suffix is expected.
		assertEquals("file:///android_asset/aboutThisApp/about_this_app_sc.html", shadowOf(about).getLastLoadedUrl());
		// The disclaimer is loaded as data with a base URL rather than from a URL, so the check
		// reads the HTML string that was passed in.
		String disclaimer = shadowOf((WebView) core.findViewById(R.id.UsefulInfoDisclaimer)).getLastLoadDataWithBaseURL().data;
		assertTrue(disclaimer, disclaimer.contains("版本 1.0"));
	}

	/** Useful Info: Discover opens the guide page, Hong Kong the tourism site in the app's language. */
	@Test
	public void cellsOpenTheirPages() {
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		DCGlobal.DCLanguage.setLanguagePref(0, core);
		core.findViewById(R.id.nine_buttons).findViewWithTag("9").performClick();
		ShadowLooper.idleMainLooper();
		core.findViewById(R.id.ButtonDiscoverHongKong).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FragmentDiscoverHongKong);
		// Going back returns to the Useful Info list, where the Hong Kong button can be found.
		core.onBackPressed();
		ShadowLooper.idleMainLooper();
		core.findViewById(R.id.ButtonHongKong).performClick();
		// The site is not opened in the app: the cell starts an ACTION_VIEW intent, and with
		// preference 0 its URL must contain "/eng/".
		Intent site = shadowOf(core).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertTrue(site.getDataString(), site.getDataString().contains("/eng/"));
	}
}
