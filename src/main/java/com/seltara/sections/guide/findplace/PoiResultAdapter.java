package com.seltara.sections.guide.findplace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seltara.sections.poi.PoiCell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiResultAdapter extends BaseAdapter {
	
	private Context mContext;
	private JSONArray poiList;
	private Boolean showDistance = false;
	
	public PoiResultAdapter(Context ctx) {
		mContext = ctx;
		poiList = new JSONArray();
	}
	
	/**
	 * Set a new data to adapter
	 */
	public void setPoiList(JSONArray pList) {
		// Copies the items into a fresh array, so adding to or removing from the caller's array
		// later does not change this list; the item objects themselves stay shared.
		JSONArray tmpArray = new JSONArray();
		for (int i = 0; i < pList.length(); i++) {
			try {
				tmpArray.put(pList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		poiList = tmpArray;
		notifyDataSetChanged();
	}
	
	public void setShowDistance(Boolean bShowDistance) {
		this.showDistance = bShowDistance;
	}
	
	public JSONArray getPoiList() {
		return poiList;
	}
	
	public JSONObject getObjectByPosition(int position) throws JSONException {
		return poiList.getJSONObject(position);
	}
	
	public void setObjectAtPosition(JSONObject data, int position) throws JSONException {
		// Replaces the item at this index; an index past the end pads the gap with nulls, and a
		// negative index throws.
		poiList.put(position, data);
	}
	
	/**
	 * @return  The number of items in the data
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return poiList.length();
	}

	/**
	 * @return  The data corresponding to the specified position
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns null when the position is out of range.
		Object currentObj = null;
		try {
			currentObj = poiList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return currentObj;
	}

	/**
	 * @return  Always 0; items have no ids.
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * @return  A view display the specified item data at the specified position in the data.
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call and convertView is not reused.
		PoiCell result = new PoiCell(mContext);
		try {
			// An item that is not a JSON object leaves the cell unfilled.
			result.reloadCell(poiList.getJSONObject(position), showDistance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void addPoiList(JSONArray pList) {
		// Old items first, then the new ones. The list is replaced rather than appended to, so an
		// array fetched earlier through getPoiList no longer reflects the adapter.
		JSONArray tmpArray = new JSONArray();

		for (int i = 0; i < poiList.length(); i++) {
			try {
				tmpArray.put(poiList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < pList.length(); i++) {
			try {
				tmpArray.put(pList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		poiList = tmpArray;
		notifyDataSetChanged();
	}
}
