/*
 * A pull-to-refresh scroll view that lets one extra listener watch touch events without consuming
 * them. Every touch event passed to dispatchTouchEvent, and every hover event offered for
 * interception, goes to the listener first and is then handled by the superclass as usual.
 */
package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class TouchEventScrollView extends PullToRefreshScrollView {

    /**
     * Optional observer; while it is null, the default, no events are forwarded.
     */
    private View.OnTouchListener extraOnTouchListener;

    public TouchEventScrollView(Context context) {
        super(context);
    }

    public TouchEventScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventScrollView(Context context, Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    public TouchEventScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    /**
     * Touch and hover events reach the extra listener. Its return value is ignored, and the event
     * always goes on to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (extraOnTouchListener != null)
            extraOnTouchListener.onTouch(this, event);

        return super.dispatchTouchEvent(event);
    }

    /**
     * Only hover events offered to this view for interception reach the listener here.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {

        if (extraOnTouchListener != null)
            extraOnTouchListener.onTouch(this, event);

        return super.onInterceptHoverEvent(event);
    }

    /**
     * Replaces any earlier listener, and passing null stops forwarding.
     */
    public void setExtraOnTouchListener(View.OnTouchListener extraOnTouchListener) {
        this.extraOnTouchListener = extraOnTouchListener;
    }
}
