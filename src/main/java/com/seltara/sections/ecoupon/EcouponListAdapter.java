/*
 * Backs a ListView of coupon rows with a JSONArray of coupon objects, binding each row's company,
 * name, image, expiry, quota and download count in getView. The constructor flags fix the row
 * shape: in specify mode each entry wraps the coupon under "coupon" with the company under "name",
 * and in basket mode the company comes from the coupon's "brand" and a basket cell layout is used.
 * setEcouponList and addEcouponList swap in a fresh copied array and refresh the list. In edit
 * mode each row slides aside to expose a delete button that removes the coupon through
 * EcouponManager and then drops it from the list.
 */
package com.seltara.sections.ecoupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.Global;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponListAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray ecouponList;
	/**
	 * Set once by the constructor; together these choose the cell layout and where the company
	 * name is read from.
	 */
	private Boolean isSpecifyList = false;
	private Boolean isBasket = false;
	/**
	 * Read on each getView, and setIsEditMode does not refresh the list, so a change only shows
	 * once the rows are rebound, for example after notifyDataSetChanged.
	 */
	private Boolean isEditMode = false;
	/**
	 * Shared by all rows: set through setCompanyName, but in specify or basket mode getView
	 * overwrites it with each row's own company, so it keeps the value from the last bound row.
	 */
	private String companyName;
	
	private final static int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;

	public EcouponListAdapter(Context context, Boolean isSpecifyList, Boolean isBasket) {
		super();
		this.mContext = context;
		this.isSpecifyList = isSpecifyList;
		this.isBasket = isBasket;
		this.ecouponList = new JSONArray();
	}
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	/**
	 * Replaces the list with a new array holding the same elements in order, then refreshes; a
	 * null argument leaves both the current list and the view untouched. Later additions to the
	 * caller's array do not change getCount.
	 */
	public void setEcouponList(JSONArray couponList) {

		if (couponList != null) {
			JSONArray tmpCouponList = new JSONArray();

			for (int i = 0; i < couponList.length(); i++) {
				try {
					tmpCouponList.put(couponList.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			this.ecouponList = tmpCouponList;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live array rather than a copy, so changes made through it do not refresh the
	 * view.
	 */
	public JSONArray getEcouponList() {
		return this.ecouponList;
	}

	public void setIsEditMode(Boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public JSONObject getObjectByPosition(int position) throws JSONException {
		return this.ecouponList.getJSONObject(position);
	}

	/**
	 * Replaces the entry at position without refreshing the view; per org.json, an index past the
	 * end pads the gap with nulls and a negative index throws JSONException.
	 */
	public void setObjectAtPosition(JSONObject data, int position) throws JSONException {
		this.ecouponList.put(position, data);
	}

	@Override
	public int getCount() {
		return this.ecouponList.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return this.ecouponList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		// A recycled row is reused as it is; isBasket is fixed per adapter, so a recycled view
		// already has the right layout.
		if (view == null) {
			view = isBasket ? 
					inflater.inflate(R.layout.ecoupon_basket_cell, null) : 
						inflater.inflate(R.layout.ecoupon_cell, null);
			
		}
		
		try {
			// Grab the row data
			JSONObject data = this.ecouponList.getJSONObject(position);
			
			// Specify entries look like {name, coupon}: the company comes from the wrapper, and
			// the rest of the row binds to the inner coupon.
			if (isSpecifyList) {
				this.companyName = data.optString("name");
				data = data.optJSONObject("coupon");
			}
			
			if (isBasket) {	
				this.companyName = data.optJSONObject("brand").optString("name");
			}
			
			TextView tv_companyName = (TextView) view.findViewById(R.id.ecoupon_company_name);		
			
			// The company line is hidden when no company name is known, whether it is null or an
			// empty string.
			if (tv_companyName != null && (this.companyName == null || this.companyName.isEmpty())) {
				tv_companyName.setVisibility(View.GONE);
			} else {
				tv_companyName.setText(this.companyName);
				tv_companyName.setVisibility(View.VISIBLE);
			}
			
			TextView tv_couponName = (TextView) view.findViewById(R.id.ecoupon_name);
			
			if (tv_couponName != null && data.optString("name") != null) {
				tv_couponName.setText(data.optString("name"));
				tv_couponName.setVisibility(View.VISIBLE);
			} else {
				tv_couponName.setVisibility(View.GONE);
			}
			
			TBNetworkImageView _imgView = (TBNetworkImageView) view.findViewById(R.id.ecoupon_imageview);
			if (_imgView != null) {
				try {
					// A missing imgpath only skips the image; this inner catch lets the rest of
					// the row keep binding.
					_imgView.setImageUrl(data.getString("imgpath"), null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			LinearLayout availableUntilContainer = (LinearLayout) view.findViewById(R.id.ecoupon_available_until_container);
			if (availableUntilContainer != null) {
				// Only the first ten characters go to convertDateStr. The length check keeps
				// substring(0,10) from throwing, and shorter values hide the expiry row instead.
				if (data.optString("expirytime").length() >= 10) {
					TextView tv_available_until = (TextView) view.findViewById(R.id.ecoupon_available_until);
					tv_available_until.setText(TBDataManager.convertDateStr(mContext, data.getString("expirytime").substring(0,10)));
					availableUntilContainer.setVisibility(View.VISIBLE);
				} else {
					availableUntilContainer.setVisibility(View.GONE);
				}
			}
			
			LinearLayout quotaContainer = (LinearLayout) view.findViewById(R.id.ecoupon_quota_container);
			if (quotaContainer != null) {
				// optInt yields 0 for a missing or non-numeric limit, so only a positive limit
				// shows the quota row; a limit of 50, for example, is displayed as the text 50.
				if (data.optInt("limit") > 0) {
					TextView tv_quota = (TextView) view.findViewById(R.id.ecoupon_quota);	
					tv_quota.setText(data.optString("limit"));
					quotaContainer.setVisibility(View.VISIBLE);
				} else {
					quotaContainer.setVisibility(View.GONE);
				}
			}
			
			LinearLayout downloadedContainer = (LinearLayout) view.findViewById(R.id.ecoupon_downloaded_container);
			if (downloadedContainer != null) {
				// isNull is true for a missing key or a JSON null; any other value, including 0,
				// shows the downloaded row.
				if (!data.isNull("download_count")) {
					TextView tv_downloadBy = (TextView) view.findViewById(R.id.ecoupon_downloaded);
					tv_downloadBy.setText(data.optString("download_count"));
					downloadedContainer.setVisibility(View.VISIBLE);
				} else {
					downloadedContainer.setVisibility(View.GONE);
				}
			}
			
			LinearLayout detailsContainer = (LinearLayout) view.findViewById(R.id.ecoupon_details);
			if (detailsContainer != null) {
				// Edit mode shifts the details left by the delete icon width to uncover the delete
				// button. The else resets the offset to 0 because a recycled row may still be
				// shifted.
				if (isEditMode) {
					detailsContainer.setX(-mContext.getResources().getDimension(R.dimen.item_delete_icon_width));
					View deleteButton = view.findViewById(R.id.delete_button);
					// A new listener is attached on every bind, so a recycled button refers to
					// this row's position.
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// position is the index captured when this row was bound. On
								// success, the entry with that coupon's id is dropped.
								final String couponId = getObjectByPosition(position).getString("id");
								// The list changes only in onResponse, after the manager reports
								// the removal; on error the base handler is called with the
								// adapter's context.
								EcouponManager.removeCouponById(mContext, couponId, new EcouponCallBack() {
									@Override
									public void onResponse(JSONArray ecouponArray, JSONObject ecouponDict, String serverUpdateDate, int serverCount) {		
										JSONArray newCouponList = new JSONArray();
										
										// Copies every entry except the removed coupon into a
										// new array.
										for (int i = 0; i < ecouponList.length(); i++) {
											JSONObject entry = ecouponList.optJSONObject(i);
											if (entry == null || !couponId.equals(entry.optString("id"))) {
												try {
													newCouponList.put(ecouponList.get(i));
												} catch (JSONException e) {
													e.printStackTrace();
												}										
											}
										}
										
										ecouponList = newCouponList;		
										notifyDataSetChanged();
									}
					    			
									@Override
									public void onErrorResponse(Context context, String errorCode, Boolean showErrorDialog){
										super.onErrorResponse(mContext, errorCode, showErrorDialog);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
								// A row without a readable id never reaches the manager, and the
								// user sees the generic unknown-error alert instead.
								Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
							}
						}
					});
				
				} else {
					detailsContainer.setX(0);
				}
			}
			
		} catch (JSONException e) {
			// Reached when the entry is not a JSON object or expirytime fails getString. Views
			// bound before that step keep their new values, and later ones keep the values from
			// the recycled row.
			e.printStackTrace();
		}
		
		return view;
	}


	/**
	 * Builds a new array with the current entries first and couponList's after them, so 3 existing
	 * plus 2 new gives 5 rows, then refreshes. couponList must be non-null because its length is
	 * read.
	 */
	public void addEcouponList(JSONArray couponList) {
		JSONArray tmpList = new JSONArray();
		
		for(int i = 0; i < this.ecouponList.length(); i++) {
			try {
				tmpList.put(this.ecouponList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for(int i = 0;i < couponList.length(); i++) {
			try {
				tmpList.put(couponList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.ecouponList = tmpList;
		this.notifyDataSetChanged();
	}
}
