/*
 * Inflates the empty_fragment layout and otherwise just forwards each lifecycle and button hook to
 * AbstractFragment, adding no behaviour of its own.
 */
package com.seltara.view.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;

public class EmptyFragment extends AbstractFragment {
	
	private static final int view_layout = R.layout.empty_fragment;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false, so the returned view is left for the fragment framework to attach
        // to container.
        return inflater.inflate(view_layout, container, false);
    }
	
	public void viewDidLoad(View view){
		super.viewDidLoad(view);
		
	}
	
	public void viewDidAppear(){
		super.viewDidAppear();
		
	}
	
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) { 
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
		
	}

	public void onAbstractButtonClicked(View view){
		super.onAbstractButtonClicked(view);
		
	}

}
