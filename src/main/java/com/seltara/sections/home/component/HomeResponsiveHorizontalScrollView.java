/*
 * A horizontal scroll view that forwards every scroll offset change to a listener and reports when
 * scrolling ends. After a fling, the end is reported once movement between callbacks drops below 2
 * pixels. After a finger lift, it is reported 50 ms later if no fling has started. fling sets
 * mIsFling, and onScrollChanged clears it once the end has been reported.
 */
package com.seltara.sections.home.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HomeResponsiveHorizontalScrollView extends HorizontalScrollView {
	
	private HomeHorizontalScrollViewListener _listener;
	private boolean mIsFling;
	
	public HomeResponsiveHorizontalScrollView(Context context) {
		super(context);
	}

	public HomeResponsiveHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeResponsiveHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollViewListener(HomeHorizontalScrollViewListener l) {
		_listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (_listener != null) {
			_listener.onScrollChanged(this, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
		// For example, a fling step from oldl 299 to l 300 moves 1 pixel, so the end is reported
		// with isFling true.
		if (mIsFling && Math.abs(l - oldl) < 2) {
			if (_listener != null) {
				_listener.onScrollEnd(true); 
			}
			mIsFling = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The delayed check runs after super.onTouchEvent has handled the lift. A fling
			// started there has therefore already set mIsFling, which suppresses this non-fling
			// report.
			Handler _animHandler = new Handler();
			_animHandler.postDelayed(new Runnable() {
				public void run() {
					if (_listener != null && mIsFling == false)
						_listener.onScrollEnd(false); 
				}
			}, 50);
		}
		
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void fling(int velocityX) {
	    super.fling(velocityX);
	    mIsFling = true;
	}
	
}
