package com.elrevik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.DiscoverHongKong.MyHKGuide.R;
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
public class CoreActivityTest {

	/** The splash video's end opens the main screen, which shows Home. */
	private CoreActivity start() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		VideoView video = (VideoView) splash.findViewById(R.id.background_view);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CoreActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return core;
	}

	@Test
	public void splashOpensHome() {
		CoreActivity core = start();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof HomeFragment);
	}

	@Test
	public void leftMenuSwitchesSection() {
		CoreActivity core = start();
		View usefulInfo = core.findViewById(R.id.nine_buttons).findViewWithTag("9");
		usefulInfo.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof UsefulInfoFragment);
	}
}
