/*
 * A home-screen list cell that inflates a POI card layout and then fills it from a JSON item
 * passed to initData. initData picks where the POI details come from. It uses the item itself when
 * it carries "PoiName", otherwise the cached details for its "PoiAddressId", otherwise an online
 * "GetPoiDetails" request whose response reaches setupLayout later. setupLayout colours the
 * category ribbon, sets the name, district and thumbnail, and wires a tap that hands the original
 * item to the listener stored by initData. The greeting line is set separately through
 * setGreeting.
 */
package com.seltara.sections.home;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.FixedWidthAspectRatioFrameLayout;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.sections.home.component.HomeResponseListener;
import com.seltara.sections.usefulinfo.component.FixedSizeRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScrollListPOICell extends RelativeLayout {

	// Layout Res ID
	private static final int view_layout = R.layout.guide_detail_cell;

	/**
	 * IDs of child views inside the inflated layout, resolved once in inflateLayout. Though rPlace
	 * refers to poi_fave, the view it finds shows the district name.
	 */
	private static final int rPOICell = R.id.guide_detail_poicell;
	private static final int rName = R.id.poi_name; // TextView
	private static final int rPlace = R.id.poi_fave;
	private static final int rProfile = R.id.poi_imageview;
	private static final int rCatLine = R.id.cat_color_line;
	private static final int rDist = R.id.poi_dist;
	private static final int rGreetingMsg = R.id.guide_detail_cell_greeting; // TextView

	/**
	 * Colour strip whose background is set from the POI's category in setupLayout.
	 */
	private View _leftRibbon;
	/**
	 * Stored by initData and read only when the cell is tapped, so it must be passed before the
	 * user can click.
	 */
	private HomeResponseListener _listener;
	private FixedWidthAspectRatioFrameLayout _poiCellView;

	private FixedSizeRelativeLayout _btnMore;
	private TextView _tvGreeting;
	private TextView _tvTitle;
	private IconTextView _tvContent;
	private TBNetworkImageView _mainImageView;

	public HomeScrollListPOICell(Context context) {
		super(context);
		inflateLayout(context);
	}

	public HomeScrollListPOICell(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Check and extract Attribute
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	public HomeScrollListPOICell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Check and extract Attribute
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	private void setAttributes(Context context, AttributeSet attrs) {
	}

	/**
	 * The layout is inflated with attachToRoot true, so lookups through mView and through this
	 * search the same tree. If no inflater is returned, every view field stays null and later
	 * calls will fail on them.
	 */
	private void inflateLayout(Context context) {
		// Inflate the layout
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			View mView = mInflater.inflate(view_layout, this, true);
			_tvTitle = (TextView) mView.findViewById(rName);
			_tvContent = (IconTextView) mView.findViewById(rPlace);
			_mainImageView = (TBNetworkImageView) mView.findViewById(rProfile);
			_tvGreeting = (TextView) findViewById(rGreetingMsg);
			_poiCellView = (FixedWidthAspectRatioFrameLayout) findViewById(rPOICell);
			IconTextView poiDist = (IconTextView) findViewById(rDist);
			// This cell never shows a distance, so that view is always hidden.
			poiDist.setVisibility(View.GONE);
			_leftRibbon = mView.findViewById(rCatLine);
		}
	}

	/**
	 * A null item hides the whole card and fills nothing. Otherwise the layout is filled either
	 * right away or, when the details must be fetched, once the online response arrives.
	 */
	public void initData(final JSONObject dataObj, Boolean isPOI,
			HomeResponseListener listener) throws JSONException {
		_listener = listener;
		if (dataObj == null) {
			_poiCellView.setVisibility(View.GONE);
		} else {
			JSONObject localPoi;
			// isNull is true both for a missing key and for JSON null, so only an item that
			// already names its POI skips the lookups.
			if (!dataObj.isNull("PoiName")) {
				localPoi = dataObj;
			} else {
				localPoi = TBDataManager.getPoiDetails(dataObj
						.optString("PoiAddressId"));
				if (localPoi == null) {
					String poiAddrId = dataObj.optString("PoiAddressId");
					String poiId = dataObj.optString("PoiId");
					if (poiAddrId != null) {
						// The request carries the login token along with the address id and POI id
						// taken from the item.
						JSONObject params = new JSONObject();
						params.put("LoginToken", DCAccountManager.getInstance()
								.getLoginToken());
						params.put("PoiAddressId", poiAddrId);
						params.put("PoiId", poiId);

						// fetch the POI details online, then set up the layout
						TBDataManager.callOnlineAPI("GetPoiDetails", params,
								new TBResponse() {

									@Override
									public void resultFalseHandler(
											String toastText) {
										Log.d("View",
												"HomeScrollList - resultFalseHandler:"
														+ toastText);
									}

									@Override
									public void onErrorResponse(
											VolleyError error) {
										Log.d("View",
												"HomeScrollList - onErrorResponse:"
														+ error);
									}

									@Override
									public void onResponse(JSONObject response) {
										Log.d("View",
												"HomeScrollList - onResponse:");
										// The server names the field "Name", so it is copied to
										// "PoiName", the key setupLayout reads the title from.
										JSONObject localPoi = response
												.optJSONObject("PoiDetails");
										if (localPoi != null) {
											try {
												localPoi.put("PoiName",
														localPoi
																.optString("Name"));
												// The original item, not the fetched details, is
												// passed on, so taps report what the caller gave
												// initData.
												setupLayout(localPoi, dataObj);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

								});
						// Returning here skips the synchronous fill. Until the response arrives
						// the cell stays as inflated, and on failure or a missing "PoiDetails" it
						// stays that way, with only a log line.
						return;
					}
					localPoi = new JSONObject();
				}
			}
			setupLayout(localPoi, dataObj);
		}
	}

	/**
	 * INVISIBLE keeps the greeting's space in the layout, whereas GONE would collapse it. A null
	 * isShow throws NullPointerException when it is unboxed.
	 */
	public void setGreeting(String str, Boolean isShow) {
		Log.d("HomePageTesting", "Show the text:" + str);
		_tvGreeting.setText(str);
		if (isShow) {
			_tvGreeting.setVisibility(View.VISIBLE);
		} else {
			_tvGreeting.setVisibility(View.INVISIBLE);
		}
		_tvGreeting.invalidate();
	}

	private void setupLayout(JSONObject localPoi, final JSONObject dataObj)
			throws JSONException {
		// The category id falls back to the cached details for the item's address id, so items
		// without "CategoryId" still get a ribbon colour.
		String categoryIdString = localPoi.optString("CategoryId");
		// if categoryId is empty, take it from the cached POI details
		if (DCGlobal.DCData.isStringNull(categoryIdString)) {
			JSONObject poi = TBDataManager.getPoiDetails(dataObj
					.optString("PoiAddressId"));
			if (poi != null) {
				categoryIdString = poi.optString("CategoryId");
			}
		}
		CategoryData catData = new CategoryData(categoryIdString);
		_leftRibbon.setBackgroundColor(catData.colorCode);
		// Name, district and thumbnail are filled only at runtime, not in the layout editor. The
		// ribbon and tap handler are set in both cases.
		if (!isInEditMode()) {
			_tvTitle.setText(Html.fromHtml(localPoi.optString("PoiName"))
					.toString());

			// When the cache holds details for this address id, they replace localPoi for the
			// district and thumbnail. The title has already been taken from the earlier object.
			String aId = localPoi.optString("PoiAddressId");
			if (aId != null) {
				JSONObject poiDetail = TBDataManager.getPoiDetails(aId);
				if (poiDetail != null) {
					localPoi = poiDetail;
				}
			}

			// the content is DistrictName
			try {
				// The district view has three cases: a value isStringNull rejects is made
				// INVISIBLE, the literal text "null" (any case) is made GONE, and anything else is
				// shown.
				if (DCGlobal.DCData.isStringNull(localPoi.optString("DistrictName"))) {
					_tvContent.setVisibility(View.INVISIBLE);
				} else if (localPoi.getString("DistrictName").equalsIgnoreCase(
						"null")) {
					_tvContent.setVisibility(View.GONE);
				} else {
					_tvContent.setText(localPoi.getString("DistrictName"));
					_tvContent.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				_tvContent.setVisibility(View.GONE);
			}
			// getString throws when "ThumbnailUrl" is missing, which propagates out of
			// setupLayout. On the online path it is caught and printed in the response handler.
			_mainImageView.setImageUrl(localPoi.getString("ThumbnailUrl"),
					VolleyImageCache.getInstance().getImageLoader());
		}
		// The tap target is the inner linear layout, and it reports the item exactly as initData
		// received it.
		LinearLayout ll = (LinearLayout) findViewById(R.id.guide_detail_cell_linear);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_listener.onScrollItemClick(dataObj);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
