/*
 * Runs two Robolectric tests of My Gallery. The first writes two small JPEGs into the app's
 * pictures folder and swaps the media store's provider for MediaStoreOfFolder, which lists that
 * folder. It then opens the gallery from CoreActivity's menu, opens the full-image viewer from the
 * first cell, and checks decoding, paging and the editor intent. The second takes a shot through
 * the journal's camera and save screens and expects its path as the gallery's first item.
 * openGallery, shared by both tests, taps the menu and polls for the first GridView under
 * rootView.
 */
package com.seltara.sections.mygallery;

import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.pressPhoto;
import static com.elrevik.core.TestFlows.started;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevik.core.TestFlows;
import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.sections.journal.manage.JournalPhotoPicker;
import com.seltara.sections.journal.photo.CameraActivity;
import com.seltara.sections.journal.photo.EditPhotoActivity;
import com.seltara.sections.journal.photo.SavePhotoActivity;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.AsyncDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * My Gallery, opened from the menu, shows the app's photos of the media store in a grid;
 * the full-image viewer pages through them and opens one in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImageActivityTest extends TestFlows.Clean {

    /**
     * The test writes its photos here, and the provider lists this folder when the app's query
     * names it.
     */
    private final String FOLDER = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "My Hong Kong Guide").getAbsolutePath();

    /** The device's media store: the photos in the folder that the query names (its first argument, "folder/%"), last name first, taken on one day. */
    public static class MediaStoreOfFolder extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every argument except args[0] is ignored. The folder is args[0] without its last two
         * characters; for example, ".../My Hong Kong Guide/%" becomes ".../My Hong Kong Guide".
         * Columns that the projection lacks are skipped by the row builder.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            File folder = new File(args[0].substring(0, args[0].length() - 2));
            // A folder that does not exist yields an empty cursor.
            String[] names = folder.exists() ? folder.list() : new String[0];
            // Descending name order puts b.jpg before a.jpg. That is why pressing right in the
            // viewer, from index 0 to index 1, lands on a.jpg.
            Arrays.sort(names, Collections.reverseOrder());
            for (String name : names) {
                // Every row gets the same DATE_ADDED value, so all photos fall on one day and land
                // in a single grid.
                rows.newRow().add(MediaStore.Files.FileColumns.DATA, folder + "/" + name).add(MediaStore.Files.FileColumns.DATE_ADDED, 1400000000)
                        .add(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            }
            return rows;
        }
        /**
         * The remaining operations do nothing, since the app is only expected to query.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryShowsPhotosAndTheViewerPagesAndOpensTheEditor() throws Exception {
        // Storage permissions are granted on the application before launch, so the app's
        // permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to
        // MediaStoreOfFolder.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOfFolder());
        new File(FOLDER).mkdirs();
        for (String name : new String[] { "b.jpg", "a.jpg" }) {
            try (FileOutputStream out = new FileOutputStream(new File(FOLDER, name))) {
                // Both photos are 30 by 20, so a decoded width of 30 later proves that a real
                // photo is shown.
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        // Runs the work that startup posted to the main looper before the menu is used.
        ShadowLooper.idleMainLooper();
        GridView grid = openGallery(core);
        assertEquals(2, grid.getAdapter().getCount());

        // Clicks position 0, which is b.jpg, with no view and an id of 0.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(core).getNextStartedActivity();
        // Skips other started activities until the viewer's intent comes up; if the queue runs
        // dry, getNextStartedActivity returns null and the loop throws a NullPointerException.
        while (!open.getComponent().getClassName().equals(FullImageActivity.class.getName())) {
            open = shadowOf(core).getNextStartedActivity();
        }
        // The viewer is built from the gallery's own intent, so it receives the gallery's extras.
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // the page shows the photo itself once it is decoded, not the placeholder
        final ImageView page = (ImageView) pager.getChildAt(0);
        // The page first holds an AsyncDrawable placeholder, which decoding replaces.
        waitFor(() -> !(page.getDrawable() instanceof AsyncDrawable));
        assertEquals(30, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        viewer.findViewById(R.id.full_image_btn_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: index 1 of 2 photos reads "2 of 2".
        assertEquals("2 of 2", ((TextView) viewer.getActionBar().getCustomView().findViewById(R.id.total)).getText().toString());

        viewer.findViewById(R.id.full_image_btn_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        // The current page is index 1, which is a.jpg under the provider's descending order.
        assertEquals(FOLDER + "/a.jpg", edit.getStringExtra("ImagePath"));
        assertEquals(1, edit.getIntExtra("initWithAction", 0));
    }

    /** A camera shot saved without editing is listed in My Gallery. */
    @Test
    public void cameraShotIsListedInMyGallery() throws Exception {
        CoreActivity core = launchCore();
        // Each screen is built from the intent that the previous step started, following the flow
        // from core to journal, photo picker, camera and save.
        Robolectric.buildActivity(JournalManageActivity.class, pressPhoto(core)).setup();
        Robolectric.buildActivity(JournalPhotoPicker.class, started(JournalPhotoPicker.class)).setup();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started(CameraActivity.class)).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG bytes go straight to the callback, with null for the camera.
        camera.onPictureTaken(jpeg.toByteArray(), null);
        SavePhotoActivity save = Robolectric.buildActivity(SavePhotoActivity.class, started(SavePhotoActivity.class)).setup().get();
        save.findViewById(R.id.btn_save).performClick();

        // The provider is registered only now, right before the gallery is opened.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOfFolder());
        GridView grid = openGallery(core);
        // The saved path reported in the save screen's result must be the grid's first item.
        assertEquals(shadowOf(save).getResultIntent().getStringExtra(SavePhotoActivity.NEW_PHOTO), ((MediaItem) grid.getAdapter().getItem(0)).assetUrl);
    }

    /** Taps My Gallery in the left menu; returns the grid of its first day. */
    private static GridView openGallery(CoreActivity core) throws Exception {
        // In nine_buttons, the button tagged "5" opens My Gallery.
        core.findViewById(R.id.nine_buttons).findViewWithTag("5").performClick();
        ShadowLooper.idleMainLooper();
        final ViewGroup days = (ViewGroup) core.findViewById(R.id.rootView);
        // A one-element array lets the lambda record the grid it finds.
        final GridView[] found = new GridView[1];
        waitFor(() -> {
            // Only direct children of rootView are scanned, and the scan stops at the first
            // GridView.
            for (int i = 0; i < days.getChildCount() && found[0] == null; i++)
                if (days.getChildAt(i) instanceof GridView) found[0] = (GridView) days.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }
}
