/*
 * Tests My Friends, menu entry "6": an empty state, accepting and rejecting requests, header
 * counts, invitations by email, and a friend's profile. requestToAmy signs up each named user and
 * has them find the receiving account by keyword. Each then sends a request through direct server
 * calls and logs out, after which the receiver logs in and gets the list from openMyFriends.
 * Positions follow the adapter's row order: request header, requests, friends header, friends. The
 * request header is absent when there are no requests. Outcomes are checked in the adapter and
 * also through direct GetFriendList or GetFriendRequestList calls with the current login token.
 */
package com.seltara.sections.friends;

import static com.elrevik.core.TestFlows.signUp;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.tapRow;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;

import com.elrevik.core.TestFlows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A friend request from another user shows in My Friends, opened from the menu, is accepted, and the new friend's profile opens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFriendsTest extends TestFlows.WithServer {

    /** Opens My Friends from the menu; returns its list once it has an adapter. */
    private static ListView openMyFriends(final CoreActivity core) throws Exception {
        // Waits for both the list and its adapter because callers read the adapter as soon as this
        // returns.
        openMenu(core, "6");
        waitFor(() -> core.findViewById(R.id.my_friend_fragment_listview) != null
                && ((ListView) core.findViewById(R.id.my_friend_fragment_listview)).getAdapter() != null);
        return (ListView) core.findViewById(R.id.my_friend_fragment_listview);
    }

    /** New users (email: first name at example.com) send Amy requests; Amy logs in and opens My Friends from the menu. */
    private static ListView requestToAmy(final CoreActivity core, String... names) throws Exception {
        for (String name : names) {
            String email = name.split(" ")[0].toLowerCase() + "@example.com";
            signUp(name, email, "pw");
            login(email, "pw");
            String token = DCAccountManager.getInstance().getLoginToken();
            // Takes the UserId of the first FindUser match for the keyword "amy" as the request's
            // target.
            String amyId = call("FindUser", new JSONObject().put("LoginToken", token).put("Keyword", "amy"))
                    .getJSONObject("UserList").getJSONArray("Items").getJSONObject(0).getString("UserId");
            call("SendFriendRequest", new JSONObject().put("LoginToken", token).put("FriendId", amyId));
            // Logging out before the next iteration means the only session left at the end is the
            // receiver's.
            DCAccountManager.getInstance().logout();
        }
        login("amy@example.com", "amy-password");

        return openMyFriends(core);
    }

    /** A user without friends or requests is told so in My Friends. */
    @Test
    public void userWithoutFriendsIsToldSo() throws Exception {
        final CoreActivity core = launchCore();
        signUp("Ivy Ho", "ivy@example.com", "pw");
        login("ivy@example.com", "pw");
        openMenu(core, "6");
        // The empty-state view must both exist and be visible.
        waitFor(() -> core.findViewById(R.id.friend_unexist) != null
                && core.findViewById(R.id.friend_unexist).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void requestIsAcceptedInMyFriends() throws Exception {
        final CoreActivity core = launchCore();
        final ListView list = requestToAmy(core, "Dan Ho");
        // request header, Dan; friends header, Ben
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Dan Ho", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.request_name)).getText().toString());

        // The confirm button on row 1 accepts the only request.
        list.getAdapter().getView(1, null, list).findViewById(R.id.confirm_request_btn).performClick();
        // Four rows become three: with no requests left, the request header disappears, leaving
        // the friends header and two friends.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2 friends",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.header_title)).getText().toString());
        assertEquals("Dan Ho", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.friend_name)).getText().toString());
        // The server must agree and now list two friends.
        assertEquals(2, call("GetFriendList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())).getJSONArray("FriendList").length());

        // Dan's profile
        list.performItemClick(null, 2, 0);
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FriendProfileFragment
                && "Dan Ho".contentEquals(((TextView) core.findViewById(R.id.username)).getText()));
        assertEquals("Dan Ho", ((TextView) core.findViewById(R.id.username)).getText().toString());
    }

    /** A rejected request leaves the list and the server; a removed friend is no friend on the server. */
    @Test
    public void requestIsRejectedAndFriendRemoved() throws Exception {
        final CoreActivity core = launchCore();
        final ListView list = requestToAmy(core, "Eve Lam");
        assertEquals("Eve Lam", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.request_name)).getText().toString());
        final String token = DCAccountManager.getInstance().getLoginToken();
        // The friend count is read from the server first, so the expected row counts do not depend
        // on how many friends the account already has.
        final int friends = call("GetFriendList", new JSONObject().put("LoginToken", token)).getJSONArray("FriendList").length();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_request_btn).performClick();
        // After rejecting, the request header and the request row are both gone, leaving the
        // friends header plus the friends.
        waitFor(() -> list.getAdapter().getCount() == 1 + friends);
        assertEquals(1 + friends, list.getAdapter().getCount());
        assertEquals(0, call("GetFriendRequestList", new JSONObject().put("LoginToken", token)).getJSONArray("FriendRequestList").length());

        // remove the first friend, after the question
        list.getAdapter().getView(1, null, list).findViewById(R.id.user_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rows drop to the friends header plus one friend fewer.
        waitFor(() -> list.getAdapter().getCount() == friends);
        assertEquals(friends, list.getAdapter().getCount());
        assertEquals(friends - 1, call("GetFriendList", new JSONObject().put("LoginToken", token)).getJSONArray("FriendList").length());
    }

    /**
     * Builds a fresh row and returns the text of the given view id, whether the row is a header or
     * an entry.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Of three requests: one accepted moves from the request count to the friend count, one rejected lowers the request count, the last accepted joins the friends. */
    @Test
    public void headerCountsFollowAcceptAndReject() throws Exception {
        final CoreActivity core = launchCore();
        final ListView list = requestToAmy(core, "Max Yip", "Nora Chu", "Oli Tse");
        // Three requests give two headers and three request rows, so 6 rows would mean 1 existing
        // friend.
        final int rows = list.getAdapter().getCount(), friends = rows - 5; // two headers, three requests, Amy's friends
        // Both names are read before any tap, because row positions shift after each change.
        final String first = text(list, 1, R.id.request_name), last = text(list, 3, R.id.request_name);
        list.getAdapter().getView(1, null, list).findViewById(R.id.confirm_request_btn).performClick();
        // The accepted friend shows in the last row, since the row total stays the same: one
        // request row fewer and one friend row more.
        waitFor(() -> first.equals(text(list, rows - 1, R.id.friend_name)));
        assertEquals("2 friend requests", text(list, 0, R.id.header_title));
        // The friends header sits at row 3, after the request header and two requests. With 0
        // friends before, it reads "1 friend" in the singular.
        assertEquals((friends + 1) + (friends > 0 ? " friends" : " friend"), text(list, 3, R.id.header_title));

        // Row 1 is now the second request, which is rejected.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_request_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == rows - 1);
        // With one request left, the header uses the singular.
        assertEquals("1 friend request", text(list, 0, R.id.header_title));
        list.getAdapter().getView(1, null, list).findViewById(R.id.confirm_request_btn).performClick();
        // Accepting the last request removes the request header too, leaving rows - 2 rows with
        // that user in the final row.
        waitFor(() -> list.getAdapter().getCount() == rows - 2 && last.equals(text(list, rows - 3, R.id.friend_name)));
        // With no requests, row 0 is now the friends header.
        assertEquals((friends + 2) + " friends", text(list, 0, R.id.header_title));
    }

    /** Invitation by email: a bad address is refused; a sent one clears the field; the same address again is refused by the server. */
    @Test
    public void invitationByEmailIsSentOnce() throws Exception {
        final CoreActivity core = launchCore();
        login("amy@example.com", "amy-password");
        openMyFriends(core);
        // The bottom menu's second button opens the invite page.
        DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView().findViewById(R.id.bottom_menu)
                .findViewWithTag(core.getString(R.string.bottom_menu_two)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final EditText email = (EditText) core.findViewById(R.id.email_edittext);
        email.setText("not-an-address");
        core.findViewById(R.id.friends_invite_email_button).performClick();
        // The malformed address is refused with the registration wrong-email message.
        assertEquals(core.getString(R.string.Registration_Flow3_Alert_WrongEmail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        email.setText("fay@example.com");
        core.findViewById(R.id.friends_invite_email_button).performClick();
        // An emptied field is how the test knows the invitation was sent.
        waitFor(() -> email.getText().length() == 0);
        assertEquals("", email.getText().toString());
        email.setText("fay@example.com");
        // The latest dialog is kept so a new one can be told apart from it.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        core.findViewById(R.id.friends_invite_email_button).performClick();
        // the server's refusal, not the loading dialog
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        // The refused address stays in the field.
        assertEquals("fay@example.com", email.getText().toString());

        // the phone is turned while an invitation is on its way
        email.setText("gus@example.com");
        core.findViewById(R.id.friends_invite_email_button).performClick();
        // The progress dialog is shown while the invitation is being sent. The activity is
        // recreated under it, and the test waits for the dialog to close.
        final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        core.recreate();
        waitFor(() -> !loading.isShowing());
    }

    /** Max's one friend is Lia: Lia opens his profile from My Friends; it counts one friend and lists Lia once. */
    @Test
    public void friendProfileCountsItsFriendsOnce() throws Exception {
        final CoreActivity core = launchCore();
        // signUp returns JSON holding the login Token and User.UserId, which are used below
        // without going through the UI.
        JSONObject max = signUp("Max Yu", "maxyu@example.com", "pw"), lia = signUp("Lia Chan", "lia@example.com", "pw");
        // Requests are sent in both directions, and the test then treats the two accounts as
        // friends.
        call("SendFriendRequest", new JSONObject().put("LoginToken", max.getString("Token")).put("FriendId", lia.getJSONObject("User").getString("UserId")));
        call("SendFriendRequest", new JSONObject().put("LoginToken", lia.getString("Token")).put("FriendId", max.getJSONObject("User").getString("UserId")));
        login("lia@example.com", "pw");
        // tapRow taps the list row showing the given name.
        tapRow(openMyFriends(core), "Max Yu");
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof FriendProfileFragment
                && "Max Yu".contentEquals(((TextView) core.findViewById(R.id.username)).getText()));
        // Expected text is the resource format with its first %d replaced by 1 and the second by
        // 0, done with replaceFirst rather than String.format.
        assertEquals(core.getString(R.string.MyFriends_Msg_X_Friends_Y_MutualFriends).replaceFirst("%d", "1").replaceFirst("%d", "0"),
                ((TextView) core.findViewById(R.id.friend_number)).getText().toString());
        // The category tile tagged "1" opens the profile's friend pages.
        core.findViewById(R.id.category_container).findViewWithTag("1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = (ViewGroup) core.findViewById(R.id.view_pager);
        int shown = 0;
        // Every pager page is scanned, so a second listing on any page is counted.
        for (int p = 0; p < pager.getChildCount(); p++) {
            ListView page = (ListView) pager.getChildAt(p).findViewById(android.R.id.list);
            for (int i = 0; i < page.getChildCount(); i++) if (TestFlows.shows(page.getChildAt(i), "Lia Chan")) shown++;
        }
        assertEquals(1, shown);
    }
}
