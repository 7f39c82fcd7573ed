/*
 * Row view that shows a title and two content strings read from XML attributes, and can make them
 * tappable. The attribute-taking constructors load the fields first and then inflate the layout,
 * which copies those fields into its text views, so the order of the two calls matters. With the
 * URL flag set, a tap on the row opens the first content as a web address. Otherwise the phone
 * flag turns both numbers red, and tapping either number opens the dialer with that number.
 */
package com.seltara.sections.usefulinfo.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class UsefulInfoCellWithTwoNumbers extends LinearLayout{

	private String _sTitle;
	/**
	 * Package-private because UrlClickListener, in the same package, reads it directly to build
	 * its view intent.
	 */
	String     _sContent;
	private boolean _isPhoneNumber;
	private boolean _isURL;
    private String _sContent2;
    
	public UsefulInfoCellWithTwoNumbers(Context context) {
		super(context);
		// No attributes are read here, so all strings stay null and both flags stay false; the row
		// shows empty texts and installs no listeners.
		inflateLayout(context);
	}

	public UsefulInfoCellWithTwoNumbers(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	@SuppressLint("NewApi")
	public UsefulInfoCellWithTwoNumbers(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	private void setAttributes(Context context, AttributeSet attrs) {
		// Load attributes
		TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.UsefulInfoCellWithTwoNumbers, 0, 0);
		try {
			// Styleable values are read by raw index: 0 is the URL flag, 1 the phone flag, 2 the
			// title, and 3 and 4 the two contents. An absent string comes back null and an absent
			// flag false.
			_sTitle = arrTyped.getString(2);
			_sContent = arrTyped.getString(3);
			_sContent2 = arrTyped.getString(4);
			_isPhoneNumber = arrTyped.getBoolean(1, false);
			_isURL = arrTyped.getBoolean(0, false);
			
		} finally {
			// Recycled in finally so the array is released even if one of the reads throws.
			arrTyped.recycle();
		}

	}

	private void inflateLayout(Context context) {
		// Inflate Layout
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If no inflater service is available, the view stays empty.
		if (null != mInflater) {
			View mView = mInflater.inflate(
					R.layout.useful_info_cell_with_two_number, this, true);

			TextView titleText = (TextView) mView
					.findViewById(R.id.tvCellWithTwoNumberTitle);
			titleText.setText(_sTitle);
			
			TextView contentText = (TextView) mView
					.findViewById(R.id.tvCellWithTwoNumberNumbers);
			TextView contentTextB = (TextView) mView
                    .findViewById(R.id.tvCellWithTwoNumberNumberstwo);
            
			contentText.setText(_sContent);
		
			contentTextB.setText(_sContent2);
		
			// install onClickListener if either _isURL or _isPhoneNumber is set
			if(_isURL || _isPhoneNumber){
		
				LinearLayout btn = (LinearLayout) mView.findViewById(R.id.btnInfoCellWithTwoNumber);
				
				
				// When both flags are set the URL branch wins, so the numbers keep their default
				// color and get no listeners.
				if(_isURL)
				{
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( _sContent ) );
							getContext().startActivity( browse );
						}
					});
			    }
				else if(_isPhoneNumber)
				{
					contentText.setTextColor(getResources().getColor(R.color.tb_red));
				    contentTextB.setTextColor(getResources().getColor(R.color.tb_red));
					contentText.setOnClickListener(new View.OnClickListener() {
			        
					public void onClick(View v) {
						showPopUpForPhoneNumber();
					}
					});
					contentTextB.setOnClickListener(new View.OnClickListener() {
                        
                        public void onClick(View v) {
                                showPopUpForPhoneNumberTwo();
                        }
                    });
				}
				
			}
		}
	}
	
	public void showPopUpForPhoneNumber(){
		// ACTION_DIAL only opens the dialer with the number filled in, for example "tel:" plus
		// "12345678" gives "tel:12345678"; the user still places the call.
		Intent callIntent = new Intent( Intent.ACTION_DIAL );
		callIntent.setData(Uri.parse( "tel:" + _sContent ) );
		getContext().startActivity( callIntent );
	}
	public void showPopUpForPhoneNumberTwo(){
        Intent callIntent = new Intent( Intent.ACTION_DIAL );
        callIntent.setData(Uri.parse( "tel:" + _sContent2 ) );
        getContext().startActivity( callIntent );
    }

}
