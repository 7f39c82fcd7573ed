/*
 * Builds the guide-settings screen from an inflated layout. viewDidLoad fills a small key-to-index
 * table with the stored language preference and a default privacy index, loads the option string
 * arrays, binds the rows and switches, and sets the action bar. The language, tutorial,
 * email-notification and account rows push sub-fragments. The privacy, feedback, rate and share
 * rows open dialogs, intents or online API calls. Each time the screen appears, viewDidAppear
 * greys out or restores the personal rows according to login and network state, and may fetch the
 * account setting that fills in the privacy label, the user name and the UserSetting given to
 * sub-fragments.
 */
package com.seltara.view.sections;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.TBGcmHelper;
import com.elrevik.core.data.weiboaccountmanager.WeiboRequestListener;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.sections.setting.SettingsAccountFragment;
import com.seltara.sections.setting.SettingsEmailNotificationFragment;
import com.seltara.sections.setting.SettingsSubFragment;
import com.seltara.sections.setting.SettingsTutorialFragment;
import com.seltara.sections.setting.UserSetting;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view and list fields here are reassigned each time initView and initArrays run, which also
 * happens after a language change re-attaches the fragment.
 */
public class SettingsFragment extends AbstractFragment {
    private static final int view_layout = R.layout.settings_fragment;
    private static final int rActionBarTitle = R.string.General_Button_GuideSetting;
    private static final int rSettingLanguageText = R.id.setting_fragment_language_text;
    private static final int rSettingGuidePrivacyText = R.id.setting_fragment_guide_privacy_text;
    /**
     * This id resolves the text view that updateUserName fills with the account's full name, not a
     * row button.
     */
    private static final int rSettingAccountSettingText = R.id.username;

    private static final int rSettingLanguageButton = R.id.setting_fragment_language_button_relative;
    private static final int rSettingTutorialButton = R.id.setting_fragment_tutorial_button_relative;
    private static final int rSettingEmailNotificationButton = R.id.setting_fragment_email_notification_button_relative;
    private static final int rSettingAccountSettingsButton = R.id.setting_fragment_account_settings_button_relative;
    private static final int rSettingGuidePrivacyButton = R.id.setting_fragment_guide_privacy_button_relative;
    private static final int rSettingRateThisAppButton = R.id.setting_fragment_rate_this_app_button_relative;
    private static final int rSettingFeedbackButton = R.id.setting_fragment_feedback_button_relative;
    private static final int rSettingShareThisAppButton = R.id.setting_fragment_share_this_app_button_relative;
    private static final int rSettingDataRoamingAlertSwitch = R.id.setting_fragment_data_roaming_switch;
    private static final int rSettingVideoBackgroundSwitch = R.id.setting_fragment_video_background_switch;

    /**
     * Entries are looked up by position: the language preference value stored in
     * settingDataHashtable is used directly as an index, so the array order must match the
     * preference values.
     */
    private static final int rLanguageArrayList = R.array.language_array; //Language_Array
    /**
     * Position 0 is shown for the "Everyone" privacy value and position 1 for any other value,
     * matching the indexes written by handlePrivcySetting and the privacy dialog.
     */
    private static final int rGuidePrivacyArrayList = R.array.guide_privacy_array; //Guide_Privacy_Array
    /**
     * In the share dialog, position 0 starts Facebook sharing and position 1 starts Weibo sharing;
     * any further entry does nothing when chosen.
     */
    private static final int rShareAppArrayList = R.array.social_array;//社交Array

    //textView
    private TextView languageTextView;
    private TextView guidePrivacyTextView;
    private TextView usernameTextView;
    String usernameString;

    //Button
    private RelativeLayout languageButton;
    private RelativeLayout tutorialButton;
    private RelativeLayout emailNotificationButton;
    private RelativeLayout accountSettingButton;
    private RelativeLayout guidePrivacyButton;
    private RelativeLayout rateButton;
    private RelativeLayout feedbackButton;
    private RelativeLayout shareButton;

    //Switch
    private Switch dataRoamingSwitch;
    private Switch videoBackgroundSwitch;

    /**
     * Maps languageDataKey and guidePrivacyDataKey to the selected index of each option list;
     * updateData and the sub-screens read it and the dialogs and callbacks write it.
     */
    private Hashtable<String, Integer> settingDataHashtable;

    int language; //current selected language

    private ArrayList<String> languageArrayList;
    private ArrayList<String> guidePrivacyArrayList;
    private ArrayList<String> shareAppArrayList;

    /**
     * Key under which the privacy index is kept in settingDataHashtable.
     */
    private static final String guidePrivacyDataKey = "guidePrivacy";
    /**
     * Also handed to SettingsSubFragment as its data key, so languageDelegate can recognise
     * callbacks for the language list by comparing the reported type with it.
     */
    private static final String languageDataKey = "language";

    /**
     * Icon for the right action-bar button of the language sub-screen; tapping it runs
     * selectLanguageEditListener.
     */
    private static final int rLanguageActionBarIcon = R.drawable.icon_titlebar_ok;

    private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;
    private static final int rDataLoadErrorMessage = R.string.General_Alert_DataLoadError;
    private static final int rButtonOK = R.string.General_Btn_OK;

    private static final int rShareDialogTitle = R.string.Settings_Label_ShareThisApp;
    private static final int rShareDialogContent = R.string.Setting_ShareThisAppContent;
    private static final int rShareSuccessMessage = R.string.Setting_ShareSuccess;
    private static final int rWeiboTitle = R.string.General_Title_Weibo;
    private static final int rFeedbackDialogTitle = R.string.Settings_Title_WriteComment;
    private static final int rFeedbackDefaultMessage = R.string.Settings_Msg_SystemGenComment;
    private static final int rFeedbackSuccessMessage = R.string.Settings_Msg_WriteCommentSuccess;
    private static final int rSubmitOfflineMessage = R.string.Settings_Alert_SubmitWhenOffline;
    private static final int rGuideDialogTitle = 0;

    /**
     * Stays null until a GetAccountSetting response is parsed in viewDidAppear; the email and
     * account rows show the data-load error instead of opening while it is null.
     */
    private UserSetting userSetting;

    // Text colours and visibilities of the personal rows as they were before they were locked.
    private final Hashtable<TextView, ColorStateList> lockedTextColors = new Hashtable<TextView, ColorStateList>();
    /**
     * An entry is recorded only the first time a view is locked, so locking twice keeps the
     * original value; unlocking writes every stored value back and empties both tables.
     */
    private final Hashtable<View, Integer> lockedViewVisibility = new Hashtable<View, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View Inflated_Layout = inflater.inflate(view_layout, container, false);
        return Inflated_Layout;
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);

        //Hashtable
        settingDataHashtable = new Hashtable<String, Integer>();
        // The language index starts from the stored preference, and privacy starts at index 0
        // until a GetAccountSetting response replaces it in viewDidAppear.
        settingDataHashtable.put(languageDataKey, DCGlobal.DCLanguage.getLanguagePref(getActivity()));
        settingDataHashtable.put(guidePrivacyDataKey, 0);

        // The arrays and the table must exist before initView, because initView calls updateData,
        // which indexes the arrays with the table values.
        initArrays();
        initView();
        initActionBar(); //load the bar at viewDidLoad
    }

    private void initArrays() {
        // The arrays are read from resources on every call, so running this again after a language
        // change picks up the strings of the newly selected locale.
        languageArrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(rLanguageArrayList)));
        guidePrivacyArrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(rGuidePrivacyArrayList)));
        shareAppArrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(rShareAppArrayList)));
    }

    /**
     * Views are looked up through the activity rather than the fragment view, so this only works
     * once the fragment's layout is attached to the activity's hierarchy; this is why
     * updateLayoutLanguage delays its call.
     */
    private void initView() {
        //find id textView and Button
        languageTextView = (TextView) getActivity().findViewById(rSettingLanguageText);
        guidePrivacyTextView = (TextView) getActivity().findViewById(rSettingGuidePrivacyText);
        usernameTextView = (TextView) getActivity().findViewById(rSettingAccountSettingText);
        // The labels are filled as soon as their text views are found, before any click handler is
        // wired.
        updateData(); //add value

        languageButton = (RelativeLayout) getActivity().findViewById(rSettingLanguageButton);
        tutorialButton = (RelativeLayout) getActivity().findViewById(rSettingTutorialButton);
        emailNotificationButton = (RelativeLayout) getActivity().findViewById(rSettingEmailNotificationButton);
        accountSettingButton = (RelativeLayout) getActivity().findViewById(rSettingAccountSettingsButton);
        guidePrivacyButton = (RelativeLayout) getActivity().findViewById(rSettingGuidePrivacyButton);
        rateButton = (RelativeLayout) getActivity().findViewById(rSettingRateThisAppButton);
        feedbackButton = (RelativeLayout) getActivity().findViewById(rSettingFeedbackButton);
        shareButton = (RelativeLayout) getActivity().findViewById(rSettingShareThisAppButton);

        // Each switch is first set from the value stored in AppSetting, and only then gets its
        // listener; on the first binding, the initial setChecked therefore writes nothing back.
        dataRoamingSwitch = (Switch) getActivity().findViewById(rSettingDataRoamingAlertSwitch);
        videoBackgroundSwitch = (Switch) getActivity().findViewById(rSettingVideoBackgroundSwitch);

        //onClickListener for language button - 語文
        languageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //push new fragment to the stack
                SettingsSubFragment fragment = new SettingsSubFragment();
                // The sub-screen receives the language names, the key it reports back with, the
                // current index to pre-select, and an OK button in the action bar. The OK handler
                // applies the choice, while languageDelegate reacts to item callbacks.
                fragment.setItemArrayList(languageArrayList);
                fragment.setDataKey(languageDataKey);
                fragment.setActionBarTitle(getString(R.string.Settings_Label_Language));
                fragment.setSelectedItem(settingDataHashtable.get(languageDataKey));
                fragment.setActionBarRightButton(rLanguageActionBarIcon, selectLanguageEditListener(fragment));
                // Passes the delegate built by languageDelegate, which handles the sub-screen's
                // onSelectedItem callbacks.
                fragment.listener = languageDelegate();

                DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);//push action to SubSetting layout file
            }
        });

        //onClickListener for tutorial button - 使用教學
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsTutorialFragment fragment = new SettingsTutorialFragment();
                DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
            }
        });

        //onClickListener for email notification button - 電郵通知
        emailNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two gates apply in order: without a login the login-required alert is shown;
                // with a login but no loaded UserSetting, the data-load error is shown instead.
                if (DCAccountManager.getInstance().getIsLoggedIn()) {
                    if (userSetting == null) {
                        Global.DCDialog.showAlertDialog(getActivity(), getString(rDataLoadErrorMessage));
                    } else {
                        SettingsEmailNotificationFragment fragment = new SettingsEmailNotificationFragment();
                        // The sub-fragment receives a reference to this fragment's UserSetting
                        // object rather than a new one.
                        fragment.userSetting = userSetting;
                        DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
                    }
                } else {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(rRequestLoginMessage));
                }
            }
        });

        //onClickListener for account setting button
        accountSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DCAccountManager.getInstance().getIsLoggedIn()) {
                    if (userSetting == null) {
                        Global.DCDialog.showAlertDialog(getActivity(), getString(rDataLoadErrorMessage));
                    } else {
                        SettingsAccountFragment fragment = new SettingsAccountFragment();
                        fragment.setAccountSetting(userSetting);
                        DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
                    }
                } else {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(rRequestLoginMessage));
                }
            }
        });

        //onClickListener for Gudie Privacy button -更改隱私權
        guidePrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users get the privacy dialog; the current privacy index from
                // settingDataHashtable is passed as the last argument so the dialog opens with it
                // checked.
                if (DCAccountManager.getInstance().getIsLoggedIn()) {
                    // The dialog takes a CharSequence array, so the list is converted, with its
                    // size preserving the order of the resource array.
                    CharSequence[] mCharSequence = guidePrivacyArrayList.toArray(new CharSequence[guidePrivacyArrayList.size()]);
                    //display new dialog
                    Global.DCDialog.showSelectionDialog(rGuideDialogTitle, mCharSequence, rButtonOK, getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is read from the dialog's list view checked position
                            // rather than from which, so the listener expects an AlertDialog with
                            // a choice list.
                            final int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            dialog.dismiss();

                            String privacySetting;
                            // Index 0 sends "Everyone"; every other index sends "Noone", mirroring
                            // the two-way mapping in handlePrivcySetting.
                            if (selectedIndex == 0) {
                                privacySetting = "Everyone";
                            } else {
                                privacySetting = "Noone";
                            }

                            // The request body has the shape {"LoginToken": token, "SettingList":
                            // {"PrivacyWhoCanSeeGuide": "Everyone"}}.
                            JSONObject input = new JSONObject();
                            JSONObject settingList = new JSONObject();

                            try {
                                settingList.put("PrivacyWhoCanSeeGuide", privacySetting);
                                input.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                                input.put("SettingList", settingList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Local state changes only in onResponse; a network error or a false
                            // result shows an alert and leaves the previous privacy index and
                            // label in place.
                            TBDataManager.callOnlineAPI("UpdateAccountSetting", input, new AbstractResponse() {
                                @Override
                                public void onErrorResponse(VolleyError result) {
                                    result.printStackTrace();
                                    Global.DCDialog.showErrorAlertDialog(result, getActivity(), null);
                                }

                                @Override
                                public void onResponse(JSONObject result) {
                                    // The account manager, the shared table and the visible label
                                    // are updated together, so reopening the dialog pre-checks the
                                    // new choice.
                                    DCAccountManager.getInstance().updateGuidePrivacySetting(selectedIndex);
                                    settingDataHashtable.put(guidePrivacyDataKey, selectedIndex);
                                    updateData();
                                }

                                @Override
                                public void resultFalseHandler(String resultCode) {
                                    Log.d("guidePrivacyButton onClick()", "ErrorCode:" + resultCode);
                                    Global.DCDialog.showErrorAlertDialog(resultCode, getActivity(), null);
                                }

                            }, SettingsFragment.this);
                        }
                    }, settingDataHashtable.get(guidePrivacyDataKey));
                } else {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(rRequestLoginMessage));
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSetting.getInstance().setRemindCount(-1);
                // The market scheme link is built from the running package name and opened with
                // ACTION_VIEW, so the device's store app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreAppLink()));
                startActivity(i);
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: offline shows the submit-when-offline alert, then a missing
                // login shows the login-required alert; only when both pass does the composer
                // open.
                if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(rSubmitOfflineMessage));
                    return;
                } else if (!DCAccountManager.getInstance().getIsLoggedIn()) {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(rRequestLoginMessage));
                    return;
                } else {
                    // The same reminder-count value is set here as in the rate row before the
                    // feedback composer opens.
                    AppSetting.getInstance().setRemindCount(-1);
                    // feedbackSendRequest is the composer's send handler and casts its view to
                    // EditText, so the dialog must call it with its text field; the body text is
                    // prefilled with the device details from getFeedbackDefaultMessage.
                    DCAccountManager.getInstance().shareWithDialog(feedbackSendRequest(), null, getResources().getString(rFeedbackDialogTitle), getFeedbackDefaultMessage(), null, true);
                    return;
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No login check happens here; the Facebook and Weibo paths each handle their own
                // login.
                CharSequence[] mCharSequence = shareAppArrayList.toArray(new CharSequence[shareAppArrayList.size()]);
                //display new dialog
                Global.DCDialog.showSelectionDialog(rShareDialogTitle, mCharSequence, rButtonOK, getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked row picks the network: 0 goes to Facebook, 1 goes to Weibo,
                        // and any other position falls through without sharing.
                        final int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // The localised share text is used only for the Weibo dialog; the Facebook
                        // path opens its dialog with an empty message.
                        String shareTextMSG = getString(rShareDialogContent);
                        switch (selectedIndex) {
                            case 0: // i.e Facebook
                                shareAppToFB();
                                break;

                            case 1: // i.e Weibo
                                DCAccountManager.getInstance().shareWithDialog(shareAppToWB(), null, getString(rWeiboTitle), shareTextMSG, null);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }

        });

        // Changes take effect at once: every toggle writes straight to AppSetting, with no confirm
        // step.
        dataRoamingSwitch.setChecked(AppSetting.getInstance().getIsShowDataRoamingAlert());
        dataRoamingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSetting.getInstance().setShowDataRoamingAlert(isChecked);
            }
        });

        videoBackgroundSwitch.setChecked(AppSetting.getInstance().getIsEnableVideoBackground());
        videoBackgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSetting.getInstance().setEnableVideoBackground(isChecked);
            }
        });


    }

    //method to update data (set value in the view)
    private void updateData() {
        // Table values are used as list positions, so each stored index must be a valid position
        // in its array; for example, privacy index 1 shows the second entry of
        // guide_privacy_array.
        languageTextView.setText(languageArrayList.get(settingDataHashtable.get(languageDataKey)));
        guidePrivacyTextView.setText(guidePrivacyArrayList.get(settingDataHashtable.get(guidePrivacyDataKey)));
    }

    /**
     * Builds the callback the language sub-screen calls when an item is selected.
     */
    private SettingsSubFragment.ItemSelectDelegate languageDelegate() {
        return new SettingsSubFragment.ItemSelectDelegate() {
            @Override
            public void onSelectedItem(String type, int selectedIndex, String content) {
                // For the language key, this only re-registers push notifications with the current
                // login token; the language label is updated by the OK handler instead. Any other
                // key is stored and the labels refreshed.
                if (type.equals(languageDataKey)) {
                    TBGcmHelper.registerPushToAzure(getActivity(), DCAccountManager.getInstance().getLoginToken());
                } else {
                    settingDataHashtable.put(type, selectedIndex);
                    updateData();
                }
            }
        };
    }

    /**
     * Builds the handler for the OK button in the language sub-screen's action bar.
     */
    private ActionBarDelegate selectLanguageEditListener(final SettingsSubFragment fragment) {
        return new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                // Work happens only when the selection differs from the stored preference. For
                // example, stored 0 and selected 1 saves 1, reloads the layout and updates the
                // left menu, while selecting 0 again just goes back.
                if (DCGlobal.DCLanguage.getLanguagePref(getActivity()) != fragment.getSelectedItem()) {
                    DCGlobal.DCLanguage.setLanguagePref(fragment.getSelectedItem(), getActivity());
                    // The preference is read back after being saved, so the data manager receives
                    // the stored value.
                    TBDataManager.setLanguagePreference(DCGlobal.DCLanguage.getLanguagePref(getActivity()));
                    settingDataHashtable.put(languageDataKey, fragment.getSelectedItem());
                    updateLayoutLanguage();

                    // Update Left Menu
                    CoreActivity.getInstance().updateLeftMenuLanguage();
                }

                // Runs whether or not the language changed, closing the sub-screen and returning
                // to this one.
                getActivity().onBackPressed();

            }

        };
    }

    private void updateLayoutLanguage() {

        // Detaching and re-attaching the same fragment makes the framework destroy and rebuild its
        // view, so the layout's strings are inflated again in the new language.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();

        // re-bind the views once the fragment has been re-attached
        Handler handler = new Handler();
        // commit() only schedules the transaction, so rebinding is posted 50 ms later to run after
        // the new view exists; initArrays reloads the localised arrays, and initView then finds
        // the new views and rewires every listener.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initArrays();
                initView();
            }

        }, 50);

    }

    /**
     * The personal rows are enabled only when the user is both logged in and online; either
     * condition missing locks them.
     */
    private void initUserMode() {
        if (DCAccountManager.getInstance().getIsLoggedIn() && DCGlobal.DCData.isNetworkConnected(getActivity()))
            toggleLockPersonalButtons(true);
        else
            toggleLockPersonalButtons(false);
    }

    /**
     * Passing true enables the email, account and privacy rows and restores their saved colours
     * and visibilities. Passing false disables them, greys their direct TextView children, and
     * hides their direct ImageView children and the privacy value label.
     */
    private void toggleLockPersonalButtons(Boolean isLock) {
        ViewGroup email = (ViewGroup) getView().findViewById(R.id.setting_fragment_email_notification_button_relative);
        ViewGroup account = (ViewGroup) getView().findViewById(R.id.setting_fragment_account_settings_button_relative);
        ViewGroup guide = (ViewGroup) getView().findViewById(R.id.setting_fragment_guide_privacy_button_relative);

        // The row containers are toggled here and their children by enableDisableViewGroup, so
        // neither the row nor its inner views respond while locked.
        email.setEnabled(isLock);
        account.setEnabled(isLock);
        guide.setEnabled(isLock);

        DCGlobal.DCView.enableDisableViewGroup(email, isLock);
        DCGlobal.DCView.enableDisableViewGroup(account, isLock);
        DCGlobal.DCView.enableDisableViewGroup(guide, isLock);

        ViewGroup[] settingsViewGroup = {email, account, guide};

        // Only the direct children of each row are inspected; views nested deeper keep their look,
        // apart from the privacy label handled below.
        if (!isLock) {
            for (int i = 0; i < settingsViewGroup.length; i++) {

                ArrayList<TextView> textViewList = new ArrayList<TextView>();
                ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
                // A child that is both a TextView and an ImageView subclass would land in both
                // lists, since the two checks are independent.
                for (int k = 0; k < settingsViewGroup[i].getChildCount(); k++) {
                    if (settingsViewGroup[i].getChildAt(k) instanceof TextView) {
                        textViewList.add((TextView) settingsViewGroup[i].getChildAt(k));
                    }
                    if (settingsViewGroup[i].getChildAt(k) instanceof ImageView) {
                        imageViewList.add((ImageView) settingsViewGroup[i].getChildAt(k));
                    }
                }

                if (textViewList.size() > 0) {
                    for (TextView text : textViewList) {
                        // Only the first colour seen is kept, so a second lock does not overwrite
                        // the original colour with the grey set below.
                        if (!lockedTextColors.containsKey(text))
                            lockedTextColors.put(text, text.getTextColors());
                        text.setTextColor(getResources().getColor(R.color.light_grey));
                    }
                }

                if (imageViewList.size() > 0) {
                    for (ImageView image : imageViewList) {
                        if (!lockedViewVisibility.containsKey(image))
                            lockedViewVisibility.put(image, image.getVisibility());
                        image.setVisibility(View.GONE);
                    }
                }

            }

            // The privacy value label is found by id anywhere inside the row, so it is hidden even
            // if it is not a direct child.
            TextView guide_text = (TextView) guide.findViewById(R.id.setting_fragment_guide_privacy_text);
            if (!lockedViewVisibility.containsKey(guide_text))
                lockedViewVisibility.put(guide_text, guide_text.getVisibility());
            guide_text.setVisibility(View.GONE);
        } else {
            // Every recorded view gets its pre-lock colour or visibility back.
            for (TextView text : lockedTextColors.keySet())
                text.setTextColor(lockedTextColors.get(text));
            for (View hidden : lockedViewVisibility.keySet())
                hidden.setVisibility(lockedViewVisibility.get(hidden));
            // The tables are emptied after restoring, so the next lock records fresh values.
            lockedTextColors.clear();
            lockedViewVisibility.clear();
        }
    }

    /**
     * Uses the market scheme, which is opened by the device's store app, as in the rate row.
     */
    private String getPlayStoreAppLink() {
        return "market://details?id=" + getActivity().getPackageName();
    }

    /**
     * Builds the web form of the store link, which is shared as the Facebook link and appended to
     * the Weibo post text.
     */
    private String getPlayStoreHttpLink() {
        return "https://play.google.com/store/apps/details?id=" + "com.DiscoverHongKong.MyHKGuide";
    }

    /**
     * The returned handler sends the typed text to SendUserFeedback with a body of {"LoginToken":
     * token, "Device": "Android", "Feedback": text}.
     */
    private View.OnClickListener feedbackSendRequest() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view passed to the handler is the composer's text field, and its current
                // text becomes the feedback body.
                String uploadString = ((EditText) v).getText().toString();

                JSONObject input = new JSONObject();
                try {
                    input.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                    input.put("Device", "Android");
                    input.put("Feedback", uploadString);

                    // The call sits inside the try block, so a JSONException while building the
                    // body means no request is sent.
                    TBDataManager.callOnlineAPI("SendUserFeedback", input, new TBResponse() {
                        @Override
                        public void onErrorResponse(VolleyError result) {
                            Global.DCDialog.showErrorAlertDialog(result, getActivity(), null);
                        }

                        @Override
                        public void onResponse(JSONObject result) {
                            Global.AppGlobal.showDynamicMessageBox(getActivity(), getString(rFeedbackSuccessMessage), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void resultFalseHandler(String resultCode) {
                            Global.DCDialog.showErrorAlertDialog(resultCode, getActivity(), null);
                        }
                    }, SettingsFragment.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fills the first three "%s" markers of the feedback template in order with the device model,
     * the OS release and the app's versionName; for example, "A %s B %s C %s" becomes "A model B
     * release C versionName".
     */
    private String getFeedbackDefaultMessage() {
        String defaultString = getString(rFeedbackDefaultMessage);
        // replaceFirst is applied once per value, so the markers are consumed left to right and
        // any extra markers stay literal.
        defaultString = defaultString.replaceFirst("%s", android.os.Build.MODEL);
        defaultString = defaultString.replaceFirst("%s", Build.VERSION.RELEASE);
        try {
            // If the package lookup fails, the exception is only logged and the third marker stays
            // as "%s" in the returned text.
            defaultString = defaultString.replaceFirst("%s", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultString;
    }

    /**
     * Shares the store link on Facebook. If Facebook is already logged in, it checks the publish
     * permission first; otherwise it registers the login callback and starts a login, and a
     * successful login makes the same permission check.
     */
    private void shareAppToFB() {
        FacebookAccountManager manager = DCAccountManager.getInstance().getFacebookManager();
        final com.facebook.FacebookCallback<com.facebook.login.LoginResult> callback = new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Without publish_actions the permission dialog is shown and given this same
                // callback; with it, the share dialog opens directly.
                if (!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("publish_actions")))
                    Global.DCDialog.showAskFacebookPublishPermissionDialog(getActivity(), this);
                else {
                    // The share dialog carries the web store link and a fixed title, with an empty
                    // message text.
                    DCAccountManager.getInstance().shareWithDialog(submitFacebookListener(getPlayStoreHttpLink()), null, getString(R.string.General_Title_Facebook), "", null, getPlayStoreHttpLink(), "Discover Hong Kong‧My Guide 香港‧我的智遊行程", false, false);
                }
            }

            // Cancelling or failing the Facebook login ends the flow with no message.
            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException error) { }
        };
        // Same decision as in onSuccess, used when no login is needed first.
        if (manager.isLoggedIn()) {
            if (!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("publish_actions")))
                Global.DCDialog.showAskFacebookPublishPermissionDialog(getActivity(), callback);
            else
                DCAccountManager.getInstance().shareWithDialog(submitFacebookListener(getPlayStoreHttpLink()), null, getString(R.string.General_Title_Facebook), "", null, getPlayStoreHttpLink(), "Discover Hong Kong‧My Guide 香港‧我的智遊行程", false, false);
        } else {
            // The callback must be registered before login() so the login result reaches
            // onSuccess.
            manager.registerLoginCallback(callback);
            manager.login();
        }
    }

    /**
     * Builds the send handler for the Facebook share dialog; shareImageUrl is the web store link
     * supplied by shareAppToFB.
     */
    private View.OnClickListener submitFacebookListener(final String shareImageUrl) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String shareContent = ((EditText) v).getText().toString();
                // The typed text is posted together with shareImageUrl, and the remaining optional
                // arguments are left null.
                DCAccountManager.getInstance().getFacebookManager().postImage(shareContent, null, null, null, shareImageUrl, null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A Graph error is only logged, so the user sees nothing on failure; on
                        // success a short message box is shown.
                        if (response.getError() != null) {
                            Log.d(AbstractFragment.class.getSimpleName(), response.getError().getErrorMessage());
                        } else {
                            String tmpStr = getString(rShareSuccessMessage);
                            // The success template marks the network name with "%@", which is
                            // replaced by the localised Facebook title; for example, "Shared to
                            // %@" becomes "Shared to Facebook".
                            tmpStr = tmpStr.replace("%@", getString(R.string.General_Title_Facebook));
                            Global.AppGlobal.showDynamicMessageBox(getActivity(), tmpStr, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds the send handler for the Weibo share dialog: it posts the typed text plus a space and
     * the web store link, with the app icon decoded from resources as the image.
     */
    private View.OnClickListener shareAppToWB() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read once, before any login, so the final field lets the login
                // callback post it after Weibo authorisation finishes.
                final String shareContent = ((EditText) v).getText().toString();
                // When already logged in, the post goes out at once; otherwise it is sent from the
                // login callback's onComplete, and a login error shows an alert.
                if (DCAccountManager.getInstance().getWeiboManager().isWeiboLoggedIn()) {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                    DCAccountManager.getInstance().getWeiboManager().postImage(shareContent + " " + getPlayStoreHttpLink(), bm, weiboShareAppRequestListener());
                } else {
                    DCAccountManager.getInstance().getWeiboManager().login(new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException error) {
                            Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
                        }

                        @Override
                        public void onComplete(Bundle arg0) {
                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                            DCAccountManager.getInstance().getWeiboManager().postImage(shareContent + " " + getPlayStoreHttpLink(), bm, weiboShareAppRequestListener());
                        }

                        @Override
                        public void onCancel() { }
                    });
                }
            }
        };
    }

    /**
     * Builds the listener for the Weibo image post: a failure shows an error alert, and success
     * shows an alert dialog rather than the short message box used for Facebook.
     */
    private WeiboRequestListener weiboShareAppRequestListener() {
        return new WeiboRequestListener() {
            @Override
            public void onError(Exception e) {
                Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
            }

            @Override
            public void onComplete(Object object, Class<?> resultClass) {
                // Same "%@" substitution as the Facebook success message, using the Weibo title
                // instead.
                String tmpStr = getString(rShareSuccessMessage);
                tmpStr = tmpStr.replace("%@", getString(R.string.General_Title_Weibo));
                Global.DCDialog.showAlertDialog(getActivity(), tmpStr);
            }
        };
    }

    /**
     * Sets the screen title, clears the right action-bar button (null with 0 shows no icon) and
     * hides the weather bar.
     */
    private void initActionBar() {
        Global.ActionBarUtils.setActionBarTitle(getActivity(), getString(rActionBarTitle));
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);//don't show any icon
        Global.AppGlobal.toggleWeatherBar(false, false);
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        // The lock state is recomputed on every appearance, so logging in elsewhere or regaining
        // network takes effect when the user returns.
        initUserMode();

        // When isInit is set, account settings are fetched, but only if the device is online and
        // the user is logged in. Otherwise only the action bar is reset.
        if (isInit) {
            if (DCGlobal.DCData.isNetworkConnected(getActivity()) && DCAccountManager.getInstance().getIsLoggedIn()) {
                //get user settings
                try {
                    //show loading dialog
                    Global.DCDialog.showLoadingDialog(getActivity());

                    // The loading dialog is shown before this request is built, and every path
                    // hides it again: success, network error, false result, or a failure while
                    // building the body.
                    JSONObject params = new JSONObject()
                            .put("LoginToken", DCAccountManager.getInstance().getLoginToken());

                    // A successful response is expected to contain AccountSetting, with
                    // PrivacySetting nested inside it.
                    TBDataManager.callOnlineAPI("GetAccountSetting", params, new AbstractResponse() {
                        @Override
                        public void onErrorResponse(VolleyError result) {
                            Global.DCDialog.hideLoadingDialog();
                            Global.DCDialog.showErrorAlertDialog(result, getActivity(), null);
                        }

                        @Override
                        public void onResponse(JSONObject result) {
                            try {
                                // If either object is missing, the JSONException skips the rest of
                                // the parsing, so userSetting stays as it was; the loading dialog
                                // is still hidden below.
                                JSONObject accountSetting = result.getJSONObject("AccountSetting");
                                JSONObject privacySetting = accountSetting.getJSONObject("PrivacySetting");

                                DCGlobal.DCLog.logJSONObject(result, "AccountSetting");

                                // The privacy index is applied and the labels refreshed before
                                // UserSetting is built, so the label updates even if building
                                // UserSetting fails.
                                handlePrivcySetting(privacySetting);
                                updateData();
                                // Once this is set, the email and account rows can open; the full
                                // name is stored in the account manager before updateUserName
                                // reads it back from there.
                                userSetting = new UserSetting(accountSetting);
                                DCAccountManager.getInstance().updateFullName(userSetting.fullName);
                                updateUserName();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Placed after the try block, so it runs whether or not parsing
                            // succeeded.
                            Global.DCDialog.hideLoadingDialog();
                        }

                        @Override
                        public void resultFalseHandler(String resultCode) {
                            //show alert dialog
                            Global.DCDialog.hideLoadingDialog();
                            Global.DCDialog.showErrorAlertDialog(resultCode, getActivity(), null);
                        }
                    }, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached only if building the token parameter fails, so the loading dialog
                    // shown just above is hidden here.
                    Global.DCDialog.hideLoadingDialog();
                }
            }
        } else {
            // On this path no data is fetched, and the action bar title and buttons are simply set
            // again.
            initActionBar();
        }
    }

    /**
     * Turns the server's WhoCanSeeMyGuide value into the list index kept under
     * guidePrivacyDataKey.
     */
    private void handlePrivcySetting(JSONObject privacySetting) {
        try {
            // The comparison ignores case, so "everyone" also maps to index 0; any other value
            // maps to 1, and a missing key only logs, leaving the previous index.
            if (privacySetting.getString("WhoCanSeeMyGuide").equalsIgnoreCase("Everyone"))
                settingDataHashtable.put(guidePrivacyDataKey, 0);
            else
                settingDataHashtable.put(guidePrivacyDataKey, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name comes from the account manager, which GetAccountSetting updated just before this is
     * called.
     */
    private void updateUserName() {
        usernameTextView.setText(DCAccountManager.getInstance().getUserFullName());
    }

}
