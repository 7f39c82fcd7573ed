/*
 * Shows one search-result row for a point of interest. setData stores a JSONObject, and
 * reloadViewData fills the address or venue, the phone number and the category colours from it.
 * Rows whose value is missing or blank are hidden, using the NA text as the marker.
 * showExtensionView toggles the outlet-count bar, and showSubContent toggles the detail panel that
 * isDetailOpened reads back. Taps on the detail link reach the caller with the whole cell as the
 * view, so a handler can call getCellData.
 */
package com.elrevik.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.CategoryData;
import com.seltara.sections.poi.PoiCell;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultMainCell extends RelativeLayout {
	private static final int view_layout = R.layout.search_result_main_cell;
	private static final int rContent = R.id.cell_content;
	private static final int rSubContent = R.id.cell_child;
	private static final int rChildeCount = R.id.child_count_text;
	private static final int rArrowBg = R.id.badge_img;
	private static final int rPlace = R.id.poi_fave;
	private static final int rSubDetail = R.id.guideplan_poi_item_detail_view;
	private static final int rSubAddress = R.id.guideplan_poi_item_address;
	private static final int rSubTel = R.id.guideplan_poi_item_tel;
	private static final int rSubTime = R.id.guideplan_poi_item_hours;
	private static final int rViewDetail = R.id.guideplan_poi_item_show_detail_text;

	/**
	 * Serves as the text shown for a missing value and as the marker that hides the address or
	 * phone row, so a stored value of exactly "N/A" is hidden too.
	 */
	private final String NA = "N/A";

	public PoiCell cellContent;
	private View childContent;
	private TextView childCountTextView;
	private ImageView arrowView;
	private Context mContext;
	private JSONObject data;
	/**
	 * Keeps the label text from the inflated layout so reloadViewData can restore it after an
	 * events row swapped in the venue label, for example when the cell is filled again.
	 */
	private CharSequence addressLabelText;

	public SearchResultMainCell(Context context) {
		super(context);
		initView(context);
	}

	public SearchResultMainCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public SearchResultMainCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	/**
	 * All three constructors share this setup; the layout is attached to this view, so the lookups
	 * below find the inflated parts.
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		this.cellContent = (PoiCell) this.findViewById(rContent);
		this.childContent = this.findViewById(rSubContent);
		this.childCountTextView = (TextView) this.findViewById(rChildeCount);
		this.arrowView = (ImageView) this.findViewById(rArrowBg);
		this.addressLabelText = ((TextView) this
				.findViewById(R.id.guideplan_poi_item_address_label)).getText();
	}

	/**
	 * isExpanded picks the collapse or the expand string, and the first "%d" in it is replaced by
	 * value, so value 3 turns "%d" into "3"; when isShow is false the other arguments are ignored.
	 */
	public void showExtensionView(Boolean isShow, int value,
			Boolean isExpanded) {
		if (isShow) {
			this.childContent.setVisibility(View.VISIBLE);
			if (isExpanded == false) {
				String showAllString = mContext
						.getString(R.string.MyGuide_Title_ExpandToShowPOIOutlets);
				showAllString = showAllString.replaceFirst("%d", value + "");
				this.childCountTextView.setText(showAllString);
			} else {
				String showAllString = mContext
						.getString(R.string.MyGuide_Title_HideOutlets);
				showAllString = showAllString.replaceFirst("%d", value + "");
				this.childCountTextView.setText(showAllString);
			}

		} else {
			this.childContent.setVisibility(View.GONE);
		}
	}

	public JSONObject getCellData() {
		return this.data;
	}

	/**
	 * Paints the colour line, the detail panel and the count bar with the category colour from
	 * CategoryData, then sets the category's arrow mask image.
	 */
	private void setCellCategory(String catId) {
		View v = cellContent.findViewById(R.id.cat_color_line);
		View details = this.findViewById(rSubDetail);
		CategoryData data = new CategoryData(catId);
		Log.i(this.getClass().getName(), "ColorCode:" + data.colorCode);
		v.setBackgroundColor(data.colorCode);
		details.setBackgroundColor(data.colorCode);
		childContent.setBackgroundColor(data.colorCode);
		arrowView.setImageDrawable(getContext().getResources().getDrawable(
				data.topArrowMask));
	}

	public void setText(String text) {
		this.childCountTextView.setText(text);
	}

	public void setData(JSONObject data) {
		this.data = data;
		this.reloadViewData();
	}

	private void reloadViewData() {

		LinearLayout addressLayout = (LinearLayout) this
				.findViewById(R.id.guideplan_poi_item_address_layout);
		LinearLayout telLayout = (LinearLayout) this
				.findViewById(R.id.guideplan_poi_item_tel_layout);
		// A previous fill may have hidden these rows, so both are made visible before the new
		// values are checked.
		addressLayout.setVisibility(View.VISIBLE);
		telLayout.setVisibility(View.VISIBLE);

		TextView address = (TextView) this.findViewById(rSubAddress);
		TextView tel = (TextView) this.findViewById(rSubTel);

		String s = null;

		try {
			
			// Events read the optional PoiVenue field, where a missing value gives an empty string
			// and then NA; other categories need Address, and getString throws when it is absent,
			// which the catch also turns into NA.
			if(data.optString("CategoryId").equals(CategoryData.CAT_ID_EVENTS))
			{
				TextView addressTView = (TextView)findViewById(R.id.guideplan_poi_item_address_label);
				addressTView.setText(mContext.getResources().getString(R.string.MoodSwing_Venue));
				s = data.optString("PoiVenue");
			}else
			{
				((TextView) findViewById(R.id.guideplan_poi_item_address_label)).setText(addressLabelText);
				s = data.getString("Address");
			}
			// JSONObject.getString returns the text "null" for a JSON null, so that text counts as
			// empty.
			if (s.equalsIgnoreCase("null") || TextUtils.isEmpty(s)) {
				s = NA;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = NA;
		} finally {
			address.setText(s);
			if (s.equals(NA)) {
				addressLayout.setVisibility(View.GONE);
			}
		}

		// Same pattern as the address: a missing, empty or "null" Tel becomes NA, gets black text
		// and has its row hidden in the finally block.
		try {
			s = data.getString("Tel");
			Log.i(this.getClass().getName(),
					mContext.getString(R.string.MoodSwing_Tel) + s);

			if (s.equalsIgnoreCase("null") || TextUtils.isEmpty(s)) {
				s = NA;
				tel.setTextColor(mContext.getResources().getColor(
						R.color.tb_black));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = NA;
			tel.setTextColor(mContext.getResources().getColor(
					R.color.tb_black));
		} finally {
			tel.setText(s);
			if (s.equals(NA)) {
				telLayout.setVisibility(View.GONE);
			}
		}

		// If CategoryId is missing, the exception is only logged and the colours from any earlier
		// fill stay.
		try {
			this.setCellCategory(data.getString("CategoryId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public JSONObject getData() {
		return this.data;
	}

	public Boolean isDetailOpened() {

		View layout = this.findViewById(rSubDetail);
		if (layout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When showing again, the place view is made visible only if its icon text is non-empty;
	 * otherwise its visibility stays as it was.
	 */
	public void hidePlace(Boolean isHide) {
		if (isHide) {
			IconTextView placeTextView = (IconTextView) this
					.findViewById(rPlace);
			placeTextView.setVisibility(View.INVISIBLE);
		} else {
			IconTextView placeTextView = (IconTextView) this
					.findViewById(rPlace);
			if (!TextUtils.isEmpty(placeTextView.getIconTextView().getText()
					.toString()))
				placeTextView.setVisibility(View.VISIBLE);
		}

	}

	public void showSubContent(Boolean isShow) {

		View layout = this.findViewById(rSubDetail);
		if (isShow) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The wrapper hands this cell, not the tapped text, to the listener; with a null listener taps
	 * do nothing.
	 */
	public void setViewDetailListener(final View.OnClickListener listener) {
		View viewDetail = this.findViewById(rViewDetail);
		viewDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null)
					listener.onClick(SearchResultMainCell.this);
			}
		});
	}

	public int getShowAllVisibility() {
		return this.childContent.getVisibility();
	}

}
