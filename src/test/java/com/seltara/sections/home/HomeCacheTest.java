/*
 * Robolectric tests of the home page cache kept by HomeCacheHelper. A full start of CoreActivity
 * fills the home section container and records a reload time in the "HomepageLastReload"
 * preferences, which isCacheDataValid checks against a 30-minute window. The tests check three
 * things: a second start while offline rebuilds the same number of sections from the kept data,
 * changing the language preference or calling clear makes that data invalid, and a pull-to-refresh
 * writes a newer reload time. Each test calls homeSections to run the main looper until the page
 * has finished loading.
 */
package com.seltara.sections.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.elrevik.core.TestFlows;
import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.ui.SmartTipsDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home page is kept for 30 minutes, for the same user and language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class HomeCacheTest extends TestFlows.Clean {

	/**
	 * Runs the main looper until a tip dialog appears that is newer than the one seen on entry,
	 * taking that as the sign that every section is in. It gives up after 500 rounds of 10 ms,
	 * about five seconds, and returns the container either way, so a timeout shows up as a failing
	 * child-count check rather than an exception.
	 */
	private static ViewGroup homeSections(CoreActivity core) throws InterruptedException {
		// Remembered so that a tip dialog left by an earlier activity cannot end the wait at once.
		Dialog before = ShadowDialog.getLatestDialog();
		ViewGroup sections = (ViewGroup) core.findViewById(R.id.homeScrollListContainer);
		// Sections are added one by one; all are in once Home shows its tip.
		for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof SmartTipsDialog)); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return sections;
	}

	/** Offline, a second start shows the home page kept from the first one. */
	@Test
	public void offlineStartShowsTheKeptHomePage() throws Exception {
		CoreActivity first = Robolectric.buildActivity(CoreActivity.class).setup().get();
		int count = homeSections(first).getChildCount();
		assertTrue(count > 0);
		// Lets pending posts run, so the cache write that follows loading is done before validity
		// is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(HomeCacheHelper.isCacheDataValid(first, 30));

		ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the second activity see no connection, so its sections can
		// only come from the kept page, and their count must equal the first start's.
		shadowOf(cm).setActiveNetworkInfo(null);
		CoreActivity second = Robolectric.buildActivity(CoreActivity.class).setup().get();
		assertEquals(count, homeSections(second).getChildCount());
	}

	@Test
	public void keptPageIsNotReusedForAnotherLanguageOrAfterClearing() throws Exception {
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).get();
		// Writes a minimal payload directly, with no load, so validity depends only on the stored
		// time, user and language.
		HomeCacheHelper.cacheData(core, new JSONObject().put("PromotionList", new JSONObject()));
		assertTrue(HomeCacheHelper.isCacheDataValid(core, 30));
		// A different language preference makes the kept page invalid; switching back before clear
		// leaves clear as the only reason for the final false.
		DCGlobal.DCLanguage.setLanguagePref(1, core);
		assertEquals(false, HomeCacheHelper.isCacheDataValid(core, 30));
		DCGlobal.DCLanguage.setLanguagePref(0, core);
		HomeCacheHelper.clear(core);
		assertEquals(false, HomeCacheHelper.isCacheDataValid(core, 30));
	}

	/** Pulling Home down drops the kept page and fetches it again. */
	@Test
	public void pullToRefreshFetchesTheHomePageAgain() throws Exception {
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		homeSections(core);
		ShadowLooper.idleMainLooper();
		// 0 is the default when nothing is stored, so a positive value proves the first load
		// recorded a time.
		long kept = core.getSharedPreferences("HomepageLastReload", 0).getLong("lastReloadTime", 0);
		assertTrue(kept > 0);
		// The short sleep lets the time written by the refresh be strictly greater than kept.
		Thread.sleep(5);
		// the pull gesture's end, as the support library's SwipeRefreshLayout reports it
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		// The listener sits in a private field with no getter, so it must be made accessible
		// before the one registered on the home scroll view can be read.
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(core.findViewById(R.id.homeMainScrollView))).onRefresh();
		// Waits for the refetched page to finish loading before its new reload time is compared.
		homeSections(core);
		assertTrue(core.getSharedPreferences("HomepageLastReload", 0).getLong("lastReloadTime", 0) > kept);
	}
}
