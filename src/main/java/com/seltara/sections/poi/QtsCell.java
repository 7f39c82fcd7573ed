/*
 * Shows a point of interest as a two-state row: a top view with name, district and address, and a
 * bottom view tinted with the category colour. The caller sets the public colour and arrow fields,
 * then calls reloadCell, which binds the JSON, keeps it in data and ends with showBottom(false, 0)
 * to show the top view; showBottom(true, ...) switches to the bottom view.
 */
package com.seltara.sections.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.ui.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class QtsCell extends RelativeLayout {
		
	// layout "qts_cell" attr list
	private static final int view_layout = R.layout.qts_cell;
	private static final int rTopView = R.id.cell_parent;
	private static final int rBottomView = R.id.cell_child;
	private static final int rPlace = R.id.qts_place;
	private static final int rName = R.id.qts_name;
	private static final int rAddress = R.id.qts_address;
	private static final int rEmpty = R.string.empty_value;
	
	public Drawable parentDrawable;
	public JSONObject data;
	/**
	 * Set by the caller: categoryColor tints the bottom view, arrowImg is the badge drawable id,
	 * bgColor paints the root while the top view shows.
	 */
	public int categoryColor;
	public int arrowImg;
	public int bgColor;
	
	private Context mContext;
	
	public QtsCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		mContext = context;
	}
	
	public QtsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		mContext = context;
	}
	
	/**
	 * data is the object last passed to reloadCell, so both setters need a prior reload and change
	 * that same object.
	 */
	public void setParentPoiId(String id) {
		try {
			data.put("PoiId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setParentImageUrl(String url) {
		try {
			data.put("ThumbnailUrl", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void reloadCell(JSONObject obj) {
		data = obj;
		IconTextView placeTextView = (IconTextView) this.findViewById(rPlace);
		TextView nameTextView = (TextView) this.findViewById(rName);
		TextView addressTextView = (TextView) this.findViewById(rAddress);
		try {
			nameTextView.setText(obj.getString("PoiName"));
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing PoiName shows the empty_value string instead.
			nameTextView.setText(getResources().getString(rEmpty));
		}

		// set districtName
		String dName = obj.optString("DistrictName");
		// The district is GONE and takes no space, while the address below is hidden with
		// INVISIBLE and keeps its space.
		if (DCGlobal.DCData.isStringNull(dName)) {
			placeTextView.setText("");
			placeTextView.setVisibility(View.GONE);
		} else {
			placeTextView.setText(dName);
			placeTextView.setVisibility(View.VISIBLE);
		}

		// Reset first because an earlier binding may have hidden it; PoiVenue wins over Address,
		// and when both count as null the view is hidden.
		addressTextView.setVisibility(View.VISIBLE);
		if (DCGlobal.DCData.isStringNull(obj.optString("PoiVenue"))) {
			String addrName = obj.optString("Address");
			if (!DCGlobal.DCData.isStringNull(addrName)) {
				addressTextView.setText(addrName);
			} else {
				addressTextView.setVisibility(View.INVISIBLE);
			}
		} else
			addressTextView.setText(obj.optString("PoiVenue"));
		
		showBottom(false, 0);
	}
	
	public void showBottom(Boolean isShow, int selected) {
		View topView = findViewById(rTopView);
		View bottomView = findViewById(rBottomView);
		// The bottom view is tinted on every call, even when it stays hidden.
		bottomView.setBackgroundColor(categoryColor);
		
		if (isShow) {
			ImageView arrowBg = (ImageView) findViewById(R.id.badge_img);
			// arrowImg must hold a valid drawable id by now, or getDrawable throws.
			arrowBg.setImageDrawable(this.getContext().getResources().getDrawable(arrowImg));
			
			topView.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);
		} else {
			View rootView = findViewById(R.id.qtsRootView);
			rootView.setBackgroundColor(bgColor);
			
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		}
	}
}
