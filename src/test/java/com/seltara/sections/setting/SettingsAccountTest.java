/*
 * Exercises Settings screens inside CoreActivity against the class's server. Each test signs up
 * with its own email, so accounts do not collide. openAccount signs up, loads the login JSON into
 * DCAccountManager and navigates to the account fragment. alerted waits for an alert with a given
 * message, presses its positive button and resets the dialog shadow. The tests change the
 * password, profile photo, an email notification switch and the name, and check feedback and
 * rating. Most check both the screen and the server through call(), using the login's Token.
 */
package com.seltara.sections.setting;

import static com.elrevik.core.TestFlows.signUp;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.shows;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;

import com.elrevik.core.TestFlows;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics let bitmaps be created and compressed for real, and the app runs with
 * AbstractApplication as its application.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AbstractApplication.class)
public class SettingsAccountTest extends TestFlows.WithServer {

	/** Signs a new user up and in, and opens Settings, Account once the settings have come from the server. */
	private static JSONObject openAccount(final CoreActivity core, String name, String email) throws Exception {
		// Every account gets the password "secret", which changePassword later enters as the right
		// old password.
		JSONObject login = signUp(name, email, "secret");
		// Loading the login JSON makes the app treat the new user as signed in.
		DCAccountManager.getInstance().setDataByJSONObject(login);
		core.findViewById(R.id.lm_settings_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The account button is clicked only while another fragment is current, and the looper is
		// idled on each pass. Polling thus retries until the settings screen can open the account
		// fragment.
		waitFor(() -> {
			if (!(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountFragment))
				core.findViewById(R.id.setting_fragment_account_settings_button_relative).performClick();
			ShadowLooper.idleMainLooper();
			return DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountFragment;
		});
		// The login JSON is returned so tests can use its Token.
		return login;
	}

	private static void alerted(Activity activity, String message) throws Exception {
		// getMessage yields a CharSequence, so String.valueOf turns it into a String for equals.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing the latest dialog makes the next alerted call wait for a new alert instead of
		// matching this one.
		ShadowAlertDialog.reset();
		ShadowLooper.idleMainLooper();
	}

	/** Settings, Account, Password: a wrong old password is refused, the right one changes it. */
	@Test
	public void changePassword() throws Exception {
		final CoreActivity core = launchCore();
		openAccount(core, "Gil", "gil@example.com");
		core.findViewById(R.id.setting_account_fragment_password_button_relative).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountPasswordFragment);
		((EditText) core.findViewById(R.id.old_password)).setText("wrong");
		((EditText) core.findViewById(R.id.new_password)).setText("better");
		((EditText) core.findViewById(R.id.new_password_confirm)).setText("better");
		core.findViewById(R.id.bar_rightbutton).performClick();
		alerted(core, core.getString(R.string.SERVERERROR_VALIDATE_USER_FAIL));

		((EditText) core.findViewById(R.id.old_password)).setText("secret");
		core.findViewById(R.id.bar_rightbutton).performClick();
		alerted(core, core.getString(R.string.Settings_Alert_PasswordSuccess));
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountFragment);
		// The server accepts the MD5 of "better", so the new password was stored hashed that way.
		assertTrue(call("LoginByEmail", new JSONObject().put("UserEmail", "gil@example.com")
				.put("Password", DCGlobal.DCData.md5("better"))).getBoolean("Result"));
	}

	/** Settings, Account, profile photo: a picture picked from the album is uploaded and becomes the user's photo. */
	@Test
	public void changeProfilePhoto() throws Exception {
		final CoreActivity core = launchCore();
		JSONObject login = openAccount(core, "Gil", "hal@example.com");
		String before = DCAccountManager.getInstance().getUserProfilePhotoUrl();
		core.findViewById(R.id.setting_account_fragment_profile_image).performClick();
		// Picks the dialog's second item, then confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent pick = shadowOf(core).getNextStartedActivityForResult().intent;
		while (!Intent.ACTION_CHOOSER.equals(pick.getAction())) { // past the first launch's startup screens
			pick = shadowOf(core).getNextStartedActivityForResult().intent;
		}

		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked picture comes back as a file URI in the result intent.
		shadowOf(core).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		alerted(core, "Update image success");
		// Locally, the profile photo URL becomes the picked file's path.
		assertEquals(picture.getPath(), DCAccountManager.getInstance().getUserProfilePhotoUrl());
		String after = call("GetAccountSetting", new JSONObject().put("LoginToken", login.getString("Token")))
				.getJSONObject("AccountSetting").getString("ProfilePhotoUrl");
		// The server's photo URL must differ from before the upload; the new URL is the failure
		// message.
		assertTrue(after, !after.equals(before));
	}

	/** Settings, Email notifications: a switch turned on is saved on the server. */
	@Test
	public void emailNotificationSwitch() throws Exception {
		final CoreActivity core = launchCore();
		JSONObject login = openAccount(core, "Gil", "ivy@example.com");
		// Goes back from Account to the Settings list, where the email notification button is.
		core.onBackPressed();
		ShadowLooper.idleMainLooper();
		core.findViewById(R.id.setting_fragment_email_notification_button_relative).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsEmailNotificationFragment);
		Switch favourite = (Switch) core.findViewById(R.id.favemy_switch);
		// The switch is flipped from whatever state it has, so the test does not depend on the
		// account's default.
		boolean on = !favourite.isChecked();
		favourite.setChecked(on);
		waitFor(() -> {
			try {
				return call("GetAccountSetting", new JSONObject().put("LoginToken", login.getString("Token")))
						.getJSONObject("AccountSetting").getJSONObject("NotificationSetting").optBoolean("FaveMy", !on) == on;
			} catch (Exception e) {
				// call throws checked exceptions, so they are wrapped for the lambda.
				throw new RuntimeException(e);
			}
		});
	}

	/** Settings, Account, Name: the new name is saved on the server and shown on the account screen. */
	@Test
	public void changeUserName() throws Exception {
		final CoreActivity core = launchCore();
		JSONObject login = openAccount(core, "Dee", "dee@example.com");
		// The account screen starts with the sign-up name.
		assertEquals("Dee", ((TextView) core.findViewById(R.id.username)).getText().toString());

		core.findViewById(R.id.setting_account_fragment_username_button_relative).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) core.findViewById(R.id.username_edittext)).setText("Dee Lee");
		core.findViewById(R.id.bar_rightbutton).performClick();
		// Saving returns to the account fragment, and the test waits for that before checking.
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountFragment);

		// The new name must reach both the local account manager and the server.
		assertEquals("Dee Lee", DCAccountManager.getInstance().getUserFullName());
		assertEquals("Dee Lee", call("GetAccountSetting", new JSONObject().put("LoginToken", login.getString("Token")))
				.getJSONObject("AccountSetting").getString("FullName"));
	}

	/** Settings: the profile from the menu header, feedback sent to the server, and rate in the store. */
	@Test
	public void profileFeedbackAndRate() throws Exception {
		final CoreActivity core = launchCore();
		openAccount(core, "Gil", "jo@example.com");
		core.findViewById(R.id.menu_user_profile).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsProfileFragment);
		final TextView name = (TextView) core.findViewById(R.id.profile_name);
		// The profile name fills in later, so the test polls for it.
		waitFor(() -> "Gil".contentEquals(name.getText()));

		core.findViewById(R.id.lm_settings_btn).performClick();
		ShadowLooper.idleMainLooper();
		core.findViewById(R.id.setting_fragment_feedback_button_relative).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		((EditText) feedback.findViewById(com.elrevik.utils.R.id.etContent)).setText("Nice app");
		ShadowChoreographer.setPaused(true); // the message box slides by frames, which now run only as the clock does
		feedback.findViewById(com.elrevik.utils.R.id.btnSend).performClick();
		final String sent = core.getString(R.string.Settings_Msg_WriteCommentSuccess);
		waitFor(() -> shows(core.getWindow().getDecorView(), sent));
		// Advances the paused clock in ten one-second steps, ten seconds in all, so the message
		// can slide out.
		for (int second = 0; second < 10; second++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(!shows(core.getWindow().getDecorView(), sent)); // slid out and taken away

		shadowOf(core).getNextStartedActivity(); // the first launch's startup screens
		core.findViewById(R.id.setting_fragment_rate_this_app_button_relative).performClick();
		// Rating opens the store's details page for this app's package name.
		assertEquals("market://details?id=" + core.getPackageName(), shadowOf(core).getNextStartedActivity().getDataString());
	}
}
