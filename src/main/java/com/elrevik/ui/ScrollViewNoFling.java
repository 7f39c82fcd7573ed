package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that ignores flings, so the code that owns it decides where a swipe
 * settles.
 */
public class ScrollViewNoFling extends HorizontalScrollView {

	public ScrollViewNoFling(Context context) {
		super(context);
	}

	public ScrollViewNoFling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fling(int velocityX) {
	}
}
