/*
 * Displays the money section as a fixed layout with no content set in code. onCreateView inflates
 * the layout, and viewDidLoad then resets the shared action bar: the section title from resources,
 * no right-hand button, and the weather bar turned off.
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

public class FragmentMoneyMoneyMoney extends AbstractFragment implements
		ActionBarDelegate {

	private static final int view_layout = R.layout.userful_info_fragment_money;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    // Passing false leaves attaching to the fragment framework, which adds the returned view
	    // to container on its own.
	    View view =inflater.inflate(view_layout, container, false);
	    return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			
	}
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);			
		//set text to actionbar
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.UsefulInfo_Title_MoneyMoneyMoney));
		//hide right action bar button
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		//toggle weather action bar
		Global.AppGlobal.toggleWeatherBar(false, false);
		
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
	}


	/**
	 * Required by ActionBarDelegate; viewDidLoad clears the right button, so there is nothing to
	 * handle here.
	 */
	@Override
	public void rightActionButtonClicked() {
		
	}
}
