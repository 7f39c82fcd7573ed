/*
 * Collects a name, email, password and retyped password, checks them in a fixed order, and sends a
 * sign-up request through DCAccountManager. onViewCreated looks up and stores the input fields and
 * buttons, masks both password fields and wires the two buttons to onClick. A sign-up click that
 * passes every check hides the keyboard, stores the entries in the shared
 * SignupData.savedInstance, then calls handleSignup, whose callbacks lead either to an alert or to
 * the email confirmation screen. The subscribe and thank-you screens read the username from that
 * same shared instance, so it is written before the request goes out.
 */
package com.seltara.sections.startup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.ResString;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.utils.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupSignupFragment extends Fragment implements OnClickListener {
	/**
	 * Layout and view ids are held as static final constants so that onClick can use them directly
	 * as switch case labels.
	 */
	private static final int view_layout = com.DiscoverHongKong.MyHKGuide.R.layout.startup_signup_fragment;
    private static final int imgStaticBg = com.DiscoverHongKong.MyHKGuide.R.id.static_bg;
	private static final int USER_NAME = com.DiscoverHongKong.MyHKGuide.R.id.username;
	private static final int USER_EMAIL = com.DiscoverHongKong.MyHKGuide.R.id.useremail;
	private static final int PASSWORD = com.DiscoverHongKong.MyHKGuide.R.id.password;
	private static final int CONFIRM_PASSWORD = com.DiscoverHongKong.MyHKGuide.R.id.cfmPassword;
	private static final int SIGNUP = com.DiscoverHongKong.MyHKGuide.R.id.btnSignUp;
	private static final int CANCEL = R.id.btnCancel;

	private Button _btnSignUp = null;
	private Button _btnCancel = null;
	private TextView _name = null;
	private TextView _email = null;
	private EditText _password = null;
	private EditText _confirmPassword = null;

	public StartupSignupFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The background image is set in code, so it follows whatever Global.AppGlobal currently
        // returns rather than the layout.
        ImageView imgBg = (ImageView)view.findViewById(imgStaticBg);
        imgBg.setImageResource(Global.AppGlobal.getStaticBackgroundImage());
		TextView txtGreeting = (TextView)view.findViewById(com.DiscoverHongKong.MyHKGuide.R.id.greetings);
		txtGreeting.setText(getActivity().getString(com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Msg_WelcomeMsg1));
		// These getters go through getView(), which the fragment has already set by the time
		// onViewCreated runs.
		_name = getName();
		_email = getEmail();
		_password = getPassword();
		_confirmPassword = (EditText)view.findViewById(CONFIRM_PASSWORD);
		
		// Each password field gets its own masking transformation so typed characters are hidden
		// as they are entered.
		_password.setTransformationMethod(new PasswordTransformationMethod());
		_confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
		
		_btnSignUp = (Button) getView().findViewById(SIGNUP);
		_btnCancel = (Button) getView().findViewById(CANCEL);
		
		_btnSignUp.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel and sign-up ids are handled; cancel behaves like the system back key.
		switch(v.getId())
		{
			case CANCEL:
				getActivity().onBackPressed();
				break;
			case SIGNUP:
				String username = _name.getText().toString();
				String email = _email.getText().toString();
				String password = _password.getText().toString();
				String confirmPassword = _confirmPassword.getText().toString();
				
				// Checks run top to bottom and each failure shows one alert and breaks out of the
				// switch, so only the first problem is reported; for example an empty name
				// together with a malformed email shows only the no-name alert.
				if (username.isEmpty()) 
				{
                    Global.DCDialog.showAlertDialog(getActivity(),
                            ResString.getString(this, com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Alert_NoName));
					break;
				} 
				
				if (email.isEmpty()) 
				{
                    Global.DCDialog.showAlertDialog(getActivity(),
                            ResString.getString(this, com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Alert_NoEmail));
					break;
				}
				
				// The format check runs only after the empty check, so an empty email gets the
				// no-email message rather than the wrong-email one.
				if (!Global.AppGlobal.isEmailValid(email)) 
				{
                    Global.DCDialog.showAlertDialog(getActivity(),
                            ResString.getString(this, com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Alert_WrongEmail));
				    break;
				} 
				
				if (password.isEmpty()) 
				{
                    Global.DCDialog.showAlertDialog(getActivity(),
                            ResString.getString(this, com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Alert_NoPassword));
					break;
				} 
				
				if (confirmPassword.isEmpty()) 
				{
                    Global.DCDialog.showAlertDialog(getActivity(),
                            ResString.getString(this, com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Alert_NoRetypePW));
					break;
				}
				
				// The comparison is exact and case-sensitive, so a trailing space in only one of
				// the fields counts as a mismatch.
				if (!password.equals(confirmPassword)) 
				{
                    Global.DCDialog.showAlertDialog(getActivity(),
                            ResString.getString(this, com.DiscoverHongKong.MyHKGuide.R.string.Registration_Flow3_Alert_WrongRetypePW));
					break;
				}

			    // The keyboard is hidden only when some view in the activity holds focus, since
			    // the window token comes from that view.
			    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    View currentFocus = getActivity().getCurrentFocus();
			    if(currentFocus != null){
			    	imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			    }

			    //save the data first
			    SignupData newData = new SignupData();
			    newData.username = username;
			    newData.email = email;
			    newData.password = password;
			    // The entries are published before the request so that the success handler and
			    // later screens can read SignupData.savedInstance; the password is held there as
			    // well.
			    SignupData.savedInstance = newData;

			    handleSignup(newData);

				break;
		}
	}

	/**
	 * Returns the name field from the current fragment view, or null when the view has not been
	 * created or has been destroyed.
	 */
	public TextView getName() {
		View view = getView();
		return view == null ? null : (TextView)view.findViewById(USER_NAME);
	}
	
	public TextView getEmail() {
		View view = getView();
		return view == null ? null : (TextView)view.findViewById(USER_EMAIL);
	}

	public EditText getPassword() {
		View view = getView();
		return view == null ? null : (EditText)view.findViewById(PASSWORD);
	}
	
	private void handleSignup (SignupData data)
	{
        // If the data cannot be turned into JSON no request is sent and a generic data-load alert
        // is shown instead.
        JSONObject params = data.toJson();
		if (params != null)
		{
            Global.DCDialog.showLoadingDialog(getActivity());

			// Each callback hides the loading dialog first, so the spinner shown above is
			// dismissed whether the server accepts, rejects with an error code, or the network
			// call fails.
			DCAccountManager.getInstance().signupWithEmail(params, new TBResponse(){
				@Override
				public void resultFalseHandler(String errorCode) {
					Global.DCDialog.hideLoadingDialog();
					handleSignupFail (errorCode);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Global.DCDialog.hideLoadingDialog();
					Global.DCDialog.showErrorAlertDialog(error, StartupSignupFragment.this.getActivity(), null);
				}

				@Override
				public void onResponse(JSONObject response) {
					Global.DCDialog.hideLoadingDialog();
					handleSignupSuccess (response);
				}
			});
		}
        else {
            Global.DCDialog.showAlertDialog(getActivity(), com.DiscoverHongKong.MyHKGuide.R.string.General_Alert_DataLoadError);
		}

	}

	private void handleSignupSuccess (JSONObject response) {
        String loginToken = "";

        try {
            response.getBoolean("Result");

        } catch (JSONException e) {

        }

        SignupData.savedInstance.loginToken = loginToken;

        Log.v("[signup token]", "Signup token = " + loginToken);

		// On success the confirmation screen is pushed through DCGlobal.FragmentActivityUtils onto
		// the activity's content stack.
		StartupEmailConfirmFragment emailFrag = new StartupEmailConfirmFragment();
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), emailFrag);
	}
	
	/**
	 * A server rejection passes its error code straight to the shared error dialog.
	 */
	private void handleSignupFail (String errorCode) {
        Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
	}
}
