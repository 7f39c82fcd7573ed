/*
 * Frame layout that takes a fraction of the width its parent offers and all of the offered height,
 * then measures its children to exactly that box. The fraction comes from an XML attribute that
 * defaults to 1 and is capped at 1, so the view never claims more width than it is offered.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.DiscoverHongKong.MyHKGuide.R;

public class RatioToWidthFrameLayout extends FrameLayout {
	private static final int[] view_styleable = R.styleable.RatioToWidthFrameLayout;
	private static final int style_widthratio=0;
	
	private float ratioToParent;
	
	public RatioToWidthFrameLayout(Context context) {
		super(context);
		// With no attributes, the full offered width is used.
		ratioToParent = 1f;
	}

	public RatioToWidthFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}

	public RatioToWidthFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context, attrs);
	}

	private void Init(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, view_styleable);
		ratioToParent = a.getFloat(style_widthratio, 1f);
		
		// Only the upper bound is enforced; e.g. 1.4 becomes 1, while 0.5 stays 0.5.
		if (ratioToParent > 1f)
		    ratioToParent = 1f;
		
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// E.g. 720 px offered at a ratio of 0.5 gives 360; the cast truncates, so 100 at 0.333
		// gives 33.
		int width = (int)(MeasureSpec.getSize(widthMeasureSpec) * ratioToParent);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// EXACTLY specs make FrameLayout size its children to this box and record the same
		// measured size.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
