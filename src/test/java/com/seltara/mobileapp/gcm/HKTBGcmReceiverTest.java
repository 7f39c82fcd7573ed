/*
 * Drives push handling end to end: users are made and linked on the server, the app logs in, and a
 * C2DM RECEIVE broadcast carrying a message is sent to the app's package. The test then checks the
 * notification's text and follows its content intent into HomeNotificationActivity. A second test
 * starts CoreActivity and waits until push registration has stored its ids in the package's shared
 * preferences.
 */
package com.seltara.mobileapp.gcm;

import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.signUp;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;

import com.elrevik.core.TestFlows;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.data.TBGcmHelper;
import com.seltara.sections.home.HomeNotificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message that reaches the app shows a notification that opens the user's notification list. */
@RunWith(RobolectricTestRunner.class)
public class HKTBGcmReceiverTest extends TestFlows.WithServer {

    @Test
    public void pushMessageIsShownAsANotificationThatOpensTheUsersList() throws Exception {
        JSONObject eve = signUp("Eve", "eve@example.com", "secret");
        // Fay and Gus each send Eve a friend request with their own sign-up token, and Eve's
        // notification list is expected to hold two rows at the end.
        for (String name : new String[] { "Fay", "Gus" })
            call("SendFriendRequest", new JSONObject().put("LoginToken", signUp(name, name + "@example.com", "secret").getString("Token"))
                    .put("FriendId", eve.getJSONObject("User").getString("UserId")));
        launchCore();
        login("eve@example.com", "secret");
        Application app = RuntimeEnvironment.getApplication();
        // The "message" extra is the text the notification must show.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Your guide was updated"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's work may finish later, so the test waits for exactly one notification
        // before reading it.
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your guide was updated", shadowOf(notification).getContentText().toString());
        // The saved intent is what the notification would open, so starting
        // HomeNotificationActivity with it checks where a tap leads.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        HomeNotificationActivity list = Robolectric.buildActivity(HomeNotificationActivity.class, open).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.home_notification_list_view)).getAdapter().getCount());
    }

    /** The main screen registers for push with the run's API stand-in and keeps both ids. */
    @Test
    public void mainScreenRegistersForPush() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        SharedPreferences prefs = core.getSharedPreferences(core.getPackageName(), Context.MODE_PRIVATE);
        // Waits only for AZURE_ID; the registration id is then expected to be stored as well.
        waitFor(() -> !prefs.getString(TBGcmHelper.AZURE_ID, "").isEmpty());
        assertEquals(false, prefs.getString(TBGcmHelper.PROPERTY_REG_ID, "").isEmpty());
        assertEquals(false, prefs.getString(TBGcmHelper.AZURE_ID, "").isEmpty());
    }
}
