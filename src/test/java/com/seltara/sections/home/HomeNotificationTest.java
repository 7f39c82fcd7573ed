/*
 * Notification tests against the test server reached through TestFlows.call. Users are signed up,
 * one sends the other a friend request, and the receiver's account is set in DCAccountManager
 * before screens are built. The first test gives HomeNotificationActivity the server's
 * notification list as a JSON string extra and accepts the request from its row. The second starts
 * from Home, reads the unread badge, follows its button to the list and waits until the server
 * reports the item as read.
 */
package com.seltara.sections.home;

import static com.elrevik.core.TestFlows.waitFor;
import static com.elrevik.core.TestFlows.signUp;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.data.DCAccountManager;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class HomeNotificationTest extends TestFlows.WithServer {

	/** A friend request shows in the notification list; accepting it makes the two friends. */
	@Test
	public void acceptFriendRequestFromNotifications() throws Exception {
		JSONObject ann = signUp("Ann", "ann@example.com", "secret");
		JSONObject bob = signUp("Bob", "bob@example.com", "secret");
		// The receiver's token is kept for the later server calls that read her notifications and
		// friends.
		String annToken = ann.getString("Token");
		// The sender's token goes with the receiver's user id, so the request lands in the
		// receiver's notification list.
		call("SendFriendRequest", new JSONObject().put("LoginToken", bob.getString("Token"))
				.put("FriendId", ann.getJSONObject("User").getString("UserId")));
		// Ann logs in on the main screen.
		Robolectric.buildActivity(CoreActivity.class).setup();
		DCAccountManager.getInstance().setDataByJSONObject(ann);
		JSONObject list = call("GetNotificationList", new JSONObject().put("LoginToken", annToken)).getJSONObject("NotificationList");

		// The list is passed serialised under the "dataObject" extra.
		Intent intent = new Intent().putExtra("dataObject", list.toString());
		HomeNotificationActivity activity = Robolectric.buildActivity(HomeNotificationActivity.class, intent).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.home_notification_list_view);
		// Builds row 0 straight from the adapter, which gives the row's views without waiting for
		// the list to lay itself out.
		View row = listView.getAdapter().getView(0, null, listView);
		// The title template's {FULL_NAME} placeholder is filled with the sender's name.
		assertEquals(activity.getString(R.string.ReceiveFriendRequst).replace("{FULL_NAME}", "Bob"),
				((TextView) row.findViewById(R.id.home_notification_title)).getText().toString());

		((ViewGroup) row.findViewById(R.id.notification_action_cotainer)).getChildAt(0).performClick();
		// Accepting finishes the activity once the action has gone through, so finishing is polled
		// for rather than expected at once.
		waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		// The result intent's "Type" extra tells the caller which action was taken.
		assertEquals("AcceptRequest", shadowOf(activity).getResultIntent().getStringExtra("Type"));
		// The sender appearing in the receiver's friend list on the server proves the acceptance
		// reached the server, not just the screen.
		JSONObject friend = call("GetFriendList", new JSONObject().put("LoginToken", annToken)).getJSONArray("FriendList").getJSONObject(0);
		assertEquals("Bob", friend.getString("FullName"));
	}

	/** From Home: the notice badge counts the unread ones, its button opens them, and they are then marked read. */
	@Test
	public void homeNoticeButtonOpensTheListWhichMarksItRead() throws Exception {
		JSONObject cat = signUp("Cat", "cat@example.com", "secret");
		JSONObject dan = signUp("Dan", "dan@example.com", "secret");
		call("SendFriendRequest", new JSONObject().put("LoginToken", dan.getString("Token"))
				.put("FriendId", cat.getJSONObject("User").getString("UserId")));
		// The account manager is given an activity before its data is set, and both are set before
		// Home launches, so Home starts logged in.
		DCAccountManager.getInstance().setActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		DCAccountManager.getInstance().setDataByJSONObject(cat);
		CoreActivity core = launchCore();
		final TextView badge = (TextView) core.findViewById(R.id.actionbar_badgenumber);
		// The badge is filled once Home has fetched the count, so it is polled; one pending
		// request should give "1".
		waitFor(() -> "1".contentEquals(badge.getText()));
		assertEquals("1", badge.getText().toString());

		core.findViewById(R.id.bar_rightbutton).performClick();
		// Robolectric only records the started intent, so the notification activity is built by
		// hand from it next.
		Intent open = shadowOf(core).getNextStartedActivity();
		assertEquals(HomeNotificationActivity.class.getName(), open.getComponent().getClassName());
		HomeNotificationActivity activity = Robolectric.buildActivity(HomeNotificationActivity.class, open).setup().get();
		assertEquals(1, ((ListView) activity.findViewById(R.id.home_notification_list_view)).getAdapter().getCount());
		// Runs two seconds of posted work on the main looper so that delayed tasks on the list
		// screen can fire.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// Polls the server until its first notification item is marked read.
		waitFor(() -> call("GetNotificationList", new JSONObject().put("LoginToken", cat.getString("Token")))
				.getJSONObject("NotificationList").getJSONArray("Items").getJSONObject(0).getBoolean("IsRead"));
	}
}
