/*
 * Two end-to-end journal tests with the test server, a paused main looper and native graphics, so
 * bitmaps really encode. The first follows Home's Photo button through JournalManageActivity,
 * JournalPhotoPicker and CameraActivity. Robolectric only records started intents, so each next
 * activity is built by hand from the intent that started returns, and each result is handed back
 * with receiveResult. The second creates a journal on the server directly, syncs it into the local
 * store, faves it, deletes it from its detail page, and checks that a later sync leaves it out
 * locally.
 */
package com.seltara.sections.journal;

import static com.elrevik.core.TestFlows.call;
import static com.elrevik.core.TestFlows.pressPhoto;
import static com.elrevik.core.TestFlows.openMenu;
import static com.elrevik.core.TestFlows.login;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.started;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.NavigationActivity;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.sections.journal.manage.JournalPhotoPicker;
import com.seltara.sections.journal.photo.CameraActivity;
import com.seltara.sections.journal.photo.PhotoPicker;
import com.seltara.sections.journal.photo.entity.MediaItem;

import com.elrevik.core.TestFlows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home's Photo button opens the camera of the journal editor; the photo taken comes back
 * to the editor, a place is added, the journal is saved and opens in its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class JournalFromPhotoTest extends TestFlows.WithServer {

    @Test
    public void photoTakenFromHomeBecomesAJournal() throws Exception {
        final CoreActivity core = launchCore();
        login("amy@example.com", "amy-password");

        // Home's bottom menu: the Photo button
        final Intent manageIntent = pressPhoto(core);
        // Setting up the editor starts the photo picker, whose recorded intent started then
        // returns.
        Activity manage = Robolectric.buildActivity(JournalManageActivity.class, manageIntent).setup().get();
        Intent pickerIntent = started(JournalPhotoPicker.class);
        // The picker in turn starts the camera, whose intent is kept to pair with its result.
        JournalPhotoPicker picker = Robolectric.buildActivity(JournalPhotoPicker.class, pickerIntent).setup().get();
        Intent camera = started(CameraActivity.class);

        // the camera hands back the photo taken
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(shot.getAbsolutePath());
        // The camera's result carries file paths under "NEW_PHOTO"; the picker turns them into
        // MediaItem parcelables in its own result and finishes.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("NEW_PHOTO", paths));
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        ArrayList<MediaItem> photos = picked.getParcelableArrayListExtra(PhotoPicker.MEDIA_ITEM_LIST);
        assertEquals(1, photos.size());
        assertEquals(shot.getAbsolutePath(), photos.get(0).assetUrl);

        // The picker's result goes back to the editor under the intent that started the picker.
        shadowOf(manage).receiveResult(pickerIntent, Activity.RESULT_OK, picked);
        // With the paused looper, posted work runs only when the main looper is idled, so this
        // step is needed after each hand-back.
        shadowOf(Looper.getMainLooper()).idle();

        // add a place found by name
        manage.findViewById(R.id.add_place_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) manage.findViewById(R.id.search_edittext)).setText("Peak");
        manage.findViewById(com.facebook.R.id.search_button).performClick();
        final ListView places = (ListView) manage.findViewById(R.id.search_result_listview);
        // The search results come from the server and arrive later, so the adapter is polled.
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        // The chosen place's name is kept to compare with what the detail page shows at the end.
        String place = ((JSONObject) places.getItemAtPosition(0)).getString("PoiName");
        // Pressed twice, with the looper idled between so the first press's work runs; after the
        // second press the activity finishes with the saved journal's id.
        manage.getActionBar().getCustomView().findViewById(R.id.bar_rightbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        manage.getActionBar().getCustomView().findViewById(R.id.bar_rightbutton).performClick();
        waitFor(() -> manage.isFinishing());
        Intent saved = shadowOf(manage).getResultIntent();
        String journalId = saved.getStringExtra("JournalId");
        // The local store's copy of the saved journal holds the one photo taken.
        JSONObject journal = TBDataManager.getJournalDetailsWithJournalId(journalId).getJSONArray("Journal").getJSONObject(0);
        assertEquals(1, journal.getJSONArray("PhotoList").length());

        // Handing the editor's result back to Home is what opens the detail page of the saved
        // journal.
        shadowOf(core).receiveResult(manageIntent, Activity.RESULT_OK, saved);
        shadowOf(Looper.getMainLooper()).idle();
        JournalDetailFragment detail = (JournalDetailFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        assertEquals(place, ((TextView) detail.mainView.findViewById(R.id.journal_detail_place)).getText().toString());
    }

    /** Sync: a journal saved on another device comes into My journals, a fave reaches the server, and once deleted a sync leaves it out. */
    @Test
    public void journalOfAnotherDeviceComesBySync() throws Exception {
        final CoreActivity core = launchCore();
        login("ben@example.com", "ben-password");
        // Created straight on the server with the current login token, so the local store knows
        // nothing of it until a sync.
        final JSONObject made = call("CreateJournal", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())
                .put("Journal", new JSONObject().put("JournalName", "Night market").put("JournalContent", "Skewers").put("Type", "Journal")));

        // A one-element array, so the callback can set the flag that the wait reads.
        final boolean[] synced = new boolean[1];
        TBDataManager.syncMyJournal(new TBResponse() {
            public void onResponse(JSONObject response) { synced[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        waitFor(() -> synced[0]);
        // After the sync the local list holds exactly that journal, under the server's id.
        org.json.JSONArray journals = TBDataManager.getMyJournalList().getJSONArray("JournalList");
        assertEquals(1, journals.length());
        assertEquals("Night market", journals.getJSONObject(0).getString("JournalName"));
        assertEquals(made.getString("JournalId"), journals.getJSONObject(0).getString("JournalId"));

        // My journals opens when Check Star (menu) comes back with a check-in, and lists it
        openMenu(core, "7");
        // Returning RESULT_OK from the navigation screen opens My journals.
        shadowOf(core).receiveResult(started(NavigationActivity.class), Activity.RESULT_OK, new Intent());
        waitFor(() -> core.findViewById(R.id.journal_listview) != null
                && ((PullToRefreshListView) core.findViewById(R.id.journal_listview)).getRefreshableView().getCount() > 2);
        ListView list = ((PullToRefreshListView) core.findViewById(R.id.journal_listview)).getRefreshableView();
        assertEquals("Night market", ((JournalListObject) list.getItemAtPosition(2)).getName()); // below the list's own header and the sync time

        final JSONObject[] faved = new JSONObject[1];
        // Faves the journal; the wait below ends once the reply arrives.
        TBDataManager.setFaveToJouranl(made.getString("JournalId"), true, null, new TBResponse() {
            public void onResponse(JSONObject response) { faved[0] = response; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        waitFor(() -> faved[0] != null);
        JSONObject mine = call("GetMyJournalList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()));
        // The fave count is 1 both on the server and in the local store.
        assertEquals(1, mine.getJSONArray("JournalList").getJSONObject(0).getInt("FaveCount"));
        assertEquals(1, TBDataManager.getMyJournalList().getJSONArray("JournalList").getJSONObject(0).getInt("FaveCount"));

        // deleted from its detail page, it leaves My journals; the server keeps it, and a later sync does not bring it back
        list.performItemClick(null, 2, 0); // after the pull-to-refresh header and the list's own
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof JournalDetailFragment);
        // Deletes from the detail page: the right sub-button, then the dialog's positive button.
        core.getActionBar().getCustomView().findViewById(R.id.bar_right_subbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the journal is deleted, the first journal slot shows an EMPTY placeholder row.
        waitFor(() -> ((JournalListObject) list.getItemAtPosition(2)).getType() == JournalListObject.JournalObjectType.EMPTY);
        // Reset so the wait below detects this second sync rather than the first.
        synced[0] = false;
        TBDataManager.syncMyJournal(new TBResponse() {
            public void onResponse(JSONObject response) { synced[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        waitFor(() -> synced[0]);
        // The local list stays empty after the sync, while the server's list still returns one
        // journal.
        assertEquals(0, TBDataManager.getMyJournalList().getJSONArray("JournalList").length());
        assertEquals(1, call("GetMyJournalList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())).getJSONArray("JournalList").length());
    }
}
