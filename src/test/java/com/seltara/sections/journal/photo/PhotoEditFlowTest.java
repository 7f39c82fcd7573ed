package com.seltara.sections.journal.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.entity.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 18: a photo in the picker is edited with a sticker, saved to the gallery folder and comes
 * back to the picker as a new, selected photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditFlowTest {

    @Test
    public void photoIsEditedWithAStickerAndReturnsToThePicker() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        MediaItem item = new MediaItem();
        item.assetUrl = photo.getAbsolutePath();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        items.add(item);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PhotoPicker.class)
                .setAction(PhotoPicker.ACTION_SELECT_PHOTO).putParcelableArrayListExtra(PhotoPicker.MEDIA_ITEM_LIST, items);
        PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridView1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getCount());

        // a long press on the photo opens the editor
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performLongClick();
        Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("ImagePath"));

        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        // crop, then put the first sticker on the photo and save
        editor.findViewById(R.id.editPhoto_btn_save).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.stencil_list);
        assertTrue(stickers.getChildCount() > 0);
        ((ViewGroup) stickers.getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.editPhoto_btn_save).performClick();
        assertTrue(editor.isFinishing());
        Intent saved = shadowOf(editor).getResultIntent();
        String savedPath = saved.getStringArrayListExtra("NEW_PHOTO").get(0);
        assertNotNull(BitmapFactory.decodeFile(savedPath));

        // back in the picker the new photo comes first and selected
        shadowOf(picker).receiveResult(edit, Activity.RESULT_FIRST_USER, saved);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(savedPath, ((MediaItem) grid.getAdapter().getItem(0)).assetUrl);
        assertTrue(((MediaItem) grid.getAdapter().getItem(0)).isSelected);
    }
}
