/*
 * Menu screen of five tappable cells, where each click pushes a new detail fragment onto the
 * activity's content stack with a slide-in-from-right animation. The layout is inflated in
 * onCreateView. Cell lookup and listener wiring wait until viewDidLoad, where getView() is used to
 * reach the inflated tree. The action bar title, right action bar and weather bar are set on load
 * and again whenever viewDidAppear runs.
 */
package com.seltara.sections.usefulinfo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.seltara.sections.usefulinfo.component.UsefulInfoSmallCell;

public class FragmentAboutHongKong extends AbstractFragment implements ActionBarDelegate {
	
	/**
	 * This layout is inflated in onCreateView and must contain the five cell ids looked up in
	 * initView. Otherwise a cast or a setOnClickListener call fails.
	 */
	private static final int view_layout = R.layout.userful_info_fragment_about_hong_kong;

	private UsefulInfoSmallCell _btnGettingAbout;
	private UsefulInfoSmallCell _btnMoneyMoneyMoney;
	private UsefulInfoSmallCell _btnStayingConnected;
	private UsefulInfoSmallCell _btnGettingHelpAndAnswers;
	private UsefulInfoSmallCell _btnOtherInformation;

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
     * Upper-cases the localized title with the device's default locale, sets the right action bar
     * with no content, and turns the weather bar off.
     */
    private void initActionBar() {
    	Global.ActionBarUtils.setActionBarTitle(getActivity(), 
    			getActivity().getResources().getString(R.string.UsefulInfo_Title_AboutHK).toUpperCase());
    	Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
    	Global.AppGlobal.toggleWeatherBar(false, false);
    }
    
    /**
     * The action bar is set up before the cells are looked up and wired.
     */
    @Override
    public void viewDidLoad(View view) {
    	super.viewDidLoad(view);
        this.initActionBar();
        this.initView();
        _btnGettingHelpAndAnswers = (UsefulInfoSmallCell) getView().findViewById(R.id.aboutHongKongCell4);
    }
    /**
     * Re-applies the action bar state every time viewDidAppear runs, not only on the first load.
     */
    @Override
    public void viewDidAppear(){
    	super.viewDidAppear();
    	this.initActionBar();
    }
    
    /**
     * Each of the first four cells gets an anonymous listener that calls one of the public handler
     * methods below. The fifth cell uses the listener built by onOtherInformation. A missing id
     * yields a null view and a NullPointerException at setOnClickListener.
     */
    private void initView() {
    	_btnGettingAbout = (UsefulInfoSmallCell) getView().findViewById(R.id.aboutHongKongCell1);
    	_btnGettingAbout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onShowGettingAbout();
			}
		});
    	
    	_btnMoneyMoneyMoney = (UsefulInfoSmallCell) getView().findViewById(R.id.aboutHongKongCell2);
    	_btnMoneyMoneyMoney.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onShowingMoney();
			}
		});
    	
    	_btnStayingConnected = (UsefulInfoSmallCell) getView().findViewById(R.id.aboutHongKongCell3);
    	_btnStayingConnected.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onShowStayConnect();
			}
		});
    	
    	_btnGettingHelpAndAnswers = (UsefulInfoSmallCell) getView().findViewById(R.id.aboutHongKongCell4);
    	_btnGettingHelpAndAnswers.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onGettingHelp();
			}
		});
		
    	_btnOtherInformation = (UsefulInfoSmallCell) getView().findViewById(R.id.aboutHongKongOtherInformation);
    	_btnOtherInformation.setOnClickListener(onOtherInformation());
    }
   
    /**
     * The returned listener creates a new FragmentOtherInformation on every click, so repeated
     * taps push separate instances.
     */
    private View.OnClickListener onOtherInformation() {
    	return new View.OnClickListener() {
			
    		public void onClick(View v) {
    			FragmentOtherInformation newFrag = new FragmentOtherInformation();
    			
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
			}
		};
    }
    
    /**
     * These handlers are public and can also be called directly. Each one logs under the class
     * name, creates a fresh fragment and pushes it with the same slide-in animation.
     */
    public void onShowGettingAbout() {
		Log.d("FragmentAboutHongKong", "onShowGettingAbout");
		
		FragmentGettingAbout newFrag = new FragmentGettingAbout();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	public void onShowingMoney() {
		Log.d("FragmentAboutHongKong", "onShowingMoney");
		
		FragmentMoneyMoneyMoney newFrag = new FragmentMoneyMoneyMoney();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	/**
	 * The new FragmentDiscoverHongKong keeps both scroll flags at their default false, so it opens
	 * at the top of its content.
	 */
	public void onShowStayConnect() {
		Log.d("FragmentAboutHongKong", "onShowStayConnect");		
		
		FragmentDiscoverHongKong newFrag = new FragmentDiscoverHongKong();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	public void onGettingHelp() {
		Log.d("FragmentAboutHongKong", "onGettingHelp");					

		FragmentGettingHelpAndAnswer newFrag = new FragmentGettingHelpAndAnswer();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	/**
	 * Required by ActionBarDelegate; it is left empty because the right action bar is set with no
	 * content.
	 */
	public void rightActionButtonClicked () {
	}
}
