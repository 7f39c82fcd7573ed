/*
 * Tests what the home greeting cell shows a guest and what the weather warning on Home does.
 * setLocalHour moves the default time zone so the local clock reads a chosen hour, and restoreZone
 * puts the original back after each test. startLoggedOut clears the account singleton before each
 * test, so the cell takes its guest path. The warning test sets a system property before Home
 * loads its weather, then follows the warning's tap to the browser intent.
 */
package com.seltara.sections.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.TestFlows;
import com.elrevik.core.data.DCAccountManager;

import java.util.Calendar;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class HomeGreetingCellTest extends TestFlows.Clean {

	/**
	 * Captured when the test instance is built, before any test changes the default, so
	 * restoreZone can put it back.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	@Before
	public void startLoggedOut() {
		DCAccountManager.instance = null;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/** Picks a default time zone in which the local hour is now the given one. */
	private static void setLocalHour(int hour) {
		// Worked example: for a wanted hour of 9 with UTC hour 22, (9 - 22) % 24 is -13, adding 24
		// gives 11, and % 24 keeps 11, so the zone becomes GMT+11:00. The second modulo keeps the
		// result in 0..23 even when the difference is negative.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		// Offsets above 12 are moved into -11..-1, so 20 becomes -4, which keeps the zone id
		// within the usual GMT range.
		if (offset > 12) offset -= 24;
		// "%+03d" gives a sign and two digits, such as GMT+11:00 or GMT-04:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** A guest is greeted by the time of day, with no name, and asked to log in. */
	@Test
	public void guestGreetingFollowsTimeOfDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		setLocalHour(9);
		HomeGreetingCell morning = new HomeGreetingCell(activity);
		String content = morning.initData(activity, null);
		// The title resource holds a %s placeholder for a name; a guest has none, so the
		// placeholder is removed before comparing.
		assertEquals(activity.getString(R.string.Home_Greeting_Title_Morning).replace("%s", ""), morning.greetingTitle);
		assertEquals(activity.getString(R.string.Home_Msg_NoLogin), content);

		setLocalHour(20);
		HomeGreetingCell evening = new HomeGreetingCell(activity);
		evening.initData(activity, null);
		assertEquals(activity.getString(R.string.Home_Greeting_Title_Evening).replace("%s", ""), evening.greetingTitle);
	}

	/** With the API stand-in's temperature set cold, Home from the start shows the cold weather warning, whose tap opens the weather site. */
	@Test
	public void coldWarningOnHomeOpensWeatherSite() throws Exception {
		// Set before launch so the value is in place when Home first loads the weather; the
		// finally block clears it so other tests do not see it.
		System.setProperty("tb.weather.temperature", "8");
		try {
			final CoreActivity core = TestFlows.launchCore();
			TestFlows.waitFor(() -> core.findViewById(R.id.WeatherWarningCellContent) != null);
			TextView message = (TextView) core.findViewById(R.id.WeatherWarningCellContent);
			assertTrue(message.getText().toString().startsWith(core.getString(R.string.ColdWeatherWarning) + " since "));
			core.findViewById(R.id.weather_warning_linearLayout).performClick();
			Intent web;
			// Skips any other activities started during launch until the first VIEW intent; the
			// condition does all the work, so the body is empty, and if none is found web is null
			// and the next line throws.
			while ((web = shadowOf(core).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(web.getAction())) { }
			assertEquals("http://www.weather.gov.hk/contente.htm", web.getDataString());
		} finally {
			System.clearProperty("tb.weather.temperature");
		}
	}
}
