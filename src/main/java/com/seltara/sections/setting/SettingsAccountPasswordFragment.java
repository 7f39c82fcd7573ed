/*
 * Shows a change-password form and sends the change to the online ChangePassword API when the
 * action-bar confirm button is tapped. viewDidLoad and viewDidAppear both install the title, the
 * cancel image and the confirm handler, so the handler is set again each time the screen shows.
 * The handler reads the three fields, checks them, passes the old and new passwords through
 * DCGlobal.DCData.md5, and posts them with the login token from DCAccountManager. A loading dialog
 * stays up until one of the three response callbacks hides it.
 */
package com.seltara.sections.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.network.AbstractResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's own rightActionButtonClicked is empty. The handler that does the work is the
 * anonymous delegate built in initActionBar.
 */
public class SettingsAccountPasswordFragment  extends AbstractFragment implements ActionBarDelegate{
    private static final int view_layout = R.layout.settings_account_password_fragment;
    private static final int rOldPw = R.id.old_password;
    private static final int rNewPw  = R.id.new_password;
    private static final int rNewPwConfirm = R.id.new_password_confirm;
    private static final int rConfirmIcon = R.drawable.icon_titlebar_ok;
    private static final int rActionBarTitle = R.string.Settings_Title_CHANGE_PASSWORD;
    private static final int rSuccessUpdatePassword = R.string.Settings_Alert_PasswordSuccess;

    /**
     * Supplied from outside through setUserSetting and handed to initView when the view loads.
     */
    private UserSetting setting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v= inflater.inflate(view_layout, container, false);
        return v;
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        initActionBar();
        initView(setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void rightActionButtonClicked() {
    }

    /**
     * Called from both viewDidLoad and viewDidAppear, so a fresh confirm delegate is installed
     * every time the fragment becomes visible.
     */
    private void initActionBar(){
        Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);
        Global.ActionBarUtils.setActionBarLeftImage(getActivity(), R.drawable.icon_titlebar_cancel);

        Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                // The fields are looked up through getView() at tap time rather than cached, so
                // the handler reads what the user has typed at that moment.
                EditText oldPw_et =   (EditText) getView().findViewById(rOldPw);
                EditText newPw_et  = (EditText)getView().findViewById(rNewPw);
                EditText newPwConfirm_et = (EditText)getView().findViewById(rNewPwConfirm);

                // Sends only when the confirmation exactly matches the new password
                // (case-sensitive) and neither the new nor the old field is empty. For example,
                // new "b" with confirm "B" fails the first test, so nothing is sent and no message
                // is shown.
                if( newPwConfirm_et.getText().toString().equals(newPw_et.getText().toString())
                                && !newPw_et.getText().toString().equalsIgnoreCase("")
                                && !oldPw_et.getText().toString().equalsIgnoreCase("")) {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                        // The passwords are hashed before they go into params, so the typed text
                        // itself is not put in the request.
                        params.put("OldPassword",DCGlobal.DCData.md5(oldPw_et.getText().toString()));
                        params.put("NewPassword", DCGlobal.DCData.md5(newPw_et.getText().toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each of the three callbacks below hides this dialog first, so it closes
                    // whichever way the call ends.
                    Global.DCDialog.showLoadingDialog(getActivity());
                    TBDataManager.callOnlineAPI("ChangePassword", params, new AbstractResponse() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Global.DCDialog.hideLoadingDialog();
                            Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);


                        }
                        @Override
                        public void onResponse(JSONObject jo) {
                            Global.DCDialog.hideLoadingDialog();
                            // On success the user must acknowledge the alert, and its OK button
                            // pops back to the previous screen.
                            Global.DCDialog.showAlertDialog(getActivity(), getString(rSuccessUpdatePassword), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            });

                        }
                        @Override
                        public void resultFalseHandler(String errorCode) {
                            Global.DCDialog.hideLoadingDialog();
                            // A false result shows the error code in an alert and leaves the form
                            // open for another try.
                            Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
    
                        }
                    }, this);
                }


            }

        }, rConfirmIcon);
    }


    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        // Re-applies the title, left image and confirm handler each time the fragment reappears.
        initActionBar();
    }

    private void initView(UserSetting userSetting){

        EditText oldPw_et =   (EditText) getView().findViewById(rOldPw);
        EditText newPw_et  = (EditText)getView().findViewById(rNewPw);
        EditText newPwConfirm_et = (EditText)getView().findViewById(rNewPwConfirm);
    }
    /**
     * Must be called before the view loads for the value to reach initView.
     */
    public void setUserSetting(UserSetting setting){
        this.setting = setting;
    }
}
