/*
 * Screen with a single button for an external Wi-Fi app. The button's label changes when that app
 * is installed, and a tap calls Global.AppGlobal.startOtherApp with the package name. The action
 * bar and the button are set up in viewDidLoad, where getView() is used to find the button.
 */
package com.seltara.sections.usefulinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;

public class FragmentFreeWifi extends AbstractFragment implements ActionBarDelegate{
	
	private static final int view_layout = R.layout.userful_info_fragment_free_wifi;
	private static final int rWifiButton = R.id.freewifi_search_download_btn;
	
	private final String packageName = "org.wtia.wifihk";
	private TextView wifiButton;
	
	private String _url;
	private Context _context;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
        return inflater.inflate(view_layout, container, false);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


	/**
	 * Sets the localized title without upper-casing it, gives the right action bar no content, and
	 * hides the weather bar.
	 */
	private void initActionBar() {
    	Global.ActionBarUtils.setActionBarTitle(getActivity(), 
    			getActivity().getResources().getString(R.string.UsefulInfo_Label_FreeWifi_title));
    	Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
    	Global.AppGlobal.toggleWeatherBar(false, false);
    }
    
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
        this.initActionBar();
        
        // The Activity is stored here because the click listener below passes it to startOtherApp
        // later.
        _context = getActivity();
        wifiButton = (TextView) getView().findViewById(rWifiButton);
        // The default label comes from the layout. Only an installed app switches it to the
        // search-Wi-Fi string, and the tap handler is the same either way.
        if (Global.AppGlobal.checkOtherAppInstalled(_context, packageName))
        	wifiButton.setText(R.string.UsefulInfo_Label_FreeWifi_searchWifi);
        wifiButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.AppGlobal.startOtherApp(_context, packageName);
			}
		});
	}
	
	public void rightActionButtonClicked () {
    	// nothing
    }


}
