/*
 * Backs a ListView of shop rows from a JSONArray of address objects, showing each row's "address"
 * and "contact" lines only when they are present. setShopAddressList replaces the data with a
 * copied array and addAddressList appends to it; both refresh the list. Rows are bound in getView
 * from the ecoupon_shop_address_cell layout.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponShopAddressAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray addressList;
	
	private final static int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	
	public EcouponShopAddressAdapter(Context context) {
		super();
		this.mContext = context;
		this.addressList = new JSONArray();
	}
	
	/**
	 * Copies the elements into a new array so later growth of the caller's array does not change
	 * getCount; shopAddressList must be non-null.
	 */
	public void setShopAddressList(JSONArray shopAddressList) {
		
		JSONArray tmpList = new JSONArray();
		
		for (int i = 0; i < shopAddressList.length(); i++) {
			try {
				tmpList.put(shopAddressList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.addressList = tmpList;
		this.notifyDataSetChanged();
	}
	
	public JSONArray getShopAddressList() {
		return this.addressList;
	}
	
	/**
	 * A position that does not hold a JSON object shows the unknown-error alert and returns null,
	 * so callers must check the result for null.
	 */
	public JSONObject getObjectByPosition(int position) {
		try {
			return this.addressList.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
			Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
		}
		
		return null;
	}
	
	 public void setObjectAtPosition(JSONObject data, int position) throws JSONException {
		this.addressList.put(position, data);
	}

	@Override
	public int getCount() {
		return this.addressList.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return this.addressList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		if (view == null) {
			view = inflater.inflate(R.layout.ecoupon_shop_address_cell, null);
		}
		
		// Grab the row data
		try {
			JSONObject data = this.addressList.getJSONObject(position);
			
			LinearLayout addressContainer = (LinearLayout) view.findViewById(R.id.ecoupon_shop_address_container);
			if (addressContainer != null) {
				// A line is shown only for a non-null, non-empty value; a JSON null and an empty
				// string both hide it. The telephone line below follows the same rule.
				if (!data.isNull("address") && data.optString("address").length() > 0) {
					addressContainer.setVisibility(View.VISIBLE);
					TextView _address = (TextView) view.findViewById(R.id.ecoupon_shop_address);		
					_address.setText(data.optString("address"));
				} else {
					addressContainer.setVisibility(View.GONE);
				}
			}
			
			LinearLayout telContainer = (LinearLayout) view.findViewById(R.id.ecoupon_shop_telephone_container);
			if (telContainer != null) {
				if (!data.isNull("contact") && data.optString("contact").length() > 0) {
					telContainer.setVisibility(View.VISIBLE);
					TextView _tel = (TextView) view.findViewById(R.id.ecoupon_shop_telephone);
					_tel.setText(data.optString("contact"));
				} else {
					telContainer.setVisibility(View.GONE);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	
	/**
	 * Builds a new array with the current entries first and shopAddressList's after them, so 4
	 * existing plus 2 new gives 6 rows, then refreshes.
	 */
	public void addAddressList(JSONArray shopAddressList) {
		JSONArray tmpList = new JSONArray();
		
		for(int i = 0; i < this.addressList.length(); i++) {
			try {
				tmpList.put(this.addressList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for(int i = 0;i < shopAddressList.length(); i++) {
			try {
				tmpList.put(shopAddressList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.addressList = tmpList;
		this.notifyDataSetChanged();		
	}
}
