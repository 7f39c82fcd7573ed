/*
 * Feeds a list of journal entries, check-stars, badges and empty placeholders, with an optional
 * sync-time header in row 0. setListObjects keeps the full list and a working filtered copy, and
 * reloadByTag narrows the filtered list by tag. getCount, getItem and getItemViewType all read the
 * filtered list and shift positions by one when the header is on. getView asks getItemViewType for
 * the row's kind, then passes the row to one builder per kind, and each builder reuses a recycled
 * view when it gets one.
 */
package com.seltara.sections.journal;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.mobileapp.dao.MyJournal;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class JournalListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Replaced from TBDataManager each time the header is drawn, so a value passed to
	 * setLastSyncTime only lasts until then.
	 */
	private Date lastSyncTime;
	private ArrayList<JournalListObject> listObjects;
	private ArrayList<JournalListObject> filteredListObjects;
	public Boolean isAnimateCell = true;
	private Boolean isHeaderRequired = true;
	public Boolean isHeaderHidden = false;
	/**
	 * Minimum header height in pixels, passed to View.setMinimumHeight. Other rows are not
	 * affected.
	 */
	private int minimumHeight = 80;

	/**
	 * Only the context is kept. Rows come from setListObjects, and until that runs getCount
	 * reports 0.
	 */
	public JournalListAdapter(Context context, JSONArray data) {

		super();

		this.mContext = context;
	}

	public void setMinimumHeight(int minHeight){
		minimumHeight = minHeight;
	}

	public void setLastSyncTime(Date syncTime) {
		this.lastSyncTime = syncTime;
	}

	public void setIsHeaderRequired(Boolean isExist) {
		isHeaderRequired = isExist;
	}

	/**
	 * The header adds one row: three filtered objects give a count of 4 with the header and 3
	 * without it.
	 */
	@Override
	public int getCount() {
		if (filteredListObjects != null) {
			if (isHeaderRequired) {
				return filteredListObjects.size() + 1;
			} else {
				return filteredListObjects.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and has no object. getView never calls this for it, because
		// getItemViewType returns 3 first. Example: with the header on, position 2 maps to index
		// 1.
		if (isHeaderRequired) {
			position -= 1;
		}
		return filteredListObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			view = inflater.inflate(R.layout.journal_main_list_header, null);
		} else {
			view = convertView;
		}

		reloadHeaderView(view, position);
		view.setMinimumHeight(minimumHeight);

		return view;
	}

	/**
	 * Public so a caller can refresh an existing header view in place. The label reuses the
	 * General_LastSync text with "Guide" swapped for "Journal". Its one format argument is filled
	 * with the formatted sync time, or an empty string when there is none. A hidden header uses
	 * INVISIBLE, so it keeps its row height.
	 */
	public void reloadHeaderView(View view, int position) {
		TextView syncTextView = (TextView) view.findViewById(R.id.sync_time);
		syncTextView.setVisibility(View.VISIBLE);

		lastSyncTime = TBDataManager.getLastSyncTime(new MyJournal());

		String formatString = this.mContext.getString(R.string.General_LastSync).replace("Guide", "Journal");
		syncTextView.setText(String.format(formatString, lastSyncTime != null ? TBDateFormatter.getLastSyncTimeFormat(this.mContext, lastSyncTime) : ""));

		if (isHeaderHidden) {
			syncTextView.setVisibility(View.INVISIBLE);
		}

		if (lastSyncTime != null) {
			syncTextView.setText(String.format(formatString, TBDateFormatter.getLastSyncTimeFormat(this.mContext, lastSyncTime)));
		} else {
			syncTextView.setText(String.format(formatString, ""));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// Type 3 is the header, which is not animated. ListView recycles views per type, so each
		// builder below only receives recycled views of its own kind.
		if (getItemViewType(position) == 3) {
			view = getHeaderView(position, convertView, parent);
		} else {
			if (getItemViewType(position) == 0) {
				view = getJournalView(position, convertView, parent);
			} else {
				if (getItemViewType(position) == 1) {
					view = getCheckStarView(position, convertView, parent);
				}else if(getItemViewType(position) == 4){
					view = getEmptyView(position, convertView, parent);
				}else {
					view = getBadgeView(position, convertView, parent);
				}
			}

			// Every row built while the flag is true fades in. The listener turns the flag off
			// when any one animation ends, so rows drawn after that appear without the fade.
			if (isAnimateCell) {
				Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.guide_cell_fadein);
				animation.setStartOffset(0);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimateCell = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				view.startAnimation(animation);
			}
		}
		
		return view;
	}

	private View getBadgeView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			view = inflater.inflate(R.layout.checkstar_badge_cell, null);
		} else {
			view = convertView;
		}

		TBNetworkImageView badgeIcon = (TBNetworkImageView) view.findViewById(R.id.badge_icon);
		TBNetworkImageView badgeImage = (TBNetworkImageView) view.findViewById(R.id.badge_image);
		TextView badgeSuffix = (TextView) view.findViewById(R.id.badge_TextView01);
		// The suffix is only shown for English
		if (DCGlobal.DCLanguage.getLanguagePref(mContext) != 0) {
			badgeSuffix.setVisibility(View.GONE);
		}
		TextView badgeName = (TextView) view.findViewById(R.id.badge_value);
		TextView dateTextView = (TextView) view.findViewById(R.id.checkstar_date);
		JournalListObject object = (JournalListObject) getItem(position);
		Log.d("TAG", "journal object:" + object);
		badgeIcon.setImageUrl(object.getThumbnailUrl(), null);
		badgeImage.setImageUrl(object.getThumbnailUrl(), null);
		badgeName.setText(object.getName());
		// createDate is in epoch milliseconds, and an object whose date failed to parse holds 0.
		Date date = new Date(object.getCreateDate());
		dateTextView.setText(TBDateFormatter.getGernalMinuteFormat(this.mContext, date));
		return view;
	}

	private View getCheckStarView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			view = inflater.inflate(R.layout.checkstar_cell, null);
		} else {
			view = convertView;
		}

		IconTextView nameIconTextView = (IconTextView) view.findViewById(R.id.checkstar_name);
		TextView dateTextView = (TextView) view.findViewById(R.id.checkstar_date);
		IconTextView starIconTextView = (IconTextView) view.findViewById(R.id.checkstar_star);
		starIconTextView.setText(mContext.getString(R.string.CheckStar_Star));

		JournalListObject object = (JournalListObject) getItem(position);
		nameIconTextView.setText(object.getName());
		nameIconTextView.getIconTextView().setMaxLines(1);
		Date date = new Date(object.getCreateDate());
		dateTextView.setText(TBDateFormatter.getGernalMinuteFormat(this.mContext, date));

		return view;
	}

	private View getEmptyView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.mContext);
			view = inflater.inflate(R.layout.journal_main_cell_empty, null);
		} else {
			view = convertView;
		}

		return view;
	}
	
	private View getJournalView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			// A fresh JournalMainCell serves as the row. A recycled view is cast back to
			// JournalMainCell, which holds because only type-0 rows reach this builder.
			JournalMainCell journalCell = new JournalMainCell(this.mContext);
			view = journalCell;
		} else {
			view = convertView;
		}

		JournalListObject object = (JournalListObject) getItem(position);
		JournalMainCell journalCell = (JournalMainCell) view;

		journalCell.initCell(object.getDataObject());

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// After the header check, object types map to view types: JOURNAL 0, CHECKSTAR 1, BADGE 2,
		// EMPTY 4, and anything else, such as a HEADER object, 3, which getView renders as a
		// header row.
		if (position == 0 && isHeaderRequired) {
			return 3;
		} else {
			JournalListObject object = (JournalListObject) getItem(position);

			if (object.getType() == JournalListObject.JournalObjectType.JOURNAL) {
				return 0;
			} else if (object.getType() == JournalListObject.JournalObjectType.CHECKSTAR) {
				return 1;
			} else if (object.getType() == JournalListObject.JournalObjectType.BADGE) {
				return 2;
			} 
			else if (object.getType() == JournalListObject.JournalObjectType.EMPTY) {
				return 4;
			} else {
				return 3;
			}
		}
	}

	/**
	 * Must exceed the largest type getItemViewType returns, which is 4, so ListView keeps a
	 * recycle pool for each type.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * The "all" label from MyFriends_Btn_TagAll makes the filtered list the full list itself. Any
	 * other tag builds a new list of the objects whose tagList holds an equal string. This does
	 * not notify the list, so callers follow it with notifyDataSetChanged.
	 */
	public void reloadByTag(String tag) {
		if (tag.equals(this.mContext.getString(R.string.MyFriends_Btn_TagAll))) {
			filteredListObjects = listObjects;
		} else {
			filteredListObjects = new ArrayList<JournalListObject>();
			for (int i = 0; i < listObjects.size(); i++) {
				if (listObjects.get(i).getTagList().contains(tag)) {
					filteredListObjects.add(listObjects.get(i));
				}
			}
		}
	}

	/**
	 * The clone is shallow: both lists hold the same objects, but filtering never changes
	 * listObjects.
	 */
	public void setListObjects(ArrayList<JournalListObject> objects) {
		this.listObjects = objects;
		this.filteredListObjects = (ArrayList<JournalListObject>) objects.clone();
	}
}
