/*
 * Hosts one root fragment in its content frame, chosen by the class name in the ROOT_FRAGMENT
 * extra. Signup and login fragments are built directly and given the IS_REFRESH flag; any other
 * class is created through its no-argument constructor. The IS_ACTIONBAR_EXIST extra chooses
 * between a custom action bar and a hidden one. On resume the activity registers itself with the
 * account manager, which also receives every activity result.
 */
package com.elrevik.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.ui.TBActionBar;
import com.seltara.view.sections.LoginFragment;
import com.seltara.view.sections.SignupFragment;

public class NavigationActivity extends FragmentActivity{

	public final static String ROOT_FRAGMENT = "RootFragment";
	protected final int AboveViewID = R.id.content_frame;
	protected final int AboveViewLayout = R.layout.startup_frame;
	public static final String IS_ACTIONBAR_EXIST = "isActionBarExist";
	public final static String IS_REFRESH = "isRefresh";
	public NavigationActivity() {
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(this, DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Class<Fragment> rootFragmentClass = (Class<Fragment>) Class
					.forName(getIntent().getStringExtra(ROOT_FRAGMENT));
			// Matched by simple name and ignoring case, so any class with one of these two names
			// takes these branches.
			if(rootFragmentClass.getSimpleName().equalsIgnoreCase("SignupFragment")){
				SignupFragment frag = new SignupFragment();
				frag.setData(getIntent().getBooleanExtra(IS_REFRESH, false));
				DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, frag,
					AboveViewLayout, AboveViewID);
			}else if(rootFragmentClass.getSimpleName().equalsIgnoreCase("LoginFragment")){
				LoginFragment frag = new LoginFragment();
				frag.setData(getIntent().getBooleanExtra(IS_REFRESH, false));
				DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, frag,
					AboveViewLayout, AboveViewID);
			}else{
				// Needs an accessible no-argument constructor; otherwise an exception caught below
				// is thrown.
				Fragment frag = rootFragmentClass.newInstance();
				DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, frag,
						AboveViewLayout, AboveViewID);
			}

			Boolean isNavigationBarExist = getIntent().getBooleanExtra(IS_ACTIONBAR_EXIST, false);
			if(isNavigationBarExist){
				TBActionBar actionBar = new TBActionBar(this);
				actionBar.initActionBar();
				actionBar.setActionBarTitle("");
				actionBar.setRightActionBarButton(null,0);
				actionBar.setRightActionBarSubButton(null, 0);
				actionBar.setLeftActionBarButton(null, 0);
				actionBar.getActionBarTitle().setTextColor(getResources().getColor(R.color.black));
			}else
				getActionBar().hide();
		} catch (ClassNotFoundException e) {
			// A failed lookup or instantiation is only printed, and no fragment or action bar
			// setup runs after it.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on every resume, so the account manager is given this activity each time it
		// comes back to the front.
		DCAccountManager.getInstance().setActivity(this);
	}

	
	public void pushContentToStack(Fragment fragment, String tag) {
		// Replaces the content and adds the step to the back stack, so the back key returns to the
		// previous fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, tag).addToBackStack(null)
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space hides the soft keyboard.
		Global.AppGlobal.hideSoftKeyboard(this);
		return super.onTouchEvent(event);
	}
}
