/*
 * Composite view that pairs an icon with a label. Each constructor inflates the same layout into
 * this view and caches its ImageView and TextView. The two constructors that receive an
 * AttributeSet then apply the XML attributes through initAttr. After that, callers change the
 * label or icon through the setters, or reach either child view through the getters.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class IconTextView extends LinearLayout {
	/**
	 * The hard-coded indices 0 to 4 below must match the positions of the attributes in this
	 * styleable array, or initAttr reads the wrong values.
	 */
	private static final int[] view_styleable = R.styleable.IconTextView;
	private static final int attr_string = 0;
	private static final int attr_textcolor =1;
	private static final int attr_textsize =2;
	private static final int attr_drawable=3;
	private static final int rAttrIconSize=4;
	
	private static final int default_color=R.color.black;
	
	private static final int view_layout = R.layout.icon_text_view;
	private static final int view_imageview = R.id.icontext_imageview;
	private static final int view_textview =R.id.icontext_textview;
	ImageView mImageView;
	TextView mTextView;
	/**
	 * With no AttributeSet, nothing is applied, so both child views keep whatever the inflated
	 * layout gives them.
	 */
	public IconTextView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the layout's views children of this view,
		// which is why findViewById on this finds them right afterwards.
		inflater.inflate(view_layout, this, true);
		mImageView =(ImageView)findViewById(view_imageview);
		mTextView =(TextView)findViewById(view_textview);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		
		mImageView =(ImageView)findViewById(view_imageview);
		mTextView =(TextView)findViewById(view_textview);
		
		//init attribute
		initAttr(context,attrs);
	}
	
	public IconTextView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		
		mImageView =(ImageView)findViewById(view_imageview);
		mTextView =(TextView)findViewById(view_textview);
		
		initAttr(context,attrs);
	}
	/**
	 * Each attribute is applied only when it is present, so an absent one leaves the layout's own
	 * value in place.
	 */
	private void initAttr(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, view_styleable);
		if(a.hasValue(attr_string)){
			final String text =a.getString(attr_string);
			mTextView.setText(text);
		}
		
		if(a.hasValue(attr_drawable)){
			final Drawable drawable =a.getDrawable(attr_drawable);
			mImageView.setImageDrawable(drawable);
		}
		if(a.hasValue(attr_textcolor)){
			mTextView.setTextColor(a.getColor(attr_textcolor,default_color));
		}
		
		if(a.hasValue(attr_textsize)){
			// The size is read as whole pixels and applied with COMPLEX_UNIT_PX, so sp or dp units
			// are converted once here; e.g. 14sp at a scale of 2.0 becomes 28 px and is not scaled
			// again.
			int fontsize =a.getDimensionPixelSize(attr_textsize,10);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		}
		
		if(a.hasValue(rAttrIconSize)){
			// The dimension is truncated to int and used as a minimum width and height, so it sets
			// a floor rather than a fixed size; a result of 0 is skipped.
			int iconsize =(int) a.getDimension(rAttrIconSize, 0.0f);
			if(iconsize!=0){
				mImageView.setMinimumHeight(iconsize);
				mImageView.setMinimumWidth(iconsize);
			}
		}
		// The TypedArray must be recycled after the last read, because it goes back to a shared
		// pool.
		a.recycle();
	}
	
	@Override
    public void setGravity(int gravity)
    {
        super.setGravity(gravity);
    }
	
	public void setText(int resourceID){
		mTextView.setText(resourceID);
	}
	
	public void setText(String string){
		mTextView.setText(string);
	}
	
	/**
	 * A res of 0 clears the image rather than asking for resource 0.
	 */
	public void setIconImageRes(int res){
		if(res==0){
			mImageView.setImageBitmap(null);
		}else{
			mImageView.setImageResource(res);
		}
	}
	
	public ImageView getIconImageView(){
		return mImageView;
	}
	public TextView getIconTextView(){
		return mTextView;
	}
}
