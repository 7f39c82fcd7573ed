/*
 * Shows a list cell with a title and a content string taken from XML attributes. The attribute
 * constructors read the strings first and then inflate the cell layout into this view, filling its
 * two TextViews; the one-argument constructor skips the read, so both texts stay null.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class UsefulInfoCellMoney extends LinearLayout
{
	private String _sTitle;
	private String _sContent;

	public UsefulInfoCellMoney(Context context) 
	{
		super(context);
		inflateLayout(context);

	}

	public UsefulInfoCellMoney(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	public UsefulInfoCellMoney(Context context, AttributeSet attrs, int defStyle ) 
	{
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	private void setAttributes(Context context, AttributeSet attrs)
	{
		TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UsefulInfoCellMoney, 0, 0);
	     
        try {
            _sTitle =  arrTyped.getString(0);
            _sContent =  arrTyped.getString(1);
        } finally {
            arrTyped.recycle();
        }
	}
	
	private void inflateLayout(Context context)
	{
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(mInflater!= null)
		{

		    // With attachToRoot true the layout's views become children of this cell and the
		    // returned view is this cell, so the lookups below search it; if no inflater is
		    // available the cell stays empty.
		    View mView = mInflater.inflate(R.layout.useful_info_cell_money, this
				    ,true);

		    TextView titleText = (TextView)mView.findViewById(R.id.tvTitle_cellwithcontent);
		    titleText.setText(_sTitle);
		    
		    TextView contentText = (TextView)mView.findViewById(R.id.tvContent_cellwithcontent);
		    contentText.setText(_sContent);

		}
	}

}
