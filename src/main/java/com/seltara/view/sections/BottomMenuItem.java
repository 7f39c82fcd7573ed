/*
 * One entry of the bottom menu. It inflates an icon button, a label and a spiter image into itself
 * and keeps references to them. BottomMenuView creates these items and uses the getters to tag,
 * renumber, fill and hide their parts.
 */
package com.seltara.view.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class BottomMenuItem extends LinearLayout {
	private static final int view_layout = R.layout.bottom_menu_item;
	
	private ImageButton button;
	private TextView textView;
	private ImageView spiter;
	
	public BottomMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		
		// Must run after inflation, because the lookups search the children that the inflate call
		// just attached.
		initView();
	}
	
	public BottomMenuItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
				
		initView();
	}
	
	private void initView(){
		button = (ImageButton) findViewById(R.id.bottom_menu_button);
		textView = (TextView) findViewById(R.id.bottom_menu_text);
		spiter = (ImageView) findViewById(R.id.bottom_menu_spiter);
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	public ImageButton getButton() {
		return button;
	}
	
	public TextView getTextView(){
	    return textView;
	}

	/**
	 * BottomMenuView hides this image on its first item only.
	 */
	public ImageView getSpiter() {
		return spiter;
	}
}
