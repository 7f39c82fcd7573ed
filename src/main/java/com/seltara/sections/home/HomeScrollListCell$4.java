package com.seltara.sections.home;

import android.content.DialogInterface;

/**
 * Dialog button listener tied to a cell; pressing the button does nothing.
 */
class HomeScrollListCell$4 implements DialogInterface.OnClickListener {
    final HomeScrollListCell this$0;

    HomeScrollListCell$4(final HomeScrollListCell homeScrollListCell) {
        this$0 = homeScrollListCell;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
