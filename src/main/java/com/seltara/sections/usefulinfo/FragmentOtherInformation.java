/*
 * Presents a menu of cells and opens a detail fragment for the one tapped. Once the view exists,
 * viewDidLoad sets the action bar and initView looks up each cell by id and wires its click
 * listener. Each listener either calls one of the public show methods or builds its fragment
 * inline, and pushes a new fragment onto the activity's content stack with a slide-in-from-right
 * animation. viewDidAppear re-applies the action bar each time it runs, because the detail
 * fragments set their own titles.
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

public class FragmentOtherInformation extends AbstractFragment implements
	ActionBarDelegate {

	private static final int view_layout = R.layout.userful_info_fragment_other_information;
	
	/**
	 * Cell views looked up in initView; they stay null until viewDidLoad has run.
	 */
	private UsefulInfoSmallCell _btnGettingAbout;
	private UsefulInfoSmallCell _btnMoneyMoneyMoney;
	private UsefulInfoSmallCell _btnStayingConnected;
	private UsefulInfoSmallCell _btnGettingHelpAndAnswers;
	private UsefulInfoSmallCell _btnOtherInformation;
	private UsefulInfoSmallCell _btnPublicHygiene;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    View view =inflater.inflate(view_layout, container, false);
	    return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			
	}
	
	private void initActionBar() {
		// The title is upper-cased here, while the detail screens show their resource titles as
		// stored.
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.UsefulInfo_Title_OtherInformation).toUpperCase());
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		Global.AppGlobal.toggleWeatherBar(false, false);
	}
	
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		// initView relies on getView() returning the inflated layout, so it has to run after
		// onCreateView has returned that view.
		initActionBar();
		initView();	
		_btnGettingHelpAndAnswers = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongCell4);
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Puts this screen's title and bar state back when it becomes visible again, because
		// pushed detail fragments overwrite them in their own viewDidLoad.
		initActionBar();
	}
	
	/**
	 * Each findViewById result is cast to UsefulInfoSmallCell and used at once. The layout must
	 * therefore contain every id below with that view type; a missing id throws a
	 * NullPointerException at setOnClickListener.
	 */
	private void initView() {
		_btnGettingAbout = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongCell1);
		_btnGettingAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowGettingAbout();
			}
		});
		
		_btnMoneyMoneyMoney = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongCell2);
		_btnMoneyMoneyMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowingMoney();
			}
		});
		
		_btnStayingConnected = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongCell3);
		_btnStayingConnected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowStayConnect();
			}
		});
		
		_btnGettingHelpAndAnswers = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongCell4);
		_btnGettingHelpAndAnswers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onGettingHelp();
			}
		});
		
		_btnOtherInformation = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongOtherInformation);
		// These two cells take listeners built by factory methods rather than inline anonymous
		// classes.
		_btnOtherInformation.setOnClickListener(onOtherInformation());
		
		_btnPublicHygiene = (UsefulInfoSmallCell)getView().findViewById(R.id.aboutHongKongCellPublicHygiene);
		_btnPublicHygiene.setOnClickListener(onPublicHygiene());
	}
	
	private View.OnClickListener onPublicHygiene() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentPublicHygiene newFrag = new FragmentPublicHygiene();
				
				// Each tap creates a new fragment instance and hands it to pushContentToStack.
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), 
						newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
			}
		};
	}
	
	private View.OnClickListener onOtherInformation() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		};
	}
	
	/**
	 * Public, so it can be called from outside as well as from the cell's listener. It needs
	 * getActivity() to be non-null, so it only works while the fragment is attached.
	 */
	public void onShowGettingAbout(){
		Log.d("FragmentAboutHongKong", "onShowGettingAbout");
		FragmentGettingAbout newFrag = new FragmentGettingAbout();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), 
				newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	public void onShowingMoney(){
		Log.d("FragmentAboutHongKong", "onShowingMoney");
		FragmentMoneyMoneyMoney newFrag = new FragmentMoneyMoneyMoney();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), 
				newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	public void onShowStayConnect(){
		Log.d("FragmentAboutHongKong", "onShowStayConnect");
		FragmentDiscoverHongKong newFrag = new FragmentDiscoverHongKong();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), 
				newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}
	
	public void onGettingHelp(){
		Log.d("FragmentAboutHongKong", "onGettingHelp");
		FragmentGettingHelpAndAnswer newFrag = new FragmentGettingHelpAndAnswer();
		
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), 
				newFrag, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}

	@Override
	public void rightActionButtonClicked() {
		
	}
		
}
