/*
 * Builds OfflineContentListItem rows in a vertical LinearLayout of a plain activity and drives
 * them through their buttons. A package that downloads from the tb.api.domain URL should be
 * unzipped under files/offline, have its file list saved and be marked installed in preferences. A
 * path the server lacks should leave its row offering download again. A row with a failing update
 * should return to its updatable state and can then be deleted. Each row runs on its own
 * one-thread pool, so the test polls preferences, statuses and view visibility rather than
 * asserting at once.
 */
package com.seltara.sections.offlinecontent;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.OfflineContentObject;
import com.seltara.mobileapp.setting.DCSharedPreferences;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rows of offline packages: download from the run's API stand-in, unzip, install, mark
 * the package installed; a package the server lacks fails. (No screen of the app lists these rows.)
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineContentListItemTest {

    /**
     * The download URL is the tb.api.domain system property followed by path. The package unzips
     * into "offline" under the app's files directory. The row starts in the not-yet-downloaded
     * state and is added to screen so its views can be shown.
     */
    private static OfflineContentListItem row(LinearLayout screen, String cat, String path) {
        OfflineContentListItem row = new OfflineContentListItem(screen.getContext());
        row.setCatId(cat);
        row.setContentType(OfflineContentObject.OfflineContentType.OfflineContentTypeData);
        row.setDownloadPath(System.getProperty("tb.api.domain") + path);
        row.setUnzipPath(new File(screen.getContext().getFilesDir(), "offline").getAbsolutePath());
        // newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds.
        row.setThread((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        row.setStatus(OfflineContentListItem.OCStatus.ContentStatusNotYetDownloaded);
        screen.addView(row);
        return row;
    }

    @Test
    public void downloadUnzipsAndInstallsThePackagesPlaces() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        String cat = "5c0e0000-0000-4000-8000-000000000002";
        final OfflineContentListItem row = row(screen, cat, "/OfflineContent/" + cat + ".zip");

        row.findViewById(R.id.offline_content_list_item_download_button).performClick();
        // The status flips to in-progress synchronously on the click, before any download
        // finishes.
        assertEquals(OfflineContentListItem.OCStatus.ContentStatusDownloadOnProgress, row.getCurrentStatus());
        waitFor(() -> DCSharedPreferences.getSharedPreferences().contains("OfflineContentInstalled_" + cat));
        assertTrue(DCSharedPreferences.getSharedPreferences().contains("OfflineContentInstalled_" + cat));
        // Mode 0 is Context.MODE_PRIVATE; an absent entry reads as "".
        String files = activity.getSharedPreferences("unzippedFileList", 0).getString("unzippedFileList_" + cat, "");
        // Brackets and spaces are stripped, so "[/x/offline/abc.json]" becomes
        // "/x/offline/abc.json", which must exist as a file. The list itself is the failure
        // message.
        assertTrue(files, files.contains(cat + ".json") && new File(files.replaceAll("[\\[\\] ]", "")).isFile());
        // the row then shows the package installed, with its delete button
        waitFor(() -> row.findViewById(R.id.offline_content_delete_container).isShown());
        // The subtitle is the no-update label followed by ", ".
        assertEquals(activity.getString(R.string.OfflineContent_Label_NoUpdate) + ", ", ((TextView) row.findViewById(R.id.offline_content_list_item_sub_title)).getText().toString());

        // a package that the server lacks fails: the row offers its download again
        final OfflineContentListItem missing = row(screen, "missing", "/OfflineContent/missing");
        missing.findViewById(R.id.offline_content_list_item_download_button).performClick();
        waitFor(() -> missing.findViewById(R.id.offline_content_download_update_container).isShown());
        assertEquals(activity.getString(R.string.OfflineContent_Alert_UpdateFailed), ((TextView) missing.findViewById(R.id.offline_content_list_item_sub_title)).getText().toString());

        // an installed package whose update fails can still be deleted
        final OfflineContentListItem stale = row(screen, "stale", "/OfflineContent/stale");
        // Marked installed with an update pending, so the update button applies.
        stale.setStatus(OfflineContentListItem.OCStatus.ContentStatusDownloadFullWithUpdate);
        stale.findViewById(R.id.offline_content_list_item_update_button).performClick();
        // After the failed update, the status comes back to full-with-update.
        waitFor(() -> stale.getCurrentStatus() == OfflineContentListItem.OCStatus.ContentStatusDownloadFullWithUpdate);
        stale.findViewById(R.id.offline_content_list_item_delete_button).performClick();
        // Deleting leaves the row in the lite-only state.
        waitFor(() -> stale.getCurrentStatus() == OfflineContentListItem.OCStatus.ContentStatusDownloadLiteOnly);
    }
}
