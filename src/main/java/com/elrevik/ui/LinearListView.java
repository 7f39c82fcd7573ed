/*
 * Vertical list that builds every row at once, without recycling. setAdapter asks the adapter for
 * each row view, adds it followed by a one-pixel divider, and sends row clicks to the single
 * listener stored by setOnClickListener. Rows are created only in setAdapter, so later changes to
 * the adapter's data appear only after setAdapter is called again.
 */
package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.DiscoverHongKong.MyHKGuide.R;

public class LinearListView extends LinearLayout {
	private BaseAdapter list;
	private OnClickListener mListener;
	private Context mContext;
	public LinearListView(Context context) {
		super(context);
		mContext = context;
		this.setOrientation(VERTICAL);
	}
	
	public LinearListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.setOrientation(VERTICAL);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setOrientation(VERTICAL);
	}
	
	public void setAdapter(BaseAdapter list){
		this.list=list;
		// Removes the rows and dividers from any earlier adapter before rebuilding.
		removeAllViews();
		if(list!=null){
			for(int i=0; i<list.getCount();i++){
				View temp =list.getView(i, null, null);
				// The row position is stored as the tag, so the listener can read which row was
				// clicked; e.g. the third row carries tag 2.
				temp.setTag(i);
				temp.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// mListener is read at click time, so a listener set after setAdapter
						// still receives clicks.
						if(mListener!=null)
							mListener.onClick(v);
					}
				});
				addView(temp);
				// Rows and dividers alternate, so the child count is twice the adapter count.
				FrameLayout ll = new FrameLayout(mContext);
				
                ll.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                ll.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey_half_transparent));

                addView(ll);
			}
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		this.mListener=listener;
	}
	
	/**
	 * Returns the adapter's count, not the number of child views.
	 */
	public int getCount(){
		return list.getCount();
	}
}
