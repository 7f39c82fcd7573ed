package com.seltara.sections.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: a friend request from another user shows in My Friends, opened from the menu, is accepted, and the new friend's profile opens. */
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
    public void forgetLogin() {
        DCAccountManager.instance = null;
        Global.DCDialog.hideLoadingDialog(); // a static dialog must not outlive its test's looper
    }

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

    /** A new user sends Amy a request; Amy logs in and opens My Friends from the menu. */
    private static ListView requestToAmy(final CoreActivity core, String name, String email) throws Exception {
        call("SignUp", new JSONObject().put("FullName", name).put("UserEmail", email).put("Password", DCGlobal.DCData.md5("pw")));
        login(email, "pw");
        String token = DCAccountManager.getInstance().getLoginToken();
        String amyId = call("FindUser", new JSONObject().put("LoginToken", token).put("Keyword", "amy"))
                .getJSONObject("UserList").getJSONArray("Items").getJSONObject(0).getString("UserId");
        call("SendFriendRequest", new JSONObject().put("LoginToken", token).put("FriendId", amyId));
        DCAccountManager.getInstance().logout();
        login("amy@example.com", "amy-password");

        core.findViewById(R.id.nine_buttons).findViewWithTag("6").performClick();
        idleUntil(() -> core.findViewById(R.id.my_friend_fragment_listview) != null
                && ((ListView) core.findViewById(R.id.my_friend_fragment_listview)).getAdapter() != null);
        return (ListView) core.findViewById(R.id.my_friend_fragment_listview);
    }

    @Test
    public void requestIsAcceptedInMyFriends() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = requestToAmy(core, "Dan Ho", "dan@example.com");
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

        // Dan's profile
        list.performItemClick(null, 2, 0);
        idleUntil(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FriendProfileFragment
                && "Dan Ho".contentEquals(((TextView) core.findViewById(R.id.username)).getText()));
        assertEquals("Dan Ho", ((TextView) core.findViewById(R.id.username)).getText().toString());
    }

    /** Job 22's rules: a rejected request leaves the list and the server; a removed friend is no friend on the server. */
    @Test
    public void requestIsRejectedAndFriendRemoved() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = requestToAmy(core, "Eve Lam", "eve@example.com");
        assertEquals("Eve Lam", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.request_name)).getText().toString());
        final String token = DCAccountManager.getInstance().getLoginToken();
        final int friends = call("GetFriendList", new JSONObject().put("LoginToken", token)).getJSONArray("FriendList").length();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_request_btn).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1 + friends);
        assertEquals(1 + friends, list.getAdapter().getCount());
        assertEquals(0, call("GetFriendRequestList", new JSONObject().put("LoginToken", token)).getJSONArray("FriendRequestList").length());

        // remove the first friend, after the question
        list.getAdapter().getView(1, null, list).findViewById(R.id.user_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getCount() == friends);
        assertEquals(friends, list.getAdapter().getCount());
        assertEquals(friends - 1, call("GetFriendList", new JSONObject().put("LoginToken", token)).getJSONArray("FriendList").length());
    }

    /** Job 22's invitation by email: a bad address is refused; a sent one clears the field; the same address again is refused by the server. */
    @Test
    public void invitationByEmailIsSentOnce() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login("amy@example.com", "amy-password");
        core.findViewById(R.id.nine_buttons).findViewWithTag("6").performClick();
        idleUntil(() -> core.findViewById(R.id.my_friend_fragment_listview) != null
                && ((ListView) core.findViewById(R.id.my_friend_fragment_listview)).getAdapter() != null);
        DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView().findViewById(R.id.bottom_menu)
                .findViewWithTag(core.getString(R.string.bottom_menu_two)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final EditText email = (EditText) core.findViewById(R.id.email_edittext);
        email.setText("not-an-address");
        core.findViewById(R.id.friends_invite_email_button).performClick();
        assertEquals(core.getString(R.string.Registration_Flow3_Alert_WrongEmail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        email.setText("fay@example.com");
        core.findViewById(R.id.friends_invite_email_button).performClick();
        idleUntil(() -> email.getText().length() == 0);
        assertEquals("", email.getText().toString());
        email.setText("fay@example.com");
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        core.findViewById(R.id.friends_invite_email_button).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("fay@example.com", email.getText().toString());
    }
}
