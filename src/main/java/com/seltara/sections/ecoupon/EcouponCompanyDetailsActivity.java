/*
 * Hosts the company-details fragment for a single company. It reads the company id and a from-home
 * flag from the intent and gives them to the fragment before installing it in the content frame.
 * It then sets up the action bar. Back presses, activity results and touch events are passed on to
 * the current fragment, the account manager and the shared gesture detector.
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

public class EcouponCompanyDetailsActivity extends FragmentActivity {

    private static final int rContentLayout = R.layout.empty_activity_view;
    private static final int rContentView = R.id.content_frame;
    
	/**
	 * Intent extra keys that callers must use when starting this activity.
	 */
	public static  String COMPANY_ID = "companyId";
	public static  String FROM_HOME = "fromHome";
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        EcouponCompanyDetailsFragment fcompany = new EcouponCompanyDetailsFragment();
        String companyId =  intent.getStringExtra(COMPANY_ID);
        // fromHome is false when the extra is absent; companyId is null in that case.
        Boolean fromHome =  intent.getBooleanExtra(FROM_HOME, false);
        
        fcompany.setData(companyId,fromHome);
        
        DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, fcompany, rContentLayout, rContentView);
        
        TBActionBar actionBar = new TBActionBar(this, getActionBar());
        actionBar.initActionBar();
        
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
        if (fragment != null && fragment instanceof AbstractFragment) {
            Boolean isOnline = Global.DCDialog.isNetworkConnected(this, false);
            Boolean isSwap = ((AbstractFragment) fragment).isOnline != isOnline;
            ((AbstractFragment) fragment).onBackFromAnotherFragment(isOnline, isSwap);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account manager receives every result before the current fragment does.
        DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        Fragment localFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
        if (localFragment != null)
            localFragment.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the account manager on every resume.
        DCAccountManager.getInstance().setActivity(this);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views still receive the event through super, but the returned consumed flag is the
        // gesture detector's result, not the views'.
        super.dispatchTouchEvent(ev);
        return GestureDetectorHandler.getInstance().getGestureDetector().onTouchEvent(ev);
    }
    
}
