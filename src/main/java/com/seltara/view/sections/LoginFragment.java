/*
 * Runs the login screen: an email and password form, links to forgot-password and signup, and
 * Facebook and Weibo buttons. Email login checks, in this order, connectivity, empty email, email
 * format and empty password, then sends the MD5-hashed password through DCAccountManager behind a
 * loading dialog. All three login routes share the callback from loginFinishResponse. On success
 * it finishes the host activity with RESULT_OK; on failure it maps error codes to dialogs. The
 * cancel button finishes the activity with RESULT_CANCELED instead.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.sections.startup.StartupForgotPasswordFragment;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface handles only the two social buttons; the other buttons use their own anonymous
 * listeners.
 */
public class LoginFragment extends AbstractFragment implements View.OnClickListener{
	
	private static final int view_layout = R.layout.login_fragment;
	private static final int facebook_button = R.id.facebook_button;
	private static final int weibo_button = R.id.weibo_button;
	private static final int login_button = R.id.login_button;
	private static final int signup_button = R.id.signup_button;
	
	protected static final int username_textfield = R.id.username_textfield;
	protected static final int password_textfield = R.id.password_textfield;
	/**
	 * Saved when the form is submitted so the not-activated dialog can resend activation to the
	 * same address.
	 */
	private String userEmail;
	
	/**
	 * Not read on this screen except to pass it on to SignupFragment.
	 */
	private Boolean isRefresh = false;
	
	public void setData(Boolean isRefresh){
		this.isRefresh = isRefresh;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(view_layout, container, false);
		return view;
	}
	
	@Override
	public void viewDidLoad( View view) {
		super.viewDidLoad(view);
		
		initActionBar();
		
		View forgetPasswordBtn = view.findViewById(R.id.lm_btnForgetPassword);
		forgetPasswordBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StartupForgotPasswordFragment frag = new StartupForgotPasswordFragment();
				frag.mFromLeftMenu = true;
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), frag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
			}			
		});
		
		Button loginButton = (Button) view.findViewById(login_button);
		loginButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 // Each check that fails shows a single alert and stops, so only the first problem
				 // found is reported.
				 if(!DCGlobal.DCData.isNetworkConnected(getActivity())){
					 Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Login_Error_Offline));
				 }else{
					 EditText textView_userEmail = (EditText) mainView.findViewById(username_textfield);
					 EditText textView_password = (EditText) mainView.findViewById(password_textfield);
					 
					 userEmail = textView_userEmail.getText().toString();
					 // The password is hashed at once, but the empty check below reads the raw
					 // field text.
					 String password = DCGlobal.DCData.md5(textView_password.getText().toString());
					 
					 if(userEmail.isEmpty()){
						 Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Registration_Flow3_Alert_NoEmail));
					 }else if (!DCGlobal.DCData.validateEmail(userEmail)){
						 Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Registration_Flow2_Alert_IncorrectEmail));
					 }else if(textView_password.getText().toString().isEmpty()){
						 Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(R.string.Registration_Flow3_Alert_NoPassword));
					 }else{
						 JSONObject paramsJson = new JSONObject();
						 try {
							paramsJson.put("UserEmail", userEmail);
							paramsJson.put("Password",password);
							// Stay-signed-in is always requested; there is no option on this form
							// to turn it off.
							paramsJson.put("StaySignin", true);
							
							// The loading dialog opens only after every put succeeds, and each
							// callback branch in loginFinishResponse closes it.
							Global.DCDialog.showLoadingDialog(getActivity());
							DCAccountManager.getInstance().loginWithEmail(paramsJson, loginFinishResponse());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				 }
			}			
		});
		
		Button registerButton = (Button) view.findViewById(signup_button);
		registerButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SignupFragment signupFragment = new SignupFragment();
				signupFragment.setData(isRefresh);
				// Uses switchContent, not the pushContentToStack used for forgot-password, and
				// passes isRefresh on to the signup screen.
				DCGlobal.FragmentActivityUtils.switchContent(getActivity(),signupFragment,null);
			}			
		});
		
		//init button and add click listener
		ImageButton imageButton_facebook = (ImageButton) view.findViewById(facebook_button);
		ImageButton imageButton_weibo = (ImageButton) view.findViewById(weibo_button);
		imageButton_facebook.setOnClickListener(this);
		imageButton_weibo.setOnClickListener(this);
		
		
	}
	
	/**
	 * Init action bar -- title and buttons
	 */
	private void initActionBar(){
		// Called from both viewDidLoad and viewDidAppear, so the title, white bar and cancel
		// button are set again whenever the screen comes back into view.
		Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.NavMenu_Btn_Login);
		// set action bar color to white
		Global.ActionBarUtils.setActionBarBackgroundColor(getActivity(), R.color.white);
	
		Global.ActionBarUtils.setActionBarLeftButton(getActivity(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
	 * callback for the login request
	 */
	private TBResponse loginFinishResponse(){
		// Builds a new callback on each call; email, Facebook and Weibo login all use it.
		return new TBResponse(){

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				// A network-level failure always shows the fixed text "Server error", whatever the
				// error holds.
				Global.DCDialog.showAlertDialog(getActivity(), "Server error");				
			}
				
			
			@Override
			public void onResponse(JSONObject obj) {
				Global.DCDialog.hideLoadingDialog();
				
				Log.d("TAG","Login Success");				
				// The activity is finished only if the fragment is still attached when the
				// response arrives.
				if(getActivity()!=null){
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
				}

			}
			
			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				// E010004 offers to resend activation to userEmail, E080002 asks for Facebook
				// email read permission, and any other code goes to the generic error dialog.
				if ( errorCode.equalsIgnoreCase("E010004")){ //E010004 Account is not activated.
					Dialog dialog = Global.DCDialog.showQuestionDialog(getActivity(), getString(R.string.Login_Alert_NotActivated), R.string.Login_Btn_ResendActivation, R.string.General_Btn_OK, new CustomDialogCallback() {
						@Override
						public void positiveButtonClicked(DialogInterface dialog, int id) {
							DCAccountManager acctManager = DCAccountManager.getInstance();
							acctManager.resendActivation(userEmail, new TBResponse(){

								@Override
								public void onErrorResponse(VolleyError error) {
									Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
	
								}

								@Override
								public void onResponse(JSONObject obj) {
									Global.DCDialog.showAlertDialog(getActivity(), R.string.Registration_Flow7_Msg_ConfirmMsg1);	
									
								}

								@Override
								public void resultFalseHandler(String error_code) {
									Global.DCDialog.showErrorAlertDialog(error_code, getActivity(), null);									
								}	
								
							});
						}

						@Override
						public void negativeButtonClicked(DialogInterface dialog, int id) {
						}						
					});
					// The question dialog is shown here explicitly; the resend request runs only
					// if its positive button is pressed.
					dialog.show();
					
				}else if ( errorCode.equalsIgnoreCase("E080002")){
					List<String> permissions = Arrays.asList("email");
					Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(), permissions);						
				}else{
					Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
				}
				
			}			
		};
	}
	
	private void loginCancel(){
		// The caller sees RESULT_CANCELED and the activity closes with the same leave-from-top
		// animation used on success.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}

	@Override
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
	}

	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}	

	@Override
	public void onClick(View v) {
		// Facebook login passes null as its second argument. Weibo login gets an auth listener
		// that only reports exceptions and ignores completion and cancel, so its result still
		// comes through loginFinishResponse.
		if(v.getId() == facebook_button){
			 DCAccountManager.getInstance().loginWithFacebook(loginFinishResponse(), null);
					
		}else if(v.getId() == weibo_button){
			 DCAccountManager.getInstance().loginWithWeibo(new WeiboAuthListener(){
				@Override
				public void onWeiboException(WeiboException arg0) {
					Global.DCDialog.showErrorAlertDialog(arg0, getActivity(), null);
				}
				@Override
				public void onComplete(Bundle arg0) {
				}
				@Override
				public void onCancel() {
				}
			
			 }, loginFinishResponse());
		}
	}
}
