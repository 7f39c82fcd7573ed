/*
 * Backs a list of companies with a JSONArray of company objects, turning each entry into a row
 * that shows its image, name and short description. setCompanyList replaces the rows and
 * addCompanyList appends to them. Both build a new array and then notify the list, and getView
 * reads entries by position from whichever array is current.
 */
package com.seltara.sections.ecoupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponCompanyListAdapter extends BaseAdapter {

	private JSONArray companyList;
	private Context mContext;
	
	public EcouponCompanyListAdapter(Context context, JSONArray lists) {
		mContext = context;
		companyList = lists;
	}
	
	public void setCompanyList(JSONArray lists) {
		// Copies entry by entry, so later additions to or removals from the caller's array do not
		// change what the adapter shows.
		JSONArray copy = new JSONArray();
		for(int i = 0; i < lists.length(); i++) {
			try {
				copy.put(lists.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		companyList = copy;
		notifyDataSetChanged();
	}
	
	public JSONArray getCompanyList() {
		return companyList;
	}
	
	public JSONObject getObjectByPosition(int position) throws JSONException {
		return companyList.getJSONObject(position);
	}
	
	public void setObjectAtPosition(JSONObject object, int position) throws JSONException {
		// Replaces the entry in place without calling notifyDataSetChanged, so the caller decides
		// when the list redraws.
		companyList.put(position, object);
	}
	
	@Override
	public int getCount() {
		return companyList.length();
	}

	@Override
	public Object getItem(int which) {
		Object o = null;
		try {
			o = companyList.get(which);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o ;
	}

	@Override
	public long getItemId(int which) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int which, View convertView, ViewGroup parent) {
		View cellLayout;
		if (convertView != null)
			cellLayout = convertView;
		else
			cellLayout = LayoutInflater.from(mContext).inflate(R.layout.ecoupon_company_cell, null);
		
		JSONObject company = companyList.optJSONObject(which);
		
		TBNetworkImageView image = (TBNetworkImageView)cellLayout.findViewById(R.id.ecoupon_company_imageview);
		if (image != null) {
			try {
				image.setImageUrl(company.getString("imgpath"), null);
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing imgpath makes getString throw, and the URL is cleared so a recycled
				// row does not keep the previous company's image.
				image.setImageUrl(null, null);
			}
		}

		TextView name = (TextView)cellLayout.findViewById(R.id.ecoupon_company_name);
		if (name != null) {
			// isNull is true for a missing key as well as a JSON null. Both branches set
			// visibility, so a recycled row does not keep the state of the row it showed before.
			if (!company.isNull("name")) {
				name.setText(company.optString("name"));
				name.setVisibility(View.VISIBLE);
			} else {
				name.setVisibility(View.GONE);
			}
		}
		
		TextView desc = (TextView)cellLayout.findViewById(R.id.ecoupon_company_description);
		if (desc != null) {
			if (!company.isNull("description_short")) {
				desc.setText(company.optString("description_short"));
				desc.setVisibility(View.VISIBLE);
			} else {
				desc.setVisibility(View.GONE);
			}
		}

		return cellLayout;
	}

	public void addCompanyList(JSONArray lists) {
		// Keeps the old entries first and the new ones after them. For example, 20 rows plus a
		// page of 10 gives 30 rows in arrival order.
		JSONArray copy = new JSONArray();
		
		for(int i = 0; i < companyList.length(); i++) {
			try {
				copy.put(companyList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for (int j = 0; j < lists.length(); j++) {
			try {
				copy.put(lists.get(j));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		companyList = copy;
		notifyDataSetChanged();
	}
}
