// Stand-in for the Weibo SDK (not served by any registry): the friends of the stand-in account, a page of
// them from the cursor on.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores uid and trimStatus and pages through the ids in stub.weibo.friends without a network
 * call, unlike the Weibo SDK, which asks Weibo's server for the given user's friends.
 */
public class FriendshipsAPI extends OpenAPI {

    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void friends(long uid, final int count, final int cursor, boolean trimStatus, RequestListener listener) {
        request(listener, new Answer() {
            @Override
            public String get() throws JSONException {
                List<String> ids = new ArrayList<String>();
                for (String id : System.getProperty("stub.weibo.friends", "").split(","))
                    if (!id.trim().isEmpty())
                        ids.add(id.trim());
                JSONArray users = new JSONArray();
                int end = Math.min(ids.size(), cursor + count);
                for (int i = cursor; i < end; i++)
                    users.put(user(ids.get(i)));
                return new JSONObject().put("users", users).put("previous_cursor", cursor)
                        .put("next_cursor", end < ids.size() ? end : 0).put("total_number", ids.size()).toString();
            }
        });
    }
}
