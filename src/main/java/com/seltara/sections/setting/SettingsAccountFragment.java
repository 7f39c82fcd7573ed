/*
 * Shows the signed-in user's account settings: name, email, profile and cover photos, a privacy
 * choice, and two switches that link or unlink Facebook and Weibo. setAccountSetting has to supply
 * the UserSetting before the view loads, because viewDidLoad, viewDidAppear and reloadView all
 * read it without a null check. viewDidLoad hides rows that do not fit the registration method and
 * wires the switches, which go through connectSocial or disconnectSocial to online API calls;
 * their callbacks set the switch and the matching UserSetting flag. viewDidAppear wires the
 * username, password and privacy rows and calls reloadView to fill in text and images. A photo tap
 * records which image is being replaced, asks for camera or library, and onActivityResult uploads
 * the result as a Base64 JPEG and then redraws.
 */
package com.seltara.sections.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBNetworkImageView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.seltara.sections.journal.photo.util.MediaUtil;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is the UserSetting passed in, the privacy labels with the selected index, and the
 * isEditProfile flag that links a photo tap to the later activity result.
 */
public class SettingsAccountFragment extends AbstractFragment
{

    /**
     * Inflated in onCreateView; every id below is looked up in this layout or the activity that
     * hosts it.
     */
    private static final int view_layout           = R.layout.settings_account_fragment;

    /**
     * askUserForImage lists the photo string first and the album string second, so the dialog's
     * index 0 means camera and index 1 means library.
     */
    private static final int rStringAlbum          = R.string.Camera_Btn_SelectFromLibrary;
    private static final int rStringPhoto          = R.string.Camera_Btn_TakePhoto;
    private static final int rStringOk             = R.string.General_Btn_OK;

    /**
     * These rows are hidden when the account was registered through that same network.
     */
    private static final int rFacebookLayout       = R.id.facebook_layout;
    private static final int rWeiboLayout          = R.id.weibo_layout;

    private static final int rUserEmail            = R.id.useremail;
    private static final int rUsername             = R.id.username;
    private static final int rPrivacyText          = R.id.user_privacy_setting;

    /**
     * Each switch's checked state mirrors setting.facebookIsConnected or setting.weiboIsConnected,
     * and the connect and disconnect callbacks keep the two in step.
     */
    private static final int rFacebookSwitch       = R.id.facebook_switch;
    private static final int rWeiboSwitch          = R.id.weibo_switch;

    private static final int rProfileBackground = R.id.setting_profile_background;
    private static final int rProfilePic = R.id.setting_account_fragment_profile_image;
    private static final int rProfileUsername = R.id.profile_username;

    /**
     * All four rows are clickable and get their listeners in viewDidAppear. The password row is
     * hidden and disabled when no old password exists. The email row is disabled for email
     * registrations and hidden when the email is empty.
     */
    private static final int rPrivacyButtonRelative = R.id.setting_account_fragment_privacy_button_relative;
    private static final int rUsernameButtonRelative = R.id.setting_account_fragment_username_button_relative;
    private static final int rPasswordButtonRelative = R.id.setting_account_fragment_password_button_relative;
    private static final int rEmailLayout = R.id.setting_account_fragment_email_button_relative;

    /**
     * Passed to the network image views as their default image resources.
     */
    private static final int rDefaultProfile = R.drawable.profile_default;
    private static final int rDefaultBackground = R.drawable.profile_background_pic;
    /**
     * Passed as the title argument to both selection dialogs in this class.
     */
    protected static final int rStringMeDialogTitle = 0;

    /**
     * Account snapshot given through setAccountSetting. The connect, disconnect and upload
     * callbacks change it, and the same instance is handed to the username and password fragments.
     */
    UserSetting setting;

    /**
     * Set to true by a profile-picture tap and false by a background tap. onActivityResult and its
     * response callback read it to choose the upload fields and which view to refresh.
     */
    Boolean isEditProfile                          = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(view_layout, container, false);

        return view;
    }

    @Override
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);
        
        // The position in this list is the privacy index used everywhere else; the privacy dialog
        // sends "Everyone" for position 0 and "Noone" for any other, so the array order must
        // match.
        mePrivacyArrayList = new ArrayList<String>(Arrays.asList(this
                .getResources().getStringArray(R.array.me_privacy_array)));

        // Lookups use getView(), so this relies on the view from onCreateView already being
        // attached to the fragment.
        ViewGroup facebookLayout = (ViewGroup) this.getView().findViewById(
                rFacebookLayout);
        ViewGroup weiboLayout = (ViewGroup) this.getView().findViewById(
                rWeiboLayout);
        ViewGroup emailLayout = (ViewGroup) this.getView().findViewById(
                rEmailLayout);
        View passwordLayout = this.getView().findViewById(rPasswordButtonRelative);

        
        // The three checks are independent; only the one matching regMethod has an effect. A user
        // registered through a network gets no switch for that network.
        if (setting.regMethod == UserSetting.RegMethod.FACEBOOK)
        {
            facebookLayout.setVisibility(View.GONE);
        }
        if (setting.regMethod == UserSetting.RegMethod.WEIBO)
        {
            weiboLayout.setVisibility(View.GONE);
        }
        if (setting.regMethod == UserSetting.RegMethod.EMAIL)
        {
            // The email row stays visible for email registrations, but enableDisableViewGroup
            // turns its children off so they cannot be used.
            DCGlobal.DCView.enableDisableViewGroup(emailLayout, false);
        }

        // Without an existing password there is nothing to change, so the row is hidden;
        // viewDidAppear also disables it.
        if (!setting.isOldPwExist)
        {
            passwordLayout.setVisibility(View.GONE);
        }

        // This check calls a method on userEmail, so userEmail must be non-null; an empty address
        // hides the whole row, even after the line above disabled it.
        if(setting.userEmail.equalsIgnoreCase(""))
        {
            emailLayout.setVisibility(View.GONE);
        }
        
        
        
        final Switch facebookSwitch = (Switch) this.getView().findViewById(
                rFacebookSwitch);
        // Initial state comes from the setting; after this only server responses change it.
        facebookSwitch.setChecked(setting.facebookIsConnected);

        // A Switch toggles itself before its click listener runs, so isChecked() here reports the
        // state the user just asked for.
        facebookSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (facebookSwitch.isChecked())
                {
                    // Reset to unchecked straight away; only a successful ConnectFacebook response
                    // in connectSocial checks it again, so the switch never shows connected before
                    // the server confirms.
                    facebookSwitch.setChecked(false);
                    FacebookAccountManager manager = DCAccountManager.getInstance().getFacebookManager();
                    // One callback serves both the login and the permission dialog. On success it
                    // checks the email permission again and, if it is still missing, re-shows the
                    // dialog with itself as the callback. Cancel and error do nothing, so the
                    // switch stays unchecked.
                    FacebookCallback<LoginResult> callback =
                            new FacebookCallback<LoginResult>() {

                                @Override
                                public void onSuccess(LoginResult loginResult) {

                                    // Check Permission
                                    if (!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("email")))
                                    {
                                        // Show Dialog
                                        Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(), Arrays.asList("email"),this);
                                    }
                                    else
                                    {
                                        connectSocial(facebookSwitch, true);
                                    }
                                }

                                @Override
                                public void onCancel() {


                                }

                                @Override
                                public void onError(FacebookException error) {


                                }
                            };

                    // AttemptConnect
                    if(manager.isLoggedIn())
                    {
                        // With an active session the login step is skipped and only the email read
                        // permission is checked.
                        if (!DCAccountManager.getInstance().checkIsPermission(Arrays.asList("email")))
                        {
                            // Show Dialog
                            Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(), Arrays.asList("email"), callback);
                        }
                        else
                        {
                            connectSocial(facebookSwitch , true);
                        }
                    }
                    else
                    {
                        // The callback is registered before login() so that login's result reaches
                        // it.
                        manager.registerLoginCallback(callback);
                        manager.login();
                    }
                }
                else
                {
                    // The user turned the switch off; disconnectSocial decides whether it stays
                    // off.
                    disconnectSocial(facebookSwitch, true);
                }

            }
            
            
        });

        final Switch weiboSwitch = (Switch) this.getView().findViewById(
            rWeiboSwitch);
        
        // Same pattern as Facebook: the initial state comes from the setting, and a tap is reset
        // until the server answers.
        weiboSwitch.setChecked(setting.weiboIsConnected);

        weiboSwitch.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                Log.d("AbstractFragment", "Button state Checked");
                if (weiboSwitch.isChecked())
                {
                    weiboSwitch.setChecked(false);
                    // An existing Weibo session connects right away with its stored access token;
                    // otherwise login runs first.
                    if (DCAccountManager.getInstance().getWeiboManager().isWeiboLoggedIn())
                    {
                        connectSocial(weiboSwitch, false);
                    }
                    else
                    {
                        // Login errors show a dialog, and cancel leaves the switch off. onComplete
                        // moves to the UI thread through runOnUiThread before connectSocial,
                        // because connectSocial and its callbacks update the Switch.
                        DCAccountManager.getInstance().getWeiboManager().login(new WeiboAuthListener() {
                            @Override
                            public void onWeiboException(WeiboException exception) {

                                Global.DCDialog.showErrorAlertDialog(exception, getActivity(), null);
                            }

                            @Override
                            public void onComplete(Bundle bundle) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectSocial(weiboSwitch, false);
                                    }
                                });

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    
                }
                else
                {
                    // The user turned the switch off, so the server is asked to unlink Weibo.
                    disconnectSocial(weiboSwitch, false);
                }
            }
            
            
        });
    }

    /**
     * Sends only LoginToken to DisconnectFacebook or DisconnectWeibo. The switch is already
     * unchecked by the user's tap. On success it stays unchecked and the flag is cleared. A
     * network error re-checks the switch and sets the flag true. A false result re-checks the
     * switch but leaves the flag alone, and a JSON failure only re-checks the switch.
     */
    private void disconnectSocial(final Switch switchButton,
            final Boolean isFacebook)
    {
        String apiString = "";
        if (isFacebook)
        {
            apiString = "DisconnectFacebook";
        }
        else
        {
            apiString = "DisconnectWeibo";
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("LoginToken", DCAccountManager.getInstance().getLoginToken());

            TBDataManager.callOnlineAPI(apiString, jobj,
                    new TBResponse()
                    {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            switchButton.setChecked(true);

                            // The string switch picks the same branch as isFacebook: true leads to
                            // "Facebook" and false to "Weibo".
                            switch(isFacebook ? "Facebook":"Weibo") {
                                case "Facebook":
                                    setting.facebookIsConnected = true;
                                    break;

                                case "Weibo":
                                    setting.weiboIsConnected = true;
                                    break;

                            }
                        }

                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // The unlink succeeded, so the switch stays off and the matching
                            // connected flag is cleared.
                            switchButton.setChecked(false);
                            if (isFacebook)
                                setting.facebookIsConnected = false;
                            else
                                setting.weiboIsConnected = false;
                        }

                        @Override
                        public void resultFalseHandler(String errorCode) {
                            switchButton.setChecked(true);
                        }

                    }, this);

        } catch (JSONException e) {
            e.printStackTrace();
            switchButton.setChecked(true);
        }
    }

    /**
     * Links the social account by sending LoginToken plus the network token under FbToken or
     * WeiboToken to ConnectFacebook or ConnectWeibo. The caller has already unchecked the switch,
     * so a failure leaves it off and only success checks it and sets the flag.
     */
    private void connectSocial(final Switch switchButton,
            final Boolean isFacebook)
    {
        JSONObject jobj = new JSONObject();
        try {
            String tokenKey = "";
            String apiString = "";
            String tokenValue = "";
            if (isFacebook)
            {
                tokenKey = "FbToken";
                apiString = "ConnectFacebook";
                // The token is read only after a login or an existing session has been confirmed
                // by the caller.
                tokenValue = DCAccountManager.getInstance().getFacebookManager().getAccessTokenString();
            }
            else
            {
                tokenKey = "WeiboToken";
                apiString = "ConnectWeibo";
                // getAccessToken() must be non-null here; both callers reach this only after
                // isWeiboLoggedIn() or a completed login.
                tokenValue = DCAccountManager.getInstance().getWeiboManager().getAccessToken().getToken();
            }

            jobj.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            jobj.put(tokenKey, tokenValue);
            TBDataManager.callOnlineAPI(apiString, jobj,
                    new TBResponse()
                    {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            switchButton.setChecked(false);
                        }

                        @Override
                        public void onResponse(JSONObject response)
                        {
                            if(isFacebook){
                                // The switch is found again through getView(), so the fragment's
                                // view must still exist when the response arrives.
                                Switch mySwitch = (Switch) getView().findViewById(rFacebookSwitch);
                                mySwitch.setChecked(true);
                                setting.facebookIsConnected = true;
                            }else{
                                Switch mySwitch = (Switch) getView().findViewById(rWeiboSwitch);
                                mySwitch.setChecked(true);
                                setting.weiboIsConnected = true;
                            }
                        }

                        @Override
                        public void resultFalseHandler(String errorCode) {
                            switchButton.setChecked(false);
                            // Ending the SDK session makes the next tap go through login again
                            // instead of taking the logged-in shortcut.
                            if(isFacebook)
                                DCAccountManager.getInstance().getFacebookManager().logout();
                            else
                                DCAccountManager.getInstance().getWeiboManager().logout(null);

                            // The server's error code is shown to the user after the switch and
                            // the SDK session have been reset.
                            Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
                        }

                    }, this);

        } catch (JSONException e) {
            e.printStackTrace();
            switchButton.setChecked(false);
        }
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        Global.ActionBarUtils.setActionBarTitle(getActivity(), setting.fullName);
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        
        // Rows are found through getActivity().findViewById, so they must be part of the
        // activity's current view hierarchy.
        RelativeLayout usernameButtonRelativeLayout = (RelativeLayout) getActivity().findViewById(rUsernameButtonRelative);
        usernameButtonRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v) {
                SettingsAccountUsernameFragment fragment = new SettingsAccountUsernameFragment();
                // The child fragment gets the same UserSetting instance, not a copy.
                fragment.setUsersetting(setting);
                DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
            }
        });
        
        RelativeLayout passwordButtonRelativeLayout = (RelativeLayout) getActivity().findViewById(rPasswordButtonRelative);
        passwordButtonRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v) {
                SettingsAccountPasswordFragment fragment = new SettingsAccountPasswordFragment();
                fragment.setUserSetting(setting);
                DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
            }
        });
        
        // Matches viewDidLoad, which already hid this row when isOldPwExist is false.
        if (!setting.isOldPwExist)
        {
            passwordButtonRelativeLayout.setEnabled(false);
        }
        else
        {
            passwordButtonRelativeLayout.setEnabled(true);
        }
        
        RelativeLayout privacyButtonRelativeLayout = (RelativeLayout) getActivity().findViewById(rPrivacyButtonRelative);
        // Opens a single-choice dialog with selectedPrivacy preselected. On OK it reads the
        // checked position and sends it as PrivacyWhoCanFindMe; choosing position 1, for example,
        // sends {"PrivacyWhoCanFindMe":"Noone"} inside SettingList. The local state changes only
        // on success; a false result or a network error leaves the label as it was.
        privacyButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CharSequence[] cs = mePrivacyArrayList.toArray(new CharSequence[mePrivacyArrayList.size()]);
                Global.DCDialog.showSelectionDialog(rStringMeDialogTitle, cs, rStringOk,
                        getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                // The choice is read from the list's checked position rather than
                                // from which. This relies on showSelectionDialog building an
                                // AlertDialog with a list.
                                final AlertDialog alertDialog = ((AlertDialog)dialog);
                                final int currentSelection = alertDialog.getListView().getCheckedItemPosition();
                                alertDialog.dismiss();
                                Log.i("TAG", "currentSelection:"+currentSelection);
                                String value = (currentSelection==0)?"Everyone":"Noone";
                                JSONObject jobj = new JSONObject();
                                JSONObject settingList = new JSONObject();
                                try {
                                    jobj.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                                    settingList.put("PrivacyWhoCanFindMe", value);
                                    jobj.put("SettingList", settingList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
								TBDataManager.callOnlineAPI("UpdateAccountSetting", jobj,
										new AbstractResponse() {

                                            @Override
                                            public void resultFalseHandler(String errorCode) {

                                            }

                                            @Override
											public void onErrorResponse(
													VolleyError error) {

											}

											@Override
											public void onResponse(
													JSONObject response) {
												// On success the account manager, selectedPrivacy
												// and the label are updated together, so the next
												// dialog opens on the new choice.
												DCAccountManager.getInstance().updateMePrivacySetting(currentSelection);
												selectedPrivacy = currentSelection;
												TextView userPrivacyteTextView = (TextView) getView().findViewById(rPrivacyText);
												userPrivacyteTextView.setText(mePrivacyArrayList.get(selectedPrivacy));
											}
										}, this);
							}
                        }, selectedPrivacy);
            }
        });

        reloadView(setting);
    }
    
    /**
     * Fills the header, name and email text, loads both photos and sets selectedPrivacy from
     * setting.mePrivacy. It is called from viewDidAppear and again after a successful photo
     * upload, and it re-attaches the click listeners each time.
     */
    private void reloadView(UserSetting setting)
    {
        // Final copy that the click listener below captures, because the parameter itself is not
        // final.
        final UserSetting tempUserSetting = setting;
        selectedPrivacy = setting.mePrivacy;
        TextView profileUsernameTextView = (TextView) getView().findViewById(rProfileUsername);
        TextView usernameTextView = (TextView) getView().findViewById(rUsername);
        TextView useremailTextView = (TextView) getView().findViewById(rUserEmail);
        TBNetworkImageView profilePic = (TBNetworkImageView) getView().findViewById(rProfilePic);
        TBNetworkImageView profileBackground = (TBNetworkImageView) getView().findViewById(rProfileBackground);

        profileUsernameTextView.setText(setting.fullName);
        usernameTextView.setText(setting.fullName);
        useremailTextView.setText(setting.userEmail);

        // Tapping the header name opens the same username editor as the row, but it slides in from
        // the right instead of pushing from the bottom.
        profileUsernameTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SettingsAccountUsernameFragment usernameView = new SettingsAccountUsernameFragment();
                usernameView.setUsersetting(tempUserSetting);
                DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), usernameView, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
            }
        });

        profilePic.setDefaultImageResId(rDefaultProfile);
        // Both image URLs come from DCAccountManager rather than the setting, and onActivityResult
        // updates them there before calling this again.
        profilePic.setImageUrl(DCAccountManager.getInstance().getUserProfilePhotoUrl(),null);

        profileBackground.setDefaultImageResId(rDefaultBackground);
        profileBackground.setImageUrl(DCAccountManager.getInstance().getUserCoverPhotoUrl(),null);

        Log.i("AbstractFragment", "profilePic:" + setting.profilePhotoUrl);
        profilePic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The flag is set before the source dialog opens, because the image comes back
                // later in onActivityResult with no other sign of which view was tapped.
                isEditProfile = true;
                askUserForImage();
            }
        });

        profileBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isEditProfile = false;
                askUserForImage();
            }
        });

        TextView userPrivacyteTextView = (TextView) getView().findViewById(rPrivacyText);
        // selectedPrivacy must be a valid index into mePrivacyArrayList, or get() throws
        // IndexOutOfBoundsException.
        userPrivacyteTextView.setText(mePrivacyArrayList.get(selectedPrivacy));

    }

    private void askUserForImage(){
        CharSequence[] cs = { getResources().getString(rStringPhoto), getResources().getString(rStringAlbum) };
        // Index 0 starts the camera and index 1 the photo picker. onActivityResult handles the
        // CAMERA_REQUEST and SELECT_PICTURE request codes.
        Global.DCDialog.showSelectionDialog(rStringMeDialogTitle, cs, rStringOk, getActivity(), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Global.AppGlobal.callDefaultCamera(getActivity(),null);
                }
                else if (which == 1) {
                    Global.AppGlobal.callDefaultPhotoPicker(getActivity());
                }
            }
        });
    }

    /**
     * Must be called before the fragment's view loads, because the lifecycle methods read setting
     * without a null check.
     */
    public void setAccountSetting
    (
        UserSetting setting
    )
    {
        this.setting = setting;
    }

    /**
     * Privacy labels loaded in viewDidLoad. Positions here are the indexes stored in
     * selectedPrivacy and in the account manager.
     */
    ArrayList<String> mePrivacyArrayList;
    /**
     * Current privacy index. It is seeded from setting.mePrivacy in reloadView, updated after a
     * successful UpdateAccountSetting, and used to preselect the dialog.
     */
    private int selectedPrivacy;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored. For the two known request codes data must be non-null; any
        // other code leaves imageUri null and nothing happens.
        if (resultCode == Activity.RESULT_OK)
        {
            Uri imageUri = null;
            if (requestCode == Global.AppGlobal.CAMERA_REQUEST)
            {
                imageUri = data.getData();
            }
            else if (requestCode == Global.AppGlobal.SELECT_PICTURE)
            {
                imageUri = data.getData();
            }
            final Uri updatedImageUri = imageUri;
            if (imageUri != null)
            {
                Log.i("AbstractFragment", "image path:" + imageUri.getPath());
                // The URI is turned into a file path through MediaUtil and the whole image is
                // decoded; if decoding returns null, the method stops with no message.
                Bitmap bitmap = BitmapFactory.decodeFile(MediaUtil.getRealPathFromURI(getActivity(),imageUri));
                if (bitmap == null)
                {
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 JPEG. Base64.DEFAULT wraps the output with line breaks every 76
                // characters.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream );
                final String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                    // IsBase64 marks the photo field as encoded text, and the extension "jpg"
                    // matches the compress format above. isEditProfile decides whether the profile
                    // or the cover fields are filled.
                    jobj.put("IsBase64",true);
                    if(isEditProfile)
                    {
                        jobj.put("ProfilePhotoExt","jpg");
                        jobj.put("ProfilePhoto", encodedImage);
                    }
                    else
                    {
                        jobj.put("CoverPhotoExt","jpg");
                        jobj.put("CoverPhoto",encodedImage);
                    }
                    // The loading dialog opens only after the JSON is built. Each of the three
                    // callbacks hides it, and a JSON failure never shows it.
                    Global.DCDialog.showLoadingDialog(getActivity());
                    TBDataManager.callOnlineAPI("UpdateAccountSetting", jobj,
                        new AbstractResponse() {
                            @Override
                            public void resultFalseHandler(String errorCode) {
                                Global.DCDialog.hideLoadingDialog();
                                Global.DCDialog.showErrorAlertDialog(errorCode,getActivity(),null);
                            }

                            @Override
							public void onErrorResponse(VolleyError error) {
                                Global.DCDialog.hideLoadingDialog();
                                Global.DCDialog.showErrorAlertDialog(error,
										getActivity(), null);
							}

							@Override
							public void onResponse(JSONObject response) {
								// On success the old URL is removed from the view cache and the
								// shared cache, and the stored URL is replaced with the local file
								// path of the picked image. The account manager is then updated so
								// that reloadView, which reads from it, shows the new photo.
								Global.DCDialog.showAlertDialog(getActivity(),
										"Update image success");
								DCGlobal.DCLog.logJSONObject(response, "updated profile");

                                if(!isEditProfile) //coverphoto
                                {
                                    TBNetworkImageView profileBackground = (TBNetworkImageView) getView().findViewById(rProfileBackground);
                                    // Both caches are cleared for the old URL so that the
                                    // refreshed view does not show the previous image from memory.
                                    profileBackground.clearCache(setting.coverPhotoUrlString);
                                    TBNetworkImageView.clearCache(getActivity(),setting.coverPhotoUrlString);
                                    setting.coverPhotoUrlString = MediaUtil.getRealPathFromURI(getActivity(),updatedImageUri);
                                    DCAccountManager.getInstance().updateCoverPhotoUrl(setting.coverPhotoUrlString);
                                }
                                else
                                {
                                    TBNetworkImageView profilePic = (TBNetworkImageView) getView().findViewById(rProfilePic);
                                    profilePic.clearCache(setting.profilePhotoUrl);
                                    TBNetworkImageView.clearCache(getActivity(),setting.profilePhotoUrl);
                                    setting.profilePhotoUrl = MediaUtil.getRealPathFromURI(getActivity(),updatedImageUri);
                                    DCAccountManager.getInstance().updateProfilePhotoUrl(setting.profilePhotoUrl);
                                }

                                // Redraws this screen and the left menu's profile before the
                                // loading dialog is hidden.
                                reloadView(setting);
                                Global.AppGlobal.updateLeftMenuUserProfile();

                                Global.DCDialog.hideLoadingDialog();

							}


                        }, this);
                } catch (JSONException e) {
                    // A JSON failure here is only logged; no request is sent and no dialog was
                    // opened.
                    e.printStackTrace();
                }


            }
        }
    }
}
