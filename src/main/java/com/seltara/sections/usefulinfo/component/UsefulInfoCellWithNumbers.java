/*
 * Shows a cell with a title and a red value that can open as a web address or a phone number,
 * chosen by two boolean attributes. inflateLayout fills the texts and attaches a click listener to
 * the cell's button area only when one flag is set; with both set, the web branch wins because the
 * phone branch is an else-if. _sContent is package-visible so
 * UsefulInfoCellWithNumbersOpenListener can build the same web intent.
 */
package com.seltara.sections.usefulinfo.component;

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

public class UsefulInfoCellWithNumbers extends LinearLayout
{
    private String _sTitle;
    /**
     * Holds the web address without its scheme or the phone number, depending on the flags.
     */
    String _sContent;
    private boolean _isURL;
    private boolean _isPhoneNumber;
    
    public UsefulInfoCellWithNumbers(Context context) 
    {
        super(context);
        inflateLayout(context);

    }

    public UsefulInfoCellWithNumbers(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        setAttributes(context, attrs);
        inflateLayout(context);
    }
    
    public UsefulInfoCellWithNumbers(Context context, AttributeSet attrs, int defStyle ) 
    {
        super(context, attrs, defStyle);
        setAttributes(context, attrs);
        inflateLayout(context);
    }
    
    
    private void setAttributes(Context context, AttributeSet attrs)
    {    
        TypedArray arrTyped = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UsefulInfoCellWithNumbers, 0, 0);
        
        try {
            // Indices follow the UsefulInfoCellWithNumbers styleable: URL flag 0, phone flag 1,
            // title 2, content 3; both flags default to false.
            _sTitle = arrTyped.getString(2);
            _sContent = arrTyped.getString(3);
            _isPhoneNumber = arrTyped.getBoolean(1, false);
            _isURL = arrTyped.getBoolean(0, false);
            
            
            
        } finally {
            arrTyped.recycle();
        }
    }

    private void inflateLayout(Context context)
    {
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mInflater!= null)
        {

            View mView = mInflater.inflate(R.layout.useful_info_cell_with_number, this
                    ,true);
            
            TextView titleText = (TextView)mView.findViewById(R.id.tvCellWithNumberTitle);
            titleText.setText(_sTitle);
            
            TextView contentText = (TextView)mView.findViewById(R.id.tvCellWithNumberNumbers);
            contentText.setText(_sContent);
         
            contentText.setTextColor(getResources().getColor(R.color.tb_red));
            
            
            // With neither flag set the button area gets no listener and the cell is display-only.
            if(_isURL||_isPhoneNumber)
            {
                
                LinearLayout btn = (LinearLayout)mView.findViewById(R.id.btnInfoCellWithNumber);
                if(_isURL)
                {

                    btn.setOnClickListener(new OnClickListener()
                    {
                      
                      @Override
                      public void onClick(View v)
                      {    
                          Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://" + _sContent ) );
                          // Uses the view's own context, fetched at click time, rather than a
                          // stored one.
                          UsefulInfoCellWithNumbers.this.getContext().startActivity(browse);
                    
                      }
                    });

                }
                
                
                else if(_isPhoneNumber)
                {
                    
                    if(_sContent.contains("/"))
                    {
                    }
                    

                    
                    btn.setOnClickListener(new OnClickListener()
                    {
                      
                      @Override
                      public void onClick(View v)
                      {
                          showPopUpForPhoneNumber();
                    
                      }
                    });

                }

            }
           


        }
    }
      /**
       * Starts the dialer directly with ACTION_DIAL and a tel: URI, which fills in the number but
       * leaves placing the call to the user; no popup is shown.
       */
      public void showPopUpForPhoneNumber()
      {
          Intent callIntent = new Intent(Intent.ACTION_DIAL);
          callIntent.setData(Uri.parse("tel:" + _sContent));
          this.getContext().startActivity(callIntent); 
      }
    


}
