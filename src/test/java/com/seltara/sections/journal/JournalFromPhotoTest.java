package com.seltara.sections.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import com.elrevik.core.Global;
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
import com.seltara.view.sections.BottomMenuView;

import apistandin.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Job 17: Home's Photo button opens the camera of the journal editor; the photo taken comes back
 * to the editor, a place is added, the journal is saved and opens in its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class JournalFromPhotoTest {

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

    private static Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(screen.getName())) { }
        return next;
    }

    @Test
    public void photoTakenFromHomeBecomesAJournal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> loggedIn[0]);

        // Home's bottom menu: the Photo button
        BottomMenuView menu = (BottomMenuView) core.findViewById(R.id.home_bottom_menu);
        int[] slots = { R.string.bottom_menu_one, R.string.bottom_menu_two, R.string.bottom_menu_three, R.string.bottom_menu_four, R.string.bottom_menu_five, R.string.bottom_menu_six };
        int photo = 0;
        while (!core.getString(R.string.General_Button_Photo).equals(menu.getBottomString(photo))) photo++;
        menu.findViewWithTag(core.getString(slots[photo])).performClick();
        final Intent[] manageIntent = new Intent[1];
        idleUntil(() -> (manageIntent[0] = started(JournalManageActivity.class)) != null);
        Activity manage = Robolectric.buildActivity(JournalManageActivity.class, manageIntent[0]).setup().get();
        Intent pickerIntent = started(JournalPhotoPicker.class);
        JournalPhotoPicker picker = Robolectric.buildActivity(JournalPhotoPicker.class, pickerIntent).setup().get();
        Intent camera = started(CameraActivity.class);

        // the camera hands back the photo taken
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(shot.getAbsolutePath());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("NEW_PHOTO", paths));
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        ArrayList<MediaItem> photos = picked.getParcelableArrayListExtra(PhotoPicker.MEDIA_ITEM_LIST);
        assertEquals(1, photos.size());
        assertEquals(shot.getAbsolutePath(), photos.get(0).assetUrl);

        shadowOf(manage).receiveResult(pickerIntent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        // add a place found by name
        manage.findViewById(R.id.add_place_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) manage.findViewById(R.id.search_edittext)).setText("Peak");
        manage.findViewById(com.facebook.R.id.search_button).performClick();
        final ListView places = (ListView) manage.findViewById(R.id.search_result_listview);
        idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        String place = ((JSONObject) places.getItemAtPosition(0)).getString("PoiName");
        manage.getActionBar().getCustomView().findViewById(R.id.bar_rightbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        manage.getActionBar().getCustomView().findViewById(R.id.bar_rightbutton).performClick();
        idleUntil(() -> manage.isFinishing());
        Intent saved = shadowOf(manage).getResultIntent();
        String journalId = saved.getStringExtra("JournalId");
        JSONObject journal = TBDataManager.getJournalDetailsWithJournalId(journalId).getJSONArray("Journal").getJSONObject(0);
        assertEquals(1, journal.getJSONArray("PhotoList").length());

        shadowOf(core).receiveResult(manageIntent[0], Activity.RESULT_OK, saved);
        shadowOf(Looper.getMainLooper()).idle();
        JournalDetailFragment detail = (JournalDetailFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        assertEquals(place, ((TextView) detail.mainView.findViewById(R.id.journal_detail_place)).getText().toString());
    }

    /** Job 17's sync: a journal saved on another device comes into My journals, and a fave reaches the server. */
    @Test
    public void journalOfAnotherDeviceComesBySync() throws Exception {
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "ben@example.com")
                .put("Password", DCGlobal.DCData.md5("ben-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> loggedIn[0]);
        final JSONObject[] made = new JSONObject[1];
        TBDataManager.callOnlineAPI("CreateJournal", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())
                .put("Journal", new JSONObject().put("JournalName", "Night market").put("JournalContent", "Skewers").put("Type", "Journal")), new TBResponse() {
            public void onResponse(JSONObject response) { made[0] = response; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> made[0] != null);

        final boolean[] synced = new boolean[1];
        TBDataManager.syncMyJournal(new TBResponse() {
            public void onResponse(JSONObject response) { synced[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> synced[0]);
        org.json.JSONArray journals = TBDataManager.getMyJournalList().getJSONArray("JournalList");
        assertEquals(1, journals.length());
        assertEquals("Night market", journals.getJSONObject(0).getString("JournalName"));
        assertEquals(made[0].getString("JournalId"), journals.getJSONObject(0).getString("JournalId"));

        // My journals opens when Check Star (menu) comes back with a check-in, and lists it
        core.findViewById(R.id.nine_buttons).findViewWithTag("7").performClick();
        shadowOf(core).receiveResult(started(NavigationActivity.class), Activity.RESULT_OK, new Intent());
        idleUntil(() -> core.findViewById(R.id.journal_listview) != null
                && ((PullToRefreshListView) core.findViewById(R.id.journal_listview)).getRefreshableView().getCount() > 1);
        ListView list = ((PullToRefreshListView) core.findViewById(R.id.journal_listview)).getRefreshableView();
        assertEquals("Night market", ((JournalListObject) list.getItemAtPosition(1)).getName());

        final JSONObject[] faved = new JSONObject[1];
        TBDataManager.setFaveToJouranl(made[0].getString("JournalId"), true, null, new TBResponse() {
            public void onResponse(JSONObject response) { faved[0] = response; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> faved[0] != null);
        final JSONObject[] mine = new JSONObject[1];
        TBDataManager.callOnlineAPI("GetMyJournalList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()), new TBResponse() {
            public void onResponse(JSONObject response) { mine[0] = response; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        idleUntil(() -> mine[0] != null);
        assertEquals(1, mine[0].getJSONArray("JournalList").getJSONObject(0).getInt("FaveCount"));
        assertEquals(1, TBDataManager.getMyJournalList().getJSONArray("JournalList").getJSONObject(0).getInt("FaveCount"));
    }
}
