package com.elrevik.core;

import android.content.Intent;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import apistandin.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class ShellProbeTest {
	static ApiServer server;
	@BeforeClass public static void s() throws Exception { server = ApiServer.start(0); System.setProperty("tb.api.domain", server.url()); }
	@AfterClass public static void e() { System.clearProperty("tb.api.domain"); server.stop(); }
	@Test
	public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class, new Intent()).setup().get();
		for (int i = 0; i < 300; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
		ViewGroup c = (ViewGroup) core.findViewById(R.id.homeScrollListContainer);
		System.out.println("PROBE children=" + c.getChildCount());
		com.elrevik.ui.IconTextView t = (com.elrevik.ui.IconTextView) core.findViewById(R.id.temperature_icontext);
		System.out.println("PROBE temp=" + t.getIconTextView().getText() + " vis=" + core.findViewById(R.id.temp_layout).getVisibility() + " bar=" + core.findViewById(R.id.weather_bar).getVisibility() + " time=" + ((com.elrevik.ui.IconTextView) core.findViewById(R.id.time_icontext)).getIconTextView().getText());
	}
}
