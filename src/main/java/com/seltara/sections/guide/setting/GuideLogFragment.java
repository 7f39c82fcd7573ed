/*
 * Shows a guide's change history as a list, one row per log entry. setHistoryList must be called
 * before viewDidAppear, which builds the adapter from that array and sets the title. Each row is
 * built fresh in code: the Action value is used as a string-resource name when one exists,
 * otherwise as literal text. Its first two "%s" are then filled with the acting user and the
 * affected item, with the entry's time shown below.
 */
package com.seltara.sections.guide.setting;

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
import com.elrevik.core.data.TBDateFormatter;

import java.util.Date;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideLogFragment extends AbstractFragment {
	
	private static final int rGuideLogListView = R.id.guide_log_fragment_list_view;
	private static final int view_layout = R.layout.guide_log_fragment;
	
	/**
	 * Each entry is read for Action, ActionUserName, Affected and Time.
	 */
	private JSONArray historyList;
	private String timeStampString;
	
	private GuideLogAdapter guideLogAdapter; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View viewLayout = inflater.inflate(view_layout, container, false);
		return viewLayout;
	}

	@Override
	public void viewDidLoad(View view){
		super.viewDidLoad(view);
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();

		Global.ActionBarUtils.setActionBarTitle(this.getActivity(), this.getString(R.string.Settings_Label_Log));
		// Passes null and 0 for the right button, where the friend picker passes a delegate and an
		// icon.
		Global.ActionBarUtils.setRightActionBar(this.getActivity(), null, 0);
		
		guideLogAdapter = new GuideLogAdapter(getActivity(), historyList);
		ListView guideLogListView = (ListView) getActivity().findViewById(rGuideLogListView);
		guideLogListView.setAdapter(guideLogAdapter);
		
		DCGlobal.DCLog.logJSONArray(historyList, 0);
	}

	@Override
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
	}

	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}

	public void setHistoryList(JSONArray historyList) {
		this.historyList = historyList;
	}

	public void setTimeStampString(String timeStampString) {
		this.timeStampString = timeStampString;
	}

	public class GuideLogAdapter extends BaseAdapter{

		Context context = null;
		JSONArray jsonArray = null;
		
		public GuideLogAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call creates a new vertical layout and ignores convertView, so rows are never
			// recycled.
			LinearLayout _guideLogCell= new LinearLayout(getActivity());
			_guideLogCell.setOrientation(LinearLayout.VERTICAL);
			TextView _actionTextView = new TextView(getActivity());
			TextView _timeTextView = new TextView(getActivity());
			
			
			try {
				// Logs the raw entry in its own try, separate from the one that builds the texts.
				DCGlobal.DCLog.logJSONObject(jsonArray.getJSONObject(position), "Log");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				// getIdentifier looks the Action value up as a string name in the app package and
				// returns 0 when none exists.
				JSONObject object = jsonArray.getJSONObject(position);
				//use the localized string if the action names a string resource, otherwise the raw action text
				String actionTemplate = getResources().getIdentifier(object.getString("Action"), "string", getActivity().getPackageName()) == 0 ? object.getString("Action") : getString(getResources().getIdentifier(object.getString("Action"), "string", getActivity().getPackageName()));
				String actionUser = object.getString("ActionUserName");
				String affected = object.getString("Affected");
				// Values in the "/Date(" JSON form become a day-level date string; any other value
				// is shown unchanged.
				if(affected.startsWith("/Date(")){
					affected =TBDateFormatter.getGernalDayFormat(getActivity(), DCGlobal.DCData.getDateFromJSONDate(affected));
				}
				
				
				// Fills the first "%s" with the user and the second with the affected item, e.g.
				// "%s added %s" becomes "Ann added Bob"; quoteReplacement stops "$" or "\" in
				// names being read as group references.
				String action = actionTemplate.replaceFirst("%s", Matcher.quoteReplacement(actionUser)).replaceFirst("%s", Matcher.quoteReplacement(affected));
				_actionTextView.setText(action);
				
				// Time is parsed from the JSON date form and shown to the minute.
				Date logDate = DCGlobal.DCData.getDateFromJSONDate( jsonArray.getJSONObject(position).getString("Time"));
				String timeString = TBDateFormatter.getGernalMinuteFormat(getActivity(), logDate);
				_timeTextView.setText(timeString);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both views are added after the try, so a row is returned even when its entry is
			// incomplete.
			_guideLogCell.addView(_actionTextView);
			_guideLogCell.addView(_timeTextView);
			return _guideLogCell;
		}
		
	}
	
	
}
