/*
 * Compound view that shows a single title line. The attribute-taking constructors read the title
 * from styleable index 0 before inflating the layout, because inflation copies the already loaded
 * field into the text view. The context-only constructor skips that read and leaves the title
 * empty.
 */
package com.seltara.sections.usefulinfo.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class UsefulInfoSmallCell extends LinearLayout{

	private String _sTitle;

    public UsefulInfoSmallCell(Context context) {
    	super(context);
    	inflateLayout(context);
    }

    public UsefulInfoSmallCell(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	setAttributes(context, attrs);
    	inflateLayout(context);
    }
    
    @SuppressLint("NewApi")
    public UsefulInfoSmallCell(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	setAttributes(context, attrs);
    	inflateLayout(context);
    }

	private void setAttributes(Context context, AttributeSet attrs) {
		// Load attributes
		TypedArray arrTyped = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.UsefulInfoSmallCell, 0, 0);
        try {
            // An absent attribute yields a null title; the array is recycled in finally even if
            // this read fails.
            _sTitle = arrTyped.getString(0);
        } finally {
            arrTyped.recycle();
        }
		
	  }

	private void inflateLayout(Context context) {
		// Inflate Layout
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater service nothing is added and the cell has no children.
        if (null != mInflater) {
            View mView = mInflater.inflate(R.layout.useful_info_small_cell, this, true);
            TextView titleText = (TextView) mView.findViewById(R.id.SmallCellTitleText);
            titleText.setText(_sTitle);
        }
	}

}
