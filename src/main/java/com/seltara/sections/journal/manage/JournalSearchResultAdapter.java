package com.seltara.sections.journal.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * = Android Adapter for Displaying List in Activity =
 *
 * === Resources ===
 * - Layout for the search result cell, {@link #rSearchLayout}
 * - Background of the search result cell, {@link #rItemBackground}
 * - Only the name and place are displayed, {@link #rNameView}, {@link #rPlaceView}
 */
public class JournalSearchResultAdapter extends BaseAdapter {

	// Resources for list view cell
	private static final int rSearchLayout = R.layout.journal_addplace_search_cell;
	private static final int rItemBackground = R.drawable.listview_item_selection;
	private static final int rNameView = R.id.name_textview;
	private static final int rPlaceView = R.id.place_textview;
	// --------------------------------------------------

	// basic
	private Context mContext;
	private JSONArray list;

	public JournalSearchResultAdapter(Context context, JSONArray l) {
		mContext = context;
		list = l;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return list != null ? list.length() : 0;
	}

	@Override
	public Object getItem(int position) {
        try {
            return list.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An index that cannot be read yields null.
        return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;

		// Recycled cells are reused; only a new cell is inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			cell = inflater.inflate(rSearchLayout, parent, false);
		}

		/** UI Settings **/
		cell.setBackgroundResource(rItemBackground);

		TextView nameTextView = (TextView) cell
				.findViewById(rNameView);
		TextView placeTextView = (TextView) cell
				.findViewById(rPlaceView);
		
		// Both PoiName and Address are required. If either is missing, both views are left
		// blank.
		nameTextView.setText("");
		placeTextView.setText("");
		try {
            JSONObject data = list.getJSONObject(position);
			String name = data.getString("PoiName");
			String place = data.getString("Address");
			
			nameTextView.setText(name);
			placeTextView.setText(place);
			
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return cell;
	}
	
    @Override
    public void notifyDataSetChanged() {
        
        super.notifyDataSetChanged();
    }

}
