/*
 * Turns raw touch gestures into scroll callbacks for one target view, through a single shared
 * instance. setContext must run first: it builds the GestureDetector that getGestureDetector
 * returns, with this object as its listener, so events fed to that detector reach onDown and
 * onScroll. onDown resets the scroll direction and decides whether the gesture began inside the
 * target view. onScroll then passes each raw vertical distance to the ScrollActionListener, and
 * reports direction changes to the ScrollGestureListener once a step exceeds the offset threshold.
 */
package com.elrevik.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class GestureDetectorHandler implements GestureDetector.OnGestureListener{
		
	private static GestureDetectorHandler instance;  
	
	/**
	 * Created lazily on the first call and shared after that; its detector stays null until
	 * setContext runs.
	 */
	public static GestureDetectorHandler getInstance(){
		if(instance ==null)
			instance = new GestureDetectorHandler();
		return instance;
	}
	
	public void setContext(Context context) {
		// Only the application context is kept, so this long-lived instance holds on to no
		// activity.
		this.mContext = context.getApplicationContext();
		gestureDetector = new GestureDetector(mContext,this);
	}
	
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
	
	public interface ScrollActionListener {
        public void onScroll(float y);
    }
	
	public void setScrollActionListener(ScrollActionListener listener)
	{
		scrollActionListener = listener;
	}
	
	public void setOffsetThreshold(float y)
	{
		offsetThreshold = y;
	}
	
	public void setGestureResponseView(View view)
	{
		// Held weakly; once the view has been collected, onDown treats every touch as inside.
		this.targetView = new WeakReference<View>(view);
	}
	
	public void setGestureResponse(ScrollGestureListener listener)
	{
		scrollGestureListener = listener;
	}
	
	/**
	 * The callback for scroll gesture. 
	 * scrollVertical is called whenever the vertical scroll direction changes.
	 */
	public interface ScrollGestureListener{
		
		public void scrollHorizontal(Boolean forward);
		
		public void scrollVertical(Boolean down);
	}
	
	
	private enum ScrollStatus{
		NONE,
		SCROLL_UP,
		SCROLL_DOWN
	}

	private GestureDetector gestureDetector;
	private Context mContext;
	private ScrollStatus scrollStatus = ScrollStatus.NONE;
	private ScrollActionListener  scrollActionListener;
	Boolean isTouchInside = false;
	private static final float OFFSET_THRESHOLD = 10.0f;
	/**
	 * Measured in pixels per onScroll step and compared against the absolute value of distanceY.
	 */
	private float offsetThreshold = OFFSET_THRESHOLD;
	private WeakReference<View> targetView;
	private ScrollGestureListener scrollGestureListener;

	@Override
	public boolean onDown(MotionEvent e) {
		scrollStatus = ScrollStatus.NONE;
		
		View view = targetView != null ? targetView.get() : null;
		if(view!=null){
			int[]locationInWindow = new int[2];
			view.getLocationInWindow(locationInWindow);
			Rect rect = new Rect();
			view.getLocalVisibleRect(rect);
			// The visible size is anchored at the window position: for a view at (0,200) with a
			// visible rect of 0,0,1080,600, the test rect becomes 0,200,1080,800, so a touch at
			// y=900 falls outside.
			rect.set(locationInWindow[0],locationInWindow[1],locationInWindow[0]+rect.right-rect.left,locationInWindow[1]+rect.bottom-rect.top);
			Log.d(getClass().getName(),"Gesture rect:"+rect.toString());
			if(e.getX()>= rect.left && e.getX()<= rect.right && e.getY() >= rect.top &&e.getY() <= rect.bottom)
				isTouchInside = true;
			else
				isTouchInside = false;
		}
		else 
			isTouchInside = true;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(isTouchInside){
			if(scrollActionListener!=null)
				this.scrollActionListener.onScroll(distanceY);
			// distanceY is the previous Y minus the current Y, so a positive value means the
			// finger moved up. With a threshold of 10, a step of 12 sets SCROLL_DOWN and calls
			// scrollVertical(true), -4 is ignored, -15 flips to SCROLL_UP with
			// scrollVertical(false), and a further -20 calls nothing.
			if(Math.abs(distanceY) > offsetThreshold)
			{
				if(scrollStatus == ScrollStatus.NONE)
				{
					if(distanceY > 0)
					{
						scrollStatus = ScrollStatus.SCROLL_DOWN;
						if(scrollGestureListener !=null)
							scrollGestureListener.scrollVertical(true);
					}
					else
					{
						scrollStatus = ScrollStatus.SCROLL_UP;
						if(scrollGestureListener !=null)
							scrollGestureListener.scrollVertical(false);
					}
				}
				else
				{
					if(scrollStatus == ScrollStatus.SCROLL_UP && distanceY > 0)
					{
						scrollStatus = ScrollStatus.SCROLL_DOWN;
						if(scrollGestureListener !=null)
							scrollGestureListener.scrollVertical(true);
					}
					if(scrollStatus == ScrollStatus.SCROLL_DOWN && distanceY < 0)
					{
						scrollStatus = ScrollStatus.SCROLL_UP;
						if(scrollGestureListener !=null)
							scrollGestureListener.scrollVertical(false);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
