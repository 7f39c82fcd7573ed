/*
 * Binds one point-of-interest JSON object into a list row: thumbnail, status label, category
 * colour, name, district, award badge and distance from the user. The constructors only inflate
 * the layout, and reloadCell looks up the child views each time, so it must run before
 * getImageDrawable or resizeTextForEditMode. Each reload sets or hides what it touches, so a
 * recycled cell can be rebound, but the category colours change only when a CategoryId is found.
 */
package com.seltara.sections.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.mobileapp.location.TBLocationHelper;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class PoiCell extends RelativeLayout {
		
	// layout "guide_detail_cell" attr list
	private static final int view_layout = R.layout.guide_detail_cell;
	private static final int rProfile = R.id.poi_imageview;
	private static final int rStatus = R.id.poi_status;
	private static final int rCatLine = R.id.cat_color_line;
	private static final int rName = R.id.poi_name;
	private static final int rPlace = R.id.poi_fave;
	private static final int rAward = R.id.poi_award;
	private static final int rDist = R.id.poi_dist;
	private static final int rDefaultImage = R.drawable.default_guide_image;
	private TBNetworkImageView profile;
	private TextView statusTextView;
	private View catLine;
	private TextView nameTextView;
	private IconTextView placeTextView;
	private IconTextView distTextView;
	private ImageView awardImage;
	
	private Context mContext;
	
	public PoiCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		mContext = context;
	}
	
	public PoiCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		mContext = context;
	}
	
	public void reloadCell(JSONObject obj, Boolean showDistance) {
		reloadCell(obj, showDistance, false);
	}
	
	public void reloadCell(JSONObject obj, Boolean showDistance, Boolean isGuideDetail) {
		catLine = this.findViewById(rCatLine);
		profile = (TBNetworkImageView) this.findViewById(rProfile);
		statusTextView = (TextView) this.findViewById(rStatus);
		nameTextView = (TextView) this.findViewById(rName);
		placeTextView = (IconTextView) this.findViewById(rPlace);
		awardImage = (ImageView) this.findViewById(rAward);
		distTextView = (IconTextView) this.findViewById(rDist);
		
		JSONObject jsonObj = obj;
		// When neither PoiName nor Name holds a value, full details are fetched by PoiAddressId; a
		// null result becomes an empty object so every later opt call falls back to its default.
		if ((obj.isNull("PoiName")) && (obj.isNull("Name"))) {
			jsonObj = TBDataManager.getPoiDetails(obj.optString("PoiAddressId"));
			if (jsonObj == null)
				jsonObj = new JSONObject();
		}
		
		// set thumb image
		profile.setDefaultImageResId(rDefaultImage);
		try {
			// A missing ThumbnailUrl makes getString throw, and the catch sets an empty URL so a
			// previous row's URL is replaced.
			profile.setImageUrl(jsonObj.getString("ThumbnailUrl"), null);
		} catch (JSONException e1) {
			e1.printStackTrace();
			profile.setImageUrl("", null);
		}

		// set status label
		int status = jsonObj.optInt("Status");
		// A value of 1 or less hides the label; above 1, only 3, 99 and 6 get text, so for example
		// 4 leaves the label visible but empty.
		if (status > 1) {
			statusTextView.setVisibility(View.VISIBLE);
			if (status == 3)
				statusTextView.setText(mContext.getString(R.string.MyGuide_Label_Closed));
			else if (status == 99)
				statusTextView.setText(mContext.getString(R.string.MyGuide_Label_Moved));
			else if (status == 6)
				statusTextView.setText(mContext.getString(R.string.MyGuide_Label_Renovation));
			else
				statusTextView.setText("");
		} else {
			statusTextView.setText("");
			statusTextView.setVisibility(View.INVISIBLE);
		}
		
		// set category color
		try {
			// If CategoryId is missing, getString throws and the line and name keep their earlier
			// colours.
			CategoryData catData = new CategoryData(jsonObj.getString("CategoryId"));
			catLine.setBackgroundColor(catData.colorCode);
			nameTextView.setTextColor(catData.colorCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// set POI name
		String poiName = Html.fromHtml(jsonObj.optString("PoiName")).toString().replaceAll("\\<[^>]*>","");
		// Blank text, or text equal to "null" in any case, hides the name; INVISIBLE keeps its
		// space.
		if (!TextUtils.isEmpty(poiName.trim()) && !"null".equalsIgnoreCase(poiName)) {
			nameTextView.setText(poiName);
			nameTextView.setVisibility(View.VISIBLE);
		} else {
			nameTextView.setText("");
			nameTextView.setVisibility(View.INVISIBLE);
		}
		
		// set District name
		String dName = jsonObj.optString("DistrictName");
		if (!TextUtils.isEmpty(dName.trim()) && !"null".equalsIgnoreCase(dName)) {
			placeTextView.setText(dName);
			placeTextView.setVisibility(View.VISIBLE);
		} else {
			placeTextView.setText("");
			placeTextView.setVisibility(View.INVISIBLE);
		}
		
		// set award icon
		int awardResourceId = 0;
		// The list may arrive as an array or as a string of array text; a missing key gives ""
		// here, the parse throws, and subCatArray stays null.
		JSONArray subCatArray = jsonObj.optJSONArray("SubCategoryList");
		if (subCatArray == null)
			try {
				subCatArray = new JSONArray(jsonObj.optString("SubCategoryList"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		// Guide detail rows never get a badge. Each match overwrites the last, so for [BOB id,
		// MICHELIN id] the Michelin icon is shown.
		if (subCatArray != null && !isGuideDetail)
			for (int j = 0; j < subCatArray.length(); j++) {
				try {
					if (subCatArray.getString(j).equalsIgnoreCase(CategoryData.CAT_ID_BOB))
						awardResourceId = R.drawable.icon_bob;
					else if (subCatArray.getString(j).equalsIgnoreCase(CategoryData.CAT_ID_OPENRICE))
						awardResourceId = R.drawable.icon_openrice;
					else if (subCatArray.getString(j).equalsIgnoreCase(CategoryData.CAT_ID_MICHELIN))
						awardResourceId = R.drawable.icon_michelin;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		if (awardResourceId > 0) {
			awardImage.setImageResource(awardResourceId);
			awardImage.setVisibility(View.VISIBLE);
		} else {
			awardImage.setImageURI(null);
			awardImage.setVisibility(View.INVISIBLE);
		}
		
		Location userCurrentLoc = TBLocationHelper.getLocation();
		// Distance needs both a known user location and showDistance; otherwise the view is GONE.
		if (userCurrentLoc!=null && showDistance) {
			Location userLocation = userCurrentLoc;
			Location placeLocation = new Location("place");
			try {
				placeLocation.setLatitude(jsonObj.getDouble("Latitude"));
				placeLocation.setLongitude(jsonObj.getDouble("Longitude"));

				// distanceTo gives metres; from 1000 up the value is shown in km with one decimal:
				// 1534.2 prints as 1.5km, 850 as 850.0m, with the locale's decimal separator.
				float distance = placeLocation.distanceTo(userLocation);
				
				NumberFormat formatter = NumberFormat.getNumberInstance();
				formatter.setMinimumFractionDigits(1);
				formatter.setMaximumFractionDigits(1);
				String distString = "m";
				if (distance >= 1000.00) {
					distance = distance/1000;
					distString = "km";
				}
				String distance_with_unit = formatter.format(distance) + distString;

				distTextView.setText(distance_with_unit);
				distTextView.setVisibility(View.VISIBLE);
			} catch (JSONException e1) {
				// Missing Latitude or Longitude hides the distance.
				distTextView.setVisibility(View.GONE);
			}
		} else
			distTextView.setVisibility(View.GONE);
	}
	
	public Drawable getImageDrawable() {
		return profile.getDrawable();
	}
	
	public void resizeTextForEditMode(Boolean isEditMode) {
		if (isEditMode) {
			// In edit mode the name is padded on the right by the drag handle width so its text
			// stops short of the handle.
			int deleteButtonWidth = (int) getResources().getDimension(R.dimen.guide_item_drag_handle_width);
			nameTextView.setPadding(0, 0, deleteButtonWidth, 0);
		} else
			nameTextView.setPadding(0, 0, 0, 0);
	}
}
