/*
 * Expandable list that reports over-scroll attempts to an optional listener. The framework calls
 * overScrollBy with each scroll delta. This override tells the listener the direction on each axis
 * whose delta is larger than the minimum, then lets the base class scroll as usual. Both hooks log
 * the values they receive.
 */
package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ExpandableListView;

import com.elrevik.core.delegate.OverScrollListener;

public class OverscrollExpandableListView extends ExpandableListView {
	private OverScrollListener overScrollListener;
	/**
	 * The absolute delta must be strictly greater than this value; at the default 0, any non-zero
	 * delta notifies the listener.
	 */
	private int minimumOverscrollDistance = 0;

	/**
	 * This is the only constructor, so creating the view requires an AttributeSet.
	 */
	public OverscrollExpandableListView(Context context, AttributeSet attr) {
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
	    		// The boolean is true for a positive delta; e.g. with a minimum of 10, deltaX 15
	    		// reports true and deltaX -5 reports nothing.
	    		overScrollListener.overscrollHorizontal(deltaX>0);
	    	}
	    	if(Math.abs(deltaY)>minimumOverscrollDistance){
	    		overScrollListener.overscrollVertical(deltaY>0);
	    	}
	    }
	    // Delegating keeps normal scrolling and its return value; the listener only observes.
	    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
