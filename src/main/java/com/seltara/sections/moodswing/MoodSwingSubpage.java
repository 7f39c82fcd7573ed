/*
 * A custom layout that inflates the mood swing detail layout into itself and fills it from one
 * place-of-interest record given as a string map. refreshView reads keys such as Name, CategoryId,
 * DistrictName, Address, PoiVenue, Tel, Latitude, Longitude, OpeningHours, HowToGetThere and
 * ThumbnailUrl. The value "N/A" marks a missing field, and the matching row or label is hidden or
 * replaced. The category colour tints the title and the colour bar. The distance to the user comes
 * from CoreActivity's current location and is shown in metres or whole kilometres.
 */
package com.seltara.sections.moodswing;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.TBNetworkImageView;

import java.util.HashMap;

public class MoodSwingSubpage extends RelativeLayout {
	
	private Context parentContext;
	private String telString;
	

	/**
	 * Each of the three constructors inflates the same layout with attachToRoot true, so its views
	 * become children of this view and the findViewById calls in refreshView can resolve them.
	 */
	public MoodSwingSubpage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parentContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_moodswing, this, true);
	}

	public MoodSwingSubpage(Context context, AttributeSet attrs) {
		super(context, attrs);
		parentContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_moodswing, this, true);
	}

	public MoodSwingSubpage(Context context) {
		super(context);
		parentContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_moodswing, this, true);
	}
	
	public void refreshView(HashMap<String, String> poiDataHashMap) {
		Log.d("TBDB_MoodSwing", "MoodSwing - "+poiDataHashMap);
		TextView titleTextView = (TextView)findViewById(R.id.moodSwingInfoPlaceName);
		// Html.fromHtml(...).toString() turns entities into characters and drops tags, so the
		// title gets plain text, not styled text.
		titleTextView.setText( Html.fromHtml(poiDataHashMap.get("Name") ).toString() );
		// The category id from the map decides the colour, which is applied to both the title text
		// and the bar behind it.
		CategoryData catData = new CategoryData(poiDataHashMap.get("CategoryId"));
		titleTextView.setTextColor(catData.colorCode);
		RelativeLayout colorBar = (RelativeLayout)findViewById(R.id.moodSwingInfoColorBar);
		colorBar.setBackgroundColor(catData.colorCode);
		TextView districtTextView = (TextView)findViewById(R.id.moodSwingInfoDistrict);
		districtTextView.setText(poiDataHashMap.get("DistrictName"));
		
		ImageView distractIconImageView = (ImageView)findViewById(R.id.moodSwingInfoPlaceIcon);
		
		// Both branches set visibility, so a view refreshed again after an "N/A" district shows
		// its district row once more. A missing DistrictName key would throw here, because equals
		// is called on the map value.
		if(poiDataHashMap.get("DistrictName").equals("N/A")){
			districtTextView.setVisibility(View.GONE);
			distractIconImageView.setVisibility(View.GONE);
		}else{
			districtTextView.setVisibility(View.VISIBLE);
			distractIconImageView.setVisibility(View.VISIBLE);
		}
		
		
		
		TextView faveCountTextView = (TextView)findViewById(R.id.moodSwingInfoFavCount);
		// The favourite count and its icon are hidden on every refresh, whatever the map holds.
		faveCountTextView.setVisibility(View.GONE);
		ImageView faveCountImage =(ImageView)findViewById(R.id.ImageView02);
		faveCountImage.setVisibility(View.GONE);

		TextView addressTextView = (TextView)findViewById(R.id.moodSwingInfoAddress);
		String addr = poiDataHashMap.get("Address"); 
		// A missing Address is treated like "N/A". In that case the label above the address is
		// changed to the venue string, and the PoiVenue value is shown instead.
		if (addr == null) { addr = "N/A"; }
		if (addr.equals("N/A")) {
			TextView addressTextTitleView = (TextView)findViewById(R.id.poi_expired_textview);
			addressTextTitleView.setText(this.getResources().getString(R.string.MoodSwing_Venue));
			addr = poiDataHashMap.get("PoiVenue");
		} 
		addressTextView.setText(addr);
		
		
		TextView phoneTextView = (TextView)findViewById(R.id.moodSwingInfoTel);
		telString = poiDataHashMap.get("Tel");
		phoneTextView.setText(telString);
		
		LinearLayout distantLayout = (LinearLayout)findViewById(R.id.moodSwing_distanceLayout);
		// INVISIBLE keeps the distance row's space in the layout. It is used when either
		// coordinate is "N/A" or no user location is known yet.
		if(	poiDataHashMap.get("Latitude").equals("N/A") || 
			poiDataHashMap.get("Longitude").equals("N/A") ||
			CoreActivity.getInstance().getUserLocation() == null 
			){
			distantLayout.setVisibility(View.INVISIBLE);
		}else{
			Double lat 	= Double.parseDouble(poiDataHashMap.get("Latitude").toString());
			Double lon 	= Double.parseDouble(poiDataHashMap.get("Longitude").toString());
			// A Location built with an empty provider name is only a holder for the coordinates
			// that distanceTo needs.
			android.location.Location poiLocation = new android.location.Location("");
			poiLocation.setLatitude(lat);
			poiLocation.setLongitude(lon);
			TextView disText = (TextView)findViewById(R.id.distantTextView);
			String valueString = "m";
			// distanceTo returns metres as a float, which is rounded to an int. Example: 850.4
			// gives "850m". 2499.6 rounds to 2500, then 2500/1000 gives "2km" by integer division.
			// Exactly 1000 stays "1000m", because the test is strictly greater.
			int distantInInt = Math.round(poiLocation.distanceTo(CoreActivity.getInstance().getUserLocation()));
			if(distantInInt>1000){
				distantInInt = distantInInt/1000;
				valueString = "km";
			}
			disText.setText(String.valueOf(distantInInt)+valueString);
		}

		
		
		TextView hoursTextView = (TextView)findViewById(R.id.moodSwingInfoHours);
		hoursTextView.setText(poiDataHashMap.get("OpeningHours"));

	    
		TextView htgtTextView = (TextView)findViewById(R.id.moodSwingInfoHTGT);
	    // "N/A".equals(...) does not throw on a missing key. Here the whole how-to-get-there block
	    // is hidden, and otherwise the HTML is kept as styled text.
	    if("N/A".equals(poiDataHashMap.get("HowToGetThere"))){
	    	RelativeLayout howToGetThere = (RelativeLayout)findViewById(R.id.moodSwingHowToGet);
	    	howToGetThere.setVisibility(View.GONE);
	    }else{
	    	htgtTextView.setText( Html.fromHtml(poiDataHashMap.get("HowToGetThere") ) );
	    }
		
		TBNetworkImageView topImageView = (TBNetworkImageView) this.findViewById(R.id.moodSwingInfoImageTop);
		// The default image resource is set first, then the thumbnail URL is handed to the view
		// together with the shared Volley image loader.
		topImageView.setDefaultImageResId(R.drawable.default_guide_image);
		topImageView.setImageUrl(poiDataHashMap.get("ThumbnailUrl"), VolleyImageCache.getInstance().getImageLoader());

	}

}
