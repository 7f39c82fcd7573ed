/*
 * Builds the Google Maps info window for a guide point of interest: thumbnail, PoiName, district
 * and an optional distance line. Content comes from the JSON passed to the constructor or to
 * setInfoData, and each of these refills the view through reloadCell. setDistance only stores a
 * value that the next reload reads. setMarker supplies the marker that is reopened once the
 * thumbnail loads.
 */
package com.seltara.sections.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.ui.IconTextView;
import com.google.android.gms.maps.model.Marker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideDetailMapInfoWindow extends RelativeLayout {
	private static final int rMainLayout = R.layout.guide_detail_map_info_window;
	private static final int rPhoto = R.id.guide_photo;
	private static final int rNameText = R.id.name_text;
	private static final int rPlaceText = R.id.place_text;
	private static final int rDistText = R.id.distance_text;
	
	private JSONObject infoDataJsonObject;
    private Marker marker;
	float distance;
	
	public GuideDetailMapInfoWindow(Context context, JSONObject data) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(rMainLayout, this, true);

		infoDataJsonObject = data;
		
		if (infoDataJsonObject != null)
			reloadCell();
	}

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
	
	public void setInfoData(JSONObject data) {
		infoDataJsonObject = data;
		reloadCell();
	}
	
	public JSONObject getData() {
		return infoDataJsonObject;
	}
	
	/**
	 * Only reloadCell reads this, so it must be set before setInfoData for the distance line to
	 * show it; it starts at 0, which displays as "0.0m".
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	private void reloadCell() {
		IconTextView placeText = (IconTextView) this.findViewById(rPlaceText);
		IconTextView distText = (IconTextView) this.findViewById(rDistText);
		TextView nameText = (TextView) this.findViewById(rNameText);
		ImageView photo = (ImageView) this.findViewById(rPhoto);

		// Each field has its own try, so a missing key skips only that field and the rest are
		// still filled.
		try {
            UrlImageViewHelper.setUrlDrawable(photo, infoDataJsonObject.getString("ThumbnailUrl"), R.drawable.default_guide_image, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    //show info window
                    marker.showInfoWindow();
                }
            });
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			nameText.setText(infoDataJsonObject.getString("PoiName"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The text falls back to "N/A" when DistrictName is missing (the exception is swallowed
		// silently), empty, or a JSON null, which getString returns as the text "null".
		String placeName = "N/A";
		try {
			if (!infoDataJsonObject.getString("DistrictName").equalsIgnoreCase("null") && !infoDataJsonObject.getString("DistrictName").isEmpty())
				placeName = infoDataJsonObject.getString("DistrictName");
		} catch (JSONException e) {
		}
		
		placeText.setText(placeName);
		
		// A negative distance hides the line. From 1000 up the value is shown in km with one
		// decimal, so 1234.5 becomes "1.2km", while 850 stays "850.0m".
		if (distance < 0) {
			distText.setVisibility(View.GONE);
		} else {
			distText.setVisibility(View.VISIBLE);
			String distString = "%.1f%s";
			String unit = "m";
			float shownDistance = distance;
			if (distance >= 1000) {
				unit = "km";
				shownDistance = distance / 1000f;
			}
			distText.setText(String.format(distString, shownDistance, unit));
		}
		
	}
}
