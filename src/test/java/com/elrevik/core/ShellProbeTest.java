package com.elrevik.core;

import android.content.Intent;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class ShellProbeTest {
	@Test
	public void probe() {
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class, new Intent()).setup().get();
		ShadowLooper.idleMainLooper();
		StringBuilder sb = new StringBuilder();
		for (String tag : System.getProperty("probe.tags", "2,3,4,5,6,7,8,9,1").split(",")) {
			try {
				View b = core.findViewById(R.id.nine_buttons).findViewWithTag(tag);
				b.setEnabled(true);
				b.performClick();
				ShadowLooper.idleMainLooper();
				sb.append(tag + " OK " + DCGlobal.FragmentActivityUtils.getCurrentFragment(core) + "\n");
			} catch (Throwable t) {
				java.io.StringWriter w = new java.io.StringWriter();
				t.printStackTrace(new java.io.PrintWriter(w));
				String[] l = w.toString().split("\n");
				sb.append(tag + " FAIL ");
				for (int i = 0; i < Math.min(12, l.length); i++) sb.append(l[i]).append("\n");
			}
		}
		run(sb, "settings", () -> { core.findViewById(R.id.lm_settings_btn).performClick(); ShadowLooper.idleMainLooper(); sb.append(DCGlobal.FragmentActivityUtils.getCurrentFragment(core)); });
		run(sb, "startup", () -> { Intent i = org.robolectric.Shadows.shadowOf(core).getNextStartedActivity(); sb.append(i); Robolectric.buildActivity(StartupActivity.class, i).setup(); ShadowLooper.idleMainLooper(); });
		run(sb, "login", () -> { core.findViewById(R.id.login_button).performClick(); Intent i = org.robolectric.Shadows.shadowOf(core).getNextStartedActivity(); sb.append(i); Robolectric.buildActivity(NavigationActivity.class, i).setup(); ShadowLooper.idleMainLooper(); });
		run(sb, "signup", () -> { core.findViewById(R.id.signup_button).performClick(); Intent i = org.robolectric.Shadows.shadowOf(core).getNextStartedActivity(); sb.append(i); Robolectric.buildActivity(NavigationActivity.class, i).setup(); ShadowLooper.idleMainLooper(); });
		run(sb, "leftbtn", () -> { core.findViewById(R.id.bar_leftbutton).performClick(); ShadowLooper.idleMainLooper(); sb.append(core.getSlidingMenu().isMenuShowing()); core.onBackPressed(); sb.append(core.getSlidingMenu().isMenuShowing()); });
		run(sb, "homebottom", () -> { View m = core.findViewById(R.id.home_bottom_menu); sb.append(m.getVisibility()); View b = m.findViewById(R.id.bottom_menu_button_a); sb.append(" " + b.getTag()); b.performClick(); ShadowLooper.idleMainLooper(); sb.append(" " + DCGlobal.FragmentActivityUtils.getCurrentFragment(core)); });
		run(sb, "weather", () -> { Global.AppGlobal.toggleWeatherBar(false, false); ShadowLooper.idleMainLooper(); sb.append(core.findViewById(R.id.weather_bar).getVisibility()); });
		System.out.println("PROBE\n" + sb);
	}
	interface R0 { void r() throws Exception; }
	static void run(StringBuilder sb, String n, R0 r) {
		try { sb.append(n + ": "); r.r(); sb.append(" OK\n"); } catch (Throwable t) {
			java.io.StringWriter w = new java.io.StringWriter();
			t.printStackTrace(new java.io.PrintWriter(w));
			String[] l = w.toString().split("\n");
			sb.append(" FAIL ");
			for (int i = 0; i < Math.min(14, l.length); i++) sb.append(l[i]).append("\n");
		}
	}
}
