/*
 * Icon with a numeric badge. Each constructor inflates a layout into this FrameLayout and caches
 * its image and text views, and the AttributeSet constructors also apply XML attributes. All text
 * goes through setNumber. String and resource text is parsed as an integer, anything that does not
 * parse counts as zero, and zero makes the whole view invisible while it keeps its space.
 * setIconImageRes and setTextColor change the icon and the badge colour directly.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class NumberValueIcon extends FrameLayout {
	/**
	 * Kept so that setText(int) can resolve string resources.
	 */
	private Context mContext;
	/**
	 * The indices 0 to 4 below must match the positions of the attributes in this styleable array.
	 */
	private static final int[] view_styleable = R.styleable.NumberValueIcon;
	private static final int attr_string = 0;
	private static final int attr_textcolor =1;
	private static final int attr_textsize =2;
	private static final int attr_drawable=3;
	private static final int rAttrIconSize=4;
	
	private static final int default_color=R.color.black;
	private static final float default_textsize=2.1313619E09F;
	private static final int view_layout = R.layout.number_value_icon;
	private static final int view_imageview = R.id.icontext_imageview;
	private static final int view_textview =R.id.icontext_textview;
	ImageView mImageView;
	TextView mTextView;
	public NumberValueIcon(Context context) {
		super(context);
		mContext=context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		mImageView =(ImageView)findViewById(view_imageview);
		mTextView =(TextView)findViewById(view_textview);
	}

	public NumberValueIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		
		mImageView =(ImageView)findViewById(view_imageview);
		mTextView =(TextView)findViewById(view_textview);
		
		//init attribute
		initAttr(context,attrs);
	}
	
	public NumberValueIcon(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		mContext=context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		
		mImageView =(ImageView)findViewById(view_imageview);
		mTextView =(TextView)findViewById(view_textview);
		
		initAttr(context,attrs);
	}
	private void initAttr(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, view_styleable);
		if(a.hasValue(attr_string)){
			final String text =a.getString(attr_string);
			// Routed through setText rather than the TextView, so XML text is parsed as a number
			// and also sets the visibility.
			setText(text);
		}
		
		if(a.hasValue(attr_drawable)){
			final Drawable drawable =a.getDrawable(attr_drawable);
			mImageView.setImageDrawable(drawable);
		}
		if(a.hasValue(attr_textcolor)){
			mTextView.setTextColor(a.getColor(attr_textcolor,default_color));
		}
		
		if(a.hasValue(attr_textsize)){
			// The size is kept as a float pixel value and applied with COMPLEX_UNIT_PX, so it is
			// not rounded to whole pixels.
			float fontsize =a.getDimension(attr_textsize,default_textsize);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		}
		
		if(a.hasValue(rAttrIconSize)){
			// The size is truncated to int and used only as a minimum, so it can enlarge the icon
			// but not shrink it; a result of 0 is skipped.
			int iconsize =(int) a.getDimension(rAttrIconSize, 0.0f);
			if(iconsize!=0){
				mImageView.setMinimumHeight(iconsize);
				mImageView.setMinimumWidth(iconsize);
			}
		}
		a.recycle();
	}
	
	public void setNumber(int numberValue){
		if(numberValue==0){
			// INVISIBLE rather than GONE keeps the view's space, so neighbouring views do not
			// shift when the count reaches zero.
			setVisibility(View.INVISIBLE);
		}else{
			setVisibility(View.VISIBLE);
		}
		// The value is written in decimal; e.g. 12 shows "12" and -3 shows "-3".
		mTextView.setText(""+numberValue);
	}
	
	public void setText(int resourceID){
		String numberString = mContext.getString(resourceID);
		setText (numberString);
	}
	
	public void setText(String string){
		// Input such as "abc", "1.5", null or a number beyond int range fails the check and
		// becomes 0, which hides the view.
		if(isInteger(string)){
			setNumber(Integer.parseInt(string));
		}else{
			setNumber(0);
		}
	}
	
	public void setIconImageRes(int res){
			mImageView.setImageResource(res);
	}
	
	/**
	 * Parses and throws away the result, so an accepted string is parsed twice. A leading + or -
	 * is accepted, but surrounding spaces are not.
	 */
	public boolean isInteger(String str){
		
		boolean result=false;
		
		try{
			Integer.parseInt(str);
			result =true;
		}catch(NumberFormatException e){
			result = false;
		}
		
		return result;
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
		
	}
}
