// Stand-in for the Weibo SDK (not served by any registry): signing out answers {"result":"true"}.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends OpenAPI {

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void logout(RequestListener listener) {
        request(listener, new Answer() {
            @Override
            public String get() {
                return "{\"result\":\"true\"}";
            }
        });
    }
}
