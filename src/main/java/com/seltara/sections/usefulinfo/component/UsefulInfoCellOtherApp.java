/*
 * Shows a cell for another app, with an icon, a name and an install button, all set from XML
 * attributes. After the attributes are read, inflateLayout builds the row and, when a link was
 * given, wires the button to open it with an ACTION_VIEW intent. _cContext and _sIntallLink are
 * package-visible so UsefulInfoCellOtherAppInstallListener can start the same intent.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class UsefulInfoCellOtherApp extends LinearLayout
{
	Context _cContext;
	private Drawable _iImgDrawable;
	private String _sTitle;
	 String _sIntallLink;
	
	public UsefulInfoCellOtherApp(Context context) 
	{
		super(context);
		inflateLayout(context);

	}

	public UsefulInfoCellOtherApp(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}
	
	public UsefulInfoCellOtherApp(Context context, AttributeSet attrs, int defStyle ) 
	{
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	private void setAttributes(Context context, AttributeSet attrs)
	{
		TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UsefulInfoCellOtherApp, 0, 0);
		
        try {
        	// Indices are positions in the UsefulInfoCellOtherApp styleable: drawable at 0, link
        	// at 1, title at 2.
        	_sTitle = arrTyped.getString(2);
       	_iImgDrawable = arrTyped.getDrawable(0);
       	_sIntallLink = arrTyped.getString(1);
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

		    View mView = mInflater.inflate(R.layout.useful_info_cell_other_app, this
				    ,true);
	
		    ImageView ivImage = (ImageView)mView.findViewById(R.id.ivAppIcon);
		    TextView tvTitle = (TextView)mView.findViewById(R.id.tvAppName);
		    Button btnInstall = (Button)mView.findViewById(R.id.btnInstall);
				    
		    tvTitle.setText(_sTitle);
		    
		    // Without a drawable attribute the ImageView keeps whatever the inflated layout gives
		    // it.
		    if(_iImgDrawable!=null){
		    	ivImage.setImageDrawable(_iImgDrawable);
		    }
		    
		    // With no link the button gets no click listener, so tapping it does nothing.
		    if(_sIntallLink!=null)
		    {
				btnInstall.setOnClickListener(new OnClickListener()
				{
				  
				  @Override
				  public void onClick(View v)
				  {	
					  Log.d("UsefulInfoCellWithImageAndURL", "onClick");
					  // The link is parsed as given, with no scheme added, and the context stored
					  // in inflateLayout starts the viewer.
					  Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( _sIntallLink ) );
					  _cContext.startActivity(browse);
				
				  }
				});

		    }

		}
	}
}
