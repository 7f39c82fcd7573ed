/*
 * Collects an email address, checks it with Global.AppGlobal.isEmailValid and asks
 * DCAccountManager to send a password reset, showing a loading dialog while the request runs. On
 * success it pushes StartupPasswordSentFragment and passes the same mFromLeftMenu mode along. On
 * failure it shows an error alert. mFromLeftMenu must be set before the view is created. It picks
 * one of two presentations: with it set, the in-layout header is hidden and the action bar
 * supplies the title and a cancel button. Otherwise the layout's close button is wired up. Both
 * exits call the activity's onBackPressed.
 */
package com.seltara.sections.startup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.ResString;
import com.elrevik.core.delegate.TBResponse;

import org.json.JSONObject;

public class StartupForgotPasswordFragment extends Fragment implements
        View.OnClickListener
{
    private static final int close_btn = R.id.btnClose;
    private static final int submit_btn = R.id.btnSubmit;
    private static final int email_txt = R.id.email;
    private static final int view_layout = R.layout.startup_forgot_password_fragment;
    private static final int rEditText = R.id.aboutHongKongCell1;

    /**
     * Boxed and unboxed in onViewCreated, so setting it to null would throw there.
     */
    public Boolean mFromLeftMenu = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mFromLeftMenu)
        {
            // Looked up through the activity rather than this fragment's view, so it finds the
            // header anywhere in the activity's hierarchy.
            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.forgotpw_header);
            relativeLayout.setVisibility(View.GONE);

            initActionBar();
        }
        else
        {
            // Only wired in the non-menu mode; in menu mode this button never gets a listener.
            ImageButton btnClose = (ImageButton) view.findViewById(close_btn);
            btnClose.setOnClickListener(this);
        }


        Button btnSubmit = (Button) view.findViewById(submit_btn);
        btnSubmit.setOnClickListener(this);

        // Assigned here, so submit clicks, which read txtEmail, rely on onViewCreated having run.
        txtEmail = (EditText) getView().findViewById(email_txt);

    }

    private void initActionBar()
    {
        Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.Registration_Flow2_Btn_ForgotPW);

        Global.ActionBarUtils.setActionBarBackgroundColor(this.getActivity(), R.color.white);
        // The left button sends the user back through onBackPressed, the same exit the close
        // button uses in the other mode.
        Global.ActionBarUtils.setActionBarLeftButton(this.getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartupForgotPasswordFragment.this.getActivity().onBackPressed();
            }
        }, R.drawable.icon_titlebar_cancel_grey);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case submit_btn:
            {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden before validation, so it goes away whether or not the
                // address passes.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                String email = txtEmail.getText().toString();

                // An invalid address shows an alert, and the break skips the reset request, so
                // nothing is sent.
                if (Global.AppGlobal.isEmailValid(email) == false){
                    Global.DCDialog.showAlertDialog(this.getActivity(), ResString.getString(this, R.string.Registration_Flow3_Alert_WrongEmail));
                    break;
                }

                this.handleRecoverPasswordRequest(email);
            } break;

            case close_btn:
                this.getActivity().onBackPressed();
                break;
        }
    }

    private void handleRecoverPasswordRequest(String email){
        Global.DCDialog.showLoadingDialog(this.getActivity());
        // Each of the three outcomes hides the loading dialog first.
        DCAccountManager.getInstance().handleResetPassword(email, new TBResponse() {
            @Override
            public void onResponse(JSONObject response) {
                Global.DCDialog.hideLoadingDialog();
                StartupPasswordSentFragment passwordSentFrag = new StartupPasswordSentFragment();
                // Carries the current presentation mode to the confirmation screen.
                passwordSentFrag.mFromLeftMenu = mFromLeftMenu;
                DCGlobal.FragmentActivityUtils.pushContentToStack(StartupForgotPasswordFragment.this.getActivity(), passwordSentFrag);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(error, StartupForgotPasswordFragment.this.getActivity(), null);
            }

            @Override
            public void resultFalseHandler(String errorCode) {
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(errorCode, StartupForgotPasswordFragment.this.getActivity(), null);
            }
        });
    }

    /**
     * Holds the email input found in onViewCreated. It stays null until then.
     */
    private EditText txtEmail;
}
