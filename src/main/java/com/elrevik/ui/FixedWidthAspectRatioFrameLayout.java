/*
 * A FrameLayout whose height always follows the width it is offered, using a width:height ratio
 * read from XML attributes, 4:3 by default. Its children are measured against that exact size.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.DiscoverHongKong.MyHKGuide.R;

public class FixedWidthAspectRatioFrameLayout extends FrameLayout {

    //xml attibutes
    private static final int[] view_styleable = R.styleable.FixedWidthAspectRatioFrameLayout;
    /**
     * Positions of the width-ratio and height-ratio attributes within view_styleable.
     */
    private static final int style_widthratio = 0;
    private static final int style_heightratio = 1;

    //attributes
    private int mAspectRatioWidth;
    private int mAspectRatioHeight;

    public FixedWidthAspectRatioFrameLayout(Context context) {
        super(context);
        Init(context, null);
    }

    public FixedWidthAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public FixedWidthAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    private void Init(Context context, AttributeSet attrs) {
        // With null attrs, as from the code-only constructor, the 4 and 3 defaults apply. recycle
        // releases the array once both values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, view_styleable);
        mAspectRatioWidth = typedArray.getInteger(style_widthratio, 4);
        mAspectRatioHeight= typedArray.getInteger(style_heightratio,3);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height follows the given width according to the aspect ratio
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic, multiplying before dividing. An offered width of 1080 at 4:3 gives
        // 810, and the offered height and measure modes are ignored.
        int mHeight = mWidth * mAspectRatioHeight/mAspectRatioWidth;
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));

        // Passing the same exact specs to super measures the children at this size and leaves the
        // measured dimension unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
