package com.seltara.sections.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.data.DCAccountManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class HomeGreetingCellTest {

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
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		if (offset > 12) offset -= 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** A guest is greeted by the time of day, with no name, and asked to log in. */
	@Test
	public void guestGreetingFollowsTimeOfDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		setLocalHour(9);
		HomeGreetingCell morning = new HomeGreetingCell(activity);
		String content = morning.initData(activity, null);
		assertEquals(activity.getString(R.string.Home_Greeting_Title_Morning).replace("%s", ""), morning.greetingTitle);
		assertEquals(activity.getString(R.string.Home_Msg_NoLogin), content);

		setLocalHour(20);
		HomeGreetingCell evening = new HomeGreetingCell(activity);
		evening.initData(activity, null);
		assertEquals(activity.getString(R.string.Home_Greeting_Title_Evening).replace("%s", ""), evening.greetingTitle);
	}

	/** A weather warning shows its name and time, and tapping it opens the weather site. */
	@Test
	public void warningOpensWeatherSite() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomeGreetingCell cell = new HomeGreetingCell(activity);
		cell.initData(activity, new JSONArray().put(new JSONObject().put("Code", "VeryHotWeatherWarning").put("IssueTime", "/Date(1500000000000)/")));
		TextView message = (TextView) cell.findViewById(R.id.WeatherWarningCellContent);
		assertTrue(message.getText().toString().startsWith(activity.getString(R.string.VeryHotWeatherWarning) + " since "));
		cell.findViewById(R.id.weather_warning_linearLayout).performClick();
		assertEquals("http://www.weather.gov.hk/contente.htm", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
