package com.seltara.sections.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;

import apistandin.ApiServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Job 22: a friend request from another user shows in My Friends, opened from the menu, and is accepted. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFriendsTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("tb.api.domain", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tb.api.domain");
    }

    @After
    public void forgetLogin() { DCAccountManager.instance = null; }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static JSONObject call(String api, JSONObject params) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        TBDataManager.callOnlineAPI(api, params, new AbstractResponse() {
            public void onResponse(JSONObject response) { reply[0] = response; }
            public void onErrorResponse(VolleyError error) { reply[0] = new JSONObject(); }
            public void resultFalseHandler(String errorCode) { reply[0] = new JSONObject(); }
        });
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }

    private static void login(String email, String password) throws Exception {
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", email)
                .put("Password", DCGlobal.DCData.md5(password)), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> loggedIn[0]);
    }

    @Test
    public void requestIsAcceptedInMyFriends() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        call("SignUp", new JSONObject().put("FullName", "Dan Ho").put("UserEmail", "dan@example.com").put("Password", DCGlobal.DCData.md5("dan-password")));
        login("dan@example.com", "dan-password");
        String token = DCAccountManager.getInstance().getLoginToken();
        String amyId = call("FindUser", new JSONObject().put("LoginToken", token).put("Keyword", "amy"))
                .getJSONObject("UserList").getJSONArray("Items").getJSONObject(0).getString("UserId");
        call("SendFriendRequest", new JSONObject().put("LoginToken", token).put("FriendId", amyId));
        DCAccountManager.getInstance().logout();
        login("amy@example.com", "amy-password");

        core.findViewById(R.id.nine_buttons).findViewWithTag("6").performClick();
        idleUntil(() -> core.findViewById(R.id.my_friend_fragment_listview) != null
                && ((ListView) core.findViewById(R.id.my_friend_fragment_listview)).getAdapter() != null);
        final ListView list = (ListView) core.findViewById(R.id.my_friend_fragment_listview);
        // request header, Dan; friends header, Ben
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Dan Ho", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.request_name)).getText().toString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.confirm_request_btn).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2 friends",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.header_title)).getText().toString());
        assertEquals("Dan Ho", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.friend_name)).getText().toString());
        assertEquals(2, call("GetFriendList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())).getJSONArray("FriendList").length());
    }
}
