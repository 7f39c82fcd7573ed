/*
 * Exercises TBDataManager's local SQLite jobs for journals, guides, the wish list and offline
 * place search, reading each change back through the same manager. Changes that also have a server
 * step report through a Reply, whose await pumps the main looper until a callback lands and then
 * requires a successful result. Reads are synchronous and return JSON built from the database. A
 * separate DBManager, opened by dbManager, deletes a journal and reads guide history. The expected
 * names and ids are those of the installed place list.
 */
package com.elrevik.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.mobileapp.dao.GuideHistory;
import com.seltara.mobileapp.db.DBManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local data jobs on Robolectric's SQLite, as the app starts them: the Application installs
 * the assets (tb_database.sqlite, category and district lists) and TBDataManager's DBManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TBDataManagerTest {

    private static final String HIGHLIGHT = CategoryData.CAT_ID_HIGHLIGHTATTRACTIONS;

    /** Waits for the reply that follows the server step (failed or done) of a local change. */
    private static class Reply implements TBResponse {
        /**
         * Only onResponse fills this; the other two callbacks end the wait but leave it null,
         * which await then fails as "no reply".
         */
        JSONObject result;
        boolean done;

        public void onResponse(JSONObject response) { result = response; done = true; }
        public void onErrorResponse(VolleyError error) { done = true; }
        public void resultFalseHandler(String errorCode) { done = true; }

        JSONObject await() throws InterruptedException {
            // Polls for up to 20 seconds, idling the main looper each round so callbacks posted
            // there can run; on a timeout done is still false and the assertion fails the same
            // way.
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Passing needs both a response and a true "Result" field, so a reply of
            // {"Result":false} also fails.
            assertTrue("no reply", result != null && result.optBoolean("Result"));
            return result;
        }
    }

    private static DBManager dbManager() {
        // Builds a new DBManager on each call, on the domain TBDataManager reports; the tests use
        // it only to delete a journal and to read guide history.
        return new DBManager(RuntimeEnvironment.getApplication(), TBDataManager.getDomain(), "", "Guest", "en-US");
    }

    /**
     * Builds count day objects, each with Morning, Afternoon and Evening arrays. Only the first
     * day's morning gets the place, and only when poiAddressId is not null. days(3, "addr-peak")
     * gives three days holding one place in all, and a count of 0 gives an empty array.
     */
    private static JSONArray days(int count, String poiAddressId) throws Exception {
        JSONArray days = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONArray morning = new JSONArray();
            if (i == 0 && poiAddressId != null) morning.put(new JSONObject().put("PoiAddressId", poiAddressId));
            days.put(new JSONObject().put("Morning", morning).put("Afternoon", new JSONArray()).put("Evening", new JSONArray()));
        }
        return days;
    }

    @Test
    public void journalIsCreatedUpdatedCommentedAndDeleted() throws Exception {
        // JournalDate uses the "/Date(ms)/" form, and the detail read after the update must return
        // it unchanged.
        JSONObject journal = new JSONObject().put("JournalName", "Peak walk").put("JournalDate", "/Date(1400000000000)/")
                .put("JournalContent", "Windy").put("CheckinPoi", JSONObject.NULL).put("MetaTagList", new JSONArray());
        Reply created = new Reply();
        TBDataManager.createJournal(journal, new JSONArray(), created, null);
        String journalId = created.await().getString("JournalId");
        JSONArray list = TBDataManager.getMyJournalList().getJSONArray("JournalList");
        assertEquals(1, list.length());
        assertEquals("Peak walk", list.getJSONObject(0).getString("JournalName"));

        // The update reuses the same object with the new id and the fave fields added, so the name
        // is the only field changed.
        journal.put("JournalId", journalId).put("JournalName", "Peak walk at dusk").put("FaveCount", 0).put("IsFaved", false);
        Reply updated = new Reply();
        TBDataManager.updateJournal(journal, new JSONArray(), updated, null);
        updated.await();
        Reply commented = new Reply();
        TBDataManager.postCommentToJournal(journalId, "Great view", commented);
        commented.await();
        JSONObject detail = TBDataManager.getJournalDetailsWithJournalId(journalId).getJSONArray("Journal").getJSONObject(0);
        assertEquals("Peak walk at dusk", detail.getString("JournalName"));
        assertEquals("/Date(1400000000000)/", detail.getString("JournalDate"));
        JSONArray comments = detail.getJSONArray("CommentList");
        assertEquals(1, comments.length());
        assertEquals("Great view", comments.getJSONObject(0).getString("Content"));

        // The delete through DBManager shows in TBDataManager's list right away, with no Reply to
        // wait for.
        dbManager().performDeleteMyJournal(null, journalId);
        assertEquals(0, TBDataManager.getMyJournalList().getJSONArray("JournalList").length());
    }

    @Test
    public void guideIsCreatedUpdatedClonedAndDeleted() throws Exception {
        String placeId = TBDataManager.getOfflinePoiListM(new ArrayList<String>(), "", "en-US", 1, 0).getJSONObject(0).getString("PoiAddressId");
        JSONObject setting = new JSONObject().put("GuideName", "Two days").put("Duration", 2).put("PrivacyWhoCanSee", "Noone");
        // GuideSlots goes in as the string form of the days array, not as a nested array.
        JSONObject guide = new JSONObject().put("GuideSetting", setting).put("GuideSlots", days(2, null).toString());
        Reply created = new Reply();
        TBDataManager.createGuide(guide, created);
        String guideId = created.await().getString("GuideId");

        setting.put("GuideName", "Three days").put("Duration", 3);
        guide.put("GuideId", guideId).put("GuideSlots", days(3, placeId).toString());
        Reply updated = new Reply();
        TBDataManager.updateGuideDetails(guide, updated);
        updated.await();
        JSONObject detail = TBDataManager.getGuideDetails(guideId);
        assertEquals("Three days", detail.getString("GuideName"));
        // Only the first day's morning holds a place, so PoiCount is 1 for the three-day guide.
        assertEquals(1, detail.getInt("PoiCount"));
        ArrayList<String> changes = new ArrayList<String>();
        for (GuideHistory history : dbManager().performGetGuideHistory()) changes.add(history.getAction() + " " + history.getDetails());
        // containsAll lets the history hold other entries too; each change must be recorded as its
        // action name and its detail joined by a space.
        assertTrue(changes.toString(), changes.containsAll(Arrays.asList("GuideNameChange Three days", "GuideDurationChange 3", "PoiAdd " + placeId)));

        JSONObject shared = new JSONObject().put("GuideId", "shared-guide").put("GuideSetting", setting).put("GuideSlots", days(1, null).toString());
        Reply cloned = new Reply();
        TBDataManager.copyToMyGuide(shared, cloned);
        assertEquals("shared-guide", cloned.await().getString("GuideId"));
        // The clone keeps the shared guide's id and is added next to the created guide, making
        // two.
        assertEquals(2, TBDataManager.getMyGuideList().length());

        Reply deleted = new Reply();
        TBDataManager.deleteGuide(deleted, guideId);
        deleted.await();
        JSONArray guides = TBDataManager.getMyGuideList();
        assertEquals(1, guides.length());
        assertEquals("shared-guide", guides.getJSONObject(0).getString("GuideId"));
    }

    @Test
    public void placeIsAddedToAndRemovedFromWishlist() throws Exception {
        JSONObject place = TBDataManager.getOfflinePoiListM(new ArrayList<String>(), "", "en-US", 1, 0).getJSONObject(0);
        String placeId = place.getString("PoiAddressId");
        assertFalse(TBDataManager.checkIsPoiAddedToWishList(placeId));
        // Adding is synchronous and takes no Reply, so the check right after must already see the
        // place; only removal reports through a Reply.
        TBDataManager.addToWishList(new JSONObject().put("PoiAddressId", placeId).put("PoiId", place.getString("PoiId"))
                .put("PoiName", place.getString("Name")).put("ThumbnailUrl", "").put("DistrictId", "").put("DistrictName", "")
                .put("Tel", "").put("OpeningHours", ""));
        assertTrue(TBDataManager.checkIsPoiAddedToWishList(placeId));
        JSONArray wishList = TBDataManager.getWishList();
        assertEquals(1, wishList.length());
        assertEquals(place.getString("Name"), wishList.getJSONObject(0).getString("PoiName"));

        Reply removed = new Reply();
        TBDataManager.removeFromWishList(placeId, removed);
        removed.await();
        assertEquals(0, TBDataManager.getWishList().length());
    }

    /**
     * Collects one string field per place in list order; getString throws if a place lacks the
     * key.
     */
    private static ArrayList<String> names(JSONArray places, String key) throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < places.length(); i++) names.add(places.getJSONObject(i).getString(key));
        return names;
    }

    @Test
    public void placesAreFoundByCategoryKeywordAndDistance() throws Exception {
        // Only the two landmarks may match the highlight category, so both the size and the names
        // are checked.
        ArrayList<String> landmarks = names(TBDataManager.getOfflinePoiListM(new ArrayList<String>(Arrays.asList(HIGHLIGHT)), "", "en-US", 20, 0), "Name");
        assertTrue(landmarks.toString(), landmarks.size() == 2 && landmarks.containsAll(Arrays.asList("The Peak Tower", "Big Buddha")));
        // A subcategory id on its own is expected to narrow the list to the one tea house.
        ArrayList<String> bySubCategory = names(TBDataManager.getOfflinePoiListM(new ArrayList<String>(Arrays.asList("e3ba5d70-102f-4296-b6cf-379413f49bab")), "", "en-US", 20, 0), "Name");
        assertEquals(Arrays.asList("Harbour Tea House"), bySubCategory);

        // The keyword is in upper case while the stored name is not, so the search has to match
        // regardless of case.
        assertEquals(Arrays.asList("Big Buddha"), names(TBDataManager.getOfflinePoiListM(new ArrayList<String>(), "BUDDHA", "en-US", 20, 0), "Name"));

        ArrayList<String> nearPeak = names(TBDataManager.getOfflineNearbyPoiList("addr-peak").getJSONArray("PoiList"), "PoiAddressId");
        // The place the search starts from counts as near itself, and addr-buddha must be left
        // out.
        assertTrue(nearPeak.toString(), nearPeak.containsAll(Arrays.asList("addr-peak", "addr-dimsum", "addr-museum")));
        assertFalse(nearPeak.toString(), nearPeak.contains("addr-buddha"));
    }
}
