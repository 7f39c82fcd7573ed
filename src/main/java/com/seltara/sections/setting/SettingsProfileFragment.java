/*
 * Shows the signed-in user's profile screen: a header with cover photo, avatar and name, plus
 * counts of stars, favourites, shares, guides, photos and friends. When isInit is true and the
 * device is online, loadData runs two online calls in a chain. The personal profile response fills
 * the counts through setupPage, then the account setting response builds userSetting and refreshes
 * the header through updateProfile. Offline, the middle and guide sections are hidden instead. The
 * right action bar button pushes a SettingsAccountFragment carrying userSetting, and the logout
 * button asks for confirmation before logging out and returning to the home screen.
 */
package com.seltara.sections.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.view.sections.HomeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsProfileFragment extends AbstractFragment {
	/**
	 * Stays null until a GetAccountSetting response parses; whatever it holds when the right
	 * action button is pressed is what SettingsAccountFragment receives.
	 */
	UserSetting userSetting;

	private final static int view_layout = R.layout.settings_profile_fragment;
	private final static int rActionBarIcon = R.drawable.icon_titlebar_setting;


	private final static int rBtnLogout = R.id.btn_logout;
	private final static int rProfileBackground = R.id.profile_background;
	private final static int rProfilePic = R.id.profile_pic;
	private final static int rProfileName = R.id.profile_name;
	private final static int rMiddle = R.id.middle_part;

	//Layout of each view group and its textview
	private final static int rGuideGroup = R.id.guide_layout;
	/**
	 * The guide group holds three text views: the guide count label plus bare fave and share
	 * numbers (rGuideFaveText and rShareText).
	 */
	private final static int rGuideTextView = R.id.guide_textview;
	private final static int rGuideFaveText = R.id.guide_fave_count;
	private final static int rCheckInGroup = R.id.checkin_layout;
	/**
	 * Looked up only inside the check-in group, so this generic id only has to be unique within
	 * that group.
	 */
	private final static int rTextView = R.id.textview;
	private final static int rFaveGroup = R.id.fave_layout ;
	private final static int rFaveTextView = R.id.fave_textview;
	private final static int rShareGroup = R.id.share_layout;
	private final static int rShareTextView = R.id.share_textview;
	private final static int rShareText = R.id.share_count;
	private final static int rPhotoGroup = R.id.photo_layout;
	private final static int rPhotoTextView = R.id.photo_textview;
	private final static int rFriendGroup = R.id.friend_layout;
	private final static int rFriendTextView = R.id.friend_textview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Not attached to the container here; the base class later hands the inflated view to
		// viewDidLoad.
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void viewDidLoad(View view) {
		// Both steps below call getView(), so they depend on the view already having been
		// inflated.
		super.viewDidLoad(view);
		initActionBar();
		initView();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();

		// With isInit true the screen refetches from the network; otherwise only the header and
		// action bar are redrawn from local account data, and the counts keep their last values.
		if (this.isInit == true)
		{
			if (DCGlobal.DCData.isNetworkConnected(getActivity()))
			{
				ViewGroup v = (ViewGroup)getView().findViewById(rMiddle);
				v.setVisibility(View.VISIBLE);
				ViewGroup guide = (ViewGroup)getView().findViewById(rGuideGroup);
				guide.setVisibility(View.VISIBLE);

				loadData();
			}
			else
			{
				// Offline, the count sections are hidden rather than left showing zeros or stale
				// numbers.
				ViewGroup middleGroup = (ViewGroup)getView().findViewById(rMiddle);
				middleGroup.setVisibility(View.GONE);
				ViewGroup guide = (ViewGroup)getView().findViewById(rGuideGroup);
				guide.setVisibility(View.GONE);

			}
		}
		else
		{
			initActionBar();
			updateProfile();
		}

	}

	/**
	 * One OK button whose click replaces the content with a new HomeFragment; the load failure
	 * paths in loadData use it to leave this screen.
	 */
	private void backHomeFragmentAlert(){
		Global.DCDialog.showAlertDialog(getActivity(), "Sorry, load Data error.",
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DCGlobal.FragmentActivityUtils.switchContent(getActivity(), new HomeFragment(), "callBeforeSwitchContent");
					}
				});

	}

	/**
	 * The loading dialog is shown once and hidden by whichever handler ends the chain.
	 * GetAccountSetting is only requested from inside the GetPersonalProfile success handler, so
	 * the two calls never overlap and the settings always arrive after the counts.
	 */
	private void loadData()
	{
		try {
			Global.DCDialog.showLoadingDialog(getActivity());

			// Kept final so the nested second call can reuse the same request body with the same
			// login token.
			final JSONObject requestObj = new JSONObject()
											.put("LoginToken", DCAccountManager.getInstance().getLoginToken());

			TBDataManager.callOnlineAPI("GetPersonalProfile", requestObj, new AbstractResponse()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Global.DCDialog.hideLoadingDialog();
					backHomeFragmentAlert();
				}

				@Override
				public void onResponse(JSONObject response) {



					try {
						DCGlobal.DCLog.logJSONObject(response, "PersonalProfile");
						// getJSONObject throws if the "PersonalProfile" key is absent, which sends
						// the user to the error alert.
						setupPage(response.getJSONObject("PersonalProfile"));
					} catch (JSONException e) {
						e.printStackTrace();
						backHomeFragmentAlert();
					}

					// The final argument here is the enclosing response object, not the fragment,
					// because this inside an anonymous class refers to that class.
					TBDataManager.callOnlineAPI("GetAccountSetting", requestObj, new AbstractResponse()
					{
						@Override
						public void resultFalseHandler(String message)
						{
							Global.DCDialog.hideLoadingDialog();
							backHomeFragmentAlert();
						}

						@Override
						public void onErrorResponse(VolleyError error)
						{
							// A network error on the settings call only closes the dialog: the
							// counts already shown stay, and the header and userSetting are left
							// as they were.
							Global.DCDialog.hideLoadingDialog();
						}

						@Override
						public void onResponse(JSONObject response) {

							Global.DCDialog.hideLoadingDialog();

							try {
								JSONObject settingValue = response.getJSONObject("AccountSetting");
								DCGlobal.DCLog.logJSONObject(response, "AccountSetting");
								userSetting = new UserSetting(settingValue);

								// The header is refreshed only after settings parse, so a
								// successful load redraws it from the account manager.
								updateProfile();

							} catch (JSONException e) {
								e.printStackTrace();
								backHomeFragmentAlert();
							}
						}
					}, this);
				}

				@Override
				public void resultFalseHandler(String message)
                {
                    Global.DCDialog.hideLoadingDialog();
					backHomeFragmentAlert();
                }

			}, this);



		} catch (JSONException e) {
			// Reached only if building the request body with put() throws, before any network call
			// starts.
			e.printStackTrace();

			Global.DCDialog.hideLoadingDialog();
			backHomeFragmentAlert();

		}
	}

	/**
	 * Reads the cover URL, profile photo URL and full name from the account manager on every call,
	 * so it shows the current account state. The images are loaded through the shared Volley image
	 * loader.
	 */
	private void updateProfile()
	{

		TBNetworkImageView bgImageView = (TBNetworkImageView) getView().findViewById(rProfileBackground);
		TBNetworkImageView profilePicImageView = (TBNetworkImageView) getView().findViewById(rProfilePic);
		TextView userNameTV = (TextView) getView().findViewById(rProfileName);

		bgImageView.setImageUrl(DCAccountManager.getInstance().getUserCoverPhotoUrl(), VolleyImageCache.getInstance().getImageLoader());
		profilePicImageView.setImageUrl(DCAccountManager.getInstance().getUserProfilePhotoUrl(), VolleyImageCache.getInstance().getImageLoader());
		userNameTV.setText(DCAccountManager.getInstance().getUserFullName());
	}

	/**
	 * Each count starts at 0 and is read in its own try block, so one missing or non-numeric field
	 * leaves only that count at 0. For example, a profile without FriendCount shows 0 before the
	 * friends label while the other counts still fill.
	 */
	private void setupPage(JSONObject personalProfileObj)
	{
		ViewGroup checkInGroup = (ViewGroup)getView().findViewById(rCheckInGroup);
		ViewGroup faveGroup = (ViewGroup)getView().findViewById(rFaveGroup);
		ViewGroup shareGroup = (ViewGroup)getView().findViewById(rShareGroup);
		ViewGroup guideGroup = (ViewGroup)getView().findViewById(rGuideGroup);
		ViewGroup photoGroup = (ViewGroup)getView().findViewById(rPhotoGroup);
		ViewGroup friendGroup = (ViewGroup)getView().findViewById(rFriendGroup);



		int checkStarCount = 0;
		int guideFaveCount = 0;
		int guideShareCount = 0;
		int guideCount = 0;
		int photoCount = 0;
		int friendCount = 0;

		try {
			checkStarCount = personalProfileObj.getInt("CheckStarCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			guideFaveCount = personalProfileObj.getInt("GuideFaveCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		try {
			guideShareCount = personalProfileObj.getInt("GuideShareCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			friendCount = personalProfileObj.getInt("FriendCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}



		// Guide and photo counts come from local data, not from the server response.
		guideCount = TBDataManager.getNumberOfMyGuide();
		photoCount = TBDataManager.getNumberOfLocalPhoto(getActivity());


		final TextView starCountText = (TextView) checkInGroup.findViewById(rTextView);
		// Each label is the number, a space and a localized word; for example, 12 stars gives "12
		// " followed by the stars string.
		starCountText.setText(checkStarCount + " " + getString(R.string.MyProfile_Label_Stars));
		final TextView faveCountText = (TextView) faveGroup.findViewById(rFaveTextView);
		faveCountText.setText(guideFaveCount+ " " + getString(R.string.MyProfile_Label_Favors));
		final TextView shareCountText = (TextView) shareGroup.findViewById(rShareTextView);
		shareCountText.setText(guideShareCount+ " " + getString(R.string.MyProfile_Label_Shares));
		final TextView guideCountText = (TextView) guideGroup.findViewById(rGuideTextView);
		guideCountText.setText(guideCount + " " + getString(R.string.UserProfile_Btn_Guides));
		final TextView photoCountText = (TextView) photoGroup.findViewById(rPhotoTextView);
		photoCountText.setText(photoCount + " " + getString(R.string.MyProfile_Label_Photos));
		final TextView friendCountText = (TextView) friendGroup.findViewById(rFriendTextView);
		friendCountText.setText(friendCount + " " + getString(R.string.UserProfile_Btn_Friends));
		final TextView guideFaveCountText = (TextView) guideGroup.findViewById(rGuideFaveText);
		// The guide group repeats the fave and share counts as bare numbers.
		guideFaveCountText.setText( ""+guideFaveCount);
		final TextView guideShareCountText = (TextView) guideGroup.findViewById(rShareText);
		guideShareCountText.setText( ""+guideShareCount);

	}
	
	private void initView()
	{
		TextView logoutButton = (TextView) getView().findViewById(
				rBtnLogout);
		logoutButton.setText(getResources().getString(R.string.NavMenu_Label_Logout));

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel does nothing; only OK logs out.
				Dialog q = Global.DCDialog.showQuestionDialog(getActivity(), getActivity().getString(R.string.NavMenu_Alert_Logout),
						R.string.General_Btn_OK,
						R.string.General_Btn_Cancel,
						new CustomDialogCallback() {
					@Override
					public void negativeButtonClicked(
							DialogInterface dialog, int which) {

					}

					@Override
					public void positiveButtonClicked(
							DialogInterface dialog, int which) {

						// Logout runs before the left menu refresh so the menu is redrawn for the
						// signed-out state.
						DCAccountManager.getInstance().logout();
						Global.AppGlobal.updateLeftMenuUserProfile();
						// If the switch reports false and the current fragment is already a
						// HomeFragment, that fragment reloads its data instead, so it reflects the
						// signed-out account.
						if(CoreActivity.getInstance().switchFragment(new HomeFragment())){
							Log.d("LeftMenu", "Switch - True");
						}else{
							Log.d("LeftMenu", "Switch - False");
							Fragment currentFragment = DCGlobal.FragmentActivityUtils.getCurrentFragment(CoreActivity.getInstance());
							if (currentFragment instanceof HomeFragment) {
								Log.i("AbstractFragment", "refresh2");
								HomeFragment home = (HomeFragment)currentFragment;
								home.loadData();
							}
						}
					}
				});
				q.show();
			}

		});
	}
	
	/**
	 * The title is always set. The right button is set only while online; offline it is cleared
	 * with a null delegate and icon 0.
	 */
	private void initActionBar()
	{
		//Set title
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getString(R.string.MyProfile_Title));
		if (DCGlobal.DCData.isNetworkConnected(getActivity()))
		{
			Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate(){

			@Override
			public void rightActionButtonClicked() {


				SettingsAccountFragment settingsAccountFragment = new SettingsAccountFragment();


				// Passes the current userSetting reference, which may still be null if the
				// settings call has not completed.
				settingsAccountFragment.setting = userSetting;
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), settingsAccountFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);

			}

		}, rActionBarIcon);
		}
		else
		{
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		}
	}
	
}
