/*
 * A comment row that binds one comment JSON object to a name, date, text and profile picture. The
 * data constructor picks the owner or guest layout from the IsYou or isYou flag and keeps the
 * object, so the no-argument initCell can bind it later. The other three constructors always use
 * the owner layout. initCell shows "You" for the current user's comments and the UserName for
 * anyone else's.
 */
package com.seltara.sections.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentCell extends FrameLayout {

	private static final int view_layout = R.layout.user_comment_cell;
	private static final int guest_view_layout = R.layout.guest_comment_cell;
	private static final int date_view = R.id.date;
	private static final int name_view = R.id.name;
	private static final int content_view = R.id.content;
	private static final int profile_pic_view = R.id.profile_pic;
	private Boolean isOwner = true;
	/**
	 * mContext and commentData are set only by the data constructor, and both initCell() and the
	 * date formatting in initCell use them.
	 */
	private Context mContext;
	private JSONObject commentData;

	public void setIsOwner(Boolean isOwner) {
		this.isOwner = isOwner;
	}

	public UserCommentCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
	}

	public UserCommentCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
	}

	public UserCommentCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
	}

	public UserCommentCell(Context context, JSONObject data) {
		super(context);
		mContext = context;
		commentData = data;
		// the owner flag may come as "IsYou" or "isYou"
		try {
			// getBoolean throws when the key is missing or not a boolean; org.json also accepts
			// the strings "true" and "false". A throw here moves on to the lowercase key.
			if (commentData.getBoolean("IsYou")) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(view_layout, this, true);
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(guest_view_layout, this, true);
			}
		} catch (JSONException e) {
			try {
				if (commentData.getBoolean("isYou")) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					inflater.inflate(view_layout, this, true);
				} else {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					inflater.inflate(guest_view_layout, this, true);
				}
			} catch (JSONException e1) {
				// When neither flag can be read, the owner layout is used.
				e1.printStackTrace();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(view_layout, this, true);
			}

		}
	}

	public void initCell() {
		initCell(commentData);
	}

	public void initCell(JSONObject data) {
		TextView rName = (TextView) findViewById(name_view);
		TextView rDate = (TextView) findViewById(date_view);
		TextView rContent = (TextView) findViewById(content_view);
		TBNetworkImageView rImage = (TBNetworkImageView) findViewById(profile_pic_view);
		rImage.setDefaultImageResId(R.drawable.profile_default);

		DCGlobal.DCLog.logJSONObject(data, "journal comment");
		try {
			// The keys are checked in the opposite order to the constructor: isYou first, then
			// IsYou. If neither can be read, the name view is left unchanged.
			if (data.getBoolean("isYou")) {
				rName.setText("You");
			} else {
				rName.setText(data.getString("UserName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				if (data.getBoolean("IsYou")) {
					rName.setText("You");
				} else {
					rName.setText(data.getString("UserName"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// One try covers the date, content and photo, so a missing CreateTime leaves all three
		// unset.
		try {
			rDate.setText(TBDateFormatter.getLastSyncTimeFormat(mContext,
					DCGlobal.DCData.getDateFromJSONDate(data.getString("CreateTime"))));
			rContent.setText(data.getString("Content"));
			// This log uses getString, so a comment without ProfilePhotoUrl throws here after the
			// date and content are set, and the default profile image stays.
			Log.d("TBDB_UserCommentCell",
					"UserCommentCell:: "
							+ data.getString("ProfilePhotoUrl"));
			String url = data.optString("ProfilePhotoUrl");
			if (url != null && !url.isEmpty()) {
				rImage.setImageUrl(url, VolleyImageCache.getInstance().getImageLoader());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
