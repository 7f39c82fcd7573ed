/*
 * Compound title view that inflates its own layout into itself and shows one heading line, whose
 * text size depends on whether it is a greeting.
 */
package com.seltara.sections.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class HomeCellTitle extends RelativeLayout
{
	private TextView _tvTitle;

	public HomeCellTitle(Context context)
	{
		super(context);

		inflateLayout(context);
	}

	public HomeCellTitle(Context context, AttributeSet attr)
	{
		super(context, attr);

		// get intial attribute value
		setAttributes(context, attr);

		inflateLayout(context);
	}

	public HomeCellTitle(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);

		// get initial attr values
		setAttributes(context, attr);

		inflateLayout(context);
	}

	/**
	 * TODO: to get all xml parameters
	 */
	private void setAttributes(Context context, AttributeSet attr)
	{
	}

	private void inflateLayout(Context context)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mInflater != null)
		{
			// Inflating with this view as root and attach set to true makes the layout's views
			// children of this one, so the title is looked up inside it.
			_tvTitle = (TextView) mInflater.inflate(R.layout.home_cell_tile, this, true).findViewById(R.id.tvTitleCellTitle);
		}
	}

	public void initData(String title, Boolean pIsGreeting)
	{
		_tvTitle.setText(title);
		// Greetings keep the size set in the layout; other titles use 18, which setTextSize treats
		// as scaled sp.
		if(!pIsGreeting)
			_tvTitle.setTextSize(18);
	}
}
