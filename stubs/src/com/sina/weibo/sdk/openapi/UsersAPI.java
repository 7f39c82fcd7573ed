// Stand-in for the Weibo SDK (not served by any registry): a user's profile.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;

public class UsersAPI extends OpenAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void show(final long uid, RequestListener listener) {
        request(listener, new Answer() {
            @Override
            public String get() throws JSONException {
                // Only id, idstr, screen_name and name, unlike Weibo's fuller profile.
                return user(String.valueOf(uid)).toString();
            }
        });
    }
}
