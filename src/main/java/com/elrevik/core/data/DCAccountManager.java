/*
 * Keeps the signed-in account for the app. A lazily created shared instance restores the token and
 * profile from preferences when it is constructed. Email, Facebook and Weibo logins post to named
 * backend calls through TBDataManager.callOnlineAPI. On success, setDataByJSONObject stores the
 * token, expiry and profile in memory and in preferences, while failures and logout go through
 * setDataForLogout, which wipes them. setActivity must run before the social logins, share dialogs
 * or logout, because it creates the Facebook and Weibo managers and sets the Context used for
 * dialogs. The profile JSONObject is the shared state: setUserProfile derives the id, name, photo
 * URLs and terms flag from it, and the update methods edit it in place and save it again.
 */
package com.elrevik.core.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.weiboaccountmanager.WeiboAccountManager;
import com.elrevik.core.data.weiboaccountmanager.WeiboRequestListener;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBNetworkImageView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCAccountManager {

	/**
	 * Created once in setActivity and only rebound to later activities, so its registered
	 * permissions and session carry across screens.
	 */
	private FacebookAccountManager facebookManager;

	private String loginToken;
	private String userId;
	private String userFullName;
	private String userProfilePhotoUrl;
	private String userCoverPhotoUrl;

	private String expireTime;
	private JSONObject userProfile;
	/**
	 * Boxed flags: isReadTAndC is unboxed in updateReadTAndC, so it must hold a value by then.
	 * setUserProfile and setDataForLogout are what assign it.
	 */
	private Boolean isLoggedIn;
	private Boolean isReadTAndC;

	private static final String TAG = "DCAccountManager";
	private static final String DEVICE_STRING = "Android";

	private Context mContext;

	/**
	 * Read permissions handed to the Facebook manager only when it is first created in
	 * setActivity.
	 */
	private final Set<String> facebookPermission = new HashSet<String>(Arrays.asList("public_profile", "email", "user_friends"));
	/**
	 * Weibo app settings, reloaded from string resources on every setActivity call and passed to a
	 * fresh WeiboAccountManager.
	 */
	private static String appKey;
	private static String appSecret;
	private static String redirectUrl;
	private WeiboAccountManager weiboManager;
	/**
	 * Holds the instance returned by getInstance. It is filled on the first call and reused
	 * afterwards.
	 */
	public static DCAccountManager instance;

	public static DCAccountManager getInstance() {
		// The first call builds the manager, which restores any saved session from preferences
		// before returning.
		if(instance == null) {
			instance = new DCAccountManager();
		}
		return instance;
	}

	/**
	 * Restores the session from the TB_USER_PROFILE JSON and the TB_LOGIN_TOKEN string. Both must
	 * be present to count as logged in.
	 */
	public DCAccountManager () {

		JSONObject savedUserProfile = DCSharedPreferences.loadJSONObject("TB_USER_PROFILE");
		String userLoginToken = DCSharedPreferences.getSharedPreferences().getString("TB_LOGIN_TOKEN", "");

		// A missing profile or an empty token, for example a token saved without a profile, takes
		// the full logout path, which also clears sync keys and calls TBDataManager's logout
		// handling.
		if (savedUserProfile == null || userLoginToken.equalsIgnoreCase("")) {

			isLoggedIn = false;
			setDataForLogout();

		} else {
			reloadUserData(userLoginToken, savedUserProfile);
			// Runs only after reloadUserData, so userProfile is non-null and loginToken is set
			// when the extend request is built.
			extendUserToken();
		}

	}

	public Boolean getIsReadTAndC() {
		return isReadTAndC;
	}

	public void setIsReadTAndC(Boolean readTAndC) {
		isReadTAndC = readTAndC;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public String getUserProfilePhotoUrl() {
		return userProfilePhotoUrl;
	}

	public String getUserCoverPhotoUrl() {
		return userCoverPhotoUrl;
	}

	/**
	 * Expiry comes from TB_EXPIRE_TIME, defaulting to an empty string when it is absent.
	 */
	private void reloadUserData(String userLoginToken, JSONObject savedUserProfile) {

		this.loginToken = userLoginToken;
		this.expireTime = DCSharedPreferences.getSharedPreferences().getString("TB_EXPIRE_TIME", "");
		this.isLoggedIn = true;

		setUserProfile(savedUserProfile);
	}

	private void extendUserToken() {

		// TBDataManager gets the token and user id before the network call. If the profile lacks
		// UserId, the exception is printed and the extend request is still sent.
		try {
			TBDataManager.setLoginTokenAndUserId(loginToken, userProfile.getString("UserId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result is ignored: every callback is empty, so a failed extension does not change
		// the local session.
		extendUserToken(loginToken, new TBResponse() {
			@Override
			public void resultFalseHandler(String message) {

			}

			@Override
			public void onResponse(JSONObject result) {

			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

	}

	/**
	 * Must be called before the login, share and logout methods, since they use mContext and the
	 * managers set here without null checks.
	 */
	public void setActivity(Activity mContext) {
		this.mContext = mContext;

		appKey = mContext.getString(R.string.weibo_appKey);
		appSecret = mContext.getString(R.string.weibo_appSecret);
		redirectUrl = mContext.getString(R.string.weibo_redirectUrl);

		// A new Weibo manager replaces the old one on every call, unlike the Facebook manager
		// below.
		weiboManager = new WeiboAccountManager(mContext, appKey, appSecret, redirectUrl);
		if(facebookManager == null) {
			facebookManager = new FacebookAccountManager(mContext);
			facebookManager.setPermissions(facebookPermission);
		} else {
			facebookManager.setActivity(mContext);
		}

	}

	/**
	 * Expects the login reply to carry Token, ExpiredTime and a User object. The logged-in flag is
	 * set before parsing, so it stays true even if a key is missing.
	 */
	public void setDataByJSONObject(JSONObject result) {
		try {
			this.isLoggedIn = true;
			DCGlobal.DCLog.logJSONObject(result);

			loginToken = result.getString("Token");
			expireTime = result.getString("ExpiredTime");

			// setUserProfile catches its own parse errors, so the token and expiry below are still
			// saved when the user object is partly filled.
			setUserProfile(result.getJSONObject("User"));


			SharedPreferences.Editor editor = DCSharedPreferences.getSharedPreferences().edit();
			editor.putString("TB_LOGIN_TOKEN", loginToken);
			editor.putString("TB_EXPIRE_TIME", expireTime);
			// commit writes synchronously, so the token is on disk before the profile is saved and
			// TBDataManager is updated.
			editor.commit();

			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);

			TBDataManager.setLoginTokenAndUserId(loginToken, userProfile.getString("UserId"));

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// This check sits outside the try, so push registration runs whenever loginToken is
		// non-empty after parsing, even if a later key stopped the block.
		if (!TextUtils.isEmpty(loginToken)) {
			TBGcmHelper.registerPushToAzure(mContext, loginToken);
		}
	}

	/**
	 * Clears the in-memory session and removes the stored token, the profile and the sync markers,
	 * then lets TBDataManager do its own logout handling. Every failed login, sign-up and logout
	 * calls this.
	 */
	private void setDataForLogout() {

		this.isLoggedIn = false;
		this.loginToken = null;
		this.expireTime = null;
		setUserProfile(null);
		this.userId = null;


		DCSharedPreferences.removeKey("TB_LOGIN_TOKEN");
		DCSharedPreferences.removeKey("TB_USER_PROFILE");


		// Removing these keys resets the first-time guide sync marker and the last-sync times for
		// overall, guides and journals.
		DCSharedPreferences.removeKey(TBConstant.FIRST_TIME_SYNCGUIDE_KEY);
		DCSharedPreferences.removeKey(TBConstant.LASTSYNC_OVERALL_KEY);
		DCSharedPreferences.removeKey(TBConstant.LASTSYNC_GUIDE_KEY);
		DCSharedPreferences.removeKey(TBConstant.LASTSYNC_JOURNAL_KEY);

		TBDataManager.accountLogoutHandling();
	}

	public Boolean getIsLoggedIn() {
		return isLoggedIn;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public JSONObject getUserProfile() {
		return userProfile;
	}

	/**
	 * A null profile resets the derived fields and sets isReadTAndC to false. Otherwise each key
	 * is read in turn with getString or getBoolean, which throw on a missing key. For example, a
	 * profile without ProfilePhotoUrl updates the id and name, but leaves the photo URL, cover URL
	 * and terms flag at their previous values.
	 */
	public void setUserProfile(JSONObject userProfile) {
		this.userProfile = userProfile;
		if (this.userProfile == null) {
			userCoverPhotoUrl = null;
			userFullName = null;
			userId = null;
			userProfilePhotoUrl = null;
			isReadTAndC = false;
		} else {
			try {
				this.userId = this.userProfile.getString("UserId");
				this.userFullName = this.userProfile.getString("FullName");
				this.userProfilePhotoUrl = this.userProfile.getString("ProfilePhotoUrl");
				this.userCoverPhotoUrl = this.userProfile.getString("CoverPhotoUrl");
				this.isReadTAndC = this.userProfile.getBoolean("ReadTandC");
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	// Facebook Methods

	public void loginWithFacebook(final TBResponse responseCallback, final FacebookCallback<LoginResult> callback) {

		// If a Facebook session already exists, the SDK login is skipped and the friend list is
		// requested at once. Otherwise a login callback is registered first, then login() starts
		// the flow.
		if(facebookManager.isLoggedIn()) {
			getFacebookFriends(facebookManager.getAccessTokenString(), callback, responseCallback);
		} else {
			facebookManager.registerLoginCallback(new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					// The caller's callback hears about the SDK success before the backend login
					// begins, and it may be null.
					if (callback != null)
						callback.onSuccess(loginResult);

					Log.d(TAG, "token received");
					getFacebookFriends(facebookManager.getAccessTokenString(), callback, responseCallback);
				}

				@Override
				public void onCancel() {
					if (callback != null)
						callback.onCancel();
				}

				@Override
				public void onError(FacebookException exception) {
					if (callback != null)
						callback.onError(exception);
				}
			});
			// Cancel and error arrive before any loading dialog is shown, so those branches have
			// nothing to hide.
			facebookManager.login();
		}
	}

	/**
	 * Shows the loading dialog, which the backend login callbacks hide later. It fetches the
	 * friend list and then always continues to the backend login, with or without friends.
	 */
	private void getFacebookFriends(final String accessTokenString, final FacebookCallback callback, final TBResponse responseCallback) {
		Global.DCDialog.showLoadingDialog(mContext);
		facebookManager.requestFriendList(new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray result, GraphResponse response) {

				// A Graph error is reported to the caller but does not stop the login: it proceeds
				// with a null friend list, so FbIdList is left out of the request.
				if (response.getError() != null) {

					if (callback != null)
						callback.onError(response.getError().getException());

					loginWithFacebook(accessTokenString, null, responseCallback);

				} else {
					Log.i(TAG, "friend List:" + result.toString());
					loginWithFacebook(accessTokenString, getFbIdListFromNewFacebookSDK(result), responseCallback);
				}
			}
		});
	}

	/**
	 * Builds the LoginByFacebook payload from the Facebook token. Unlike the Weibo and email
	 * paths, a false result leaves the current session untouched and only hides the dialog.
	 */
	private void loginWithFacebook(String token, JSONArray friendList, final TBResponse responseCallback) {

		JSONObject loginData = new JSONObject();
		try {
			loginData.put("FbToken", token);
			loginData.put("StaySignin", true);
			loginData.put("Device", DEVICE_STRING);
			if (friendList != null)
				loginData.put("FbIdList", friendList);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("LoginByFacebook", loginData, new TBResponse() {
			@Override
			public void resultFalseHandler(String message) {
				responseCallback.resultFalseHandler(message);
				Global.DCDialog.hideLoadingDialog();
			}

			@Override
			public void onResponse(JSONObject result) {
				Global.DCDialog.hideLoadingDialog();
				// The session is stored before the caller's onResponse runs, so the caller already
				// sees the new token and profile.
				setDataByJSONObject(result);
				responseCallback.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				setDataForLogout();
				responseCallback.onErrorResponse(error);
				Global.DCDialog.hideLoadingDialog();
			}
		});
	}

	/**
	 * Collects each friend's id string in order. Collection stops at the first entry that is not
	 * an object. For example, [{id:"1"},{id:"2"}] gives ["1","2"], and [{id:"1"},5,{id:"3"}] gives
	 * ["1"]. A friend without an id adds "". A null or empty input returns an empty array.
	 */
	private JSONArray getFbIdListFromNewFacebookSDK(JSONArray friendList) {

		JSONArray fbIdList = new JSONArray();

		if (friendList != null && friendList.length() != 0) {
			for (int i = 0; i < friendList.length(); i++) {
				JSONObject friend = friendList.optJSONObject(i);

				if (friend == null) {
					break;
				}

				fbIdList.put(friend.optString("id"));
			}
		}
		return fbIdList;
	}

	public void loginWithWeibo(final WeiboAuthListener authListener, final TBResponse responseCallBack) {
		// The dialog is shown before either branch: exception and cancel hide it here, and the
		// backend call hides it in the other cases.
		Global.DCDialog.showLoadingDialog(mContext);
		if(weiboManager.isWeiboLoggedIn()) {
			// A stored Weibo session is reused, and its token and uid go straight to the backend
			// login.
			loginWithWeibo(weiboManager.getAccessToken().getToken(), weiboManager.getAccessToken().getUid(), responseCallBack);
		} else {
			weiboManager.login(new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					if (authListener != null) {
						authListener.onWeiboException(e);
					}
					e.printStackTrace();
					Global.DCDialog.hideLoadingDialog();
				}

				@Override
				public void onComplete(Bundle values) {
					if(authListener != null) {
						authListener.onComplete(values);
					}
					// The access token is read from the manager after the auth listener is
					// notified, relying on the SDK having stored it before onComplete.
					loginWithWeibo(weiboManager.getAccessToken().getToken(), weiboManager.getAccessToken().getUid(), responseCallBack);
					Log.i(TAG, "weibo response:success");
				}

				@Override
				public void onCancel() {
					if(authListener != null) {
						authListener.onCancel();
					}
					Global.DCDialog.hideLoadingDialog();
				}
			});
		}
	}

	/**
	 * Posts LoginByWeibo with the Weibo uid and token. A false result or a network error clears
	 * the session before the caller is told.
	 */
	private void loginWithWeibo(String token, String weiboId, final TBResponse responseCallback) {

		JSONObject loginData = new JSONObject();
		try {

			loginData.put("WeiboId", weiboId);
			loginData.put("WeiboToken", token);
			loginData.put("Device", DEVICE_STRING);
			loginData.put("StaySignin", true);


		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("LoginByWeibo", loginData, new TBResponse() {
			@Override
			public void resultFalseHandler(String message) {
				setDataForLogout();
				responseCallback.resultFalseHandler(message);
				Global.DCDialog.hideLoadingDialog();
			}

			@Override
			public void onResponse(JSONObject result) {
				Global.DCDialog.hideLoadingDialog();
				setDataByJSONObject(result);
				responseCallback.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				setDataForLogout();
				responseCallback.onErrorResponse(error);
				Global.DCDialog.hideLoadingDialog();
			}
		});
	}

	/**
	 * The caller's callback is passed straight through, with no local state change.
	 */
	public void resendActivation(String userEmail, TBResponse responseCallback) {

		JSONObject resendData = new JSONObject();
		try {

			resendData.put("UserEmail", userEmail);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("ResendActivation", resendData, responseCallback);

	}

	/**
	 * Adds Device and StaySignin to the caller's own JSONObject, so that object is changed too. No
	 * loading dialog is shown on this path.
	 */
	public void loginWithEmail(JSONObject loginData, final TBResponse responseCallback) {

		try {

			loginData.put("Device", DEVICE_STRING);
			loginData.put("StaySignin", true);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("LoginByEmail", loginData, new TBResponse() {
			@Override
			public void resultFalseHandler(String message) {

				// A false result clears the session and sets TB_inactivate_user to true. A success
				// sets it back to false, and a network error leaves the flag as it was.
				setDataForLogout();
				SharedPreferences.Editor editor = DCSharedPreferences.getSharedPreferences().edit();
				editor.putBoolean("TB_inactivate_user", true);
				editor.commit();

				responseCallback.resultFalseHandler(message);
			}

			@Override
			public void onResponse(JSONObject result) {
				setDataByJSONObject(result);
				SharedPreferences.Editor editor = DCSharedPreferences.getSharedPreferences().edit();
				editor.putBoolean("TB_inactivate_user", false);
				editor.commit();

				responseCallback.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				setDataForLogout();
				responseCallback.onErrorResponse(error);
			}
		});
	}

	/**
	 * All three outcomes clear the session, so a successful sign-up leaves the manager logged out.
	 * Device is added to the caller's object.
	 */
	public void signupWithEmail(JSONObject signupData, final TBResponse responseCallback) {

		try {
			signupData.put("Device", DEVICE_STRING);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("SignUp", signupData, new AbstractResponse() {
			@Override
			public void resultFalseHandler(String message) {
				setDataForLogout();
				responseCallback.resultFalseHandler(message);
			}

			@Override
			public void onResponse(JSONObject result) {
				setDataForLogout();
				responseCallback.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				setDataForLogout();
				responseCallback.onErrorResponse(error);
			}
		});
	}

	/**
	 * A successful renewal replaces the in-memory token from the reply's LoginToken and hands it
	 * to TBDataManager with the current user id. Preferences are not written here.
	 */
	public void renewUserToken(String loginToken, final TBResponse responseCallBack) {

		JSONObject data = null;
		try {

			data = new JSONObject();
			data.put("LoginToken", loginToken);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("RenewToken", data, new AbstractResponse() {
			@Override
			public void resultFalseHandler(String message) {
				responseCallBack.resultFalseHandler(message);
			}

			@Override
			public void onResponse(JSONObject result) {

				try {
					DCAccountManager.this.loginToken = result.getString("LoginToken");
					TBDataManager.setLoginTokenAndUserId(DCAccountManager.this.loginToken, userProfile.getString("UserId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				responseCallBack.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				responseCallBack.onErrorResponse(error);
			}
		});
	}

	/**
	 * On success the reply's ExpiredTime goes to SignupData.savedInstance when one exists, and
	 * optString gives "" if it is absent. This manager's own expireTime and stored expiry are not
	 * changed.
	 */
	public void extendUserToken(String loginToken, final TBResponse responseCallBack) {

		JSONObject data = null;
		try {

			data = new JSONObject();
			data.put("LoginToken", loginToken);
			data.put("StaySignin", true);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("ExtendLoginToken", data, new AbstractResponse() {
			@Override
			public void resultFalseHandler(String message) {
				responseCallBack.resultFalseHandler(message);
				Log.d(this.getClass().getName(), "ExtendLoginToken false");
			}

			@Override
			public void onResponse(JSONObject result) {
				if(SignupData.savedInstance != null) {
					SignupData.savedInstance.expiredTime = result.optString("ExpiredTime");
				}

				responseCallBack.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				responseCallBack.onErrorResponse(error);
			}
		});
	}

	/**
	 * Copies CurrentUser from the reply into SignupData.savedInstance when one exists. FullName
	 * and UserId are required, so if either is missing the photo URLs and privacy settings are not
	 * copied. The caller's onResponse runs in either case.
	 */
	public void getAccountSetting(String loginToken, final TBResponse responseCallBack) {

		JSONObject data = null;
		try {

			data = new JSONObject();
			data.put("LoginToken", loginToken);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("GetCurrentUser", data, new AbstractResponse() {
			@Override
			public void resultFalseHandler(String message) {
				responseCallBack.resultFalseHandler(message);
			}

			@Override
			public void onResponse(JSONObject result) {
				DCGlobal.DCLog.logJSONObject(result, "GetCurrentUser");
				if (SignupData.savedInstance != null) {

					try {
						JSONObject currentUser = result.getJSONObject("CurrentUser");
						SignupData.savedInstance.username = currentUser.getString("FullName");
						SignupData.savedInstance.userId = currentUser.getString("UserId");
						SignupData.savedInstance.profilePhotoUrl = currentUser.optString("ProfilePhotoUrl");
						SignupData.savedInstance.coverPhotoUrl = currentUser.optString("CoverPhotoUrl");
						SignupData.savedInstance.privacySetting = currentUser.optJSONObject("PrivacySetting");

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
				responseCallBack.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				responseCallBack.onErrorResponse(error);
			}
		});
	}

	/**
	 * Forwards each outcome of the password reset request unchanged to the caller.
	 */
	public void handleResetPassword(String userEmail, final TBResponse responseCallBack) {

		JSONObject data = null;
		try {

			data = new JSONObject();
			data.put("UserEmail", userEmail);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		TBDataManager.callOnlineAPI("ResetPassword", data, new TBResponse() {
			@Override
			public void resultFalseHandler(String message) {
				responseCallBack.resultFalseHandler(message);
			}

			@Override
			public void onResponse(JSONObject result) {
				responseCallBack.onResponse(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				responseCallBack.onErrorResponse(error);
			}
		});
	}

	/**
	 * Calls the server only when the terms are not yet marked read. Otherwise it answers at once
	 * with a built {"Result": true} object.
	 */
	public void updateReadTAndC(String userToken, final TBResponse callback) {

		if (!isReadTAndC) {
			JSONObject data = new JSONObject();
			try {
				data.put("LoginToken", userToken);
				data.put("ReadTandC", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			TBDataManager.callOnlineAPI("UpdateAccountSetting", data, new TBResponse() {
				@Override
				public void resultFalseHandler(String message) {
					if (callback != null) {
						callback.resultFalseHandler(message);
					}
				}

				@Override
				public void onResponse(JSONObject result) {
					// The flag and profile key are updated in memory only. TB_USER_PROFILE is not
					// saved again here, so a restart reloads the stored value.
					isReadTAndC = true;
					try {
						if (userProfile == null) {
							userProfile = new JSONObject();
						}

						userProfile.put("ReadTandC", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (callback != null) {
						callback.onResponse(result);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null) {
						callback.onErrorResponse(error);
					}
				}
			});
		} else {
			if (callback != null) {
				try {
					callback.onResponse(new JSONObject().put("Result", true));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Delegates with no link and no subtitle, passing prefill through.
	 */
	public void shareWithDialogWithPrefill(final View.OnClickListener submitListener, final DialogInterface.OnCancelListener cancelListener, String title, String content, String photoUrl, boolean prefill) {

		shareWithDialog(submitListener, cancelListener, title, content, photoUrl, null, null, false, prefill);
	}

	/**
	 * Defaults to no subtitle. The chain then sets no link and no prefill.
	 */
	public void shareWithDialog(final View.OnClickListener submitListener, final DialogInterface.OnCancelListener cancelListener, String title, String content, String photoUrl) {

		shareWithDialog(submitListener, cancelListener, title, content, photoUrl, false);
	}

	public void shareWithDialog(final View.OnClickListener submitListener, final DialogInterface.OnCancelListener cancelListener, String title, String content, String photoUrl, Boolean isSubtitle) {

		shareWithDialog(submitListener, cancelListener, title, content, photoUrl, null, null, isSubtitle);
	}

	/**
	 * Defaults prefill to false, so the text box starts empty.
	 */
	public void shareWithDialog(final View.OnClickListener submitListener, final DialogInterface.OnCancelListener cancelListener, String title, String content, final String photoUrl, final String link, final String linkContent, Boolean isSubtitle) {
		shareWithDialog(submitListener, cancelListener, title, content, photoUrl, link, linkContent, isSubtitle, false);
	}

	/**
	 * Builds the share dialog on mContext, so setActivity must have run. The content text is
	 * placed in the box only when prefill is true. Null photoUrl or link hides that section.
	 */
	public void shareWithDialog(final View.OnClickListener submitListener, final DialogInterface.OnCancelListener cancelListener, String title, String content, final String photoUrl, final String link, final String linkContent, Boolean isSubtitle, Boolean prefill) {
		final Dialog alertDialog = new Dialog(mContext);

		alertDialog.setContentView(R.layout.share_dailog);
		alertDialog.setTitle(title);
		final EditText etContent = (EditText) alertDialog.findViewById(com.elrevik.utils.R.id.etContent);
		if (prefill) {
			etContent.setText(content);
		}
		TextView subTitleView = (TextView) alertDialog.findViewById(R.id.subTitle);
		if (isSubtitle) {
			subTitleView.setVisibility(View.VISIBLE);
		} else {
			subTitleView.setVisibility(View.GONE);
		}

		TBNetworkImageView sharePhoto = (TBNetworkImageView) alertDialog.findViewById(R.id.sharePhoto);
		if (photoUrl != null) {
			sharePhoto.setImageUrl(photoUrl, null);
		} else {
			sharePhoto.setVisibility(View.GONE);
		}

		LinearLayout llShareLink = (LinearLayout)alertDialog.findViewById(R.id.linear_share_link);

		// When a link is given, the row shows linkContent and opens the link with an ACTION_VIEW
		// intent when tapped.
		if(link != null) {
			TextView textTitle = (TextView)alertDialog.findViewById(R.id.share_text_link);
			textTitle.setText(linkContent);

			llShareLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(link));
					mContext.startActivity(i);
				}
			});
		} else {
			llShareLink.setVisibility(View.GONE);
		}


		Button btnSend = (Button) alertDialog.findViewById(com.elrevik.utils.R.id.btnSend);
		Button btnCancel = (Button) alertDialog.findViewById(com.elrevik.utils.R.id.btnCancel);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitListener != null) {
					// The EditText itself, not the button, is passed as the clicked view, so the
					// listener can cast it and read the typed text, as inviteFriendByFacebook
					// does.
					submitListener.onClick(etContent);
				}
				alertDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();

	}

	public String getUserId() {
		return userId;
	}

	public void logout() {
		// Set the inactive user status
		SharedPreferences.Editor editor = DCSharedPreferences.getSharedPreferences().edit();
		// The flag is set before the session is cleared, and the Facebook and Weibo managers are
		// read without null checks, so setActivity must have run.
		editor.putBoolean("TB_inactivate_user", true);
		editor.commit();

		setDataForLogout();

		if(getFacebookManager().isLoggedIn()) {
			getFacebookManager().logout();
		}

		if(getWeiboManager().isWeiboLoggedIn()) {
			// The Weibo logout result is ignored, since both callbacks are empty.
			getWeiboManager().logout(new WeiboRequestListener() {
				@Override
				public void onComplete(Object o, Class<?> response) {

				}

				@Override
				public void onError(Exception e) {

				}
			});
		}
	}

	/**
	 * Forwards activity results to both SDK managers so their login flows can complete. A manager
	 * not yet created is skipped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(facebookManager != null) {
			facebookManager.onActivityResult(requestCode, resultCode, data);
		}

		if(weiboManager != null) {
			weiboManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	public WeiboAccountManager getWeiboManager() {
		return weiboManager;
	}

	public FacebookAccountManager getFacebookManager() {
		return facebookManager;
	}

	/**
	 * Updates the field and the profile JSON, then saves the profile. userProfile must be
	 * non-null, as on a logged-in session.
	 */
	public void updateFullName(String fullName) {
		userFullName = fullName;
		try {
			userProfile.put("FullName", userFullName);
			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateProfilePhotoUrl(String url) {
		userProfilePhotoUrl = url;
		try {
			userProfile.put("ProfilePhotoUrl", userProfilePhotoUrl);
			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateCoverPhotoUrl(String url) {
		userCoverPhotoUrl = url;
		try {
			userProfile.put("CoverPhotoUrl", userCoverPhotoUrl);
			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position 0 maps to Everyone and any other position to Noone. If the profile has no
	 * PrivacySetting object, the exception is caught and nothing is saved.
	 */
	public void updateGuidePrivacySetting(int position) {
		String privacySetting;
		if(position == 0) {
			privacySetting = "Everyone";
		} else {
			privacySetting = "Noone";
		}

		try {
			userProfile.getJSONObject("PrivacySetting").put("WhoCanSeeMyGuide", privacySetting);
			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position 0 maps to Everyone and 2 to Noone. Every other value, including 1, 3 or -1, maps to
	 * Friends.
	 */
	public void updateJournalPrivacySetting(int position) {
		String privacySetting;
		if(position == 0) {
			privacySetting = "Everyone";
		} else if (position == 2) {
			privacySetting = "Noone";
		} else {
			privacySetting = "Friends";
		}

		try {
			userProfile.getJSONObject("PrivacySetting").put("WhoCanSeeMyJournal", privacySetting);
			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same two-way mapping as the guide setting, stored under WhoCanFindMe.
	 */
	public void updateMePrivacySetting(int position) {
		String privacySetting;
		if(position == 0) {
			privacySetting = "Everyone";
		} else {
			privacySetting = "Noone";
		}

		try {
			userProfile.getJSONObject("PrivacySetting").put("WhoCanFindMe", privacySetting);
			DCSharedPreferences.saveJSONObject("TB_USER_PROFILE", userProfile);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when every requested permission is in the Facebook manager's current set.
	 * For example, ["email"] against {public_profile, email} gives true, and an empty list also
	 * gives true.
	 */
	public boolean checkIsPermission(List<String> permission) {
		Set<String> currentPermission = facebookManager.getPermissions();
		boolean isPermission = true;
		for(String checker : permission) {
			if(!currentPermission.contains(checker)) {
				isPermission = false;
				break;
			}
		}

		return isPermission;
	}

	public void inviteFriendByFacebook(final Activity activity) {

		// On submit, the typed text is posted through the Facebook manager with the share name and
		// fixed link. Success shows a message box, and an error is only logged.
		View.OnClickListener submitFacebookListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText = (EditText)v;
				getFacebookManager().postImage(editText.getText().toString(), activity.getResources().getString(R.string.General_FacebookShareName), null, null, "https://share.example/", null, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse graphResponse) {
						if(graphResponse.getError() != null) {
							Log.d(TAG, graphResponse.getError().getErrorMessage());
						} else {
							// The message comes from the share string with {OBJECT} replaced by
							// the guide word. It gets a prefix when the language preference is 0,
							// then is formatted with the Facebook title.
							String alertContent = activity.getString(R.string.MyGuide_ShareToB).replace("{OBJECT}", activity.getString(R.string.MyGuide_Guide));
							if(DCGlobal.DCLanguage.getLanguagePref(activity) == 0) {
								alertContent = "The guide" + alertContent;
							}

							Global.AppGlobal.showDynamicMessageBox(activity, String.format(alertContent, activity.getString(R.string.General_Title_Facebook)), 0);
						}

					}
				});


			}
		};

		// Opens the share dialog with no photo, a link row and prefill on, so the caption resource
		// starts in the text box.
		shareWithDialog(submitFacebookListener, null, activity.getString(R.string.General_Title_Facebook), activity.getResources().getString(R.string.General_FacebookShareCapion), null, "https://share.example/", "Sample Travel\u2027Trip Planner \u7bc4\u4f8b\u2027\u884c\u7a0b\u898f\u5283", false, true);
	}
}
