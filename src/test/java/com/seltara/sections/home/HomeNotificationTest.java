package com.seltara.sections.home;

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
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;

import apistandin.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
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
public class HomeNotificationTest {

	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("tb.api.domain", server.url());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("tb.api.domain");
		server.stop();
	}

	@After
	public void forgetLogin() {
		DCAccountManager.instance = null;
	}

	private static JSONObject call(String api, JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/API/v1/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static JSONObject signUp(String name, String email) throws Exception {
		String md5 = DCGlobal.DCData.md5("secret");
		call("SignUp", new JSONObject().put("FullName", name).put("UserEmail", email).put("Password", md5));
		return call("LoginByEmail", new JSONObject().put("UserEmail", email).put("Password", md5));
	}

	/** A friend request shows in the notification list; accepting it makes the two friends. */
	@Test
	public void acceptFriendRequestFromNotifications() throws Exception {
		JSONObject ann = signUp("Ann", "ann@example.com");
		JSONObject bob = signUp("Bob", "bob@example.com");
		String annToken = ann.getString("Token");
		call("SendFriendRequest", new JSONObject().put("LoginToken", bob.getString("Token"))
				.put("FriendId", ann.getJSONObject("User").getString("UserId")));
		// Ann logs in on the main screen.
		Robolectric.buildActivity(CoreActivity.class).setup();
		DCAccountManager.getInstance().setDataByJSONObject(ann);
		JSONObject list = call("GetNotificationList", new JSONObject().put("LoginToken", annToken)).getJSONObject("NotificationList");

		Intent intent = new Intent().putExtra("dataObject", list.toString());
		HomeNotificationActivity activity = Robolectric.buildActivity(HomeNotificationActivity.class, intent).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.home_notification_list_view);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals(activity.getString(R.string.ReceiveFriendRequst).replace("{FULL_NAME}", "Bob"),
				((TextView) row.findViewById(R.id.home_notification_title)).getText().toString());

		((ViewGroup) row.findViewById(R.id.notification_action_cotainer)).getChildAt(0).performClick();
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		assertEquals("AcceptRequest", shadowOf(activity).getResultIntent().getStringExtra("Type"));
		JSONObject friend = call("GetFriendList", new JSONObject().put("LoginToken", annToken)).getJSONArray("FriendList").getJSONObject(0);
		assertEquals("Bob", friend.getString("FullName"));
	}

	/** Job 10 from Home: the notice badge counts the unread ones, its button opens them, and they are then marked read. */
	@Test
	public void homeNoticeButtonOpensTheListWhichMarksItRead() throws Exception {
		JSONObject cat = signUp("Cat", "cat@example.com");
		JSONObject dan = signUp("Dan", "dan@example.com");
		call("SendFriendRequest", new JSONObject().put("LoginToken", dan.getString("Token"))
				.put("FriendId", cat.getJSONObject("User").getString("UserId")));
		DCAccountManager.getInstance().setActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		DCAccountManager.getInstance().setDataByJSONObject(cat);
		CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		TextView badge = (TextView) core.findViewById(R.id.actionbar_badgenumber);
		for (int i = 0; i < 1000 && !"1".contentEquals(badge.getText()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals("1", badge.getText().toString());

		core.findViewById(R.id.bar_rightbutton).performClick();
		Intent open = shadowOf(core).getNextStartedActivity();
		assertEquals(HomeNotificationActivity.class.getName(), open.getComponent().getClassName());
		HomeNotificationActivity activity = Robolectric.buildActivity(HomeNotificationActivity.class, open).setup().get();
		assertEquals(1, ((ListView) activity.findViewById(R.id.home_notification_list_view)).getAdapter().getCount());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		JSONObject note = null;
		for (int i = 0; i < 500 && (note == null || !note.optBoolean("IsRead")); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			note = call("GetNotificationList", new JSONObject().put("LoginToken", cat.getString("Token")))
					.getJSONObject("NotificationList").getJSONArray("Items").getJSONObject(0);
		}
		assertTrue(note.getBoolean("IsRead"));
	}
}
