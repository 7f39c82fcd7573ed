/*
 * Fills a Google Maps info window for a journal entry: its name, check-in place, a photo, fave and
 * comment counts, and the journal date formatted by TBDateFormatter. The constructor inflates the
 * layout. Content arrives through the constructor or setInfoData, and each of these reruns
 * reloadCell. setMarker supplies the marker that the image callback reopens.
 */
package com.seltara.sections.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.ui.IconTextView;
import com.google.android.gms.maps.model.Marker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalDetailMapInfoWindow extends RelativeLayout {
	private static final int rMainLayout = R.layout.journal_detail_map_info_window;
	private static final int rPhoto = R.id.journal_detail_photoView;
	private static final int rNameText = R.id.name_textView;
	private static final int rTimeText = R.id.time_textView;
	private static final int rPlaceText = R.id.place;
	private static final int rFaveIconText = R.id.fave;
	private static final int rCommentText = R.id.comment;

    private JSONObject infoDataJsonObject;
	private Marker marker;

	public JournalDetailMapInfoWindow(Context context, JSONObject data) {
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

	private void reloadCell() {
		TextView nameText = (TextView) this.findViewById(rNameText);
		TextView timeText = (TextView) this.findViewById(rTimeText);
		IconTextView placeText = (IconTextView) this.findViewById(rPlaceText);
		IconTextView faveIconText = (IconTextView) this.findViewById(rFaveIconText);
		IconTextView commentText = (IconTextView) this.findViewById(rCommentText);
		ImageView imagePhoto = (ImageView) this.findViewById(rPhoto);

		// All fields share one try block, so the first missing key or bad value stops the fill at
		// that point and is only logged; a missing PhotoList, for example, leaves the fave,
		// comment and time fields unset.
		try {
			nameText.setText(infoDataJsonObject.getString("JournalName"));
			
			JSONObject poiJsonObject = null;
			// Place and photo are set only when CheckinPoi is present and not JSON null. Its value
			// is read as a string and parsed again, which works whether it is stored as a nested
			// object or as JSON text.
			if (infoDataJsonObject.isNull("CheckinPoi") == false) {
				poiJsonObject = new JSONObject(infoDataJsonObject.getString("CheckinPoi"));
				placeText.setText(poiJsonObject.getString("PoiName"));
			
				String imagePath = null;
				JSONArray images = infoDataJsonObject.getJSONArray("PhotoList");
				// Photo priority is the first photo's LocalPath, then its ServerPath; the POI's
				// ThumbnailUrl is used only when there are no photos at all. If both paths are
				// empty, imagePath stays null and the default journal background shows.
				if (images != null && images.length() > 0) {
					JSONObject imageObj = images.getJSONObject(0);
					
					if (!imageObj.optString("LocalPath").isEmpty())
						imagePath = imageObj.optString("LocalPath");
					else if (!imageObj.getString("ServerPath").isEmpty())
						imagePath = imageObj.getString("ServerPath");
				} else if (poiJsonObject.isNull("ThumbnailUrl") == false) {
					imagePath = poiJsonObject.getString("ThumbnailUrl");
				}
				Log.d("InfoBackground", String.valueOf(imagePath));
				// Once the image loads, the callback redraws the info window snapshot, so marker
				// must already be set.
				UrlImageViewHelper.setUrlDrawable(imagePhoto, imagePath, R.drawable.default_journal_background, new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        //show info window
                        marker.showInfoWindow();
                    }
                });
				
			}
			
			faveIconText.setText(infoDataJsonObject.getString("FaveCount"));
			// Shows how many comments there are, not their text.
			commentText.setText(infoDataJsonObject.getJSONArray("CommentList").length() + "");

			Date date = DCGlobal.DCData.getDateFromJSONDate(infoDataJsonObject.getString("JournalDate"));
            String time = TBDateFormatter.getGernalMinuteFormat(getContext(), date);
			
			timeText.setText(time);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
