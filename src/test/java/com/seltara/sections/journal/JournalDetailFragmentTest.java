/*
 * Tests of the journal detail page against the test server. createJournal stores a journal through
 * TBDataManager and waits until its callback hands back the new id; stored reads the journal back
 * from the local store. The first test opens the detail fragment from the current fragment, checks
 * each field it shows, posts a comment through JournalCommentBox, then deletes the journal with
 * the action bar's sub-button and the confirmation dialog. The second reaches My journals from the
 * menu and checks that each tapped row opens its own journal, going back between taps.
 */
package com.seltara.sections.journal;

import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.started;
import static com.elrevik.core.TestFlows.tapRow;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.TestFlows;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.NavigationActivity;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stored journal opens in its detail page, which shows it, keeps a new comment in the
 * local store and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalDetailFragmentTest extends TestFlows.WithServer {

    private static String createJournal(String name) throws Exception {
        // A one-element array lets the anonymous callback set a value this method reads, which a
        // plain local variable could not take.
        final JSONObject[] reply = new JSONObject[1];
        // The date is given in the "/Date(ms)/" form, and the single tag is later shown as
        // "#hike".
        JSONObject journal = new JSONObject().put("JournalName", name).put("JournalDate", "/Date(1400000000000)/")
                .put("JournalContent", "Windy at the top").put("CheckinPoi", new JSONObject().put("PoiName", "The Peak Tower"))
                .put("MetaTagList", new JSONArray().put("hike"));
        // The empty array adds no photos to the journal.
        TBDataManager.createJournal(journal, new JSONArray(), new TBResponse() {
            public void onResponse(JSONObject response) { reply[0] = response; }
            // Errors are ignored, so a failed create shows up as waitFor running out rather than
            // as an exception.
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        }, null);
        waitFor(() -> reply[0] != null);
        // Throws a JSONException if the reply holds no JournalId.
        return reply[0].getString("JournalId");
    }

    private static JSONObject stored(String journalId) throws Exception {
        // The details sit in the first element of the "Journal" array.
        return TBDataManager.getJournalDetailsWithJournalId(journalId).getJSONArray("Journal").getJSONObject(0);
    }

    @Test
    public void journalIsShownCommentedAndDeleted() throws Exception {
        final CoreActivity core = launchCore();
        String journalId = createJournal("Peak walk");

        ((AbstractFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core)).openJournalDetail(journalId, null);
        // The fragment switch is not immediate, so it is polled.
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment);
        JournalDetailFragment detail = (JournalDetailFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        assertEquals("Peak walk", ((TextView) detail.mainView.findViewById(R.id.journal_detail_name)).getText().toString());
        assertEquals("Windy at the top", ((TextView) detail.mainView.findViewById(R.id.journal_detail_content)).getText().toString());
        assertEquals("The Peak Tower", ((TextView) detail.mainView.findViewById(R.id.journal_detail_place)).getText().toString());
        assertEquals("#hike", ((TextView) detail.mainView.findViewById(R.id.journal_detail_tags)).getText().toString());

        JournalCommentBox box = (JournalCommentBox) detail.mainView.findViewById(R.id.journal_detail_comment_box);
        // Typing and then pressing submit is the path a user takes to add a comment.
        box.getInputEditText().setText("Great view");
        box.getSubmitButton().performClick();
        final LinearLayout comments = (LinearLayout) detail.mainView.findViewById(R.id.journal_detail_comment_list);
        waitFor(() -> comments.getChildCount() > 0); // the comment is stored on the database thread
        assertEquals(1, comments.getChildCount());
        assertEquals("Great view", ((TextView) comments.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // The comment must also be in the local store's copy of the journal, not only on screen.
        assertEquals("Great view", stored(journalId).getJSONArray("CommentList").getJSONObject(0).getString("Content"));

        // The right sub-button on the custom action bar asks for deletion, and the confirmation
        // dialog's positive button carries it out.
        core.getActionBar().getCustomView().findViewById(R.id.bar_right_subbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both must hold: the journal gone from the local list and the detail fragment replaced.
        waitFor(() -> TBDataManager.getMyJournalList().getJSONArray("JournalList").length() == 0
                && !(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment));
        assertEquals(0, TBDataManager.getMyJournalList().getJSONArray("JournalList").length());
        assertFalse(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment);
    }

    /** My journals, reached when Check Star comes back: each row tapped, the top one too, opens its own journal. */
    @Test
    public void rowTappedInMyJournalsOpensItsJournal() throws Exception {
        final CoreActivity core = launchCore();
        // Logs in before creating, so the journals are stored for this account.
        login("amy@example.com", "amy-password");
        createJournal("Peak walk");
        createJournal("Harbour swim");
        // Menu entry "7" starts NavigationActivity, and a RESULT_OK from it is what leads to My
        // journals.
        openMenu(core, "7");
        shadowOf(core).receiveResult(started(NavigationActivity.class), Activity.RESULT_OK, new Intent());
        // More than two rows are awaited because the first rows of the list are not journals.
        waitFor(() -> core.findViewById(R.id.journal_listview) != null
                && ((PullToRefreshListView) core.findViewById(R.id.journal_listview)).getRefreshableView().getCount() > 2);
        ListView list = ((PullToRefreshListView) core.findViewById(R.id.journal_listview)).getRefreshableView();
        // tapRow finds each row by its name, so each pass checks that the detail shown is the
        // journal that was tapped; going back returns to the list before the next tap.
        for (String name : new String[] { "Harbour swim", "Peak walk" }) {
            tapRow(list, name);
            waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment);
            JournalDetailFragment detail = (JournalDetailFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
            assertEquals(name, ((TextView) detail.mainView.findViewById(R.id.journal_detail_name)).getText().toString());
            core.onBackPressed();
            waitFor(() -> !(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment));
        }
    }
}
