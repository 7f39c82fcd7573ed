/*
 * List view that notifies an optional listener when scroll deltas reach the over-scroll hook. For
 * each axis whose absolute delta is larger than the configured minimum, the listener gets the
 * direction. The base class still handles the scroll itself, and both hooks write the values they
 * receive to the log.
 */
package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.elrevik.core.delegate.OverScrollListener;

public class OverscrollListView extends ListView {
	private OverScrollListener overScrollListener;
	/**
	 * The check is strictly greater than; at the default 0, any non-zero delta counts.
	 */
	private int minimumOverscrollDistance = 0;

	/**
	 * This is the only constructor, so the view is built with an AttributeSet, as when it is
	 * inflated from XML.
	 */
	public OverscrollListView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public void setOverScrollListener(OverScrollListener oListener){
		overScrollListener = oListener;
	}
	
	public void setMinimumOverscrollDistance(int minimumDist){
		minimumOverscrollDistance = minimumDist;
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
	    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	    Log.i("TAG", "onOverScrolled:scroll Y:"+scrollY+"clampY:"+clampedY);
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
	    Log.i("TAG", "deltaY:"+deltaY+", scrollY:"+scrollY+", scrollRangeY:"+scrollRangeY+"maxOverScrollY:"+maxOverScrollY);

	    if(overScrollListener!=null){
	    	if(Math.abs(deltaX)>minimumOverscrollDistance){
	    		overScrollListener.overscrollHorizontal(deltaX>0);
	    	}
	    	if(Math.abs(deltaY)>minimumOverscrollDistance){
	    		// The boolean is true for a positive deltaY; e.g. with a minimum of 20, deltaY -30
	    		// reports false and deltaY 10 reports nothing.
	    		overScrollListener.overscrollVertical(deltaY>0);
	    	}
	    }
	    // The result comes unchanged from the base class, so notifying the listener never blocks
	    // or alters the scroll.
	    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
