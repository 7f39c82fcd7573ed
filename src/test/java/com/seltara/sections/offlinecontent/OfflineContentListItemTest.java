package com.seltara.sections.offlinecontent;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
 * Job 24, the row of one offline package: download from the run's API stand-in, unzip, install, mark
 * the package installed. (No screen of the app lists these rows; see the audit report.)
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineContentListItemTest {

    @Test
    public void downloadUnzipsAndInstallsThePackagesPlaces() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String cat = "5c0e0000-0000-4000-8000-000000000002";
        OfflineContentListItem row = new OfflineContentListItem(activity);
        row.setCatId(cat);
        row.setContentType(OfflineContentObject.OfflineContentType.OfflineContentTypeData);
        row.setDownloadPath(System.getProperty("tb.api.domain") + "/OfflineContent/" + cat + ".zip");
        row.setUnzipPath(new File(activity.getFilesDir(), "offline").getAbsolutePath());
        row.setThread((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        row.setStatus(OfflineContentListItem.OCStatus.ContentStatusNotYetDownloaded);

        row.findViewById(R.id.offline_content_list_item_download_button).performClick();
        assertEquals(OfflineContentListItem.OCStatus.ContentStatusDownloadOnProgress, row.getCurrentStatus());
        waitFor(() -> DCSharedPreferences.getSharedPreferences().contains("OfflineContentInstalled_" + cat));
        assertTrue(DCSharedPreferences.getSharedPreferences().contains("OfflineContentInstalled_" + cat));
        String files = activity.getSharedPreferences("unzippedFileList", 0).getString("unzippedFileList_" + cat, "");
        assertTrue(files, files.contains(cat + ".json") && new File(files.replaceAll("[\\[\\] ]", "")).isFile());
    }
}
