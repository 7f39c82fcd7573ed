/*
 * Wraps the Facebook SDK's login manager and Graph API for one Activity. Login state is never
 * stored here; it is read from the SDK's current access token, so isLoggedIn, getAccessToken and
 * both Graph requests depend on that process-wide token. Login results travel from the host
 * Activity's onActivityResult, which must be forwarded here, into the CallbackManager and on to
 * the callback attached by registerLoginCallback. Register that callback and set read permissions
 * before calling login. The Graph calls run asynchronously and report only through the callback
 * passed in.
 */
package com.prisavex.socialmedialibrary.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.prisavex.socialmedialibrary.AccountManager;
import com.prisavex.socialmedialibrary.util.StringUtil;

import java.util.Set;

public class FacebookAccountManager implements AccountManager {

    private static final String TAG = FacebookAccountManager.class.getSimpleName();

    private static final String BUNDLE_MESSAGE = "message";
    private static final String BUNDLE_NAME = "name";
    private static final String BUNDLE_CAPTION = "caption";
    private static final String BUNDLE_DESCRIPTION = "description";
    private static final String BUNDLE_LINK = "link";
    private static final String BUNDLE_PICTURE = "picture";

    /**
     * Shared by every instance, since getInstance returns the SDK's single LoginManager.
     */
    private static final LoginManager loginManager = LoginManager.getInstance();

    private Activity mActivity;

    /**
     * Read permissions used by login(); while null or empty, login() does nothing.
     */
    private Set<String> mPermissionNeeds;

    /**
     * Created once per instance; it routes forwarded activity results to the callback given to
     * registerLoginCallback.
     */
    private CallbackManager mCallbackManager;

    public FacebookAccountManager(Activity activity) {
        setActivity(activity);
        mCallbackManager = CallbackManager.Factory.create();
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Set<String> getPermissions() {
        // Call only after login, because getAccessToken returns null before then and this line
        // dereferences it.
        return getAccessToken().getPermissions();
    }

    public void setPermissions(Set<String> permissionNeeds) {
        mPermissionNeeds = permissionNeeds;
    }

    /**
     * Returns null until the user has logged in.
     *
     * @return current facebook access token
     */
    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public String getAccessTokenString() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Yields null rather than throwing when nobody is logged in.
        return token != null ? token.getToken() : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Return if a user is already logged in
     *
     * @return if the user is logged in to facebook
     */
    @Override
    public boolean isLoggedIn() {
        // Any current token counts as logged in; its permissions are not checked.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Log user in with the read permissions set via setPermissions
     */
    @Override
    public void login() {
        // Silently skipped when there is no activity or no permissions, e.g.
        // setPermissions(emptySet) followed by login() starts no flow.
        if (mActivity != null && mPermissionNeeds != null && !mPermissionNeeds.isEmpty())
            loginManager.logInWithReadPermissions(mActivity, mPermissionNeeds);
    }

    /**
     * Log user in with defined publish permissions
     */
    public void loginWithPublishPermissions(Set<String> permissionNeeds) {
        // Same guard as login(), but applied to the permissions passed in; mPermissionNeeds is
        // neither used nor changed.
        if (mActivity != null && permissionNeeds != null && !permissionNeeds.isEmpty())
            loginManager.logInWithPublishPermissions(mActivity, permissionNeeds);
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        // Must run before login, or the result reaches no callback; results arrive only if
        // onActivityResult is forwarded.
        loginManager.registerCallback(mCallbackManager, callback);
    }

    @Override
    public void logout() {
        // Logs out only while a token exists, so repeated calls are harmless.
        if (isLoggedIn())
            loginManager.logOut();
    }

    public void requestFriendList(GraphRequest.GraphJSONArrayCallback callback) {
        // Only logs; execution continues and the request is built with whatever getAccessToken
        // returns.
        if (!isLoggedIn())
            Log.e(TAG, "Need to login facebook first");

        GraphRequest request = GraphRequest.newMyFriendsRequest(getAccessToken(),
                callback);
        // Returns immediately; the friends list reaches the callback as a JSON array.
        request.executeAsync();
    }

    public void postImage(String message, String name, String caption, String description, String
            link, String photoUrl, GraphRequest.Callback callback) {
        if (!isLoggedIn())
            Log.e(TAG, "Need to login facebook first");

        Bundle params = new Bundle();
        // Each null or empty argument is sent as an empty string, so all six keys are always
        // present, e.g. caption null gives caption "".
        if (!StringUtil.isNullOrEmpty(message))
            params.putString(BUNDLE_MESSAGE, message);
        else
            params.putString(BUNDLE_MESSAGE, "");

        if (!StringUtil.isNullOrEmpty(name))
            params.putString(BUNDLE_NAME, name);
        else
            params.putString(BUNDLE_NAME, "");

        if (!StringUtil.isNullOrEmpty(caption))
            params.putString(BUNDLE_CAPTION, caption);
        else
            params.putString(BUNDLE_CAPTION, "");

        if (!StringUtil.isNullOrEmpty(description))
            params.putString(BUNDLE_DESCRIPTION, description);
        else
            params.putString(BUNDLE_DESCRIPTION, "");

        if (!StringUtil.isNullOrEmpty(link))
            params.putString(BUNDLE_LINK, link);
        else
            params.putString(BUNDLE_LINK, "");

        if (!StringUtil.isNullOrEmpty(photoUrl))
            params.putString(BUNDLE_PICTURE, photoUrl);
        else
            params.putString(BUNDLE_PICTURE, "");
        // Posts the bundle to the current user's feed; the response is delivered to callback, not
        // returned.
        GraphRequest request = new GraphRequest(getAccessToken(), "me/feed", params,
                HttpMethod.POST, callback);
        request.executeAsync();
    }
}
