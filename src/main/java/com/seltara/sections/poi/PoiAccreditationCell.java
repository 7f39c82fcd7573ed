/*
 * Compound row that inflates an image-and-text layout into itself, and fills it when reloadCell is
 * called.
 */
package com.seltara.sections.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class PoiAccreditationCell extends LinearLayout  {
private Context mContext;

private static final int view_layout = R.layout.poi_fragment_accreditation_cell;
private static final int rAccreditationImage = R.id.accreditation_image;
private static final int rAccreditationText = R.id.accreditation_text;
	
	ImageView accreditationImage;	
	TextView accreditationText;

 public PoiAccreditationCell(Context context) {
     super(context);

     // Passing true attaches the inflated children directly to this LinearLayout.
     LayoutInflater layoutInflater = 
      (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     layoutInflater.inflate(view_layout, this, true);
     mContext = context;
 }

 public PoiAccreditationCell(Context context, AttributeSet attrs) {
     super(context, attrs);

     LayoutInflater layoutInflater = 
      (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     layoutInflater.inflate(view_layout, this, true);
     mContext = context;
 }
 
 /**
  * Looks up both children on every call. An image id of zero or less leaves the current image
  * unchanged, while the text is always replaced.
  */
 public void reloadCell(int image, String text)
 {
	 	   accreditationImage = (ImageView)findViewById(rAccreditationImage);
	   	   accreditationText = (TextView) findViewById(rAccreditationText);
	   	   
	   	   
	   	   if(image > 0){
	   		 accreditationImage.setImageResource(image);
	   	   }
	   	   accreditationText.setText(text);
 }
 
}
