/*
 * Opens the two test screens under Robolectric. On the list screen the rows appear once two
 * seconds of main-looper time pass, and on the sample screen the take-photo button starts the
 * photo picker with a camera action.
 */
package com.elrevik.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.PhotoPicker;
import com.seltara.sections.journal.photo.TestSample;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two test screens. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void listFillsAfterTwoSecondsAndSampleOpensThePicker() {
        TestListActivity list = Robolectric.buildActivity(TestListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listview);
        // Advances the main looper's clock by two seconds, running what was scheduled for that
        // span, before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(20, listView.getAdapter().getCount());
        // Inflates the last row, position 19, to check its label.
        TextView index = (TextView) listView.getAdapter().getView(19, null, listView).findViewById(R.id.index);
        assertEquals("Size 46:", index.getText().toString());

        TestSample sample = Robolectric.buildActivity(TestSample.class).setup().get();
        sample.findViewById(R.id.btn_take_photo).performClick();
        // Nothing is really launched; the shadow returns the intent that the click tried to start.
        Intent camera = shadowOf(sample).getNextStartedActivity();
        assertEquals(PhotoPicker.class.getName(), camera.getComponent().getClassName());
        assertEquals("ACTION_OPEN_CAMERA", camera.getAction());
    }
}
