/*
 * Shows a list cell with a title and a content string from XML attributes, built the same way as
 * UsefulInfoCellMoney but from its own styleable and layout. The attribute constructors read the
 * strings before inflating, because inflateLayout copies the fields into the TextViews at once;
 * changing the fields afterwards does not change the display.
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

public class UsefulInfoCellWithContent extends LinearLayout
{
	private String _sTitle;
	private String _sContent;

	public UsefulInfoCellWithContent(Context context) 
	{
		super(context);
		inflateLayout(context);

	}

	public UsefulInfoCellWithContent(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	public UsefulInfoCellWithContent(Context context, AttributeSet attrs, int defStyle ) 
	{
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	private void setAttributes(Context context, AttributeSet attrs)
	{
		TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UsefulInfoCellWithContent, 0, 0);
	     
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

		    // attachToRoot true adds the layout's views under this cell and returns the cell
		    // itself, so findViewById searches its children; without an inflater nothing is added.
		    View mView = mInflater.inflate(R.layout.useful_info_cell_withcontent, this
				    ,true);

		    TextView titleText = (TextView)mView.findViewById(R.id.tvTitle_cellwithcontent);
		    titleText.setText(_sTitle);
		    
		    TextView contentText = (TextView)mView.findViewById(R.id.tvContent_cellwithcontent);
		    contentText.setText(_sContent);

		}
	}

}
