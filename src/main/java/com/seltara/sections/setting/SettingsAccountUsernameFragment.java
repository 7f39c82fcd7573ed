/*
 * Lets the user edit their full name and saves it through the UpdateAccountSetting API when the
 * action-bar confirm button is tapped. viewDidLoad fills the text field from the UserSetting
 * supplied by setUsersetting and installs the confirm handler. viewDidAppear installs the handler
 * again only when isInit is false. On success the new name is written to DCAccountManager, the
 * left-menu profile and the shared UserSetting, and then the screen pops back.
 */
package com.seltara.sections.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAccountUsernameFragment extends AbstractFragment{
    private static final int view_layout = R.layout.settings_account_username_fragment;
    private static final int rUsername = R.id.username_edittext;
    private static final int rRightButtonDrawable = R.drawable.icon_titlebar_ok;

    /**
     * Must be set before viewDidLoad, because reloadView reads its fullName directly. On success
     * this same object is updated, so the caller that passed it sees the new name.
     */
    UserSetting setting;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v= inflater.inflate(view_layout, container, false);
        return v;
    }

    private void initActionBar(){
        Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.Settings_Title_CHANGE_FULL_NAME);

        Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                // Declared final so the response callback can read the field again after the
                // request finishes.
                final EditText usernameEditText = (EditText) getView().findViewById(rUsername);
                //update username
                JSONObject params = new JSONObject();
                // The text is not checked, so an empty name is sent as it is.
                try {
                    params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                    params.put("FullName", usernameEditText.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Global.DCDialog.showLoadingDialog(getActivity());
                TBDataManager.callOnlineAPI("UpdateAccountSetting", params, new TBResponse() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors and false results only hide the loading dialog. The field keeps
                        // the typed text, and no local state changes.
                        Global.DCDialog.hideLoadingDialog();
                    }

                    @Override
                    public void onResponse(JSONObject jo) {
                        // The name is read from the field again here, so any text edited while the
                        // request was running is what gets stored locally.
                        DCAccountManager.getInstance().updateFullName(usernameEditText.getText().toString());
                        Global.AppGlobal.updateLeftMenuUserProfile();
                        setting.fullName =  usernameEditText.getText().toString();
                        Global.DCDialog.hideLoadingDialog();
                        // Pops back only after the account manager, the left menu and the setting
                        // all hold the new name.
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void resultFalseHandler(String errorCode) {
                        Global.DCDialog.hideLoadingDialog();
                    }
                }, this);

            }

        }, rRightButtonDrawable);
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        // isInit is inherited from AbstractFragment. When it is true, the action bar is left as it
        // is.
        if(!isInit){
            initActionBar();
        }
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        initActionBar();
        reloadView(setting);
    }

    private void  reloadView (UserSetting userSetting){
        EditText usernameEditText = (EditText) getView().findViewById(rUsername);
        usernameEditText.setText(userSetting.fullName);
    }
    public void setUsersetting(UserSetting setting){
        this.setting = setting;
    }
}
