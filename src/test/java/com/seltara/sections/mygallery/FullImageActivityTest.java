package com.seltara.sections.mygallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.EditPhotoActivity;
import com.seltara.sections.journal.photo.entity.MediaItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 19: the full-image viewer pages through the gallery's photos and opens one in the editor. */
@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest {

    @Test
    public void viewerPagesAndOpensThePhotoInTheEditor() {
        ArrayList<MediaItem> photos = new ArrayList<MediaItem>();
        for (String name : new String[] { "a.jpg", "b.jpg" }) {
            MediaItem item = new MediaItem();
            item.assetUrl = "/sdcard/Pictures/My HK Guide/" + name;
            photos.add(item);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class).putExtra("id", 0).putExtra("image", photos);
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        viewer.findViewById(R.id.full_image_btn_right).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 of 2", ((TextView) viewer.getActionBar().getCustomView().findViewById(R.id.total)).getText().toString());

        viewer.findViewById(R.id.full_image_btn_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photos.get(1).assetUrl, edit.getStringExtra("ImagePath"));
        assertEquals(1, edit.getIntExtra("initWithAction", 0));
    }
}
