/*
 * Host activity for the slide tutorial. onCreate clears the intro flag, installs
 * SettingsTutorialSlidesFragment into the content frame and hides the action bar. Back presses,
 * activity results and resumes are forwarded to the DCAccountManager singleton or to the current
 * fragment.
 */
package com.seltara.sections.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.seltara.mobileapp.setting.AppSetting;

public class TutorialActivity extends FragmentActivity
{
	private static final int rContentView = R.id.content_frame;
	private static final int rContentLayout = R.layout.empty_activity_view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        AppSetting appsetting = AppSetting.getInstance();
        // The intro flag is cleared as soon as the activity is created, whether or not the user
        // goes through every slide.
        appsetting.setShowIntro(false);

		// init the view
		DCGlobal.FragmentActivityUtils.fragmentActivityInit(
				this,
				new SettingsTutorialSlidesFragment(),
				rContentLayout,
				rContentView);

        ActionBar actionBar = getActionBar();
        actionBar.hide();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// This runs after the default back handling, so it reaches whichever fragment is current
		// afterwards. That fragment receives the present connectivity and whether it differs from
		// its stored isOnline value.
		Fragment currentFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if(currentFragment != null && currentFragment instanceof AbstractFragment)
		{
			Boolean newOnlineFlag = Global.DCDialog.isNetworkConnected(this, false);
			((AbstractFragment)currentFragment).onBackFromAnotherFragment(
					newOnlineFlag,
					(((AbstractFragment)currentFragment).isOnline != newOnlineFlag));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The account manager sees each result before the current fragment does.
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);

		Fragment localFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if(localFragment != null)
		{
			localFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// For Account manager
		DCAccountManager.getInstance().setActivity(this);
	}
}
