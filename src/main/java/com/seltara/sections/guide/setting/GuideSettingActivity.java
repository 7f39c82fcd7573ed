/*
 * Hosts the guide settings screens and holds their shared state. onCreate styles the title bar,
 * then reads the intent. In edit mode it parses the guide and participant JSON; for a new guide it
 * starts empty, with the user's default privacy. It hands guideDetail, participantList and
 * isEditMode to a new GuideSettingFragment as the first screen. participantList is public, so
 * child fragments such as the friend picker add to it directly. Back presses pop child fragments
 * and notify the newly shown one; at the first screen the user must confirm leaving.
 */
package com.seltara.sections.guide.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.ui.TBActionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideSettingActivity extends FragmentActivity {

	private static final int rActionBarColor = R.color.white;
	private static final int rActionBarTitleColor = R.color.black;
	
	private static final int rContentLayout = R.layout.empty_activity_view;
	private static final int rContentView = R.id.content_frame;
	
	/**
	 * Intent extra keys: the journal and participant extras carry JSON strings, and EDIT_MODE a
	 * boolean.
	 */
	public static final String EXTRA_JOURNAL_JSON = "JournalDetail";
	public static final String PARTICIPANT_JSON = "ParticipantList";
	
	public static final String GUIDE_ID_KEY = "GuideIdKey";
	public static final String EDIT_MODE = "EditMode";
	
	/**
	 * The array passed to GuideSettingFragment in onCreate, and appended to by
	 * GuideAddFriendFragment.
	 */
	public JSONArray participantList;
	private JSONObject guideDetail;
	public Boolean isEditMode;
	
	/**
	 * Records whether setLocal changed the locale, so setBackLocal restores it only once.
	 */
	public Boolean isSetLocale = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Action Bar
        TBActionBar actionBar = new TBActionBar(this, this.getActionBar());
        actionBar.initActionBar();
        actionBar.setBackgroundColor(rActionBarColor);
        actionBar.getActionBarTitle().setTextColor(this.getResources().getColor(rActionBarTitleColor));
        
	
		// Must run before the fragment is built, since it fills guideDetail, participantList and
		// isEditMode.
		handleIntent(getIntent());
		
		GuideSettingFragment guideFragment = new GuideSettingFragment();
		guideFragment.setGuideDetail(guideDetail);
		guideFragment.setGuideParticipantList(participantList);
		guideFragment.setIsEditMode(isEditMode);
        DCGlobal.FragmentActivityUtils.fragmentActivityInit(GuideSettingActivity.this, guideFragment, rContentLayout, rContentView);
	}
	
	private void handleIntent(Intent intent) {
		// A missing extra gives false, so the new-guide branch runs.
		isEditMode = (Boolean) intent.getBooleanExtra(EDIT_MODE, false);

		if(isEditMode){
			//Edit Mode
			try {
				// Guide JSON that fails to parse finishes the activity.
				guideDetail = new JSONObject(getIntent().getStringExtra(EXTRA_JOURNAL_JSON));
			} catch (JSONException e) {
				e.printStackTrace();
				this.endActivity();
			}
			
			try {
				// Participant JSON that fails to parse falls back to an empty list so the guide
				// still opens.
				participantList = new JSONArray(getIntent().getStringExtra(PARTICIPANT_JSON));
			} catch (JSONException e) {
				e.printStackTrace();
				participantList = new JSONArray();
			}
		}else{
			//New Guide Mode
			//init a new JSONObject
			guideDetail = new JSONObject();
			
			//Get Privacy default value
			JSONObject userProfile = DCAccountManager.getInstance().getUserProfile();
			// Copies the user's default "who can see my guide" setting into the new guide as
			// PrivacyWhoCanSee; an empty value leaves the key unset.
			String privacy = userProfile.optJSONObject("PrivacySetting").optString("WhoCanSeeMyGuide");
			
			if(!TextUtils.isEmpty(privacy)){
				JSONObject privacyObject = new JSONObject();
				try {
					guideDetail.put("PrivacyWhoCanSee", privacy);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			participantList = new JSONArray();
		}
			
		
	}

	@Override
	public void onBackPressed() {
		Log.i("TAG", "Journal onBackPressed");
		// With fragments on the back stack, one is popped and the now-current AbstractFragment is
		// told whether the network is up and whether that differs from its stored isOnline.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			DCGlobal.FragmentActivityUtils.setActivityAnimation(this, DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
			Fragment fragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
			if(fragment != null){
				if(fragment instanceof AbstractFragment){
					Boolean isOnline = Global.DCDialog.isNetworkConnected(this, false);
					((AbstractFragment) fragment).onBackFromAnotherFragment(isOnline, ((AbstractFragment) fragment).isOnline!=isOnline);
				}
			}
		}else{ 	
			// At the first screen a confirmation is shown; setCancelable(false) forces a choice of
			// OK or Cancel.
			Dialog dialog = Global.DCDialog.showQuestionDialog(this, getString(R.string.MyGuide_Alert_LeaveWhenEdit), R.string.General_Btn_OK, R.string.General_Btn_Cancel, new CustomDialogCallback(){

				@Override
				public void positiveButtonClicked(DialogInterface dialog, int which) {
					// Calls FragmentActivity's handler directly, skipping this override so the
					// dialog is not shown again.
					GuideSettingActivity.super.onBackPressed();
				}

				@Override
				public void negativeButtonClicked(DialogInterface dialog, int which) {
					//Do nothing
				}
			
			});
			dialog.setCancelable(false);
			dialog.show();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results go to the account manager first, then to whichever fragment is current.
		DCAccountManager.getInstance().onActivityResult(requestCode, resultCode, intent);
		
		//Update the current fragment regardless of its superclass
		Fragment localFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(this);
		if (localFragment != null)
			localFragment.onActivityResult(requestCode, resultCode, intent);
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the account manager on every resume.
		DCAccountManager.getInstance().setActivity(this);
	}
	
	public void endActivity() {
		this.finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(this, DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}
	
	
	public void setLocal(int local){
		
		// The locale is changed only while the language code is "zh-CN"; setBackLocal passes 2 to
		// setLocale only after such a change.
		if (DCGlobal.DCLanguage.getLanguageCode(this).equals("zh-CN")){
			DCGlobal.DCLanguage.setLocale(local, this);
			isSetLocale = true;
		}
	}
	
	public void setBackLocal(){
		if (isSetLocale){
			DCGlobal.DCLanguage.setLocale(2, this);
			isSetLocale = false;
		}
	}
}
