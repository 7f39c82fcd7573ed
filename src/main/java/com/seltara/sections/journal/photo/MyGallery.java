/*
 * Hosts MyGalleryFragment in an otherwise empty content layout below a journal action bar. The
 * bar's left cancel button finishes with RESULT_CANCELED, while the back key returns RESULT_OK
 * with the launching intent as the result data.
 */
package com.seltara.sections.journal.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.seltara.sections.journal.manage.JournalActionBar;
import com.seltara.view.sections.MyGalleryFragment;

public class MyGallery extends FragmentActivity {
    private static final int rContentLayout = R.layout.empty_activity_view;
    private static final int rContentView = R.id.content_frame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JournalActionBar actionBar = new JournalActionBar(this, getActionBar());
        actionBar.initActionBar();
        actionBar.showEditText(false);
        actionBar.setLeftActionBarButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, R.drawable.icon_titlebar_cancel);
        DCGlobal.FragmentActivityUtils.fragmentActivityInit(this,
                new MyGalleryFragment(), rContentLayout, rContentView);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() so it is in place when the activity
        // finishes.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
        finish();
    }
}
