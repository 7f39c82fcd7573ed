// Stand-in for the PullToRefresh library (not served by any registry): keeps the labels and image the code
// sets; the stand-in's pull shows SwipeRefreshLayout's spinner, which has neither.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public class LoadingLayoutProxy {

    CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;
    Drawable loadingDrawable;

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    public void setLoadingDrawable(Drawable drawable) {
        loadingDrawable = drawable;
    }
}
