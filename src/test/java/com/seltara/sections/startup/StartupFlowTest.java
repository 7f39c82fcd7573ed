/*
 * Runs the first-launch startup screens. Each test launches the main activity, takes the
 * StartupActivity intent it starts, and builds that activity from the intent. It then drives the
 * activity's fragments with clicks, polling with waitFor where replies arrive later. The first
 * test saves a signed-up user and agrees to the terms. It then subscribes to the newsletter and
 * reads the account setting back through TestFlows.call. The second test logs in by email, first
 * with a wrong password. The third signs up through the form and then takes the Later path to the
 * thanks screen.
 */
package com.seltara.sections.startup;

import static com.elrevik.core.TestFlows.activate;
import static com.elrevik.core.TestFlows.signUp;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.StartupActivity;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class StartupFlowTest extends TestFlows.WithServer {

	/**
	 * Picks the item at index in the latest alert dialog, then presses the positive button, so a
	 * choice applies only once confirmed. The list dialog opened by the previous click must be the
	 * latest alert dialog.
	 */
	private static void choose(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A signed-up user agrees to the terms, then subscribes with a country and language picked from the lists. */
	@Test
	public void termsThenNewsletterSubscription() throws Exception {
		// The login reply's Token and User.UserId fill a SignupData. It is stored in
		// SignupData.savedInstance before launch, so the startup screens see an already signed-up
		// user.
		JSONObject login = signUp("Ann", "ann@example.com", "secret");
		SignupData signup = new SignupData();
		signup.username = "Ann";
		signup.email = "ann@example.com";
		signup.loginToken = login.getString("Token");
		signup.userId = login.getJSONObject("User").getString("UserId");
		SignupData.savedInstance = signup;
		// The preference is set before launch, so the subscribe screen's default labels checked
		// below come from language 1.
		DCGlobal.DCLanguage.setLanguagePref(1, RuntimeEnvironment.getApplication());

		// The main screen sends a first launch through the startup screens.
		CoreActivity core = launchCore();
		Intent startup = shadowOf(core).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
		final StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, startup).setup().get();
		// The terms screen is not in place right after setup, so the test polls for it.
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof StartUpTermsFragment);

		((CheckBox) activity.findViewById(R.id.chb_agree_1)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.chb_agree_2)).setChecked(true);
		// Both agreement boxes are ticked before Agree is pressed.
		activity.findViewById(R.id.btnAgree).performClick();
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof StartupSubscribeNewsLetter);

		final TextView email = (TextView) activity.findViewById(R.id.email);
		// The email field is filled later from the saved sign-up, so the test waits for its text
		// before reading the other fields.
		waitFor(() -> email.getText().toString().equals("ann@example.com"));
		TextView country = (TextView) activity.findViewById(R.id.country);
		TextView language = (TextView) activity.findViewById(R.id.language);
		// These are the defaults, checked before any choice is made.
		assertEquals("香港", country.getText().toString());
		assertEquals("英文", language.getText().toString());

		activity.findViewById(R.id.btnSelectCountry).performClick();
		// Country item 6 and language item 1 are picked; the labels below and the server codes JP
		// and zh-HK are what those indexes are expected to give.
		choose(6);
		activity.findViewById(R.id.btnSelectLanguage).performClick();
		choose(1);
		assertEquals("日本", country.getText().toString());
		assertEquals("繁體中文", language.getText().toString());

		activity.findViewById(R.id.btnYes).performClick();
		// Yes sends the subscription and closes the startup screens; waiting for isFinishing
		// orders the server read after it.
		waitFor(activity::isFinishing);
		// Reading the setting back from the server checks that the codes were sent, not only that
		// the labels changed.
		JSONObject setting = call("GetAccountSetting", new JSONObject().put("LoginToken", signup.loginToken)).getJSONObject("AccountSetting");
		assertEquals("JP", setting.getString("CountryCode"));
		assertEquals("zh-HK", setting.getString("Language"));
	}

	/** The first launch's menu logs a user in by email: a wrong password is refused, the right one closes the startup screens. */
	@Test
	public void menuLoginByEmail() throws Exception {
		// The account is created directly with the MD5 of the password, computed by
		// DCGlobal.DCData.md5. It is activated before any login is tried.
		call("SignUp", new JSONObject().put("FullName", "Cy").put("UserEmail", "cy@example.com").put("Password", DCGlobal.DCData.md5("secret")));
		activate("cy@example.com");
		CoreActivity core = launchCore();
		// The StartupActivity is built straight from the intent the main activity started.
		final StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, shadowOf(core).getNextStartedActivity()).setup().get();
		((TextView) activity.findViewById(R.id.username_textfield)).setText("cy@example.com");
		TextView password = (TextView) activity.findViewById(R.id.password_textfield);

		password.setText("wrong");
		activity.findViewById(R.id.login_button).performClick();
		// The string is read from the activity's resources, so it matches the text the login
		// screen shows for a refused login.
		final String refused = activity.getString(R.string.SERVERERROR_LOGIN_ERROR);
		// The refusal arrives later, so the test waits until the latest alert dialog carries
		// exactly that message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// After the refusal the account manager must still report no login.
		assertTrue(!DCAccountManager.getInstance().getIsLoggedIn());

		password.setText("secret");
		activity.findViewById(R.id.login_button).performClick();
		// A successful login shows as the startup activity finishing.
		waitFor(activity::isFinishing);
		assertTrue(DCAccountManager.getInstance().getIsLoggedIn());
		assertEquals("Cy", DCAccountManager.getInstance().getUserFullName());
	}

	/** The first launch's menu: sign up shows the confirmation with the email; later ends on the thanks screen. */
	@Test
	public void menuSignUpAndLater() throws Exception {
		CoreActivity core = launchCore();
		final StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, shadowOf(core).getNextStartedActivity()).setup().get();
		activity.findViewById(R.id.btnSignUp).performClick();
		ShadowLooper.idleMainLooper();
		// The form's button shares the id btnSignUp with the menu's button, so the form's views
		// are looked up through the current fragment's view.
		View form = DCGlobal.FragmentActivityUtils.getCurrentFragment(activity).getView();
		((TextView) form.findViewById(R.id.username)).setText("Dot");
		((TextView) form.findViewById(R.id.useremail)).setText("dot@example.com");
		((TextView) form.findViewById(R.id.password)).setText("pw");
		((TextView) form.findViewById(R.id.cfmPassword)).setText("pw");
		form.findViewById(R.id.btnSignUp).performClick();
		// The confirmation screen must show the email that was typed into the form.
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof StartupEmailConfirmFragment);
		assertEquals("dot@example.com", ((TextView) DCGlobal.FragmentActivityUtils.getCurrentFragment(activity).getView().findViewById(R.id.email)).getText().toString());

		// A second StartupActivity built from a plain intent is expected to open on the menu
		// again.
		final StartupActivity again = Robolectric.buildActivity(StartupActivity.class, new Intent(activity, StartupActivity.class)).setup().get();
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(again) instanceof StartupMenuFragment);
		again.findViewById(R.id.btnLater).performClick();
		ShadowLooper.idleMainLooper();
		// Later leads to the thanks screen, and its Start button finishes the activity.
		assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(again) instanceof StartupThanksFragment);
		again.findViewById(R.id.btnStart).performClick();
		assertTrue(again.isFinishing());
	}
}
