/*
 * Shows a cell with an optional picture, an optional icon, an optional title, content text and an
 * optional link, all from XML attributes. inflateLayout fills the inflated views and removes or
 * hides those whose attribute is missing. When a URL is set, one shared click listener on the
 * picture, button area, title and content opens it in a viewer. _cContext and _sURL are
 * package-visible so UsefulInfoCellWithImageAndURLOpenListener can open the same link.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class UsefulInfoCellWithImageAndURL extends LinearLayout
{
	Context _cContext;
	private Drawable _iImgDrawable;
	private Drawable _iconDrawable;
	private String _sTitle;
	private String _sContent;
	String _sURL;
	private String _sDisplayUrl;

	public UsefulInfoCellWithImageAndURL(Context context) 
	{
		super(context);
		inflateLayout(context);

	}

	public UsefulInfoCellWithImageAndURL(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	public UsefulInfoCellWithImageAndURL(Context context, AttributeSet attrs, int defStyle ) 
	{
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	private void setAttributes(Context context, AttributeSet attrs)
	{	
		// Set here and again in inflateLayout, so the one-argument constructor, which skips this
		// method, still has a context for clicks.
		_cContext = context;
		TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UsefulInfoCellWithImageAndURL, 0, 0);
		
        try {
        	// Indices are positions in the styleable: image 0, URL 1, title 2, content 3, display
        	// text 4, icon 5.
        	_sTitle = arrTyped.getString(2);
        	_sContent = arrTyped.getString(3);
        	_iImgDrawable = arrTyped.getDrawable(0);
        	_sURL = arrTyped.getString(1);
        	_sDisplayUrl = arrTyped.getString(4);
        	_iconDrawable= arrTyped.getDrawable(5);
        } finally {
            arrTyped.recycle();
        }
	}

	private void inflateLayout(Context context)
	{
		_cContext = context;
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(mInflater!= null)
		{

		    View mView = mInflater.inflate(R.layout.useful_info_cell_with_image_and_url, this
				    ,true);
		    
		    LinearLayout mainLayout = (LinearLayout)mView.findViewById(R.id.mainContainer);
		    
		    // The picture sits in a FixedSizeRelativeLayout, which gives it a fixed aspect ratio.
		    FixedSizeRelativeLayout imgContainer = (FixedSizeRelativeLayout)mView.findViewById(R.id.imgContainer);
		    ImageView ivImage = (ImageView)mView.findViewById(R.id.ivImage);
		    ImageView ivIcon = (ImageView)mView.findViewById(R.id.ivIcon);
		    TextView tvTitle = (TextView)mView.findViewById(R.id.tvTitle);
		    TextView tvContent = (TextView)mView.findViewById(R.id.tvContent);
		    TextView tvURL = (TextView)mView.findViewById(R.id.tvURL);
		    RelativeLayout detailBtns = (RelativeLayout)mView.findViewById(R.id.detailBtns);
		    
		    if(_sTitle!=null)
		    {
			    tvTitle.setText(_sTitle);
			    tvTitle.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	tvTitle.setVisibility(View.GONE);
		    }
		    
		    tvContent.setText(_sContent);
		    
		    if(_sURL != null)
		    {
			    // The label shows the display text rather than the raw URL.
			    tvURL.setText(_sDisplayUrl);
			    tvURL.setTextColor(getResources().getColor(R.color.red_number));
			    
				OnClickListener linkCickListener = new OnClickListener()
				{
				  
					@Override
				  public void onClick(View v)
				  {	
						Log.d("UsefulInfoCellWithImageAndURL", "onClick");
					  
					  if(!(_sURL.startsWith("http://")||_sURL.startsWith("https://")))
					  {
						  _sURL = "http://" + _sURL;
					  }
		
					  Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( _sURL ) );
					  _cContext.startActivity(browse);
				
				  }
				};
				
				// The same listener goes on four views; tvURL itself is not one of them.
				ivImage.setOnClickListener(linkCickListener);
				detailBtns.setOnClickListener(linkCickListener);
				tvTitle.setOnClickListener(linkCickListener);
				tvContent.setOnClickListener(linkCickListener);
		    }
		    else
		    {
		    	// Without a URL the link label is taken out of its row entirely rather than left
		    	// blank.
		    	detailBtns.removeView(tvURL);
		    }
		    
		    if(_iImgDrawable!=null){
		    	ivImage.setImageDrawable(_iImgDrawable);
		    }
		    else
		    {
		    	// The whole picture container is removed, so no fixed-ratio space is reserved when
		    	// there is no picture.
		    	mainLayout.removeView(imgContainer);
		    }
		    
		    if(_iconDrawable!=null)
		    {
		    	ivIcon.setImageDrawable(_iconDrawable);
		    	ivIcon.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	ivIcon.setVisibility(View.GONE);
		    }
		}
	}
}
