/*
 * Chooses and hosts the first startup screen in the content frame of the startup layout. With no
 * saved signup data or a null or empty login token it shows the startup menu. Otherwise it extends
 * the token, stores the returned one, loads the account settings and shows the terms screen only
 * if both calls succeed, falling back to the menu with an error alert on any failure. Later
 * screens go onto a back stack, and fragments implementing IAllowBack can refuse Back.
 */
package com.elrevik.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.sections.startup.StartUpTermsFragment;
import com.seltara.sections.startup.StartupMenuFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends FragmentActivity {
	protected final int AboveViewID = R.id.content_frame;
	protected final int AboveViewLayout = R.layout.startup_frame;

	@Override
	public void onBackPressed() {
		// Back goes through unless the current fragment implements IAllowBack and its allowBack
		// returns false, in which case the press is ignored.
		Fragment thisFrag = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (!(thisFrag instanceof IAllowBack))
			super.onBackPressed();
		else if (((IAllowBack) thisFrag).allowBack())
			super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("TAG", "handleActiviationSignupData");

		handleActivationSignupData();

	}

	private void handleActivationSignupData() {
		Log.d("handleActivationSignupData", "handleActivationSignupData - start");
		final StartupActivity activity = this;
		if (SignupData.savedInstance == null) {
			Log.d("handleActivationSignupData", "handleActivationSignupData - 1");
			Log.d("TAG", "No saved instance");
			DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartupMenuFragment(), R.layout.startup_frame,
					R.id.content_frame);
		} else if (SignupData.savedInstance.loginToken != null && SignupData.savedInstance.loginToken.length() >= 1) {
			// Reached only when a saved instance exists and its token has at least one character;
			// a null or empty token takes the menu branch below.
			Log.d("handleActivationSignupData",
					"handleActivationSignupData - 3");
			Log.d("TAG", "have login token");
			// Extend the saved token, then load the account settings before showing the terms
			DCAccountManager.getInstance().extendUserToken(SignupData.savedInstance.loginToken, new TBResponse() {

				@Override
				public void resultFalseHandler(String errorCode) {
					// A false result from the server, like a transport error below, still puts the
					// menu in place so the screen is not left without a fragment.
					Global.DCDialog.showErrorAlertDialog(errorCode, activity, null);
					DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartupMenuFragment(),
							R.layout.startup_frame, R.id.content_frame);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Global.DCDialog.showErrorAlertDialog(error, activity, null);
					DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartupMenuFragment(),
							R.layout.startup_frame, R.id.content_frame);
				}

				@Override
				public void onResponse(JSONObject response) {
					// If the reply lacks LoginToken the exception is caught and the saved token is
					// left as it was, so the settings request still runs with the old token.
					String newToken = "";
					try {
						newToken = response.getString("LoginToken");
						SignupData.savedInstance.loginToken = newToken;

					} catch (JSONException e) {
						e.printStackTrace();
					}
					String tempLoginToken = SignupData.savedInstance.loginToken;
					DCAccountManager.getInstance().getAccountSetting(tempLoginToken, new TBResponse() {

						@Override
						public void resultFalseHandler(String errorCode) {
							// Settings failures show an alert and the menu is put in place, so a
							// first fragment is always shown.
							Global.DCDialog.showErrorAlertDialog(errorCode,
									activity, null);
							DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartupMenuFragment(),
									R.layout.startup_frame, R.id.content_frame);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Global.DCDialog.showErrorAlertDialog(error, activity, null);
							DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartupMenuFragment(),
									R.layout.startup_frame, R.id.content_frame);
						}

						@Override
						public void onResponse(JSONObject response) {
							// Reached only when both the token extension and the settings request
							// succeed.
							DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartUpTermsFragment(),
									R.layout.startup_frame, R.id.content_frame);
						}

					});

				}
			});
		} else {
			Log.d("handleActivationSignupData", "handleActivationSignupData - 2");
			Log.d("TAG", "No login token");
			DCGlobal.FragmentActivityUtils.fragmentActivityInit(activity, new StartupMenuFragment(), R.layout.startup_frame,
					R.id.content_frame);
		}
	}

	public void endActivity() {
		// The result is set before finish so the calling activity receives RESULT_OK; the leave
		// animation is applied after finishing.
		this.setResult(Activity.RESULT_OK);
		this.finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(this, DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}

	protected void onResume() {
		super.onResume();

		Log.d("Facebook", "[OnResume]");
		// Runs on every resume, so this activity is handed to the account manager and the version
		// check repeats each time it returns to the foreground.
		DCAccountManager.getInstance().setActivity(this);
		CoreActivity.getInstance().checkAppVersion(this);
	}

	public void pushContentToStack(Fragment fragment, String name) {
		// Replaces the current fragment and records the step on the back stack, so Back restores
		// the previous fragment; name becomes the fragment tag.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, name).addToBackStack(null)
				.commit();
	}

	// Forward activity results to the account manager
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, ones no child view consumed, close the soft keyboard
		// before the usual handling.
		Global.AppGlobal.hideSoftKeyboard(this);
		return super.onTouchEvent(event);
	}
}
