/*
 * Sizes a RelativeLayout to a fixed aspect ratio taken from XML attributes. onMeasure takes a
 * fraction of the parent's offered width or height as the base side, derives the other side from
 * the ratio, and measures the children against both as exact sizes.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;

public class FixedSizeRelativeLayout extends RelativeLayout{
	
	/**
	 * Read from integer attributes but held as float, so the ratio divisions in onMeasure keep
	 * their fraction; the one-argument constructor reads no attributes, so both stay at zero.
	 */
	private float widthRatio;
	private float heightRatio;
	private Boolean isWidthBase = true;
	private float sizeToParentRatio;

	public FixedSizeRelativeLayout(Context context) {
		super(context);
		inflatLayout(context);

	}

	public FixedSizeRelativeLayout(Context context, AttributeSet attrs ) {
		super(context, attrs);
		setUpAttrs(context, attrs);
		inflatLayout(context);
	}
	
	public FixedSizeRelativeLayout(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		setUpAttrs(context, attrs);
		inflatLayout(context);
	}
	
	private void setUpAttrs(Context context, AttributeSet attrs){
		
		TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FixedSizeRelativeLayout, 0, 0);
	     
        try {
            // Indices are positions in the FixedSizeRelativeLayout styleable, and the finally
            // block recycles the TypedArray even if a read throws.
            widthRatio =  arrTyped.getInteger(0, 0);
            heightRatio =  arrTyped.getInteger(1, 0);
            isWidthBase =  arrTyped.getBoolean(2, true);
            sizeToParentRatio =  arrTyped.getFloat(3, (float) 1);
        } finally {
            arrTyped.recycle();
        }
	}
	
	private void inflatLayout(Context context){

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		
		int width;
		int height;
		if(isWidthBase)
		{
			width  = (int)(MeasureSpec.getSize(widthMeasureSpec)* sizeToParentRatio) + 1;
			// Example: offered width 300, sizeToParentRatio 1, widthRatio 16 and heightRatio 9
			// give width 301 and height (int)(301*9/16)+1 = 170.
			height = (int)(width * heightRatio/widthRatio) + 1;
		}
		else
		{
			height = (int)(MeasureSpec.getSize(heightMeasureSpec)* sizeToParentRatio) + 1;
			float ratio = widthRatio/heightRatio ;
			width = (int)(height * ratio) + 1;
		}
				
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		   // Passing EXACTLY specs makes RelativeLayout lay out the children inside the computed
		   // box and record that box as its own measured size.
		   super.onMeasure(
								MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

}
