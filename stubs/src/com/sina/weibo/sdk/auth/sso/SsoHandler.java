// Stand-in for the Weibo SDK's sign-in (not served by any registry). Not Weibo: authorize() completes at once,
// on the main thread, for one account whose numeric id comes from the system property stub.weibo.id
// (default "1000000001"); the token is that id, so that the stand-in server can tell the account from it, and
// lasts a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        String uid = System.getProperty("stub.weibo.id", "1000000001");
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", uid);
        values.putString("expires_in", String.valueOf(24 * 60 * 60));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onComplete(values);
            }
        });
    }

    /** The stand-in sign-in opens no activity, so there is no result to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
