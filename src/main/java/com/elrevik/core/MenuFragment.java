/*
 * Drives a menu panel made of a login/signup block or a user profile block, nine buttons tagged
 * "1" to "9", and logout and settings entries. onViewCreated looks up the views and calls
 * updateUserProfile, which picks the block from the login state, loads the photos and calls
 * refreshContent to enable or dim buttons to match; it then restores the highlighted button. The
 * click handlers match the clicked view's tag against label strings. Login and signup open
 * NavigationActivity for a result, which onActivityResult hands on to the current fragment. Logout
 * asks for confirmation, logs out and switches to the home section.
 */
package com.elrevik.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.ui.TBNetworkImageView;
import com.elrevik.ui.TextColorButton;
import com.seltara.view.sections.HomeFragment;
import com.seltara.view.sections.LoginFragment;
import com.seltara.view.sections.SettingsFragment;
import com.seltara.view.sections.SignupFragment;

public class MenuFragment extends Fragment {
	public final String TAG = "MenuFragment";
	private static final int view_layout = R.layout.menu_fragment;
	/**
	 * Both request codes are integer resource ids, turned into actual codes with
	 * getResources().getInteger when the activity is started.
	 */
	private static final int rLoginRequest = R.integer.LoginActivity;
	private static final int rSignupRequest = R.integer.SignupActivity;
	private static final int menu_account_view = R.id.menu_account_view;
	private static final int rUserProfileLayout = R.id.menu_user_profile;
	private TextColorButton mLoginButton;
	private TextColorButton mSignupButton;
	private TextView mSetting;
	private TextView mLogout;
	private FrameLayout mLogoutLayout;
	private ViewGroup mNineButtonsGroup;
	private View.OnClickListener mProfileOnClickListener;
	private TBNetworkImageView mProfilePic;
	private TBNetworkImageView mProfileBackground;
	private LinearLayout mAccountView;
	private View mProfileView;
	private TextView mUsername;
	/**
	 * 0 means no button has been selected yet, -1 that the last request matched no tag, and a
	 * positive value is the tag of the selected button.
	 */
	private int lastHighlightedButton = 0;
	
	private Point screenSize;
	
	public void onLeftMenuButtonPressed(View btn){
		Log.d("LeftMenu","onLeftMenuButtonPressed");
		// btn must carry a tag; its text is matched against the login and signup label strings,
		// and a tag that matches neither does nothing.
		if(btn.getTag().toString().equals(getString(R.string.left_menu_login)))
		{
			Intent Loginintent = new Intent();
			Loginintent.setClass(this.getActivity(), NavigationActivity.class);
			// NavigationActivity builds its root fragment from this class name and shows an action
			// bar because of the flag.
			Loginintent.putExtra(NavigationActivity.ROOT_FRAGMENT, LoginFragment.class.getName());
			Loginintent.putExtra(NavigationActivity.IS_ACTIONBAR_EXIST, true);
			startActivityForResult(Loginintent,getResources().getInteger(rLoginRequest));
			DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
		}
		if(btn.getTag().toString().equals(getString(R.string.left_menu_signup))){
			Intent Registerintent = new Intent();
			Registerintent.setClass(this.getActivity(), NavigationActivity.class);
			Registerintent.putExtra(NavigationActivity.ROOT_FRAGMENT, SignupFragment.class.getName());
			Registerintent.putExtra(NavigationActivity.IS_ACTIONBAR_EXIST, true);
			startActivityForResult(Registerintent,getResources().getInteger(rSignupRequest));
			DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(view_layout, container,false);
		return view;
	}
	
	public void updateUserProfile(){
		Log.i("TAG","updateUserProfile");
		// Returns until onViewCreated has found every view, so a call made before then changes
		// nothing.
		if(mProfileBackground==null||mAccountView == null || mProfileView==null || mProfilePic==null || mUsername==null){
			return;
		}
		
		mProfileBackground.setDefaultImageResId(R.drawable.default_user_background);
		if(DCAccountManager.getInstance().getIsLoggedIn()){
							
				mAccountView.setVisibility(View.INVISIBLE);
				mProfileView.setVisibility(View.VISIBLE);
				mProfilePic.setDefaultImageResId(R.drawable.profile_default);
					String coverImageString = DCAccountManager.getInstance().getUserCoverPhotoUrl();
					mProfileBackground.setImageUrl(coverImageString, VolleyImageCache.getInstance().getImageLoader());
					mUsername.setText(DCAccountManager.getInstance().getUserFullName());
					mProfilePic.setImageUrl(DCAccountManager.getInstance().getUserProfilePhotoUrl(), VolleyImageCache.getInstance().getImageLoader());
		}else{
			
			mAccountView.setVisibility(View.VISIBLE);
			mProfileView.setVisibility(View.INVISIBLE);
			
			mProfileBackground.setImageUrl("", VolleyImageCache.getInstance().getImageLoader());
		}
		// Runs on both branches, so the nine buttons always follow the login state just shown.
		refreshContent();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAccountView = (LinearLayout) view.findViewById(menu_account_view);
		mProfileView = view.findViewById(rUserProfileLayout);
		mProfilePic = (TBNetworkImageView)view.findViewById(R.id.menu_user_profile_pic);
		
		mProfileBackground = (TBNetworkImageView)view.findViewById(R.id.menu_user_profile_background);
		mUsername = (TextView)view.findViewById(R.id.menu_user_profile_name);
		
		mNineButtonsGroup = (ViewGroup)view.findViewById(R.id.nine_buttons);
		
		mLoginButton = (TextColorButton)view.findViewById(R.id.login_button);
		mSignupButton = (TextColorButton)view.findViewById(R.id.signup_button);
		mSetting = (TextView)view.findViewById(R.id.setting_text);
		mLogout = (TextView)view.findViewById(R.id.logout_text);
		mLogoutLayout = (FrameLayout)view.findViewById(R.id.lm_logout_frameLayout);
		
		screenSize = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		
		updateUserProfile();

		// Only a listener stored through setupProfileListener before this point is attached; one
		// set later is never applied to the view.
		mProfileView.setOnClickListener(mProfileOnClickListener);
		
		// On first creation the field is 0 and button 1 is chosen; if the view is recreated after
		// button 5 was selected, 5 is chosen again. The field is cleared first because
		// highlightButton returns at once when asked for the tag it already holds, which would
		// leave the new views unselected.
		int toHighlight = lastHighlightedButton==0?1:lastHighlightedButton;
		lastHighlightedButton = 0;
		highlightButton(toHighlight);
	}
	/**
	 * Log-in and sign-up results go on to the section on screen, which reloads for the new user.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The current fragment is taken from the activity, and each result is handed on whatever
		// its request code.
		Fragment current = DCGlobal.FragmentActivityUtils.getCurrentFragment(getActivity());
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setupProfileListener(View.OnClickListener listener){
		mProfileOnClickListener = listener;
	}
	
	public void LeftBottomMenuPressed(View v)
	{
		// v must carry a tag even for the settings entry, which is matched by id only after the
		// logout tag check fails.
		if(v.getTag().toString().equals(getString(R.string.left_menu_logout)))
		{
			Log.i("MenuFragment",v.getTag().toString());
			Dialog dialog = Global.DCDialog.showQuestionDialog(getActivity(), getActivity().getString(R.string.NavMenu_Alert_Logout), R.string.General_Btn_OK, R.string.General_Btn_Cancel, new CustomDialogCallback() {
				@Override
				public void positiveButtonClicked(DialogInterface dialog, int which) {
					DCAccountManager.getInstance().logout();
					updateUserProfile();
					refreshContent();
					
					// When switchFragment returns false and a HomeFragment is already showing,
					// that fragment's data is loaded again after the logout.
					if(CoreActivity.getInstance().switchFragment(new HomeFragment())){
						Log.d("LeftMenu","Switch - True");
					}else{
						Log.d("LeftMenu","Switch - False");
						Fragment f= DCGlobal.FragmentActivityUtils.getCurrentFragment(CoreActivity.getInstance());
						if(f instanceof HomeFragment)
						{
							Log.i("MenuFragment","refresh2");
							((HomeFragment)f).loadData();
						}
					}
					
				}
				@Override
				public void negativeButtonClicked(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		}
		else if(v.getId() == R.id.lm_settings_btn) {
			Global.AppGlobal.setWTEventTracking("/TB/Menu", "Menu event", "menu_event_settings");
			CoreActivity.getInstance().switchFragment(new SettingsFragment());
		}
	}
	
	/**
	 * Needs the views from onViewCreated and every tag "1" to "9" present in the group, since each
	 * lookup result is used without a null check.
	 */
	public void refreshContent() {
		Log.d("LeftMenu","RefreshContent");
		if(DCAccountManager.getInstance().getIsLoggedIn())
		{
			mLogoutLayout.setVisibility(View.VISIBLE);
			for (int i = 1; i <= 9; i++) {
				View v = mNineButtonsGroup.findViewWithTag(""+i);
				v.setEnabled(true);
				v.setClickable(true);
				int alpha = 255;
				
				v.getBackground().setAlpha(alpha);
				if(v instanceof TextColorButton)
					((TextColorButton) v).colorAlpha = alpha;
				v.setSelected(v.isSelected());
				
			}
			
		}
		else{
			mLogoutLayout.setVisibility(View.GONE);
			for (int i = 1; i <= 9; i++) {
				View v = mNineButtonsGroup.findViewWithTag(String.valueOf(i));
				int alpha = 255;
				Boolean isOn = true;
				// these buttons need a logged-in user
				if(i==2 || i==4 || i==6){
					// 64 of 255 leaves these buttons at about a quarter opacity; they are also
					// made unclickable, disabled and unselected.
					alpha = 64;
					isOn = false;
					v.setSelected(false);
				}
				v.setClickable(isOn);
				v.getBackground().setAlpha(alpha);
				if(v instanceof TextColorButton)
					((TextColorButton) v).colorAlpha = alpha;
				v.setEnabled(isOn);
			}
		}
	}
	
	/**
	 * Every tagged button must be a TextColorButton for the cast to hold. Tag i takes its label
	 * from the switch, and labels are uppercased with the default locale.
	 */
	public void initLayoutLanguage(){
		mLoginButton.setText(R.string.NavMenu_Btn_Login);
		mSignupButton.setText(R.string.NavMenu_Btn_SignUp);
		for (int i = 1; i <= 9; i++) {
			TextColorButton btn = (TextColorButton) mNineButtonsGroup.findViewWithTag(""+i);
			int text = 0;
			switch (i) {
			case 1:
				text = R.string.NavMenu_Label_Home;
				break;
			case 2:
				text = R.string.NavMenu_Label_MyGuide;
				break;
			case 3:
				text = R.string.NavMenu_Label_Ecoupons;
				break;
			case 4:
				text = R.string.NavMenu_Label_MyWishlist;
				break;
			case 5:
				text = R.string.NavMenu_Label_MyGallery;
				break;
			case 6:
				text = R.string.NavMenu_Label_MyFriends;
				break;
			case 7:
				text = R.string.CheckStar_Title;
				break;
			case 8:
				text = R.string.NavMenu_Label_FindAPlace;
				break;
			case 9:
				text = R.string.NavMenu_Label_UsefulInfo;
				break;
			}
			btn.setText(getString(text).toUpperCase());
		}
		mSetting.setText(getString(R.string.NavMenu_Label_Settings).toUpperCase());
		mLogout.setText(R.string.NavMenu_Label_Logout);

	}
	/**
	 * Searches each direct child of mNineButtonsGroup, all of which must be ViewGroups. Within every
	 * row, it clears the previous selection.
	 */
	public void highlightButton(int buttonTag){
		
		Log.d("LeftMenu","HighlightButton: "+buttonTag);
		// Asking again for the selected tag does nothing, and nothing is done before the view
		// exists.
		if(buttonTag==lastHighlightedButton || mNineButtonsGroup == null){
			return;
		}
		Log.d("LeftMenu","highlightButton:"+buttonTag);
		Boolean foundBoolean = false;
		for(int i=0;i<mNineButtonsGroup.getChildCount();i++){
			View viewChild = mNineButtonsGroup.getChildAt(i);
			
			// Each direct child is cast to ViewGroup and searched for the new tag. The old tag is
			// then cleared in the same row, which cannot undo the new selection because an equal
			// tag already returned above.
			View v = getViewByTag((ViewGroup)viewChild,Integer.toString(buttonTag));
			if(v!=null){
				if(v instanceof TextColorButton){
					((TextColorButton) v).getBackground().setAlpha(255);
					((TextColorButton) v).colorAlpha = 255;
				}
				v.setSelected(true);
				Log.d("LeftMenu","Child with tag "+buttonTag+" highlighted ");
				foundBoolean = true;
				
			}
			if(lastHighlightedButton>0){
				Log.d("LeftMenu","[CLEAN SELECT]LastHighlightedButton:"+lastHighlightedButton);
				
				View lastView = getViewByTag((ViewGroup)viewChild,Integer.toString(lastHighlightedButton));
				if(lastView!=null){
					lastView.setSelected(false);
				}
			}
			
			// The new tag is stored only at the last row, so the old tag is cleared in every row
			// first. With three rows and tag 5 in the second row, 5 is stored once i reaches 2.
			if(foundBoolean && i==mNineButtonsGroup.getChildCount()-1){
				lastHighlightedButton = buttonTag;
				Log.d("LeftMenu","[NEW SELECT]LastHighlightedButton:"+lastHighlightedButton);
				return;
			}
		}
		// no button carries the requested tag
		lastHighlightedButton = -1;
	}
	/**
	 * Searches depth first: it recurses into nested groups and compares tags only on views that
	 * are not groups, so a group's own tag never matches. Tags are compared with String.equals, so
	 * a tag stored as another type does not match.
	 */
	private View getViewByTag(ViewGroup vg, String tag){
		for(int i=0;i<vg.getChildCount();i++){
			Log.d(TAG, "tag "+i+" ViewGroup:"+vg.getChildCount());
			
			View v = vg.getChildAt(i);
			if(v instanceof ViewGroup){
				View group =getViewByTag((ViewGroup)v,tag);
				if(group!=null){
					return group;
				}
			}
			else if(v.getTag()!=null &&v.getTag().equals(tag)){
				return v;
			}
		}
		return null;
	}
}
