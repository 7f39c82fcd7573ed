package com.seltara.sections.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 17: a stored journal opens in its detail page, which shows it, keeps a new comment in the
 * local store and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalDetailFragmentTest {

    private static String createJournal() throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        JSONObject journal = new JSONObject().put("JournalName", "Peak walk").put("JournalDate", "/Date(1400000000000)/")
                .put("JournalContent", "Windy at the top").put("CheckinPoi", new JSONObject().put("PoiName", "The Peak Tower"))
                .put("MetaTagList", new JSONArray().put("hike"));
        TBDataManager.createJournal(journal, new JSONArray(), new TBResponse() {
            public void onResponse(JSONObject response) { reply[0] = response; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        }, null);
        for (int i = 0; i < 2000 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply[0].getString("JournalId");
    }

    private static JSONObject stored(String journalId) throws Exception {
        return TBDataManager.getJournalDetailsWithJournalId(journalId).getJSONArray("Journal").getJSONObject(0);
    }

    @Test
    public void journalIsShownCommentedAndDeleted() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoreActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        String journalId = createJournal();

        ((AbstractFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core)).openJournalDetail(journalId, null);
        ShadowLooper.idleMainLooper();
        JournalDetailFragment detail = (JournalDetailFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        assertEquals("Peak walk", ((TextView) detail.mainView.findViewById(R.id.journal_detail_name)).getText().toString());
        assertEquals("Windy at the top", ((TextView) detail.mainView.findViewById(R.id.journal_detail_content)).getText().toString());
        assertEquals("The Peak Tower", ((TextView) detail.mainView.findViewById(R.id.journal_detail_place)).getText().toString());
        assertEquals("#hike", ((TextView) detail.mainView.findViewById(R.id.journal_detail_tags)).getText().toString());

        JournalCommentBox box = (JournalCommentBox) detail.mainView.findViewById(R.id.journal_detail_comment_box);
        box.getInputEditText().setText("Great view");
        box.getSubmitButton().performClick();
        ShadowLooper.idleMainLooper();
        LinearLayout comments = (LinearLayout) detail.mainView.findViewById(R.id.journal_detail_comment_list);
        assertEquals(1, comments.getChildCount());
        assertEquals("Great view", ((TextView) comments.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals("Great view", stored(journalId).getJSONArray("CommentList").getJSONObject(0).getString("Content"));

        core.getActionBar().getCustomView().findViewById(R.id.bar_right_subbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, TBDataManager.getMyJournalList().getJSONArray("JournalList").length());
        assertFalse(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment);
    }
}
