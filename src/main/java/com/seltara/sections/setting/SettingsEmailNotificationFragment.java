/*
 * Shows the email-notification settings: a language picker and six switches, each sent to the
 * UpdateAccountSetting API as soon as it changes. viewDidLoad maps userSetting.emailLang to an
 * index into R.array.language_array (zh-HK gives 1, zh-CN gives 2, anything else gives 0), shows
 * that name, and binds the six switches through setSwitch. viewDidAppear attaches the language
 * picker and resets the action bar. userSetting is shared state: switch listeners flip its fields
 * before syncing, a failed network call flips them back through revertSwitch, and a successful
 * language change writes the new code into it.
 */
package com.seltara.sections.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.network.AbstractResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionBarDelegate with an empty handler, while initActionBar passes a null delegate
 * to the action bar.
 */
public class SettingsEmailNotificationFragment extends AbstractFragment implements ActionBarDelegate {
    private static final int view_layout = R.layout.settings_email_notification_fragment;
    private static final int rDrawableOK = R.drawable.icon_titlebar_ok;

    protected static final int rDialogTitle = 0;


    private static final int rAddMe = R.id.addme_switch;
    private static final int rInviteMe = R.id.inviteme_switch;
    private static final int rFaveMy = R.id.favemy_switch;
    private static final int rShareMy = R.id.sharemy_switch;
    private static final int rUpdateGuide = R.id.updateguide_switch;
    private static final int rAccpetMe = R.id.acceptMyRequest_switch;
    private static final int rLanguageView = R.id.setting_fragment_language_button_relative;
    private static final int rLanguageTextView = R.id.setting_fragment_language_text;
    protected static final int rStringOK = R.string.General_Btn_OK;

    /**
     * Must be assigned before viewDidLoad, because every switch and the language label read and
     * write it directly.
     */
    public UserSetting userSetting;
    /**
     * Display names from R.array.language_array. The mapping code pairs positions 0, 1 and 2 with
     * en-US, zh-HK and zh-CN.
     */
    ArrayList<String> languageArrayList;
    /**
     * Index of the shown language, which reloadLanguage uses to pick the label text.
     */
    int languagePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(view_layout, container, false);
        return v;
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        languageArrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.language_array)));
        languagePosition = 0;
        // The comparison ignores case, so "ZH-hk" also selects 1. Any other code falls back to 0.
        if(userSetting.emailLang.equalsIgnoreCase("zh-HK")){
            languagePosition = 1;
        }else  if(userSetting.emailLang.equalsIgnoreCase("zh-CN")){
            languagePosition =2;
        }
        reloadLanguage();
        // Indexes 0 to 5 match the six cases in setSwitch.
        for(int i=0; i<6; i++){
            setSwitch(i);
        }
        initActionBar();

    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        // Attached on every appearance. Setting a click listener again replaces the previous one.
        final View languageView = getView().findViewById(rLanguageView);
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converted on each tap so the dialog gets the current list as an array.
                final CharSequence[] cs = languageArrayList.toArray(new CharSequence[languageArrayList.size()]);
                Global.DCDialog.showSelectionDialog(rDialogTitle, cs, rStringOK, getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The label changes right away, before the server answers. onErrorResponse
                        // rolls it back.
                        dialogInterface.dismiss();
                        languagePosition = i;
                        reloadLanguage();
                        JSONObject params = new JSONObject();
                        try {
                            params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                            // Any position other than 1 or 2 sends en-US.
                            String langString = "en-US";
                            if(languagePosition==1){
                                langString = "zh-HK";
                            }
                            if(languagePosition==2){
                                langString = "zh-CN";
                            }
                            params.put("EmailLang", langString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TBDataManager.callOnlineAPI("UpdateAccountSetting", params, new AbstractResponse() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Recomputes the index from userSetting.emailLang, which still
                                // holds the last saved code because only onResponse updates it.
                                // For example: saved zh-CN, the user picks position 1, the request
                                // fails, and the index returns to 2.
                                languagePosition = 0;
                                if(userSetting.emailLang.equalsIgnoreCase("zh-HK")){
                                    languagePosition = 1;
                                }else  if(userSetting.emailLang.equalsIgnoreCase("zh-CN")){
                                    languagePosition =2;
                                }
                                // The fragment may have left the screen while the request ran, and
                                // reloadLanguage needs a non-null getView().
                                if(getView() != null){
                                    reloadLanguage();
                                }
                            }
                            @Override
                            public void onResponse(JSONObject jo) {
                                // Writes the code for the index held now, which is the one sent
                                // unless the user picked again before this response arrived.
                                if(languagePosition==0) {
                                    userSetting.emailLang = "en-US";
                                } else if( languagePosition==1){
                                    userSetting.emailLang  = "zh-HK";
                                }else {
                                    userSetting.emailLang  = "zh-CN";
                                }

                            }
                            @Override
                            public void resultFalseHandler(String errorCode) {

                            }
                        });
                    }
                }, languagePosition);
            }
        });

        initActionBar();
    }


    /**
     * Called from both viewDidLoad and viewDidAppear, so the title is applied again whenever the
     * screen returns.
     */
    private void initActionBar() {
        Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getString(R.string.Settings_Label_EmailNotification));
        Global.ActionBarUtils.setRightActionBar(getActivity(),  null, 0);
    }

    /**
     * languagePosition must be a valid index into languageArrayList, or get throws
     * IndexOutOfBoundsException.
     */
    private void reloadLanguage(){
        TextView langTextView =(TextView) getView().findViewById(rLanguageTextView);
        langTextView.setText(languageArrayList.get(languagePosition));
    }

    /**
     * Binds one switch: chooses its view id and stored value by index, sets the checked state, and
     * then attaches the listener. Because the state is set before the listener is attached,
     * setting it does not start a sync. Only indexes 0 to 5 are handled.
     */
    private void setSwitch(final int index){
        int switchResId = 0;
        // Boxed because the UserSetting fields are Boolean objects. A null field would throw when
        // unboxed for setChecked.
        Boolean isOn = false;
        switch (index){
            case 0:
                switchResId = rAddMe; isOn = userSetting.sendMeFriendRequest;
                break;
            case 1:
                switchResId = rInviteMe; isOn = userSetting.inviteMe;
                break;
            case 2:
                switchResId = rFaveMy; isOn = userSetting.faveMy;
                break;
            case 3:
                switchResId = rShareMy; isOn = userSetting.shareMy;
                break;
            case 4:
                switchResId = rUpdateGuide; isOn = userSetting.updateGuide;
                break;
            case 5:
                switchResId = rAccpetMe; isOn = userSetting.acceptMyFriendRequest;
                break;
        }
        Switch mySwitch = (Switch) getView().findViewById(switchResId);
        mySwitch.setChecked(isOn);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean currentState) {
                Log.i("AbstractFragment", "Checked switch index:" + index);
                // Each branch inverts the stored value. This relies on the stored value matching
                // the switch's previous state, which setSwitch sets up.
                if (index == 0) {
                    userSetting.sendMeFriendRequest =  ( userSetting.sendMeFriendRequest.booleanValue())?false:true;
                    // addMe always follows sendMeFriendRequest, and syncSwitch sends both under
                    // index 0.
                    userSetting.addMe = userSetting.sendMeFriendRequest;
                } else if (index == 1) {
                    userSetting.inviteMe = ( userSetting.inviteMe.booleanValue())?false:true;
                } else if (index == 2) {
                    userSetting.faveMy = ( userSetting.faveMy.booleanValue())?false:true;
                } else if (index == 3) {
                    userSetting.shareMy = ( userSetting.shareMy.booleanValue())?false:true;
                } else if (index == 4) {
                    userSetting.updateGuide = ( userSetting.updateGuide.booleanValue())?false:true;
                } else if (index == 5) {
                    userSetting.acceptMyFriendRequest = ( userSetting.acceptMyFriendRequest.booleanValue())?false:true;
                }
                // Only the setting that changed is sent.
                syncSwitch(index);
            }
        });
    }

    /**
     * Builds a request that carries just the changed key under SettingList, plus the login token
     * and Device "Web". For example, index 3 sends SettingList {"NotiShareMy": value}.
     */
    private  void syncSwitch(int index){
        JSONObject params = new JSONObject();
        try {
            params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            params.put("Device", "Web");
            JSONObject settingList = new JSONObject();
             switch (index){
                 case 0:
                     settingList.put("NotiAddMe", userSetting.addMe);
                     settingList.put("NotiSendMeFriendRequest", userSetting.sendMeFriendRequest);
                     break;
                 case 1:
                     settingList.put("NotiInviteMe", userSetting.inviteMe);
                     break;
                 case 2:
                     settingList.put("NotiFaveMy", userSetting.faveMy);
                     break;
                 case 3:
                     settingList.put("NotiShareMy", userSetting.shareMy);
                     break;
                 case 4:
                     settingList.put("NotiUpdateGuide", userSetting.updateGuide);

                     break;
                 case 5: settingList.put("NotiAcceptMyFriendRequest", userSetting.acceptMyFriendRequest);
                     break;
             }
            params.put("SettingList", settingList);
            DCGlobal.DCLog.logJSONObject(params, "Params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A final copy of the index for the anonymous callback below.
        final int syncedIndex = index;
        TBDataManager.callOnlineAPI("UpdateAccountSetting", params, new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only network errors roll the change back. Success and a false result both keep
                // the new value.
                revertSwitch(syncedIndex);
            }
            @Override
            public void onResponse(JSONObject jo) {
            }
            @Override
            public void resultFalseHandler(String errorCode) {

            }
        });
    }

    /**
     * Undoes the flip made by the switch listener, then redraws that switch. The data is reverted
     * before the view check, so userSetting is restored even if the fragment's view is gone.
     */
    private void revertSwitch(int index){
        if (index == 0) {
            userSetting.sendMeFriendRequest = !userSetting.sendMeFriendRequest;
            userSetting.addMe = userSetting.sendMeFriendRequest;
        } else if (index == 1) {
            userSetting.inviteMe = !userSetting.inviteMe;
        } else if (index == 2) {
            userSetting.faveMy = !userSetting.faveMy;
        } else if (index == 3) {
            userSetting.shareMy = !userSetting.shareMy;
        } else if (index == 4) {
            userSetting.updateGuide = !userSetting.updateGuide;
        } else if (index == 5) {
            userSetting.acceptMyFriendRequest = !userSetting.acceptMyFriendRequest;
        }
        View v = getView();
        if (v == null) {
            return;
        }
        // The order must match setSwitch's index cases.
        int[] switchIds = {rAddMe, rInviteMe, rFaveMy, rShareMy, rUpdateGuide, rAccpetMe};
        ((Switch) v.findViewById(switchIds[index])).setOnCheckedChangeListener(null);
        setSwitch(index);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void rightActionButtonClicked() {
    }
}
