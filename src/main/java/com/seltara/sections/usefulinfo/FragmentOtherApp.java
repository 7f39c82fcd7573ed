/*
 * Shows a static screen listing other apps: it inflates a fixed layout and, each time the view
 * loads or reappears, sets the shared action bar to this screen's title, passes no right action
 * and turns the weather bar off through the global helpers.
 */
package com.seltara.sections.usefulinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;

public class FragmentOtherApp extends AbstractFragment implements ActionBarDelegate{
	
	private static final int view_layout = R.layout.userful_info_fragment_other_apps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(view_layout, container, false);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		initActionBar();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// This runs again on reappear because the action bar and weather bar are shared, and
		// another screen may have changed them in the meantime.
		initActionBar();
	}
	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(),getActivity().getResources().getString(R.string.UsefulInfo_Label_OtherApps));		
		// The right action is set with null and 0, and rightActionButtonClicked below is left
		// empty to match.
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		Global.AppGlobal.toggleWeatherBar(false,false);
	}

	@Override
	public void rightActionButtonClicked() {
		
	}

	
}
