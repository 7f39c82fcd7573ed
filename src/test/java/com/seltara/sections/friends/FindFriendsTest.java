/*
 * Tests the Find Friends pages: search by name, by Facebook friends and by Weibo friends, all of
 * which fill the same list view. The name search signs up through DCAccountManager, activates the
 * account with TestFlows.activate and logs in, then pushes the Find Friends fragment directly. The
 * Facebook and Weibo tests first register the other users with LoginByFacebook or LoginByWeibo,
 * then set a system property naming the friend ids and clear it in a finally block. Their route
 * goes through findFriendsBy, from My Friends. A sent request is confirmed by the row's button
 * text changing to the request-sent string.
 */
package com.seltara.sections.friends;

import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.TBResponse;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A new user signs up, logs in, finds another user by name and sends a friend request. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindFriendsTest extends TestFlows.WithServer {

    @Test
    public void userIsFoundByNameAndGetsAFriendRequest() throws Exception {
        CoreActivity core = launchCore();
        // The one-slot array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        final boolean[] signedUp = new boolean[1];
        DCAccountManager.getInstance().signupWithEmail(new JSONObject().put("FullName", "Cat Lee").put("UserEmail", "cat@example.com")
                .put("Password", DCGlobal.DCData.md5("cat-password")), new TBResponse() {
            public void onResponse(JSONObject response) { signedUp[0] = true; }
            // The error callbacks leave the flag unset, so the wait below never ends successfully
            // on a failed signup.
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        waitFor(() -> signedUp[0]);
        // The new account is activated before login, and login comes after signup has answered.
        TestFlows.activate("cat@example.com");
        login("cat@example.com", "cat-password");

        DCGlobal.FragmentActivityUtils.pushContentToStack(core, new FriendsFindFriendsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        // The name search uses FriendsFindFriendsByFacebookFragment too, as the assertion below
        // requires.
        core.findViewById(R.id.friends_find_tb_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FriendsFindFriendsByFacebookFragment);

        ((EditText) core.findViewById(R.id.friends_find_friends_facebook_search_edit_text)).setText("ben");
        core.findViewById(R.id.friends_find_friends_facebook_search_button_image).performClick();
        final ListView list = (ListView) core.findViewById(R.id.friends_find_friends_facebook_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // Measuring and laying out the list makes it create child views; without this, getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Ben Wong", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        // On a found user's row the user_delete button sends the friend request.
        list.getChildAt(0).findViewById(R.id.user_delete).performClick();
        final String sent = core.getString(R.string.MyFriend_Btn_RequestSent);
        // The list is laid out again on each poll so the row's child views reflect the adapter's
        // latest state.
        waitFor(() -> {
            list.layout(0, 0, 480, 800);
            return sent.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.user_delete_text)).getText());
        });
        assertEquals(sent, ((TextView) list.getChildAt(0).findViewById(R.id.user_delete_text)).getText().toString());
    }

    /** Opens My Friends from the menu, then Find Friends and one way of finding (Facebook or Weibo), and waits for its results page. */
    private static void findFriendsBy(final CoreActivity core, final int button) throws Exception {
        openMenu(core, "6");
        waitFor(() -> core.findViewById(R.id.my_friend_fragment_listview) != null);
        // The bottom menu's first button leads from My Friends to Find Friends.
        DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView().findViewById(R.id.bottom_menu)
                .findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        waitFor(() -> core.findViewById(button) != null);
        core.findViewById(button).performClick();
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FriendsFindFriendsByFacebookFragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With three Facebook friends, two of them on the server: Find Friends by Facebook, from My Friends, lists those two and adds one. */
    @Test
    public void facebookFriendsOnTheServerAreListedAndAdded() throws Exception {
        CoreActivity core = launchCore();
        // Creates server users for Facebook tokens 200001 and 200002. The third id listed below,
        // 200009, gets no account, so two rows are expected.
        TestFlows.call("LoginByFacebook", new JSONObject().put("FbToken", "200001"));
        TestFlows.call("LoginByFacebook", new JSONObject().put("FbToken", "200002"));
        // Set before signup and navigation and cleared in finally, so the property lasts only for
        // this flow even if a step throws.
        System.setProperty("stub.facebook.friends", "200001,200002,200009");
        try {
            TestFlows.signUp("Fay Ng", "fay@example.com", "fay-password");
            login("fay@example.com", "fay-password");
            findFriendsBy(core, R.id.friends_find_friends_fragment_facebook_button_relative);
        } finally {
            System.clearProperty("stub.facebook.friends");
        }
        final ListView list = (ListView) core.findViewById(R.id.friends_find_friends_facebook_list_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // The first row is the account created for Facebook token 200001.
        assertEquals("Facebook user 200001", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.user_delete).performClick();
        final String sent = core.getString(R.string.MyFriend_Btn_RequestSent);
        waitFor(() -> sent.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.user_delete_text)).getText()));
    }

    /** Find friends by Weibo, from My Friends: the Weibo account's friend who uses the app is listed on a page titled Weibo. */
    @Test
    public void weiboFriendsAreListedUnderWeibo() throws Exception {
        final CoreActivity core = launchCore();
        call("LoginByWeibo", new JSONObject().put("WeiboId", "2000000002")); // the friend's first Weibo sign-in
        System.setProperty("stub.weibo.friends", "2000000002");
        try {
            login("amy@example.com", "amy-password");
            findFriendsBy(core, R.id.friends_find_friends_fragment_weibo_button_relative);
            // The action bar shows the Weibo title string in upper case.
            assertEquals(core.getString(R.string.MyFriends_Find_Title_Weibo).toUpperCase(), Global.ActionBarUtils.getActionBarTitle(core));
            // One row, for the single Weibo id named in the property.
            assertEquals(1, ((ListView) core.findViewById(R.id.friends_find_friends_facebook_list_view)).getAdapter().getCount());
        } finally {
            System.clearProperty("stub.weibo.friends");
        }
    }
}
