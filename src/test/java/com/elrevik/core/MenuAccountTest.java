/*
 * Exercises the account flows that start from the left menu against the class's API server. Each
 * test launches CoreActivity and builds the sign-up or login screen as a NavigationActivity from
 * the intent the menu button starts. It then types into the screen's fields and taps its buttons.
 * Refusals are checked by waiting for an alert whose message is a given string resource. Successes
 * are checked by the current fragment, the screen finishing, or DCAccountManager's login state.
 * TestFlows reads the mailed activation link and follows it, beside the app.
 */
package com.elrevik.core;

import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.DCAccountManager;
import com.seltara.sections.startup.StartupEmailConfirmFragment;
import com.seltara.sections.startup.StartupForgotPasswordFragment;
import com.seltara.sections.startup.StartupPasswordSentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The left menu's account buttons: sign up, log in by email, Facebook and Weibo, forgot password, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class MenuAccountTest extends TestFlows.WithServer {

	/** Opens the screen that a left menu button (login_button or signup_button) starts. */
	private static NavigationActivity open(CoreActivity core, int button) {
		// Discarded unchecked, so the intent read after the click is the button's.
		shadowOf(core).getNextStartedActivity(); // the first launch's startup screens
		core.findViewById(R.id.menu_account_view).findViewById(button).performClick();
		Intent intent = shadowOf(core).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen's first fragment is in place when it
		// returns.
		return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
	}

	/**
	 * Fills all four sign-up fields and submits, so each call is one full attempt.
	 */
	private static void fill(Activity screen, String name, String email, String password, String retype) {
		((TextView) screen.findViewById(R.id.username_textfield)).setText(name);
		((TextView) screen.findViewById(R.id.email_textfield)).setText(email);
		((TextView) screen.findViewById(R.id.password_textfield)).setText(password);
		((TextView) screen.findViewById(R.id.retype_password_textfield)).setText(retype);
		screen.findViewById(R.id.signup_button).performClick();
	}

	private static void alerted(final Activity screen, int message) throws Exception {
		final String text = screen.getString(message);
		// getMessage gives a CharSequence; String.valueOf turns it into a String for equals and
		// turns a missing message into "null" instead of throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Clears the latest dialog so a later alerted call cannot match this same one again.
		ShadowAlertDialog.reset();
	}

	/** Sign up from the menu: the form's checks, then the confirmation screen naming the email. */
	@Test
	public void signUpByEmail() throws Exception {
		CoreActivity core = launchCore();
		final NavigationActivity screen = open(core, R.id.signup_button);

		// Each bad form differs from the good one in one field: an empty name, an email with no
		// domain suffix, or a retype that does not match.
		fill(screen, "", "eve@example.com", "pw", "pw");
		alerted(screen, R.string.Registration_Flow3_Alert_NoName);
		fill(screen, "Eve", "eve@example", "pw", "pw");
		alerted(screen, R.string.Registration_Flow3_Alert_WrongEmail);
		fill(screen, "Eve", "eve@example.com", "pw", "wp");
		alerted(screen, R.string.Registration_Flow3_Alert_WrongRetypePW);

		// The valid form reaches the email confirmation screen, which shows the address that was
		// typed.
		fill(screen, "Eve", "eve@example.com", "pw", "pw");
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(screen) instanceof StartupEmailConfirmFragment);
		assertEquals("eve@example.com", ((TextView) screen.findViewById(R.id.email)).getText().toString());
		screen.findViewById(R.id.btnClose).performClick();
		assertTrue(screen.isFinishing());
		// Closing hands RESULT_OK back to the menu that started the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** An email sign-up logs in only after its activation link is followed; the not-activated prompt resends the link. */
	@Test
	public void signUpActivateThenLogIn() throws Exception {
		CoreActivity core = launchCore();
		final NavigationActivity signUp = open(core, R.id.signup_button);
		fill(signUp, "Gil", "gil@mail-box.com", "pw", "pw");
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(signUp) instanceof StartupEmailConfirmFragment);
		// Kept to compare with the link mailed after the resend.
		String first = TestFlows.activationLink("gil@mail-box.com");

		final NavigationActivity screen = open(core, R.id.login_button);
		((TextView) screen.findViewById(R.id.username_textfield)).setText("gil@mail-box.com");
		((TextView) screen.findViewById(R.id.password_textfield)).setText("pw");
		// This login_button is the login screen's own button, which shares its id with the menu's.
		screen.findViewById(R.id.login_button).performClick();
		final String notActivated = screen.getString(R.string.Login_Alert_NotActivated);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& notActivated.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The positive button of the not-activated alert asks for the link again, and the
		// confirmation message follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alerted(screen, R.string.Registration_Flow7_Msg_ConfirmMsg1);
		// The resend must mail a link different from the first.
		assertTrue(!first.equals(TestFlows.activationLink("gil@mail-box.com")));

		// Follows the newest link over HTTP, outside the app, then the same login is tapped again.
		TestFlows.activate("gil@mail-box.com");
		screen.findViewById(R.id.login_button).performClick();
		// Here a finishing screen is the sign of a successful login.
		waitFor(screen::isFinishing);
		assertTrue(DCAccountManager.getInstance().getIsLoggedIn());
	}

	/** Log in by Facebook from the menu: the menu then shows the profile; log out asks, then hides it. */
	@Test
	public void logInByFacebookThenLogOut() throws Exception {
		CoreActivity core = launchCore();
		final NavigationActivity screen = open(core, R.id.login_button);
		screen.findViewById(R.id.facebook_button).performClick();
		waitFor(screen::isFinishing);
		assertTrue(DCAccountManager.getInstance().getIsLoggedIn());
		// Robolectric delivers no result by itself, so the request that core started for a result
		// is answered by hand with RESULT_OK before the menu is checked.
		shadowOf(core).receiveResult(shadowOf(core).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		assertEquals(View.VISIBLE, core.findViewById(R.id.menu_user_profile).getVisibility());
		assertEquals(DCAccountManager.getInstance().getUserFullName(),
				((TextView) core.findViewById(R.id.menu_user_profile_name)).getText().toString());
		assertEquals(View.VISIBLE, core.findViewById(R.id.lm_logout_frameLayout).getVisibility());
		View myGuide = core.findViewById(R.id.nine_buttons).findViewWithTag("2");
		// Held across the logout to check that this same button becomes disabled.
		assertTrue(myGuide.isEnabled());

		core.findViewById(R.id.logout_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms the logout; idling runs what that queued before the checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(!DCAccountManager.getInstance().getIsLoggedIn());
		assertEquals(View.INVISIBLE, core.findViewById(R.id.menu_user_profile).getVisibility());
		assertTrue(!myGuide.isEnabled()); // My Guide, My Wishlist and My Friends need a login
	}

	/** Log in by email from the menu: a malformed email is caught before the server, a wrong password by it; the login outlasts a restart. */
	@Test
	public void logInByEmail() throws Exception {
		CoreActivity core = launchCore();
		final NavigationActivity screen = open(core, R.id.login_button);
		TextView email = (TextView) screen.findViewById(R.id.username_textfield);
		TextView password = (TextView) screen.findViewById(R.id.password_textfield);
		// "amy@example" has no domain suffix.
		email.setText("amy@example");
		password.setText("amy-password");
		screen.findViewById(R.id.login_button).performClick();
		alerted(screen, R.string.Registration_Flow2_Alert_IncorrectEmail);
		email.setText("amy@example.com");
		password.setText("wrong");
		screen.findViewById(R.id.login_button).performClick();
		alerted(screen, R.string.SERVERERROR_LOGIN_ERROR);
		password.setText("amy-password");
		screen.findViewById(R.id.login_button).performClick();
		waitFor(screen::isFinishing);

		// The next start finds the saved login: the menu shows the user's profile.
		DCAccountManager.instance = null;
		// Built with no intent, as a launcher start; the profile name comes from the saved login.
		CoreActivity next = Robolectric.buildActivity(CoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.menu_user_profile).getVisibility());
		assertEquals("Amy Chan", ((TextView) next.findViewById(R.id.menu_user_profile_name)).getText().toString());
	}

	/** Log in by Weibo from the sign-up screen. */
	@Test
	public void logInByWeibo() throws Exception {
		CoreActivity core = launchCore();
		final NavigationActivity screen = open(core, R.id.signup_button);
		screen.findViewById(R.id.weibo_button).performClick();
		waitFor(screen::isFinishing);
		assertTrue(DCAccountManager.getInstance().getIsLoggedIn());
		// Only the "Weibo user" prefix of the name is checked.
		assertTrue(DCAccountManager.getInstance().getUserFullName().startsWith("Weibo user"));
	}

	/** Forgot password from the login screen: an unknown email is refused, a known one reaches the password-sent screen. */
	@Test
	public void forgotPassword() throws Exception {
		CoreActivity core = launchCore();
		final NavigationActivity screen = open(core, R.id.signup_button);
		// Fay is signed up but never activated, and that is enough for the forgot-password request
		// to find her.
		fill(screen, "Fay", "fay@example.com", "pw", "pw");
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(screen) instanceof StartupEmailConfirmFragment);

		final NavigationActivity login = open(core, R.id.login_button);
		login.findViewById(R.id.lm_btnForgetPassword).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(login) instanceof StartupForgotPasswordFragment);
		TextView email = (TextView) login.findViewById(R.id.email);
		// Robolectric gives no focus by itself; setCurrentFocus makes getCurrentFocus return the
		// email field.
		shadowOf(login).setCurrentFocus(email); // the field the user types in
		email.setText("nobody@example.com");
		login.findViewById(R.id.btnSubmit).performClick();
		alerted(login, R.string.SERVERERROR_USER_NOT_FOUND);

		email.setText("fay@example.com");
		login.findViewById(R.id.btnSubmit).performClick();
		// The password-sent screen follows the server's answer, so it is waited for.
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(login) instanceof StartupPasswordSentFragment);
		// Searching from the current fragment's view picks the password-sent screen's btnClose.
		DCGlobal.FragmentActivityUtils.getCurrentFragment(login).getView().findViewById(R.id.btnClose).performClick();
		assertTrue(login.isFinishing());
	}
}
