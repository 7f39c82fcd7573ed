/*
 * Renders a map marker bitmap from an inflated layout that holds a background image and an
 * optional count label. The layout is inflated once per generator and reused. Each makeIcon call
 * overwrites the previous image and text and then draws, so one instance produces icons one at a
 * time from shared view state.
 */
package com.elrevik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class MapTapGenerator {
	private ViewGroup mContainer;
	private ImageView iconBG;
	private TextView iconCount;
	public MapTapGenerator(Context context) {
		mContainer =(ViewGroup)LayoutInflater.from(context).inflate(R.layout.icon_map_tap, null);
		iconBG =(ImageView)mContainer.findViewById(R.id.iconImage);
		iconCount =(TextView)mContainer.findViewById(R.id.iconCount);
	}
	
	public Bitmap makeIcon(int imgRes,String countStr){
		// The null checks let a layout that lacks either view still be drawn.
		if(iconBG!=null)
			iconBG.setImageResource(imgRes);
		if(iconCount!=null){
			iconCount.setText(countStr);
			
			// An empty count hides the label, so the drawn icon is the image alone. countStr must
			// not be null, because equalsIgnoreCase is called on it.
			if(countStr.equalsIgnoreCase("")){
				iconCount.setVisibility(View.GONE);
			}else{
				iconCount.setVisibility(View.VISIBLE);
			}
		}
		return makeIcon();
	}
	
	public Bitmap makeIcon(){
		// UNSPECIFIED with size 0 lets the container take its natural content size, since no
		// parent imposes limits.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);


        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContainer.measure(measureSpec, measureSpec);

        int measuredWidth = mContainer.getMeasuredWidth();
        int measuredHeight = mContainer.getMeasuredHeight();

        // Layout has to follow measure so that the children have positions before draw; without
        // it, the drawing has no placed content.
        mContainer.layout(0, 0, measuredWidth, measuredHeight);
        // ARGB_8888 keeps an alpha channel, so transparent areas around the marker stay
        // transparent.
        Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(r);
        mContainer.draw(canvas);
        return r;
	}
}
