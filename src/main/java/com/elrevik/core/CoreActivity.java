package com.elrevik.core;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBGcmHelper;
import com.elrevik.core.data.TBUrlSchemeHandler;
import com.elrevik.ui.TBActionBar;
import slidingmenu.SlidingMenu;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.friends.FriendProfileFragment;
import com.seltara.sections.guide.GuideDetailFragment;
import com.seltara.sections.setting.SettingsProfileFragment;
import com.seltara.view.sections.EcouponFragment;
import com.seltara.view.sections.FindPlaceFragment;
import com.seltara.view.sections.GuideFragment;
import com.seltara.view.sections.HomeFragment;
import com.seltara.view.sections.JournalFragment;
import com.seltara.view.sections.MyFriendsFragment;
import com.seltara.view.sections.MyGalleryFragment;
import com.seltara.view.sections.UsefulInfoFragment;
import com.seltara.view.sections.WishlistFragment;

import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * The main screen: the action bar with the weather bar, the section fragments in content_frame,
 * and the left sliding menu holding MenuFragment. It starts with Home.
 */
public class CoreActivity extends FragmentActivity {

	private static final int rContentLayout = R.layout.core_activity;
	private static final int rContentView = R.id.content_frame;
	private static final int rMenuLayout = R.layout.menu_frame;
	private static final int rMenuView = R.id.menu_frame;

	private static CoreActivity instance;

	private SlidingMenu slidingMenu;
	private MenuFragment menuFragment;
	private CoreBackButtonListener backListener;

	public static CoreActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		GestureDetectorHandler.getInstance().setContext(this);
		TBLocationHelper.setUpLocationManager(this);
		TBLocationHelper.requestCountryCodeUpdates(this);
		new TBGcmHelper(this).registerGcm();

		TBActionBar actionBar = new TBActionBar(this);
		actionBar.initActionBar();
		actionBar.setActionBarTitle("");
		actionBar.setRightActionBarButton(null, 0);
		actionBar.hideRightSubButton();
		actionBar.setActionBarBeBackButton(false);

		DCGlobal.FragmentActivityUtils.fragmentActivityInit(this, new HomeFragment(), rContentLayout, rContentView);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(rMenuLayout);
		menuFragment = new MenuFragment();
		menuFragment.setupProfileListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new SettingsProfileFragment());
			}
		});
		getSupportFragmentManager().beginTransaction().replace(rMenuView, menuFragment).commit();

		// A language never chosen counts as English everywhere; it is stored so that the settings
		// screen finds it in its language list.
		if (DCGlobal.DCLanguage.getLanguagePref(this) < 0) {
			DCGlobal.DCLanguage.setLanguagePref(0, this);
		}

		// The first launch goes through the startup screens once.
		if (DCSharedPreferences.getSharedPreferences().getBoolean(TBConstant.FIRST_TIME_LAUNCH_KEY, true)) {
			DCSharedPreferences.getSharedPreferences().edit().putBoolean(TBConstant.FIRST_TIME_LAUNCH_KEY, false).commit();
			callStartupActivity();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The menu's views exist once the activity has started.
		updateLeftMenuLanguage();
		if (getIntent().getData() != null) {
			openLink(new TBUrlSchemeHandler(getIntent().getData()));
		}
	}

	/**
	 * A link into the app (manifest scheme myhkguide://{Section}/{id}) opens its section, or the
	 * detail of the id given.
	 */
	private void openLink(TBUrlSchemeHandler link) {
		TBUrlSchemeHandler.SchemeSessionType type = link.getSessionType();
		if (type == null) {
			return;
		}
		Bundle args = new Bundle();
		Fragment section = null;
		switch (type) {
			case GuideDetail:
				// Loaded from the server: a linked guide is mostly another user's.
				GuideDetailFragment guide = new GuideDetailFragment();
				guide.setGuideId(link.getParams());
				guide.isUserGuide = false;
				DCGlobal.FragmentActivityUtils.pushContentToStack(this, guide, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
				break;
			case Guide: section = new GuideFragment(); break;
			case JournalDetail: args.putString(JournalFragment.JOURNAL_ID, link.getParams()); // the section opens it
			case Journal: section = new JournalFragment(); break;
			case Friend: section = new MyFriendsFragment(); break;
			case FriendDetail:
				FriendProfileFragment profile = new FriendProfileFragment();
				profile.setUserId(link.getParams());
				profile.currentUserFriendList = new JSONArray();
				DCGlobal.FragmentActivityUtils.pushContentToStack(this, profile, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
				break;
			case CollectStar: Global.AppGlobal.pushCheckStarList(this); break;
		}
		if (section != null) {
			section.setArguments(args);
			switchFragment(section);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DCAccountManager.getInstance().setActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (fragment instanceof AbstractFragment) {
			Boolean online = Global.DCDialog.isNetworkConnected(this, false);
			((AbstractFragment) fragment).onBackFromBackground(online, ((AbstractFragment) fragment).isOnline != online);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TBLocationHelper.removeUpdates();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public Location getUserLocation() {
		return TBLocationHelper.getLocation();
	}

	/**
	 * Replaces the section on screen, clearing the pushed fragments, and closes the menu. Reports
	 * false when a section of the same class is already showing.
	 */
	public Boolean switchFragment(Fragment fragment) {
		slidingMenu.showContent();
		backListener = null;
		Boolean isSwitched = DCGlobal.FragmentActivityUtils.switchContent(this, fragment, null);
		if (isSwitched) {
			Global.ActionBarUtils.setActionBarBeBackButton(this, false);
		}
		return isSwitched;
	}

	public void setBackListener(CoreBackButtonListener listener) {
		backListener = listener;
	}

	public void updateLeftMenuUserProfile() {
		menuFragment.updateUserProfile();
	}

	public void updateLeftMenuLanguage() {
		menuFragment.initLayoutLanguage();
	}

	/**
	 * Runs the startup screens (log in, sign up, terms); the result comes back to the section on
	 * screen with the LoginActivity request code.
	 */
	public void callStartupActivity() {
		Intent intent = new Intent(this, StartupActivity.class);
		startActivityForResult(intent, getResources().getInteger(R.integer.LoginActivity));
		DCGlobal.FragmentActivityUtils.setActivityAnimation(this, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
	}

	/**
	 * The startup screens call this on each resume. The app's API hands out no version to compare
	 * the running one with, so there is nothing to check.
	 */
	public void checkAppVersion(Activity activity) {
	}

	/**
	 * The nine section buttons of the left menu (tags "1" to "9"); log in and sign up go on to
	 * MenuFragment.
	 */
	public void onLeftMenuButtonPressed(View btn) {
		String tag = btn.getTag().toString();
		Fragment fragment = null;
		switch (tag) {
			case "1": fragment = new HomeFragment(); break;
			case "2": fragment = new GuideFragment(); break;
			case "3": fragment = new EcouponFragment(); break;
			case "4": fragment = new WishlistFragment(); break;
			case "5": fragment = new MyGalleryFragment(); break;
			case "6": fragment = new MyFriendsFragment(); break;
			case "7":
				slidingMenu.showContent();
				Global.AppGlobal.pushCheckStarList(this);
				return;
			case "8": fragment = new FindPlaceFragment(); break;
			case "9": fragment = new UsefulInfoFragment(); break;
			default:
				menuFragment.onLeftMenuButtonPressed(btn);
				return;
		}
		menuFragment.highlightButton(Integer.parseInt(tag));
		switchFragment(fragment);
	}

	public void LeftBottomMenuPressed(View v) {
		menuFragment.LeftBottomMenuPressed(v);
	}

	/**
	 * The action bar's left button: a custom back listener first, then back on a pushed screen,
	 * else the menu.
	 */
	public void onActionBarButtonClicked(View v) {
		if (v.getId() != R.id.bar_leftbutton) {
			return;
		}
		if (backListener != null) {
			backListener.onBackButtonPressed();
		} else if (!DCGlobal.FragmentActivityUtils.isMainFragment(this) || "2".equals(v.getTag())) {
			onBackPressed();
		} else {
			slidingMenu.toggle();
		}
	}

	/**
	 * Bottom menu clicks call the method named by the menu's action on the section on screen.
	 */
	public void onAbstractButtonClicked(View view, String controller) {
		Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		try {
			Method m = f.getClass().getMethod(controller, View.class);
			m.invoke(f, view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return;
		}
		backListener = null;
		super.onBackPressed();
		if (isFinishing()) {
			return;
		}
		if (DCGlobal.FragmentActivityUtils.isMainFragment(this)) {
			Global.ActionBarUtils.setActionBarBeBackButton(this, false);
		}
		Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (fragment instanceof AbstractFragment) {
			Boolean online = Global.DCDialog.isNetworkConnected(this, false);
			((AbstractFragment) fragment).onBackFromAnotherFragment(online, ((AbstractFragment) fragment).isOnline != online);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
		updateLeftMenuUserProfile();
		// Results of requests that a fragment made were already delivered to it by super.
		if ((requestCode & 0xffff0000) == 0) {
			Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		GestureDetectorHandler.getInstance().getGestureDetector().onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}
}
