/*
 * Feeds a list view with two sections: the guides from the first JSON array, then the entries from
 * the second, each section optionally led by a header row. The position arithmetic in getCount,
 * getItem and getItemViewType maps a flat list index to either a header or an element of one of
 * the arrays. getView then builds either a header from guide_main_list_header or a
 * GuideMainListCell filled from that JSON object. The public flags isHeaderRequired and
 * isAnimateCell are read on every getView call. lastSyncTime and createGuideButtonListener are
 * read only when the first header row is bound.
 */
package com.seltara.sections.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.ui.IconTextView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideListAdapter extends BaseAdapter{
	
	private static final int rTitleView = 0;
	private static final int rContentView = 0;
	private static final int rTopLine = R.id.top_line;
	private static final int rBluePot = R.id.timeline_circle;
	/**
	 * When false, getCount leaves out both header rows and getItem indexes the first array
	 * directly.
	 */
	public Boolean isHeaderRequired = true;
	/**
	 * Cleared by the first content-cell animation to finish, so rows bound after that appear
	 * without the fade.
	 */
	public Boolean isAnimateCell = true;
	/**
	 * Attached only to the create button of the first header; the second header's button gets
	 * null.
	 */
	public View.OnClickListener createGuideButtonListener;
	
	private Context mContext;
	private JSONArray guideList;
	private JSONArray faveList;
	private Date lastSyncTime;
	
	/**
	 * Null arrays are replaced with empty ones, so later length() calls need no null check.
	 */
	public GuideListAdapter(Context context, JSONArray myGuideList, JSONArray faveList)
	{
		mContext = context;
		guideList = myGuideList;
		this.faveList = faveList;
		if (guideList == null)
		{
			guideList = new JSONArray();
		}
		if (this.faveList == null)
		{
			this.faveList = new JSONArray();
		}
	}
	
	public void setLastSyncTime(Date date)
	{
		lastSyncTime = date;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (isHeaderRequired)
			count++;
		count = count + (guideList != null ?guideList.length() : 0);
		if (isHeaderRequired)
			count++;
		count = count + (faveList != null ? faveList.length() :0);
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (!isHeaderRequired)
		{
			try {
				return guideList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (position == 0 || position == guideList.length() +1)
			return null;
		if (position < guideList.length() +1)
		{
			try {
				return guideList.get(position-1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (position > guideList.length() +1)
		{
			try {
				return faveList.get(position - (guideList.length() + 1) -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int paramInt) {
		return 0;
	}
	
	/**
	 * Position 0 becomes the upcoming-guides header with the last-sync line and timeline dot and
	 * no top line; any other position becomes the other-guides header with the connecting top line
	 * shown and the sync text and dot removed.
	 */
	public void reloadHeaderView(View v, int position)
	{
		TextView titleTextView = (TextView) v.findViewById(R.id.title_textview);
		IconTextView createButton =(IconTextView) v.findViewById(R.id.cell_create_guide);
		TextView syncTextView = (TextView) v.findViewById(R.id.sync_time);
		ImageView bluePot = (ImageView) v.findViewById(rBluePot);
		View topLine = v.findViewById(rTopLine) ;
		
		if (position == 0)
		{
			titleTextView.setText(mContext.getString(R.string.MyGuide_Title_UpcomingGuides));
			createButton.setOnClickListener(createGuideButtonListener);
			topLine.setVisibility(View.INVISIBLE);

			syncTextView.setVisibility(View.VISIBLE);
			bluePot.setVisibility(View.VISIBLE);
			if (lastSyncTime!= null)
			{
				// The sync template is filled with the formatted time, or with an empty string
				// when no sync time was set.
				syncTextView.setText(String.format(mContext.getString(R.string.General_LastSync),TBDateFormatter.getLastSyncTimeFormat(mContext, lastSyncTime)));
			}else
			{
				syncTextView.setText(String.format(mContext.getString(R.string.General_LastSync),""));
			}
			titleTextView.setVisibility(View.INVISIBLE);
		}
		else
		{
			titleTextView.setText(mContext.getString(R.string.MyGuide_Title_OtherGuides));
			createButton.setOnClickListener(null);
			
			topLine.setVisibility(View.VISIBLE);
			syncTextView.setVisibility(View.GONE);
			bluePot.setVisibility(View.GONE);
			titleTextView.setVisibility(View.INVISIBLE);
		}
		// The create button shows only in the first header and only while both lists are empty.
		if (position == 0 && guideList.length() == 0 && faveList.length() == 0)
		{
			createButton.setVisibility(View.VISIBLE);
		}else
		{
			createButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View returnView =null;

		// When headers are off, a type-0 position is still built as a content row.
		if (type == 0 && isHeaderRequired	)
		{
			// title view
			returnView = convertView;
			if (returnView == null)
			{
				 returnView = LayoutInflater.from(mContext).inflate(R.layout.guide_main_list_header, null); 
			}
			reloadHeaderView(returnView, position);
			if (isAnimateCell)
			{
				Animation animationGrow= AnimationUtils.loadAnimation(mContext, R.anim.guide_cell_fadein);
				animationGrow.setStartOffset(0);
				returnView.startAnimation(animationGrow);
			}
		}
		else
		{
			GuideMainListCell v = null;
			if (convertView == null)
				v = new GuideMainListCell(mContext);
			else
			{
				// The cast relies on getItemViewType keeping header views in a separate recycle
				// pool from content cells.
				v = (GuideMainListCell) convertView;
			}
			returnView = getContentView(position, v, parent, (JSONObject) getItem(position));		
			if (isAnimateCell)
			{
				Animation animationGrow= AnimationUtils.loadAnimation(mContext, R.anim.guide_cell_fadein);
				animationGrow.setStartOffset(500);
				animationGrow.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing the flag here stops the fade for rows bound after the first
						// content animation ends.
						isAnimateCell = false;
					}
				});
				returnView.startAnimation(animationGrow);
			}
		}
		// Each returned row is tagged with its one-based position as a string.
		returnView.setTag("" + (position + 1));
		return returnView;
	}
	
	private View getHeaderView(int position, View currentView,ViewGroup viewGroup )
	{
		GuideMainListCell v = (GuideMainListCell) currentView;
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		if ((position == 0 || position == guideList.length() + 1 ))
				return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	private View getContentView(int position, View currentView,ViewGroup viewGroup, JSONObject content )
	{
		GuideMainListCell v = (GuideMainListCell) currentView;
		v.contentMode(content);
		return v;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Object content = getItem(position);
		if (content == null)
			return false;
		else
			return true;
	}
}
