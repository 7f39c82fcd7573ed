/*
 * Builds a user's settings from a server JSON object: the constructor sets local defaults first,
 * then reads the JSON. Each top-level key is read in its own try block, so a missing or mistyped
 * key only leaves that field unset and prints a stack trace. The nested objects
 * NotificationSetting, PrivacySetting, Weibo and Facebook are each read as one block. If a key
 * inside one fails, the fields before it keep their values and the ones after it stay unset.
 * Boolean fields left unset remain null, and only a few have explicit fallbacks in their catch
 * blocks.
 */
package com.seltara.sections.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting {
    /**
     * String fields stay null when their key is missing or unreadable.
     */
    public String fullName, userEmail, profilePhotoUrl, coverPhotoUrlString, countryCode, language, emailLang;
    /**
     * Boxed Booleans, so a field whose key failed to load is null rather than false. Callers must
     * handle that before unboxing.
     */
    public Boolean isOldPwExist, addMe, acceptMyFriendRequest, sendMeFriendRequest, inviteMe, faveMy, shareMy, updateGuide, subscribeNews;
    public Boolean weiboIsConnected, weiboAllShare, weiboNotifyWhenFdsSignUp;
    public Boolean facebookIsConnected, facebookAllShare, facebookNotifyWhenFdsSignUp;
    /**
     * Set to 0 when PrivacySetting.WhoCanFindMe equals "Everyone", ignoring case, and to 1 for any
     * other string. If PrivacySetting can't be read it keeps the int default 0.
     */
    public int mePrivacy;
    public String weiboSnsId, facebookSnsId;
    /**
     * Set only by loadDataFromLocal; no JSON key feeds it.
     */
    public Boolean dataRoamingAlert;
    /**
     * Initialised to NONE so an unrecognised RegMethod string, which matches no branch below,
     * still leaves a defined value.
     */
    public RegMethod regMethod = RegMethod.NONE;

    /**
     * Local defaults are applied before the JSON, so any field both set would end with the JSON
     * value.
     */
    public UserSetting(JSONObject jsonObject){
        loadDataFromLocal();
        loadDataFromJSON(jsonObject);
    }


    private void loadDataFromLocal()
    {
        dataRoamingAlert = false;
    }

    /**
     * Each assignment is guarded separately, so one malformed key never stops the remaining keys
     * from loading.
     */
    private void loadDataFromJSON(JSONObject jsonObject) {
        try {
            this.fullName = jsonObject.getString("FullName");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.userEmail = jsonObject.getString("UserEmail");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.profilePhotoUrl = jsonObject.getString("ProfilePhotoUrl");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.coverPhotoUrlString = jsonObject.getString("CoverPhotoUrl");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.isOldPwExist = jsonObject.getBoolean("IsOldPwExist");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.countryCode = jsonObject.getString("CountryCode");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.language = jsonObject.getString("Language");
        } catch (JSONException e) {e.printStackTrace();}
        try {
            this.emailLang = jsonObject.getString("EmailLang");
        } catch (JSONException e) {e.printStackTrace();}

        // Keys are read in order, so a failure at, say, FaveMy leaves addMe through inviteMe set
        // and faveMy, shareMy and updateGuide null.
        try {
            //NotificationSettings
            JSONObject notificationSettingsJSON = jsonObject.getJSONObject("NotificationSetting");
            this.addMe = notificationSettingsJSON.getBoolean("AddMe");
            this.acceptMyFriendRequest = notificationSettingsJSON.getBoolean("AcceptMyFriendRequest");
            this.sendMeFriendRequest = notificationSettingsJSON.getBoolean("SendMeFriendRequest");
            this.inviteMe = notificationSettingsJSON.getBoolean("InviteMe");
            this.faveMy = notificationSettingsJSON.getBoolean("FaveMy");
            this.shareMy = notificationSettingsJSON.getBoolean("ShareMy");
            this.updateGuide = notificationSettingsJSON.getBoolean("UpdateGuide");
        } catch (JSONException e) {e.printStackTrace();}

        try {
            //PrivacySetting
            JSONObject privacySettingsJSON = jsonObject.getJSONObject("PrivacySetting");
            // If WhoCanFindMe is absent, getString throws and mePrivacy keeps its previous value,
            // which is 0 unless set elsewhere.
            if (privacySettingsJSON.getString("WhoCanFindMe").equalsIgnoreCase("Everyone"))
                this.mePrivacy = 0;
            else
                this.mePrivacy = 1;

        } catch (JSONException e) {e.printStackTrace();}

        try {
            this.subscribeNews = jsonObject.getBoolean("SubscribeNews");
        } catch (JSONException e) {e.printStackTrace();
            // Unlike the other top-level booleans, a missing SubscribeNews falls back to false
            // instead of null.
            this.subscribeNews = false;
        }


        // The catch forces weiboIsConnected to false even when it was already read. For example,
        // AllowShare=true and IsConnected=true with no SnsId ends with weiboIsConnected false and
        // weiboNotifyWhenFdsSignUp null.
        try {
            //Weibo
            JSONObject weiboJson = jsonObject.getJSONObject("Weibo");
            this.weiboAllShare = weiboJson.getBoolean("AllowShare");
            this.weiboIsConnected = weiboJson.getBoolean("IsConnected");
            this.weiboNotifyWhenFdsSignUp = weiboJson.getBoolean("NotifyWhenFdsSignUp");
            this.weiboSnsId = weiboJson.getString("SnsId");
        } catch (JSONException e) {e.printStackTrace();
            this.weiboIsConnected = false;
        }
        // Same pattern as Weibo: any failure in this block sets facebookIsConnected to false,
        // whatever was read before it.
        try {
            //Facebook
            JSONObject facebookJson = jsonObject.getJSONObject("Facebook");
            this.facebookAllShare = facebookJson.getBoolean("AllowShare");
            this.facebookIsConnected = facebookJson.getBoolean("IsConnected");
            this.facebookNotifyWhenFdsSignUp = facebookJson.getBoolean("NotifyWhenFdsSignUp");
            this.facebookSnsId = facebookJson.getString("SnsId");
        } catch (JSONException e) {e.printStackTrace();
            this.facebookIsConnected = false;
        }

        // Matching ignores case, so "EMAIL" and "Email" both give EMAIL. A present but unknown
        // value keeps the current regMethod, while a missing key resets it to NONE.
        try {
            String rtm = jsonObject.getString("RegMethod");
            if (rtm.equalsIgnoreCase("email")) this.regMethod = RegMethod.EMAIL;
            else if (rtm.equalsIgnoreCase("facebook")) this.regMethod = RegMethod.FACEBOOK;
            else if (rtm.equalsIgnoreCase("weibo")) this.regMethod = RegMethod.WEIBO;
        } catch (JSONException e) {e.printStackTrace();
            this.regMethod = RegMethod.NONE;
        }

    }


    /**
     * Package-private, so only code in this package can name these values.
     */
    enum RegMethod {
        EMAIL, FACEBOOK, WEIBO, NONE
    }

}
