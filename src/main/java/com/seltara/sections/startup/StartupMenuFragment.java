/*
 * Runs the startup login screen. An email and password form, plus Facebook, Weibo,
 * forgot-password, sign-up and later buttons, each lead to an account-manager call or a pushed
 * fragment. Email login first checks connectivity and the input, then sends a JSON body with the
 * hashed password. On success it either finishes the host StartupActivity with RESULT_OK or
 * refreshes the side menu and goes back, chosen by the host's exact class. Social logins push the
 * terms fragment while the account manager reports terms unread, and otherwise end the startup
 * activity. Stored flags decide whether a roaming alert and the tutorial appear as the view is
 * built.
 */
package com.seltara.sections.startup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.StartupActivity;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.setting.TutorialActivity;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Arrays;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login button has its own anonymous listener, while every other button on the screen is
 * routed to this class's shared onClick.
 */
public class StartupMenuFragment extends Fragment implements View.OnClickListener
{
	private static final int view_layout = R.layout.startup_menu_fragment;
	private static final int login_button = R.id.login_button;
	private static final int signup_btn = R.id.btnSignUp;
	private static final int later_btn = R.id.btnLater;
	private static final int forget_btn = R.id.btnForgetPassword;
	private static final int facebook_button = R.id.facebook_button;
	private static final int weibo_button = R.id.weibo_button;
	private static final int imgStaticBg = R.id.static_bg;
	private static final int txt_hello_user = R.id.hello_user;
	protected static final int username_textfield = R.id.username_textfield;
	protected static final int password_textfield = R.id.password_textfield;
		
	/**
	 * Kept from onViewCreated so the login listener can look up the edit fields when tapped and
	 * read their current text.
	 */
	View mainView;
	/**
	 * Debounce flag for the forgot-password button only: set on a tap and cleared by a delayed
	 * runnable 2000 ms later.
	 */
	Boolean isClickedButton = false;
	
	
	// ======================================================================
	// Fragment Life-Cycle Methods
	// ======================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(view_layout, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// - Set static background image
		ImageView imgBg = (ImageView)view.findViewById(imgStaticBg);
		imgBg.setImageResource(Global.AppGlobal.getStaticBackgroundImage());
		
		// Must be assigned before the login listener can fire, since that listener finds its
		// fields through mainView.
		this.mainView = view;
		
		// - On first launch or when enabled, show the data roaming alert
		if (DCSharedPreferences.getSharedPreferences().getBoolean("FirstTimeLaunchApp", true) || AppSetting.getInstance().getIsShowDataRoamingAlert())
		{
			showRoamingAlert();

			// The key defaults to true when absent, so the first run shows the alert and then
			// stores false with a synchronous commit. Later runs show it only while the roaming
			// setting is on.
			if (DCSharedPreferences.getSharedPreferences().getBoolean("FirstTimeLaunchApp", true))
				DCSharedPreferences.getSharedPreferences().edit().putBoolean("FirstTimeLaunchApp", false).commit();
		}
		
		// - Login Button
		Button loginButton = (Button)view.findViewById(login_button);
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// - Connectivity Check
				if (!DCGlobal.DCData.isNetworkConnected(getActivity()))
				{
					// Runs before any validation, so no request or loading dialog is started while
					// offline.
					Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Login_Error_Offline));
					return;
				}

				// - Get Username and Password from edit fields
				EditText usernameEditText = (EditText)mainView.findViewById(username_textfield);
				EditText passwordEditText = (EditText)mainView.findViewById(password_textfield);
				final String email = usernameEditText.getText().toString();
				// The validation below checks the raw field text, not hashedPassword, so an empty
				// password is still caught.
				final String hashedPassword = DCGlobal.DCData.md5(passwordEditText.getText().toString());
				
				// Checks run in order: empty email, email pattern, then empty password. The first
				// failure shows its alert and returns.
				if (email.isEmpty())
				{
					Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Registration_Flow3_Alert_NoEmail));
					return;
				}				
				else if (!validateEmail(email))
				{
					Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Registration_Flow2_Alert_IncorrectEmail));
					return;
				}				
				else if (passwordEditText.getText().toString().isEmpty())
				{
					Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Registration_Flow3_Alert_NoPassword));
					return;
				}
				
				// - Compose Request Data
				JSONObject json = new JSONObject();
				try
				{
					json.put("UserEmail", email);
					json.put("Password", hashedPassword);
					// This screen always asks the server to keep the session signed in.
					json.put("StaySignin", true);
				}
				catch (JSONException e)
				{
					// A failed put aborts before the loading dialog is shown, so nothing is left
					// to hide.
					e.printStackTrace();
					return;
				}
				
				// - Login
				Global.DCDialog.showLoadingDialog(getActivity());				
				// Each of the three callbacks hides the loading dialog first, so it never stays up
				// after a reply.
				DCAccountManager.getInstance().loginWithEmail(json, new TBResponse()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Global.DCDialog.hideLoadingDialog();
						Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
					}

					@Override
					public void onResponse(JSONObject response)
					{
						Global.DCDialog.hideLoadingDialog();
						
						// The reply can arrive after the fragment is detached, when getActivity()
						// is null; returning here avoids dereferencing it.
						if (getActivity() == null)
							return;
						// Exact class comparison: a subclass of either activity matches neither
						// branch, and only the loading dialog is hidden.
						if (getActivity().getClass() == StartupActivity.class)
						{
							getActivity().setResult(FragmentActivity.RESULT_OK);
							getActivity().finish();
						}
						else if (getActivity().getClass() == CoreActivity.class)
						{
							// When login was opened inside the main activity, the side menu
							// profile is refreshed before popping back.
							Global.AppGlobal.updateLeftMenuUserProfile();
							getActivity().onBackPressed();
						}
					}

					@Override
					public void resultFalseHandler(String errorCode)
					{
						Global.DCDialog.hideLoadingDialog();
						
						// - Account not activated yet: offer to resend the activation
						if (errorCode.equalsIgnoreCase("E010004"))
						{
							// Positive resends activation to the same email captured as final
							// above, and goes to the thanks fragment once that succeeds. Negative
							// goes straight to the thanks fragment.
							Dialog dialog = Global.DCDialog.showQuestionDialog(getActivity(), getString(R.string.Login_Alert_NotActivated), R.string.Login_Btn_ResendActivation, R.string.General_Btn_OK, new CustomDialogCallback(){

								@Override
								public void positiveButtonClicked(DialogInterface dialog, int which) 
								{
									DCAccountManager.getInstance().resendActivation(email, new TBResponse(){
										
										@Override
										public void resultFalseHandler(String errorCode)
										{
											// No loading dialog is shown around the resend, so
											// these handlers only report errors.
											Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);										
										}
										
										@Override
										public void onResponse(JSONObject response) 
										{
											StartupThanksFragment thanksFrag = new StartupThanksFragment();
											DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), thanksFrag);
										}
										
										@Override
										public void onErrorResponse(VolleyError error) 
										{
											Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
										}
									});
								}

								@Override
								public void negativeButtonClicked(DialogInterface dialog, int which) 
								{
									StartupThanksFragment thanksFrag = new StartupThanksFragment();
									
									DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), thanksFrag);									
								}
				 			});
							// showQuestionDialog returns the dialog without showing it, so it is
							// shown explicitly here.
							dialog.show();
						}
						else
							Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
						
					}
				});
			}
		});
		
		// - Facebook Button
		ImageButton imgBtnFacebook = (ImageButton)view.findViewById(facebook_button);
		// - Weibo Button
		ImageButton imgBtnWeibo = (ImageButton)view.findViewById(weibo_button);
		imgBtnFacebook.setOnClickListener(this);
		imgBtnWeibo.setOnClickListener(this);	
		
		// - Forget Password Button
		Button forgetButton = (Button)view.findViewById(forget_btn);
		forgetButton.setOnClickListener(this);
		
		// - Sign Up Button
		Button signUpButton = (Button)view.findViewById(signup_btn);
		signUpButton.setOnClickListener(this);
		
		// - Maybe Later Button
		Button laterButton = (Button)view.findViewById(later_btn);
		laterButton.setOnClickListener(this);
		
		// - Hello user text label
		DCSharedPreferences.getSharedPreferences();
		new Formatter().format(getActivity().getString(R.string.Registration_Flow3_Msg_WelcomeMsg1), "");
		
		TextView txtHelloUser = (TextView)view.findViewById(txt_hello_user);
		// The welcome string is set as-is, without any formatting arguments applied.
		txtHelloUser.setText(getActivity().getString(R.string.Registration_Flow3_Msg_WelcomeMsg1));
		
		EditText editTextPassword = (EditText)view.findViewById(password_textfield);
		// Masks the password characters as they are typed.
		editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
				
		Global.AppGlobal.hideSoftKeyboard(getActivity());

		// The tutorial starts as a separate activity, so its result is delivered to the host
		// activity.
		if (AppSetting.getInstance().getIsShowIntro())
			showIntroPage();
	}

	/**
	 * Shows the roaming alert. Any click on it opens a two-choice selection dialog whose answer
	 * sets whether the alert appears on later launches.
	 */
	private void showRoamingAlert() 
    {
    	Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.Home_Alert_DataRoamingContent), new DialogInterface.OnClickListener() 
    	{
    		// Per-listener flag, so repeated clicks on the same alert open the selection dialog at
    		// most once.
    		Boolean isShowingSelection = false;
    		
			@Override
			public void onClick(DialogInterface dialogInterface, int clickedIndex) 
			{
				if (isShowingSelection)
					return;
				
				isShowingSelection = true;
				Global.DCDialog.showSelectionDialog(R.string.Home_Title_DataRoaming, new CharSequence[]{getString(R.string.Home_Btn_TurnOffRoaming),getString(R.string.Home_Btn_RemindMeNextTime)}, R.string.General_Btn_OK, getActivity(),
						new DialogInterface.OnClickListener() 
	                    {
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) 
					    	{
					    		// Index 0 (turn off roaming) stops future alerts. Index 1 (remind
					    		// me next time) keeps the setting true, so onViewCreated shows the
					    		// alert again on the next launch.
					    		if (which == 0)
					    			AppSetting.getInstance().setShowDataRoamingAlert(false);
					    			else
					    			AppSetting.getInstance().setShowDataRoamingAlert(true);
					    	}
						}, 
						0);
			}

		});
    }



	/**
	 * Decides the next step from account-manager state rather than from the response. With terms
	 * unread, the user's name and token are stashed for the terms fragment; otherwise the startup
	 * activity is ended.
	 */
	private void handleFacebookLoginSuccess(JSONObject response)
	{
		if (DCAccountManager.getInstance().getIsReadTAndC() == false)
		{
			// - Compose Sign Up data
			SignupData newData = new SignupData();
			newData.username = DCAccountManager.getInstance().getUserFullName();
			newData.loginToken = DCAccountManager.getInstance().getLoginToken();
			// A static slot hands the sign-up data to the terms fragment pushed next.
			SignupData.savedInstance = newData;

			// - Push to main container
			StartUpTermsFragment terms = new StartUpTermsFragment();
			DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), terms, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
		}
		else
		{
			// The host is cast to StartupActivity to call endActivity; this is skipped when the
			// fragment is detached.
			if (this.getActivity() != null)
				((StartupActivity)this.getActivity()).endActivity();
		}
	}

	/**
	 * Two listeners are passed. The Weibo one only reports SDK exceptions, while the server result
	 * arrives through TBResponse, whose success branch mirrors handleFacebookLoginSuccess.
	 */
	private void handleLoginWeibo()
	{
		// - Get Weibo User Profile and Token
		Global.DCDialog.showLoadingDialog(getActivity());
		DCAccountManager.getInstance().loginWithWeibo(new WeiboAuthListener()
		{
			@Override
			public void onWeiboException(WeiboException weiboException)
			{
				Global.DCDialog.showErrorAlertDialog(weiboException, getActivity(), null);
			}

			@Override
			public void onComplete(Bundle values)
			{
			}

			@Override
			public void onCancel()
			{
			}

		}, new TBResponse()
		{
			@Override
			public void resultFalseHandler(String errorCode)
			{
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
			}

			@Override
			public void onResponse(JSONObject response)
			{
				Global.DCDialog.hideLoadingDialog();
				// Same terms-unread branching as handleFacebookLoginSuccess, inlined here.
				if (DCAccountManager.getInstance().getIsReadTAndC() == false)
				{
					// - Compose Sign Up data
					SignupData newData = new SignupData();
					newData.username = DCAccountManager.getInstance().getUserFullName();
					newData.loginToken = DCAccountManager.getInstance().getLoginToken();
					SignupData.savedInstance = newData;

					// - Push to main container
					StartUpTermsFragment terms = new StartUpTermsFragment();
					DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), terms, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
				}
				else
				{
					if (getActivity() != null)
						((StartupActivity) getActivity()).endActivity();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);				
			}
		});
	}
	
	public boolean validateEmail(String email)
	{
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private void handleLoginFacebook()
	{
		// - Get Facebook User Profile and Token
		Global.DCDialog.showLoadingDialog(getActivity());
		DCAccountManager.getInstance().loginWithFacebook(new TBResponse()
		{
			@Override
			public void resultFalseHandler(String errorCode)
			{
				// Any false result is handled by asking for the email read permission, not by
				// showing the error code.
				Global.DCDialog.hideLoadingDialog();
				
				// - Ask for user Facebook Read Permission for email		
				Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(), Arrays.asList("email"));
			}

			@Override
			public void onResponse(JSONObject response)
			{
				Global.DCDialog.hideLoadingDialog();
				handleFacebookLoginSuccess(response);
			}

			@Override
			public void onErrorResponse(VolleyError error)
			{
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}
		},
		
		new FacebookCallback<LoginResult>()
		{
			// Does nothing here; only the TBResponse callbacks, onCancel and onError hide the
			// loading dialog.
			@Override
			public void onSuccess(LoginResult loginResult)
			{
			}
			@Override
			public void onCancel()
			{
				// A cancel just hides the dialog, with no message.
				Global.DCDialog.hideLoadingDialog();
				
			}
			@Override
			public void onError(FacebookException error)
			{
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);				
			}
		});
	}	
	
	// ======================================================================
	// Screen Events
	// ======================================================================
	@Override
	public void onClick(View v)
	{
		// The sign-up and later checks below are separate ifs, but each id differs, so at most one
		// branch runs per click.
		if (v.getId() == facebook_button)
		{
			handleLoginFacebook();
		}
		else if (v.getId() == weibo_button)
		{
			handleLoginWeibo();
		}
		else if (v.getId() == forget_btn)
		{
			// - Ignore repeated taps for a short while
			if (!isClickedButton)
			{
				// Set before the push, so a second tap within 2000 ms is ignored instead of
				// stacking another fragment.
				isClickedButton = true;
				StartupForgotPasswordFragment forgetPassword = new StartupForgotPasswordFragment();
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), forgetPassword, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);	
				
				Handler handler = new Handler();
				// Created inside a click callback, so the reset runnable runs on the UI thread
				// that reads the flag.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						isClickedButton = false;
					}
				}, 2000);
			}
		}
		
		if (v.getId() == signup_btn)
		{
			StartupSignupFragment signupFragment = new StartupSignupFragment();
			DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), signupFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
		}

		if (v.getId() == later_btn)
		{
			StartupThanksFragment thanks = new StartupThanksFragment();
			DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), thanks, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);						
		}
	}
	
	
	// ======================================================================
	// Core Methods
	// ======================================================================
	private void showIntroPage()
	{
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), TutorialActivity.class);	// - launch tutorial as a new activity
		// The request code comes from an integer resource and the call goes through the activity,
		// so the activity's onActivityResult receives the result. The animation is applied right
		// after the start.
		getActivity().startActivityForResult(intent, getResources().getInteger(R.integer.TutorialActivity));
		DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
	}
}
