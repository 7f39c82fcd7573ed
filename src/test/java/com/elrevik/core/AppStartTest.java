package com.elrevik.core;

import static com.elrevik.core.TestFlows.shows;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.view.sections.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as Android starts the app: the API stand-in serves on 127.0.0.1 (apistandin.TestRunServer,
 * port from setting tb.server.port, 0 = any free one), the launcher activity plays the splash video to
 * its end, the main screen shows Home with the server's data, and a PNG of that screen goes to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends TestFlows.Clean {

	@Test
	public void startReachesHomeWithServerData() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		VideoView video = (VideoView) splash.findViewById(R.id.background_view);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class, next).setup().get();

		// Home asks the server for its page; its sections appear once the answer is laid out.
		waitFor(() -> core.findViewById(R.id.homeScrollListContainer) != null
				&& ((ViewGroup) core.findViewById(R.id.homeScrollListContainer)).getChildCount() > 0);
		ViewGroup sections = (ViewGroup) core.findViewById(R.id.homeScrollListContainer);
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		Fragment screen = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
		assertTrue(screen instanceof HomeFragment);
		// the first promotion is the server's first coupon company
		assertTrue(shows(sections, "Harbour Tea House"));

		View root = core.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("Start reached " + core.getClass().getSimpleName() + " showing " + screen.getClass().getSimpleName()
				+ " with " + sections.getChildCount() + " sections from the API stand-in at " + System.getProperty("tb.api.domain") + "; screen saved to " + png.getAbsolutePath());
	}
}
