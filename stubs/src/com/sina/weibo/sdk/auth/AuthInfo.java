// Stand-in for the Weibo SDK (not served by any registry): the app's key, redirect page and scope, which the
// stand-in sign-in does not need.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
