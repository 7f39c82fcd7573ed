// Stand-in for the Facebook SDK's sign-in (not served by any registry). Not Facebook: a sign-in completes at
// once, on the main thread, for one account whose id comes from the system property stub.facebook.id
// (default "100000000000001"). The token is that id, so that the stand-in server can tell the account from it;
// it holds the permissions asked for so far. The callback last registered hears the result.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        String id = System.getProperty("stub.facebook.id", "100000000000001");
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && current.getUserId().equals(id))
            granted.addAll(current.getPermissions());
        AccessToken token = new AccessToken(id, id, granted);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> listener = callback;
        final LoginResult result = new LoginResult(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSuccess(result);
            }
        });
    }
}
