package com.seltara.sections.home.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Pull-to-refresh scroll view that forwards every scroll change to a HomeScrollViewListener.
 */
public class HomeResponsiveVerticalScrollView extends PullToRefreshScrollView {
	/**
	 * Max Y Overscroll Distance
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;
	
	private Context mContext;
	
	/**
	 * Max Y Overscroll Distance (related to density)
	 */
	private int mMaxYOverscrollDistance;
	
	private HomeScrollViewListener _listener;
	
	public HomeResponsiveVerticalScrollView(Context context) {
		super(context);
		this.mContext = context;
		initBounceScrollView();
	}

	public HomeResponsiveVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initBounceScrollView();
	}
	
	private void initBounceScrollView() {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float density = metrics.density;

        // Converts 100 dp to pixels: density 2.0 gives 200 px and 1.5 gives 150 px.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

	public void setOnScrollViewListener(HomeScrollViewListener l) {
		_listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.d("", "ResponsiveScroll t: " + t + ", oldt:" + oldt);
		if (_listener != null) {
			// The listener runs before the base class handles the change.
			_listener.onScrollChanged(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
