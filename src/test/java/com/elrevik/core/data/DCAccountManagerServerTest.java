/*
 * Runs one account lifecycle against the run's API server through DCAccountManager: sign-up, a
 * repeated sign-up, a wrong and a right log-in, token extension and an account-settings read. Each
 * request gets its own Outcome, whose await blocks until one of the TBResponse callbacks fires and
 * then returns "ok" or the reported code. The steps share the manager singleton and depend on
 * their order: log-in needs the earlier sign-up, and the token calls use the token that the
 * successful log-in stored.
 */
package com.elrevik.core.data;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elrevik.core.TestFlows;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.NavigationActivity;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.view.sections.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up, log-in and token checks of DCAccountManager against the API stand-in (see apistandin.TestRunServer). */
@RunWith(RobolectricTestRunner.class)
public class DCAccountManagerServerTest extends TestFlows.Clean {

	/** Records the one callback a request gets: "ok", an error code, or "error". */
	private static final class Outcome implements TBResponse {
		/**
		 * Stays null until a callback runs, and an Outcome that was already answered returns at
		 * once from await, so each request needs a new one.
		 */
		String result;
		JSONObject body;

		/**
		 * body is set before result, so a caller that sees "ok" from await can then read the
		 * response.
		 */
		public void onResponse(JSONObject response) { body = response; result = "ok"; }
		public void resultFalseHandler(String errorCode) { result = errorCode; }
		public void onErrorResponse(VolleyError error) { result = "error"; }

		String await() throws Exception {
			waitFor(() -> result != null);
			return result;
		}
	}

	/**
	 * Builds the sign-up and log-in payload with the password sent as its md5 hash; FullName is
	 * always "Tester", which is the name the successful log-in below must report.
	 */
	private static JSONObject credentials(String email, String password) throws Exception {
		return new JSONObject().put("UserEmail", email).put("FullName", "Tester").put("Password", DCGlobal.DCData.md5(password));
	}

	@Test
	public void signUpThenLogIn() throws Exception {
		// The login screen, as the menu opens it, hands its activity to the account manager.
		Robolectric.buildActivity(NavigationActivity.class, new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
				.putExtra(NavigationActivity.ROOT_FRAGMENT, LoginFragment.class.getName()).putExtra(NavigationActivity.IS_ACTIONBAR_EXIST, true)).setup();
		DCAccountManager accounts = DCAccountManager.getInstance();
		Outcome signUp = new Outcome();
		accounts.signupWithEmail(credentials("tester@example.com", "secret1"), signUp);
		assertEquals("ok", signUp.await());
		TestFlows.activate("tester@example.com");

		Outcome again = new Outcome();
		accounts.signupWithEmail(credentials("tester@example.com", "other"), again);
		// A second sign-up with the same email comes back through resultFalseHandler with this
		// code, not through onErrorResponse.
		assertEquals("W020002", again.await());

		Outcome wrong = new Outcome();
		accounts.loginWithEmail(credentials("tester@example.com", "secret2"), wrong);
		assertEquals("E010031", wrong.await());
		// A rejected log-in must leave the manager logged out.
		assertTrue(!accounts.getIsLoggedIn());

		Outcome right = new Outcome();
		accounts.loginWithEmail(credentials("tester@example.com", "secret1"), right);
		assertEquals("ok", right.await());
		assertTrue(accounts.getIsLoggedIn());
		assertEquals("Tester", accounts.getUserFullName());

		Outcome extended = new Outcome();
		accounts.extendUserToken(accounts.getLoginToken(), extended);
		assertEquals("ok", extended.await());
		Outcome unknown = new Outcome();
		accounts.extendUserToken("no-such-token", unknown);
		assertEquals("E010002", unknown.await());

		// the current user, with no sign-up kept from the start
		SignupData.savedInstance = null;
		Outcome user = new Outcome();
		accounts.getAccountSetting(accounts.getLoginToken(), user);
		assertEquals("ok", user.await());
	}
}
