package com.seltara.view.sections;

import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.Global;
import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Home as the main screen first shows it: its greeting under the weather bar, readable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest extends TestFlows.Clean {

	private CoreActivity core;
	private View greeting;
	private final int[] at = new int[2];

	@Before
	public void openHome() throws Exception {
		core = launchCore();
		final View cell = core.findViewById(R.id.homeGreetingCell);
		greeting = core.findViewById(R.id.greetingTitleCell);
		// once Home's sections are in, the greeting fades and slides into place
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return cell.getAlpha() == 1 && greeting.getAlpha() == 1 && greeting.getTranslationY() == 0;
		});
		greeting.getLocationOnScreen(at);
	}

	@Test
	public void greetingStartsBelowTheWeatherBar() {
		View bar = core.findViewById(R.id.weather_bar);
		int[] barAt = new int[2];
		bar.getLocationOnScreen(barAt);
		assertTrue(at[1] >= barAt[1] + bar.getHeight());
	}

	/** The white greeting needs what is drawn behind it dark enough (3:1 against white). */
	@Test
	public void greetingIsDrawnOnADarkBackground() {
		View root = core.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		assertTrue(Color.luminance(shot.getPixel(at[0] + 1, at[1] + greeting.getHeight() / 2)) < 0.3f);
	}

	/** Weather that comes without a weather code still shows its time and temperature. */
	@Test
	public void weatherWithoutACodeStillShows() throws Exception {
		assertTrue(Global.AppGlobal.reloadWeatherBar(new JSONObject().put("CurrentTime", "/Date(1400000000000)/").put("Temperature", 25)));
	}
}
