/*
 * Measures itself from the parent's height spec alone and ignores the width spec, then measures
 * its children to exactly the resulting box. The ratio is read from XML in the two AttributeSet
 * constructors.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.DiscoverHongKong.MyHKGuide.R;

/*
 * Sizes its width from the height given by the parent, keeping the configured width-to-height ratio.
 */
public class ParentHeightAspectRatioFrameLayout extends FrameLayout {
	private static final int[] view_styeable = R.styleable.ParentHeightAspectRatioFrameLayout;
	private static final int ratio_to_height_attr = 0;
	
	private float ratioToParent;

	public ParentHeightAspectRatioFrameLayout(Context context) {
		super(context);
	}
	
	public ParentHeightAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}

	public ParentHeightAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context, attrs);
	}

	private void Init(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, view_styeable);
		// If the attribute is absent, the ratio defaults to 1.0, which gives a square.
		ratioToParent = a.getFloat(ratio_to_height_attr, 1.0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height size is taken whatever the spec mode; e.g. 200 px with a ratio of 1.5 gives a
		// width of 300, and the cast truncates any fraction.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = (int)(height * ratioToParent);
		
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// EXACTLY specs make FrameLayout measure its children within the computed box and record
		// that box as its own size.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}
