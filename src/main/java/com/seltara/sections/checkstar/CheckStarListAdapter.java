/*
 * Backs a list of check-star POIs held in a JSONArray. Each row shows PoiName and Address and
 * draws the same star icon at full opacity when IsChecked is true and at half opacity otherwise.
 * Callers read a row through getItemJSONObject and write a new check state through
 * updateJSONObject, which edits the stored array in place.
 */
package com.seltara.sections.checkstar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckStarListAdapter extends BaseAdapter {
	private final static String TAG = "CheckStarListAdapter";
	private Activity activity;
	private JSONArray data;
	/**
	 * The inflater belongs to this instance and is set by the constructor.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Keeps the array that was passed in, so edits made through updateJSONObject show up in the
	 * caller's array too.
	 */
	public CheckStarListAdapter(Activity a, JSONArray d) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		// A null array gives an empty list rather than an exception.
		if(data == null){
			return 0;
		}
		return data.length();
	}
	
	public Object getItem(int position) {
		// Returns the position, not the row data. Use getItemJSONObject to get the JSON.
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}

    public JSONObject getItemJSONObject(int position) {
        return  data.optJSONObject(position);
    }
	
	/**
	 * Copies only IsChecked from _jsonObj, and a missing key there becomes false. An out-of-range
	 * position makes getJSONObject throw, and that exception is printed.
	 */
	public void updateJSONObject(int position, JSONObject _jsonObj){
		try {
            data.getJSONObject(position).put("IsChecked",_jsonObj.optBoolean("IsChecked"));
            Log.d(TAG, "updateJSONObject:IsChecked:" + data.getJSONObject(position).optBoolean("IsChecked"));
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// Inflates a new row only when there is no recycled view to reuse.
		if(convertView==null)
			vi = inflater.inflate(R.layout.checkstar_list_row, null);

		TextView title = (TextView)vi.findViewById(R.id.nameTxt);
		TextView subTitle = (TextView)vi.findViewById(R.id.addressTxt);
		ImageView on_off_btn = (ImageView)vi.findViewById(R.id.on_off_image);

		JSONObject json = new JSONObject();
		Boolean isOn = false;

			json = data.optJSONObject(position);
			title.setText(json.optString("PoiName"));
			subTitle.setText(json.optString("Address"));
			// optBoolean gives false when IsChecked is absent, so such rows draw dimmed.
			isOn = json.optBoolean("IsChecked");


        // The icon is the same for every row, and only the alpha (1.0 against 0.5) marks whether
        // it is checked.
        on_off_btn.setImageResource(R.drawable.icon_check_star_on);
        if (isOn) {
            on_off_btn.setAlpha((float) 1.0);
        } else {
            on_off_btn.setAlpha((float) 0.5);
        }
        return vi;
	}
	

}
