// Stand-in for the Weibo SDK (not served by any registry): posting answers with the new post, and keeps
// its text in the account's posts, newest last.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusesAPI extends OpenAPI {

    private static long postCount;
    public static final List<String> posts = new ArrayList<String>();

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, null, listener);
    }

    /**
     * The bitmap, latitude and longitude are dropped, so the answer has no original_pic, unlike
     * Weibo, which uploads the picture.
     */
    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        post(content, null, listener);
    }

    public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
        post(status, imageUrl, listener);
    }

    private void post(final String text, final String imageUrl, RequestListener listener) {
        request(listener, new Answer() {
            @Override
            public String get() throws JSONException {
                long id = ++postCount;
                posts.add(text);
                JSONObject status = new JSONObject().put("id", id).put("idstr", String.valueOf(id)).put("text", text)
                        .put("user", user(accessToken.getUid()));
                if (imageUrl != null)
                    status.put("original_pic", imageUrl);
                return status.toString();
            }
        });
    }
}
