/*
 * Renders one guide row from a guide JSON object: its name, arrival date, a day-and-activity
 * summary, favourite count, thumbnail and up to six participant slots. The adapter reuses
 * instances, so contentMode resets every field it touches. Likewise, reloadParticipantList removes
 * photos added on an earlier bind before adding new ones. Each JSON field is read in its own try
 * block, so a missing or malformed value only falls back to a placeholder for that field and the
 * rest still render. The inflated layout must contain the ids looked up here, plus participant
 * slots tagged "1" to "6".
 */
package com.seltara.sections.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideMainListCell extends RelativeLayout {
	public enum GUIDE_MODE
	{
		UPCOMING,
		PREVIOUS,
		FAVOURITE
	}
	private static final int view_layout = R.layout.guide_main_list_cell;
	
	private static final int rImage = R.id.guide_image;
	private static final int rName = R.id.guide_name;
	private static final int rEmpty = R.string.empty_value;
	private static final int rStartTitle = R.id.start_date_title;
	private static final int rDurationTitle = R.id.duration_title;
	private static final int rStart = R.id.start_date;
	private static final int rDuration = R.id.duration;
	private static final int rFave = R.id.fave;
	private static final int rRedCircle = R.drawable.timeline_spot;
	private static final int rBlueCircle = R.drawable.timeline_spot_blue;
	private static final int rCircle = R.id.timeline_circle;
	private static final int rCreateButton = R.id.cell_create_guide;
	private static final int rDefaultImage = R.drawable.default_guide_image;
	private static final int rErrorImage = R.drawable.default_user_background;
	private static final int rParticipantList = R.id.participant_list;
	private static final int rGuideParticipant = com.facebook.R.id.image;
	private static final int rTitleTextview = R.id.title_textview;
	private static final int rOverUser = R.id.profile_over_text;

	/**
	 * Each constructor inflates the row layout straight into this view with attachToRoot true, so
	 * findViewById on the cell finds the inflated children.
	 */
	public GuideMainListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		initView(context);
	}

	public GuideMainListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		initView(context);
	}


	/**
	 * This is the constructor GuideListAdapter uses when it has no recycled view to reuse.
	 */
	public GuideMainListCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		initView(context);
	}
	
	private void initView(Context context)
	{
		
	}
	
	/**
	 * Binds every field from one guide object; the timeline dot is reset to the red drawable on
	 * each call.
	 */
	public void contentMode(JSONObject data)
	{
		ImageView timeLineCircle = (ImageView) findViewById(rCircle);
		timeLineCircle.setImageResource(rRedCircle);
		TextView nameTextView = (TextView) findViewById(rName);
		TextView startTitleTextView = (TextView) findViewById(rStartTitle);
		TextView durationTitleTextView = (TextView) findViewById(rDurationTitle);
		TextView startTextView = (TextView) findViewById(rStart);
		TextView durationTextView = (TextView) findViewById(rDuration);
		IconTextView faveIconTextView = (IconTextView) findViewById(rFave);
		TBNetworkImageView guideImageView =(TBNetworkImageView)findViewById(rImage);

		try {
			nameTextView.setText(data.getString("GuideName"));
		} catch (JSONException e) {
			e.printStackTrace();
			nameTextView.setText(getResources().getString(rEmpty));
		}
			try {
				String date= data.getString("ArrivalDate");
				// An explicit JSON null for ArrivalDate goes to the empty placeholder rather than
				// to the date parser.
				if (date != null && (!data.isNull("ArrivalDate")))
				{
					Log.i("TAG", "Guide ArrivalDate save show:" + DCGlobal.DCData.getDateFromJSONDate(date).getTime());
					startTextView.setText(TBDateFormatter.getGernalDayFormat(getContext(), DCGlobal.DCData.getDateFromJSONDate(date)));
				}
				else
				{
					startTextView.setText(getResources().getString(rEmpty));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				startTextView.setText(getResources().getString(rEmpty));
			}
			
			// Builds the summary from two templates by replacing the first %d and the first %s in
			// each. Example: Duration 3 and PoiCount 1 give template A with "3" and the _s suffix,
			// followed by template B with "1" and the _y word. A Duration of 1 or less leaves the
			// day suffix empty. If either key is missing, a fixed fallback text is used instead.
			try {
				String timeString = "";
				int duration=data.getInt("Duration");
				int activityCount=data.getInt("PoiCount");
				String day="";
				if(duration>1){
					day= durationTextView.getResources().getString(R.string.MyGuide_Label_Duration_Content_s);
				}
				String activity;
				if(activityCount>1){
					activity=durationTextView.getResources().getString(R.string.MyGuide_Label_Duration_Content_ies);
				}else{
					activity=durationTextView.getResources().getString(R.string.MyGuide_Label_Duration_Content_y);
				}
				
				String durationA=durationTextView.getResources().getString(R.string.MyGuide_Label_Duration_ContentA);
				// replaceFirst treats its first argument as a regular expression; "%d" and "%s"
				// contain no special characters.
				durationA=durationA.replaceFirst("%d",duration+"");
				durationA=durationA.replaceFirst("%s", day );
				String durationB=durationTextView.getResources().getString(R.string.MyGuide_Label_Duration_ContentB);
				durationB=durationB.replaceFirst("%d",activityCount+"");
				durationB=durationB.replaceFirst("%s",activity);
				
				timeString=durationA+durationB;
				durationTextView.setText(timeString);
			} catch (JSONException e) {
				e.printStackTrace();
				durationTextView.setText("0 day, 0 activity");
			}
			
			try {
				// A missing FaveCount makes the icon INVISIBLE rather than GONE, so its space is
				// kept.
				faveIconTextView.setText(data.getString("FaveCount"));
				faveIconTextView.setVisibility(View.VISIBLE);
				faveIconTextView.getIconTextView().setShadowLayer(2, 2, 2, getResources().getColor(R.color.BlackShadow));
			} catch (JSONException e) {
				e.printStackTrace();
				faveIconTextView.setVisibility(View.INVISIBLE);
			}
			
			//guide image
			guideImageView.setDefaultImageResId(rDefaultImage);
			guideImageView.setImageResource(rDefaultImage);
			String url = data.optString("ThumbnailUrl");
			Log.i("TAG", "url:" +url);
			if (!url.equalsIgnoreCase(""))
			{
				guideImageView.setImageUrl(url, VolleyImageCache.getInstance().getImageLoader());
			}
			
			//participant list
			DCGlobal.DCLog.logJSONObject(data, "GuideMainListCell");
			JSONArray participantList = null;
			try {
				// ParticipantList is stored as a string and parsed here; a parse failure leaves
				// null, which reloadParticipantList treats as an empty list.
				participantList = new JSONArray(data.getString("ParticipantList"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reloadParticipantList(participantList, data);
		}
	
	/**
	 * Fills the tagged participant slots in order, marking which participant is the guide's author
	 * and loading each profile photo.
	 */
	private void reloadParticipantList(JSONArray participantList, JSONObject guide )
	{
		if (participantList == null)
		{
			participantList = new JSONArray();
		}
		LinearLayout tagList = (LinearLayout)findViewById(rParticipantList);
		// Every slot is hidden first, so slots left over from a guide with more participants do
		// not stay visible.
		for (int i = 0; i < tagList.getChildCount(); i++) {
			((ViewGroup)tagList.getChildAt(i)).setVisibility(View.INVISIBLE);
		}
		String ownerIdString = null;
		try {
			ownerIdString = guide.getString("AuthorUserId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Slots are one-based to match their tags. Example: with eight participants, slots 1 to 5
		// get photos, then slot 6 is shown with "+3" and the loop stops. With fewer than six
		// participants, slot 6 stays hidden.
		for (int i = 1; i <=  participantList.length(); i++)
					{
						FrameLayout squareView = (FrameLayout) tagList.findViewWithTag( "" +i);
			squareView.setVisibility(View.VISIBLE);
			if (i == 6)
			{
				TextView overUserteTextView = (TextView) squareView.findViewById(rOverUser);
				overUserteTextView.setText( "+" + ( participantList.length()-5));
				break;
			}
			// Iterating backwards keeps the remaining indices valid while removing, and clears
			// photos added on a previous bind of this recycled cell.
			for (int c = squareView.getChildCount() - 1; c >= 0; c--) {
				if (squareView.getChildAt(c) instanceof GuideParticipantPhoto) {
					squareView.removeViewAt(c);
				}
			}
			GuideParticipantPhoto profile = new GuideParticipantPhoto(getContext());
			squareView.addView(profile);
			
			JSONObject userJsonObject = null;
			try {
				userJsonObject = participantList.getJSONObject(i - 1);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// The owner badge shows when the participant's UserId matches AuthorUserId, ignoring
			// case; a missing id on either side leaves the badge off.
			try {
				if (ownerIdString != null && userJsonObject != null)
				{
					if (ownerIdString.equalsIgnoreCase(userJsonObject.getString("UserId")))
					{
						profile.setOwner(true);
					}else{
						profile.setOwner(false);
					}
				}else
				{
					profile.setOwner(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				profile.setOwner(false);
			}
			
			try {
				// A null user or a missing ProfilePhotoUrl passes null, which leaves the default
				// profile image.
				if (userJsonObject == null)
				{
					profile.setParticipantPhoto( null);					
				}else
				{
					profile.setParticipantPhoto(userJsonObject.getString("ProfilePhotoUrl"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				profile.setParticipantPhoto(null);
			}
		}
	}
	
}
