/*
 * Shows one participant's profile photo with an optional owner badge, inflated from
 * guide_participant_photo into this layout. GuideMainListCell creates one per filled participant
 * slot and calls setOwner and setParticipantPhoto on it right after adding it. Both setters look
 * up their child views by id each time, so they can be called in either order.
 */
package com.seltara.sections.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.TBNetworkImageView;

public class GuideParticipantPhoto extends RelativeLayout {
	
	private static final int view_layout = R.layout.guide_participant_photo;
	private static final int rDefaultImage = R.drawable.profile_default;
	private static final int rOwnerIcon = R.id.guide_owner_icon;
	private static final int rProfile = R.id.profile_image;
	
	public GuideParticipantPhoto(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
	}

	public GuideParticipantPhoto(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
	}

	public GuideParticipantPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
	}
	
	/**
	 * The badge is made INVISIBLE rather than GONE, so a hidden badge keeps its layout space.
	 */
	public void setOwner(Boolean isOwner)
	{
		ImageView imageView = (ImageView) findViewById(rOwnerIcon);
		if (isOwner)
			imageView.setVisibility(View.VISIBLE);
		else
			imageView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The default image is applied before any load. A network fetch through the shared Volley
	 * image loader starts only for a non-empty URL, so a null or empty URL leaves the default
	 * showing.
	 */
	public void setParticipantPhoto(String url)
	{
        TBNetworkImageView tbParticipantPhoto = (TBNetworkImageView) findViewById(rProfile);
        tbParticipantPhoto.setImageResource(R.drawable.profile_default);
        tbParticipantPhoto.setDefaultImageResId(R.drawable.profile_default);

        if(url!=null && !url.isEmpty()){
        	tbParticipantPhoto.setImageUrl(url, VolleyImageCache.getInstance().getImageLoader());	
        }
       
	}

}
