package com.seltara.mobileapp.gcm;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elrevik.core.TestFlows;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.data.TBGcmHelper;
import com.seltara.sections.home.HomeNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 25: a push message that reaches the app shows a notification that opens the notification list. */
@RunWith(RobolectricTestRunner.class)
public class HKTBGcmReceiverTest extends TestFlows.Clean {

    @Test
    public void pushMessageIsShownAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Ben Wong accepted your friend request"));
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ben Wong accepted your friend request", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeNotificationActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Job 25: the main screen registers for push with the run's API stand-in and keeps both ids. */
    @Test
    public void mainScreenRegistersForPush() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        SharedPreferences prefs = core.getSharedPreferences(core.getPackageName(), Context.MODE_PRIVATE);
        waitFor(() -> !prefs.getString(TBGcmHelper.AZURE_ID, "").isEmpty());
        assertEquals(false, prefs.getString(TBGcmHelper.PROPERTY_REG_ID, "").isEmpty());
        assertEquals(false, prefs.getString(TBGcmHelper.AZURE_ID, "").isEmpty());
    }
}
