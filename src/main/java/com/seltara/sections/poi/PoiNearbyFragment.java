/*
 * Lists nearby points of interest for one category, titled from that category, with a subtitle
 * built from the previous screen's title. The host must call setPoiListArray, setCategoryId and
 * setTitle before the view loads: viewDidLoad turns the category id into the action-bar title and
 * formats the subtitle, and viewDidAppear wraps the array in a NearbyPoiAdapter. Each row is a
 * PoiCell showing distance, and a tap pushes a PoiFragment for that POI onto the fragment stack.
 */
package com.seltara.sections.poi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.CategoryData;
import com.elrevik.ui.TBActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiNearbyFragment extends AbstractFragment {
	
	private static final int rActionBarBkColor = R.color.white;
	private static final int rBackImage = R.drawable.icon_titlebar_back_grey;
	private static final int rPOINearbyListView = R.id.poi_nearby_fragment_list_view;
	private static final int rSubTitle = R.id.poi_nearby_fragment_text;
	private static final int view_layout = R.layout.poi_nearby_fragment;
	
	/**
	 * Placeholder; viewDidLoad replaces it with the category's title string.
	 */
	private String titleString = "Nearby Poi";
	private ListView poiNearbyListView;
	private LinearLayout poiNearbyLinearLayout;
	private NearbyPoiAdapter nearbyPoiAdapter;
	private String previousTitle;
	private String categoryId;
	
	JSONArray poiListArray;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the xml file for the fragment
		View x =  inflater.inflate(R.layout.poi_nearby_fragment, container, false);
		return x;
	}
	
	private void initActionBar()
	{
		Global.ActionBarUtils.setActionBarTitle(getActivity(), titleString);
		Global.ActionBarUtils.setActionBarBackgroundColor(getActivity(), rActionBarBkColor);
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		Global.ActionBarUtils.setActionBarLeftButton(getActivity(), clickActionBarLeftButton(), rBackImage);
		
		TBActionBar actionBar = new TBActionBar(getActivity());
		TextView titleTextView = actionBar.getActionBarTitle();
		titleTextView.setTextColor(getResources().getColor(android.R.color.black));
	}
	
	@Override
	public void viewDidLoad(View rootView) {
		super.viewDidLoad(rootView);
		CategoryData catData = new CategoryData(categoryId);
		titleString = getString(catData.catTitleId);
		
		initActionBar();

		TextView textView =	(TextView) getView().findViewById(rSubTitle);
		textView.setText(String.format(getString(R.string.POIDetailNearBySomewhere), previousTitle));
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Skips the work when the fragment is not attached, since getActivity and getResources
		// need a host.
		if (isAdded())
		{
			// When isInit is false the action bar is set up again with the same steps as
			// initActionBar.
			if (!isInit)
			{
				Global.ActionBarUtils.setActionBarTitle(getActivity(), titleString);
				Global.ActionBarUtils.setActionBarBackgroundColor(getActivity(), rActionBarBkColor);
				Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
				Global.ActionBarUtils.setActionBarLeftButton(getActivity(), clickActionBarLeftButton(), rBackImage);
				
				TBActionBar actionBar = new TBActionBar(getActivity());
				TextView titleTextView = actionBar.getActionBarTitle();
				titleTextView.setTextColor(getResources().getColor(android.R.color.black));
			}
			
			poiNearbyListView = (ListView) getView().findViewById(rPOINearbyListView);
			// A new adapter is built on every appearance, so the list reflects whatever array
			// poiListArray holds at that moment.
			nearbyPoiAdapter = new NearbyPoiAdapter(getActivity(), poiListArray);
			poiNearbyListView.setAdapter(nearbyPoiAdapter);
		}
	}
	
	private View.OnClickListener clickActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment may be detached by the time the tap arrives, so the back press is
				// sent only while an activity is present.
				if (getActivity()!=null)
					getActivity().onBackPressed();
			}
		};
		return clickListener;
	}

	@Override
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
	}
	
	@Override
	public void onAbstractButtonClicked(View v) {
		super.onAbstractButtonClicked(v);
	}
	

	public class NearbyPoiAdapter extends BaseAdapter {

		Context context = null;
		JSONArray jsonArray = null;
		
		public NearbyPoiAdapter(Context context, JSONArray jsonArray) {

			this.context = context;
			this.jsonArray = jsonArray;
			DCGlobal.DCLog.logJSONArray(jsonArray, 0, "Nearby Places Array");
		}
		
		@Override
		public int getCount() {
			// poiListArray must be non-null, since the count is read straight from the array.
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when get throws, for example for a position outside the array; the
			// exception is only logged.
			Object obj = null;
			try {
				obj = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			PoiCell poiCell = null;
			
			// A new cell gets its side and bottom padding only when created; a recycled
			// convertView keeps the padding it already has. Both branches then bind the row the
			// same way.
			if (convertView == null) {
				poiCell = new PoiCell(getActivity());
				poiCell.setPadding(
						(int) getResources().getDimension(R.dimen.poi_nearby_fragment_poi_cell_margin), 
						0, 
						(int) getResources().getDimension(R.dimen.poi_nearby_fragment_poi_cell_margin), 
						(int) getResources().getDimension(R.dimen.poi_nearby_fragment_poi_cell_margin));
				
				try {
					final JSONObject poiData = jsonArray.getJSONObject(position);
					// true shows the distance to the user on every row.
					poiCell.reloadCell(poiData, true);

					// The listener captures this row's poiData and replaces the cell's earlier
					// listener, so a recycled cell opens the POI it now displays.
					poiCell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PoiFragment poiFragment = new PoiFragment();
							try {
								// If PoiId or PoiAddressId is missing the exception is logged and
								// the fragment is still pushed without data.
								poiFragment.setData(poiData.getString("PoiId"), poiData.getString("PoiAddressId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), poiFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
						}
	        		});
				} catch (JSONException e1) {
					// A position that is not a JSON object leaves the new cell unbound.
					e1.printStackTrace();
				}
            } else {
            	poiCell = (PoiCell) convertView;
            	
				try {
					final JSONObject poiData = jsonArray.getJSONObject(position);
					poiCell.reloadCell(poiData, true);

					poiCell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PoiFragment poiFragment = new PoiFragment();
							try {
								poiFragment.setData(poiData.getString("PoiId"), poiData.getString("PoiAddressId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), poiFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
						}
	        		});
				} catch (JSONException e1) {
					// Here the recycled cell keeps its previous row's content and listener.
					e1.printStackTrace();
				}
            }
			return (View) poiCell;
		}
	}

	public void setPoiListArray(JSONArray jsonArray) {
		poiListArray = jsonArray;
	}

	public void setCategoryId(String id) {
		categoryId = id;
		
	}

	public void setTitle(String title) {
		previousTitle = title;
		
	}

}
