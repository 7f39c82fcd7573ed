/*
 * Drives the sign-up screen: it validates the typed username, email and passwords before sending
 * them to the account service, and it also offers Facebook and Weibo login plus a switch to the
 * login screen. Both social logins share the handler from loginFinishResponse, which finishes the
 * hosting activity with RESULT_OK on success and maps two server error codes to dedicated dialogs.
 * A successful email sign-up keeps the data in the static SignupData.savedInstance and pushes the
 * email-confirmation fragment. The left action-bar button cancels with RESULT_CANCELED.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.ResString;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.sections.startup.StartupEmailConfirmFragment;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Arrays;

import org.json.JSONObject;

public class SignupFragment extends AbstractFragment implements View.OnClickListener{

	private static final int facebook_button = R.id.facebook_button;
	private static final int login_button = R.id.login_button;
	private static final int signup_button = R.id.signup_button;
	private static final int weibo_button = R.id.weibo_button;
	private static final int view_layout = R.layout.signup_fragment;
	protected static final int rUsername_textfield = R.id.username_textfield;
	protected static final int rPassword_textfield = R.id.password_textfield;
	protected static final int rRetype_password_textfield = R.id.retype_password_textfield;
	protected static final int rEmail_textfield = R.id.email_textfield;
	/**
	 * Bound in viewDidLoad and read when the sign-up button is clicked.
	 */
	EditText username_textfield;
	EditText email_textfield;
	EditText password_textfield;
	EditText retype_password_textfield;
	
	/**
	 * Email of the latest successful sign-up on this screen, set in handleSignupSuccess and used
	 * when resending the activation email.
	 */
	private String registeredEmail;

	/**
	 * Passed on unchanged to the LoginFragment opened from this screen; this class makes no other
	 * use of it.
	 */
	private Boolean isRefresh = false;

	public void setData(Boolean isRefresh){
		this.isRefresh = isRefresh;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		initActionBar();
		
		Button btnSignup = (Button) view.findViewById(signup_button);
		btnSignup.setOnClickListener(this);

		Button btnLogin = (Button) view.findViewById(login_button);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// load login page
				AbstractFragment fLogin = new LoginFragment();
				((LoginFragment)fLogin).setData(isRefresh);
				DCGlobal.FragmentActivityUtils.switchContent(getActivity(), fLogin, null);
			}
		});
		
		ImageButton btnFacebook = (ImageButton) view.findViewById(facebook_button);
		ImageButton btnWeibo = (ImageButton) view.findViewById(weibo_button);
		
		btnFacebook.setOnClickListener(this);
		btnWeibo.setOnClickListener(this);
		
		username_textfield = (EditText) view.findViewById(rUsername_textfield);
		email_textfield = (EditText) view.findViewById(rEmail_textfield);
		password_textfield = (EditText) view.findViewById(rPassword_textfield);
		retype_password_textfield = (EditText) view.findViewById(rRetype_password_textfield);
	}

	/**
	 * Called from viewDidLoad and again from viewDidAppear, so the title, white background and
	 * cancel button are restored each time this fragment comes back into view.
	 */
	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.NavMenu_Btn_SignUp);
		Global.ActionBarUtils.setActionBarBackgroundColor(getActivity(), R.color.white);
		Global.ActionBarUtils.setActionBarLeftButton(getActivity(), new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				loginCancel();
			}
		}, R.drawable.icon_titlebar_cancel_grey);
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		initActionBar();
	}

	/**
	 * Builds a new handler for each social login; every callback hides the loading dialog first.
	 */
	private TBResponse loginFinishResponse() {
		return new TBResponse(){

			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				if(errorCode.equalsIgnoreCase("E010004"))
				{
					// the account is not activated yet, offer to resend the activation email
					Dialog dialog =  Global.DCDialog.showQuestionDialog(getActivity(), 
							getString(R.string.Login_Alert_NotActivated), 
							R.string.Login_Btn_ResendActivation,
							R.string.General_Btn_OK, new CustomDialogCallback() {
						
						@Override
						public void positiveButtonClicked(DialogInterface dialog, int which) {
							//resend activation email
							DCAccountManager.getInstance().resendActivation(registeredEmail, new TBResponse() {

								@Override
								public void resultFalseHandler(String errorCode) {
									Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
								}

								@Override
								public void onResponse(JSONObject responseObj) {
									Global.DCDialog.showAlertDialog(getActivity(),R.string.Registration_Flow7_Msg_ConfirmMsg1);
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
								}
								
							});
							
						}

						@Override
						public void negativeButtonClicked(DialogInterface dialog,
								int which) {
						}
					});
					dialog.show();	
				}
				else if(errorCode.equalsIgnoreCase("E080002"))
				{
					// E080002 asks the user to grant the Facebook email read permission again.
					Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(), Arrays.asList("email"));
				}
				else
				{
					Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);	
				}
			}

			@Override
			public void onResponse(JSONObject responseObj) {
				Global.DCDialog.hideLoadingDialog();
				Log.d("TAG", "Login Success");
				// The callback can arrive after the fragment has left its activity, and the null
				// check then skips finishing.
				if (getActivity() != null)
				{
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showAlertDialog(getActivity(), "Server error");
			}
			
		};
		
	}
	
	/**
	 * Closes the hosting activity with RESULT_CANCELED, so the caller gets no login result.
	 */
	private void loginCancel() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}
	
	@Override
	public void onBackFromBackground(Boolean isNetworkConnected,
			Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
	}
	
	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}

	@Override
	public void onClick(View v) {
		// The Facebook and Weibo buttons share the login handler; the sign-up button runs the form
		// checks below.
		if(v.getId() == facebook_button){
			DCAccountManager.getInstance().loginWithFacebook(loginFinishResponse(), null);
		}
		else if (v.getId() == weibo_button){
			// Only Weibo exceptions are reported here; completion and cancel do nothing, and the
			// login outcome arrives through loginFinishResponse.
			DCAccountManager.getInstance().loginWithWeibo(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
				}
				@Override
				public void onComplete(Bundle values) {
				}
				@Override
				public void onCancel() {
				}
				
			}, loginFinishResponse());
		}
		else if(v.getId() == signup_button){
			
			String username = username_textfield.getText().toString();
			String email = email_textfield.getText().toString();
			String password = password_textfield.getText().toString();
			String confirmPassword = retype_password_textfield.getText().toString();
			// The checks run in a fixed order and only the first failure is shown, e.g. an empty
			// username together with a wrong retype reports only the missing name.
			if (username.isEmpty())	{
				Global.DCDialog.showAlertDialog(getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_NoName));
			} else
				if (email.isEmpty()) {
					Global.DCDialog.showAlertDialog(getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_NoEmail));
				} else
					if (false == Global.AppGlobal.isEmailValid(email)) {
						Global.DCDialog.showAlertDialog(getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_WrongEmail));
					} else
						if (password.isEmpty()) {
							Global.DCDialog.showAlertDialog(getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_NoPassword));
						} else
							if (confirmPassword.isEmpty()) {
								Global.DCDialog.showAlertDialog(getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_NoRetypePW));
							} else
								if (false == password.equals(confirmPassword)) {
									Global.DCDialog.showAlertDialog(getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_WrongRetypePW));
								} else{
									// The keyboard is hidden before the request starts; with no
									// focused view there is nothing to hide.
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									View currentFocus = getActivity().getCurrentFocus();
									if (null != currentFocus)
										imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

									SignupData newData = new SignupData();
									newData.username = username;
									newData.email = email;
									newData.password = password;
									// Stored in the static SignupData.savedInstance, which
									// handleSignupSuccess reads back after the response.
									SignupData.savedInstance = newData;
									handleSignup(newData);
								}
		}
	}
	
	/**
	 * When toJson returns null no request is sent and a data-load alert is shown instead;
	 * otherwise the loading dialog stays up until one of the three callbacks hides it.
	 */
	private void handleSignup(SignupData data) {
		JSONObject params = data.toJson();
		if(null == params) {
			Global.DCDialog.showAlertDialog(getActivity(), R.string.General_Alert_DataLoadError);
			return;
		}
		Global.DCDialog.showLoadingDialog(getActivity());
		DCAccountManager.getInstance().signupWithEmail(params, new TBResponse() {
			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				handleSignupFail(errorCode);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}

			@Override
			public void onResponse(JSONObject responseObj) {
				Global.DCDialog.hideLoadingDialog();
				handleSignupSuccess(responseObj);
			}
			
		});
	}
	
	/**
	 * Sets an empty login token on the saved sign-up data and copies its email into
	 * registeredEmail, then pushes the email-confirmation fragment onto the stack.
	 */
	private void handleSignupSuccess(JSONObject responseObj) {
		// Success signup, process to StartupEmailConfirmationPage
		String loginToken = "";
		
		SignupData.savedInstance.loginToken = loginToken;
		registeredEmail = SignupData.savedInstance.email;
		Log.v("[signup token]","Signup token = " + loginToken);
		
		Fragment fEmailConfirm = new StartupEmailConfirmFragment();
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),fEmailConfirm);
	}
	
	/**
	 * Every false result from the sign-up request goes through the shared error dialog, keyed by
	 * its error code.
	 */
	private void handleSignupFail(String errorCode) {
		// Unify the way to show dialog signup Fail message
		Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
	}

}
