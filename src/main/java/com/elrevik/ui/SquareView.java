/*
 * Frame layout that forces equal sides: it compares the two incoming measure specs as plain ints
 * and passes the larger one as both width and height.
 */
package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareView extends FrameLayout {

	public SquareView(Context context) {
		super(context);
	}

	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (widthMeasureSpec >= heightMeasureSpec) {
			setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
			// super.onMeasure then measures the children with the same square spec.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else {
			setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}
}
