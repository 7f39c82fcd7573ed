// Stand-in for the Weibo SDK's API calls (not served by any registry): the base of the stand-in APIs. They
// answer on the main thread, with no network, for the stand-in account (see SsoHandler): its name comes
// from the system property stub.weibo.name (default "Weibo User"), its friends are the numeric ids listed,
// comma-separated, in stub.weibo.friends (default none). A call without a valid token of that account fails.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenAPI {

    protected final Oauth2AccessToken accessToken;

    protected OpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    protected interface Answer {
        String get() throws JSONException;
    }

    /** Hands the answer, or the error it raised, to the listener on the main thread. */
    protected void request(final RequestListener listener, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    if (accessToken == null || !accessToken.isSessionValid()
                            || !accessToken.getUid().equals(System.getProperty("stub.weibo.id", "1000000001")))
                        throw new WeiboException("invalid_access_token");
                    response = answer.get();
                } catch (JSONException e) {
                    if (listener != null)
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                    return;
                } catch (WeiboException e) {
                    if (listener != null)
                        listener.onWeiboException(e);
                    return;
                }
                if (listener != null)
                    listener.onComplete(response);
            }
        });
    }

    protected static JSONObject user(String id) throws JSONException {
        boolean self = id.equals(System.getProperty("stub.weibo.id", "1000000001"));
        String name = self ? System.getProperty("stub.weibo.name", "Weibo User") : "Weibo user " + id;
        return new JSONObject().put("id", Long.parseLong(id)).put("idstr", id).put("screen_name", name).put("name", name);
    }
}
