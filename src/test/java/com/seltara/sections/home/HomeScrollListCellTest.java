/*
 * Tests how HomeScrollListCell picks the activity it starts when a promotion is tapped, from the
 * promotion's TargetType and TargetData. tap builds a fresh cell for each case, fills it with a
 * promotion whose TargetData is a JSON string, clears the recorded intents and clicks the cell,
 * returning the next started intent, or null if nothing started.
 */
package com.seltara.sections.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elrevik.core.TestFlows;
import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.seltara.sections.poi.PoiActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class HomeScrollListCellTest extends TestFlows.Clean {

	private static Intent tap(CoreActivity core, int targetType, JSONObject targetData) throws Exception {
		HomeScrollListCell cell = new HomeScrollListCell(core);
		// The empty Display array leaves the promotion with nothing to display, so only the target
		// fields matter here.
		cell.initEvent(new JSONObject().put("PromotionId", "7").put("PromotionName", "Spring fair")
				.put("Display", new JSONArray()).put("TargetType", targetType).put("TargetData", targetData.toString()), null);
		// Cleared so an intent from setup or an earlier tap cannot be taken for this one.
		shadowOf(core).clearNextStartedActivities();
		((View) cell.findViewById(R.id.btnMoreOfScrollListCell).getParent()).performClick();
		// Null when the tap started nothing, which is what the link-less case expects.
		return shadowOf(core).getNextStartedActivity();
	}

	/** A promotion's TargetType picks what a tap opens: 300 a web link, 205 the place's details. */
	@Test
	public void promotionTapFollowsTargetType() throws Exception {
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();

		Intent web = tap(core, 300, new JSONObject().put("Url", "http://example.com/fair"));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.com/fair", web.getDataString());
		assertEquals(null, tap(core, 300, new JSONObject().put("Title", "Spring fair"))); // no link: no browser opens on nothing

		// For type 205 the place's address id reaches PoiActivity under its POI_ADDRESS_ID key.
		Intent poi = tap(core, 205, new JSONObject().put("PoiId", "p1").put("PoiAddressId", "a1"));
		assertEquals(PoiActivity.class.getName(), poi.getComponent().getClassName());
		assertEquals("a1", poi.getStringExtra(PoiActivity.POI_ADDRESS_ID));
	}
}
