package com.seltara.sections.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.TBResponse;

import apistandin.ApiServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Job 22: a new user signs up, logs in, finds another user by name and sends a friend request. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindFriendsTest {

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

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void userIsFoundByNameAndGetsAFriendRequest() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoreActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] signedUp = new boolean[1];
        DCAccountManager.getInstance().signupWithEmail(new JSONObject().put("FullName", "Cat Lee").put("UserEmail", "cat@example.com")
                .put("Password", DCGlobal.DCData.md5("cat-password")), new TBResponse() {
            public void onResponse(JSONObject response) { signedUp[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> signedUp[0]);
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "cat@example.com")
                .put("Password", DCGlobal.DCData.md5("cat-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> loggedIn[0]);

        DCGlobal.FragmentActivityUtils.pushContentToStack(core, new FriendsFindFriendsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        core.findViewById(R.id.friends_find_tb_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FriendsFindFriendsByFacebookFragment);

        ((EditText) core.findViewById(R.id.friends_find_friends_facebook_search_edit_text)).setText("ben");
        core.findViewById(R.id.friends_find_friends_facebook_search_button_image).performClick();
        final ListView list = (ListView) core.findViewById(R.id.friends_find_friends_facebook_list_view);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Ben Wong", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.user_delete).performClick();
        final String sent = core.getString(R.string.MyFriend_Btn_RequestSent);
        idleUntil(() -> {
            list.layout(0, 0, 480, 800);
            return sent.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.user_delete_text)).getText());
        });
        assertEquals(sent, ((TextView) list.getChildAt(0).findViewById(R.id.user_delete_text)).getText().toString());
    }
}
