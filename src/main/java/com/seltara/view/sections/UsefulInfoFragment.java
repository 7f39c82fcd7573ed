/*
 * Shows the useful-info screen and routes taps on its four cells. Three cells push new fragments
 * onto the activity's content stack with a slide-in-from-right animation. The fourth opens a
 * language-specific web page in an external app. The layout is inflated in onCreateView, and the
 * click listeners are wired in initView, which reads getView() and runs only from viewDidAppear.
 * initActionBar sets the title, clears the right-hand action bar and calls toggleWeatherBar with
 * both flags false.
 */
package com.seltara.view.sections;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.seltara.sections.usefulinfo.FragmentAboutThisApp;
import com.seltara.sections.usefulinfo.FragmentDiscoverHongKong;
import com.seltara.sections.usefulinfo.component.UsefulInfoCellWithContent;
import com.seltara.sections.usefulinfo.component.UsefulInfoSmallCell;

public class UsefulInfoFragment extends AbstractFragment {
	
	/**
	 * The %s slot takes the language path segment chosen in onShowAboutHongKong.
	 */
	static private final String ABOUT_HONGKONG_URL = "http://m.discoverhongkong.com/%s/plan-your-trip/traveller-info/index.jsp";
	
	static private final int view_layout = R.layout.useful_info_fragment;
	
	/**
	 * These cell views are looked up and given listeners in initView; they stay null until it has
	 * run.
	 */
	private UsefulInfoCellWithContent _btnDiscover;
	private UsefulInfoSmallCell _btnFreeWifi;
	private UsefulInfoSmallCell _btnHongKong;
	private UsefulInfoSmallCell _btnAboutThisApp;
 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(view_layout, container, false);
		
		return v;
	}    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * Passing null and 0 clears the right-hand action bar. Every call goes through getActivity(),
     * so this needs the fragment to be attached.
     */
    private void initActionBar() {
    	Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.Title_UsefulInfo));
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		
		Global.AppGlobal.toggleWeatherBar(false, false);
    }
    
    @Override
    public void viewDidLoad(View view) {
    	super.viewDidLoad(view);
    	initActionBar();
    }
    
    @Override
    public void viewDidAppear() {
    	super.viewDidAppear();
    	// The branch rests on isInit from the base class. When it is false, only the action bar is
    	// set up; otherwise the cells are looked up and wired, which needs the inflated view.
    	if (!isInit) {
    		initActionBar();
    	} else {
    		initView();
    	}
    }
    
    private void initView() {
		// Each cast must match the view type declared for that id in the layout, or a
		// ClassCastException is thrown.
		_btnDiscover = (UsefulInfoCellWithContent)getView().findViewById(R.id.ButtonDiscoverHongKong);
		_btnDiscover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowDiscoverHongKong();
			}
		});
		
		_btnFreeWifi = (UsefulInfoSmallCell)getView().findViewById(R.id.ButtonFreeWifi);
		_btnFreeWifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowFreeWifi();
			}
		});
		
		_btnHongKong = (UsefulInfoSmallCell)getView().findViewById(R.id.ButtonHongKong);
		_btnHongKong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowAboutHongKong();
			}
		});
		
		_btnAboutThisApp = (UsefulInfoSmallCell)getView().findViewById(R.id.ButtonAboutThisApp);
		_btnAboutThisApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowAboutThisApp();
			}
		});
    }
    
    public void onShowDiscoverHongKong() {
		Log.d("UsefulInfoFragment", "onShowDiscoverHongKong");
		// The sim-card and wifi entries open the same fragment; the public flag set before pushing
		// tells it which section to scroll to.
		FragmentDiscoverHongKong newFrag = new FragmentDiscoverHongKong();
		newFrag.SCROLL_TO_SIM_CARD = true;
		DCGlobal.FragmentActivityUtils.pushContentToStack(this.getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
    
    public void onShowFreeWifi() {
		Log.d("UsefulInfoFragment", "onShowFreeWifi");
		// This is the same target as onShowDiscoverHongKong, but with the wifi scroll flag set
		// instead of the sim-card one.
		FragmentDiscoverHongKong newFrag = new FragmentDiscoverHongKong();
		newFrag.SCROLL_TO_Wifi = true;
		DCGlobal.FragmentActivityUtils.pushContentToStack(this.getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
    
    public void onShowAboutHongKong() {
		Log.d("UsefulInfoFragment", "onShowAboutHongKong");
		String lang = "";
		
		// Maps the stored language index to the site's path segment; for example, preference 1
		// gives "tc", so the formatted URL contains /tc/plan-your-trip/.
		int currentLang = DCGlobal.DCLanguage.getLanguagePref(this.getActivity());
    	switch (currentLang) {
    	case 0://EN
    		lang = "eng";
    		break;
    	case 1://TC
    		lang = "tc";
    		break;
    	case 2://SC
    		lang = "china";
    		break;
    	}
    	
    	String websiteUrl = String.format(ABOUT_HONGKONG_URL, lang);
		// ACTION_VIEW with an http URI hands the page to whichever app handles web links;
		// startActivity throws ActivityNotFoundException if no such app exists.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
		startActivity(browserIntent);
	}
    
    public void onShowAboutThisApp() {
		Log.d("UsefulInfoFragment", "onShowAboutThisApp");
		FragmentAboutThisApp newFrag = new FragmentAboutThisApp();
		DCGlobal.FragmentActivityUtils.pushContentToStack(this.getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
}
