/*
 * Scrolling info screen with a tourist SIM section and a free Wi-Fi section. A caller can set
 * SCROLL_TO_SIM_CARD or SCROLL_TO_Wifi before the view is created; onCreateView consumes the flag
 * and posts a smooth scroll to that section. viewDidLoad then sets the action bar, adjusts one
 * cell's margin, wires a button for another app, loads a local Wi-Fi info page, and makes the
 * detail row open a web link. The Activity is kept in _context for these click handlers.
 */
package com.seltara.sections.usefulinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.seltara.sections.usefulinfo.component.UsefulInfoCellWithImageAndURL;

public class FragmentDiscoverHongKong extends AbstractFragment implements ActionBarDelegate {

	private static final int view_layout = R.layout.userful_info_fragment_discover;
	private static final int rWifiButton = R.id.freewifi_search_download_btn;
	private static final int rWifiWebview = R.id.usefulInfoWifiWebView;
	private static final int rWifiDetail = R.id.wifiDetailBtns;
	
	/**
	 * This package is both checked for and launched by the Wi-Fi button; FragmentFreeWifi uses the
	 * same value.
	 */
	private final String packageName = "org.wtia.wifihk";
	private TextView wifiButton;
	private RelativeLayout wifiDetailButton;
	
	Context _context;
	
	private WebView _wifiWebView;
	/**
	 * Set these on a new instance before it is shown. Each is reset in onCreateView, so one
	 * setting causes one scroll.
	 */
	public boolean SCROLL_TO_SIM_CARD = false;
	public boolean SCROLL_TO_Wifi	   = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	final ScrollView scrollView = (ScrollView) inflater.inflate(view_layout, container, false);
        if (SCROLL_TO_SIM_CARD) {
        	SCROLL_TO_SIM_CARD  = false;
    		// Posting defers the scroll to a later message-loop turn, after the newly inflated
    		// view can be laid out, so getTop() reflects the section's position. If both flags are
    		// set, both scrolls are posted and the Wi-Fi one runs last.
    		scrollView.post(new Runnable() {
    		    @Override
    		    public void run() {
    		        scrollView.smoothScrollTo(0, scrollView.findViewById(R.id.usefulInfoDiscoverTouristSIMCard).getTop());
    		    }
    		});
    	}
        
        if (SCROLL_TO_Wifi) {
        	SCROLL_TO_Wifi  = false;
    		scrollView.post(new Runnable() {
    		    @Override
    		    public void run() {
    		        scrollView.smoothScrollTo(0, scrollView.findViewById(R.id.usefulInfoDiscoverWifi).getTop());
    		    }
    		});
    	} 
        return scrollView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.UsefulInfo_Title_StayingConnected));
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        Global.AppGlobal.toggleWeatherBar(false, false);
        
        // Sets a 10-pixel top margin on the detail buttons inside the mobile phones cell. The cast
        // assumes that child sits in a LinearLayout.
        UsefulInfoCellWithImageAndURL tourist = (UsefulInfoCellWithImageAndURL) getView().findViewById(R.id.usefulInfoDiscoverMobilePhones);
        View temp = tourist.findViewById(R.id.detailBtns);
        LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) temp.getLayoutParams();
        tempParams.topMargin = 10;
        // _context is read by the click listeners below and by OpenWifiDetailUrlListener, so it
        // must be set before any of them fire.
        _context = getActivity();
        
        wifiButton = (TextView) getView().findViewById(rWifiButton);
        // Only the label changes when the app is installed; the click handler is the same in both
        // cases.
        if (Global.AppGlobal.checkOtherAppInstalled(_context, packageName))
        	wifiButton.setText(R.string.UsefulInfo_Label_FreeWifi_searchWifi);
        wifiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.AppGlobal.startOtherApp(_context, packageName);
			}
		});
        
	    // The page name comes from a string resource, so each app language can point at its own
	    // asset file.
	    String str = "file:///android_asset/html/" + getResources().getString(R.string.UsefulInfo_Label_FreeWifi_info_url);
	    
	    _wifiWebView = (WebView) getView().findViewById(rWifiWebview);
        _wifiWebView.loadUrl(str);
        
        final String _URL = getResources().getString(R.string.UsefulInfo_Link_FreeWiFi);
        wifiDetailButton = (RelativeLayout) getView().findViewById(rWifiDetail);
        wifiDetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("UsefulInfo", "On Click wifi detail");
                
				String _sURL = _URL;

				if (!_sURL.startsWith("http://") && !_sURL.startsWith("https://"))
				    _sURL = "http://" + _sURL;
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( _sURL ) );
				_context.startActivity(browse);
            }
        });
	}
	
	/**
	 * Adds nothing beyond the superclass call; the action bar here is set only in viewDidLoad.
	 */
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		
	}
	
	 public void rightActionButtonClicked () {
    	// nothing
    }

}
