/*
 * Turns each incoming push broadcast that carries a non-empty "message" extra into a system
 * notification. onReceive keeps the broadcast alive with goAsync and asks the online API for the
 * user's notification list. Every callback of that request calls show and then finishes the
 * pending result, so the notification appears once whether the request succeeds or fails. show
 * builds the notification and attaches the fetched list, or an empty one, to the intent that a tap
 * opens.
 */
package com.seltara.mobileapp.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.sections.home.HomeNotificationActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push messages sent to the registration id that TBGcmHelper publishes, and shows
 * each one's "message" as a notification. A tap opens the notification list.
 */
public class HKTBGcmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "push";
	/**
	 * Fixed id, so each new push replaces the notification already shown instead of adding another
	 * one.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String message = intent.getStringExtra("message");
		// A broadcast with a missing or empty "message" extra produces no notification and no API
		// call.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		// The tap opens the list as Home's notice button does, with the user's list as "dataObject".
		final PendingResult pending = goAsync();
		JSONObject post = new JSONObject();
		// If the token cannot be put, the exception is only printed and the request is still sent.
		try { post.put("LoginToken", DCAccountManager.getInstance().getLoginToken()); } catch (JSONException e) { e.printStackTrace(); }
		TBDataManager.callOnlineAPI("GetNotificationList", post, new AbstractResponse() {
			public void onResponse(JSONObject response) { show(context, message, response.optJSONObject("NotificationList")); pending.finish(); }
			// Both failure paths still notify, passing null so that a tap opens an empty list.
			public void onErrorResponse(VolleyError error) { show(context, message, null); pending.finish(); }
			public void resultFalseHandler(String errorMessage) { show(context, message, null); pending.finish(); }
		});
	}

	private void show(Context context, String message, JSONObject notificationList) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later need a channel before posting; registering the same id again
			// does not add a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent list = new Intent(context, HomeNotificationActivity.class).putExtra("dataObject", notificationList == null ? "{\"Items\":[]}" : notificationList.toString());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the latest push's
		// list replaces the extras of an earlier one; apps targeting Android 12 and later must
		// state mutability, here FLAG_IMMUTABLE.
		PendingIntent open = PendingIntent.getActivity(context, 0, list,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(open)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
