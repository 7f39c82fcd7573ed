/*
 * Hosts a single coupon details fragment, passing it the coupon id and three origin flags from the
 * launching intent. It relays back presses, activity results and touch events around that
 * fragment. After each back press, the fragment now on top is told the current connection state
 * and whether it has changed. Activity results reach the account manager before the current
 * fragment.
 */
package com.seltara.sections.ecoupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.ui.TBActionBar;

public class EcouponDetailsActivity extends FragmentActivity{

	private static final int rContentView 		= R.id.content_frame;
	private static final int rContentLayout 	= R.layout.empty_activity_view;
	/**
	 * Intent extra keys that launchers must use by these same names. A missing id arrives as null
	 * and a missing flag as false.
	 */
	public static String ECOUPON_ID = "couponId";
	public static String FROM_BASKET = "fromBasket";
	public static String FROM_ACTIVITY = "fromActivity";
	public static String FROM_HOME = "fromHome";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		EcouponDetailsFragment fragment = new EcouponDetailsFragment();
		String mId = intent.getStringExtra(ECOUPON_ID);
		Boolean fromBasket = intent.getBooleanExtra(FROM_BASKET, false);
		Boolean fromActivity = intent.getBooleanExtra(FROM_ACTIVITY, false);
		Boolean fromHome = intent.getBooleanExtra(FROM_HOME, false);
		
		// The fragment gets its data before fragmentActivityInit installs it.
		fragment.setData(mId, fromBasket, fromActivity, fromHome);
		
		DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, fragment, rContentLayout, rContentView);
		
		TBActionBar tbActionBar = new TBActionBar(this, this.getActionBar());
		
		tbActionBar.initActionBar();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Fragment currentFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (currentFragment != null && currentFragment instanceof AbstractFragment) {
			// The live state is compared with the fragment's stored isOnline, so the fragment can
			// tell whether the connection changed while it was covered.
			Boolean innerIsOnline = Global.DCDialog.isNetworkConnected(this, false);
			((AbstractFragment)currentFragment).onBackFromAnotherFragment(innerIsOnline, 
					((AbstractFragment)currentFragment).isOnline != innerIsOnline);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DCAccountManager.getInstance().onActivityResult(
				requestCode, resultCode, data);
		
		Fragment localFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (localFragment != null)
			localFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers this activity with the shared account manager each time it resumes.
		DCAccountManager.getInstance().setActivity(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		
		// super still delivers the event to the views, but the value returned is the gesture
		// detector's result.
		return GestureDetectorHandler.getInstance().getGestureDetector().onTouchEvent(ev);
	}
}
