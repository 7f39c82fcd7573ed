/*
 * Builds the custom view shown in a Google Maps info window for a coupon location: the constructor
 * inflates the layout into this RelativeLayout, and reloadCell fills the photo from imgPath, the
 * company name, and the "address" field of the JSON data. Callers attach the marker with setMarker
 * and pass content through setInfoData, which redraws the cell each time; getData returns the JSON
 * the window was last given.
 */
package com.seltara.sections.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.google.android.gms.maps.model.Marker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EcouponMapInfoWindow extends RelativeLayout {
	private static final int rMainLayout = R.layout.ecoupon_map_info_window;
	private static final int rPhoto = R.id.info_photo;
	private static final int rNameText = R.id.name_text;
    private static final int rAddressText = R.id.address_text;
	
	private String imgPath;
	private String companyName;
	private JSONObject data;
    private Marker marker;
	
	public EcouponMapInfoWindow(Context context, JSONObject data) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(rMainLayout, this, true);

        this.data = data;
		// The cell is filled right away only when data is given; imgPath and companyName are
		// assigned only by setInfoData.
		if (data != null)
			reloadCell();
	}

    public void setInfoData(String imgPath, String companyName, JSONObject data) {
        this.imgPath = imgPath;
        this.companyName = companyName;
        this.data = data;
        reloadCell();
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

	public JSONObject getData() {
		return this.data;
	}

	private void reloadCell() {
		ImageView photo = (ImageView)this.findViewById(rPhoto);
		TextView nameText = (TextView)this.findViewById(rNameText);
        TextView addressText = (TextView)this.findViewById(rAddressText);
		
		// Maps draws an info window as a snapshot, so the marker's window is shown again once the
		// photo arrives to pick it up. setMarker must have been called before the load finishes;
		// until then the default guide image is shown.
		UrlImageViewHelper.setUrlDrawable(photo, imgPath, R.drawable.default_guide_image, new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                //show info window
                marker.showInfoWindow();
            }
        });
		
		nameText.setText(companyName);
        try {
            // A missing "address" key throws; the exception is only logged and the address text is
            // left unchanged.
            addressText.setText(data.getString("address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
