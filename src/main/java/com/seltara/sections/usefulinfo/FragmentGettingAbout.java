/*
 * Static information screen that inflates its layout. Once loaded, it sets the action bar title to
 * the getting-about string, sets the right action bar with no content and hides the weather bar.
 * No click listeners are set on its views.
 */
package com.seltara.sections.usefulinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;

public class FragmentGettingAbout extends AbstractFragment implements ActionBarDelegate {
	
	private final String urlColor = "#6BA1FF";
	private static final int view_layout = R.layout.userful_info_fragment_getting_about;

	private TextView url;
	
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

    
    @Override
    public void viewDidLoad(View view) {
    	super.viewDidLoad(view);
    	
    	Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.UsefulInfo_Title_GettingAbout));
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        Global.AppGlobal.toggleWeatherBar(false, false);
    }
    
    /**
     * Adds nothing to the superclass call; the action bar is set only in viewDidLoad.
     */
    @Override
    public void viewDidAppear() {
    	super.viewDidAppear();
    }

    public void rightActionButtonClicked () {

    }

}
