// Stand-in for the Facebook SDK's Graph calls (not served by any registry). Answers on the main thread for
// the signed-in stand-in account, with no network: "me" gives its id and the name from the system property
// stub.facebook.name (default "Facebook User"); "me/friends" gives the ids listed, comma-separated, in
// stub.facebook.friends (default none); a POST to "me/feed" is a post that completes with a new post id, and
// its message is kept in the account's posts, newest last.
// Without a current token, or for any other path, the answer is an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static int postCount;
    public static final List<String> posts = new ArrayList<String>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (callback != null)
                    callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken()))
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        String id = accessToken.getUserId();
        try {
            JSONObject result = new JSONObject();
            if (graphPath.equals("me") && httpMethod == HttpMethod.GET) {
                result.put("id", id).put("name", System.getProperty("stub.facebook.name", "Facebook User"));
            } else if (graphPath.equals("me/friends") && httpMethod == HttpMethod.GET) {
                JSONArray friends = new JSONArray();
                for (String friendId : System.getProperty("stub.facebook.friends", "").split(",")) {
                    if (!friendId.trim().isEmpty())
                        friends.put(new JSONObject().put("id", friendId.trim()));
                }
                result.put("data", friends);
            } else if (graphPath.equals("me/feed") && httpMethod == HttpMethod.POST) {
                result.put("id", id + "_" + (++postCount));
                posts.add(parameters.getString("message"));
            } else {
                return new GraphResponse(null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
            }
            return new GraphResponse(result, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
