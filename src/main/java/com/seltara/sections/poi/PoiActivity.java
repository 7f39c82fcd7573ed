/*
 * Hosts one PoiFragment and gives it the POI id and address id from the launching intent. It then
 * passes activity results, back presses and named button clicks on to whichever fragment is
 * current. Touch events go through normal dispatch first and then to a shared gesture detector,
 * whose result is what the method returns.
 */
package com.seltara.sections.poi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.ui.TBActionBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PoiActivity extends FragmentActivity{
	
	/**
	 * Keys for the intent extras. Only POI_ID and POI_ADDRESS_ID are read in this class.
	 */
	public static String POI_DATA_KEY = "PoiDetails";
	public static String POI_ID = "PoiId";
	public static String POI_ADDRESS_ID = "PoiAddressId";
	
	private static final int rContentLayout = R.layout.empty_activity_view;
	private static final int rContentView = R.id.content_frame;
	protected final int bar_menubutton = R.id.bar_leftbutton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Fragment fragment;
		
		fragment = new PoiFragment();		
		String poiid = intent.getStringExtra(POI_ID);
		String poiaddressid = intent.getStringExtra(POI_ADDRESS_ID);
		Log.i("PoiId","POiId:"+ poiid);
		Log.i("PoiId","PoiAddressId:"+ poiaddressid);
		((PoiFragment)fragment).setData(poiid,poiaddressid);
		// The data is set on the fragment before it is installed in the content frame.
		DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, fragment, rContentLayout, rContentView);

		TBActionBar actionBar = new TBActionBar(this, getActionBar());
		actionBar.initActionBar();
		actionBar.setBackgroundColor(android.R.color.white);
		actionBar.setActionBarTitle("");
	}	
	@Override
	public void onBackPressed(){
		Log.i("TAG","Journal onBackPressed");
		// After the normal back handling, the fragment now current is told whether it is online
		// and whether that state changed since it last recorded isOnline.
		super.onBackPressed();
		Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (fragment != null && fragment instanceof AbstractFragment) {
			Boolean online = Global.DCDialog.isNetworkConnected(this, false);
			((AbstractFragment)fragment).onBackFromAnotherFragment(online, 
					((AbstractFragment)fragment).isOnline != online);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The account manager sees each result before the current fragment does.
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
		
		Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this); 
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sets this activity on the account manager each time it resumes.
		DCAccountManager.getInstance().setActivity(this);
		
	}
	
    public void onActionBarButtonClicked(View v) {
        switch (v.getId()) {
        case R.id.bar_leftbutton:
        		// The button's tag must hold an integer. A value of 1 suppresses going back, and a
        		// non-numeric tag throws NumberFormatException.
        		if(Integer.parseInt(v.getTag().toString())!=1){
        			onBackPressed();
        		}
             break;
        }
        Log.d("DBLOG", "onActionBarbuttonClicked");
    }


	/**
	 * Calls the current fragment's public method whose name is in controller and which takes one
	 * View. If the method is missing or the call fails, a stack trace is printed and nothing else
	 * happens.
	 */
	public void onAbstractButtonClicked(View view, String controller) {
	    Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
	    
	    Method m;
	    try {
			m = f.getClass().getMethod(controller, new Class[] { View.class });
	        if (m != null) {
	            m.invoke(f, view);
	        }
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The normal dispatch result is ignored, and the gesture detector's result is what is
        // returned.
        super.dispatchTouchEvent(e);
        return GestureDetectorHandler.getInstance().getGestureDetector().onTouchEvent(e);
    }
}
