package com.elrevik.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.googlemapmanager.GoogleMapManager;
import com.elrevik.core.delegate.MapCreateCallback;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.sections.friends.FriendProfileFragment;
import com.seltara.sections.guide.GuideDetailFragment;
import com.seltara.sections.journal.JournalDetailFragment;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.view.sections.LoginFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the section screens. viewDidLoad runs once the view exists, viewDidAppear each time the
 * screen shows: on resume, unless a fragment pushed over it hides it, and on return from that fragment.
 * isInit is true from the view's creation until the screen first leaves, so it marks the first appearance.
 */
public class AbstractFragment extends Fragment implements AbsListView.OnScrollListener {

	public View mainView;
	public Boolean isInit = true;
	public Boolean isOnline = true;
	private View bottomMenu;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isInit = true;
		isOnline = Global.DCDialog.isNetworkConnected(getActivity(), false);
		viewDidLoad(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) viewDidAppear();
	}

	@Override
	public void onPause() {
		super.onPause();
		isInit = false;
	}

	public void viewDidLoad(View view) {
		mainView = view;
	}

	public void viewDidAppear() {
	}

	/**
	 * Called by the hosting activity once a fragment pushed over this one is popped.
	 */
	public void onBackFromAnotherFragment(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		isOnline = isNetworkConnected;
		isInit = false;
		viewDidAppear();
	}

	/**
	 * Called by the hosting activity when the app comes back from the background.
	 */
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		isOnline = isNetworkConnected;
	}

	/**
	 * Bottom menu buttons whose action names this method end here, through the activity.
	 */
	public void onAbstractButtonClicked(View view) {
	}

	public void setBottomMenu(int bottomMenuId, boolean isShow) {
		if (getView() == null) {
			return;
		}
		bottomMenu = getView().findViewById(bottomMenuId);
		if (bottomMenu != null) {
			bottomMenu.setTranslationY(isShow ? 0 : bottomMenu.getHeight());
		}
	}

	public View getBottomMenu() {
		return bottomMenu;
	}

	/**
	 * Slides the bottom menu down by its own height to hide it, and back to show it.
	 */
	public void toggleBottomMenu(Boolean isShow, boolean isAnimate) {
		if (bottomMenu == null) {
			return;
		}
		float offsetY = isShow ? 0 : bottomMenu.getHeight();
		bottomMenu.animate().setDuration(isAnimate ? 200 : 0).translationY(offsetY);
	}

	/**
	 * Scroll gestures that start inside the view go to the listener; the activity feeds the
	 * shared detector.
	 */
	public void setupGestureMenu(View view, GestureDetectorHandler.ScrollGestureListener listener) {
		GestureDetectorHandler.getInstance().setGestureResponseView(view);
		GestureDetectorHandler.getInstance().setGestureResponse(listener);
	}

	/**
	 * Loops the background video when the setting allows it, else shows the static image.
	 */
	public void initVideoBackground(int videoViewId, int staticImageId) {
		View root = getView();
		if (root == null) {
			return;
		}
		ImageView staticImage = (ImageView) root.findViewById(staticImageId);
		final VideoView videoView = (VideoView) root.findViewById(videoViewId);
		boolean isVideo = videoView != null && AppSetting.getInstance().getIsEnableVideoBackground();
		if (staticImage != null) {
			staticImage.setImageResource(Global.AppGlobal.getStaticBackgroundImage());
			staticImage.setVisibility(isVideo ? View.GONE : View.VISIBLE);
		}
		if (videoView == null) {
			return;
		}
		if (isVideo) {
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.splashscreen));
			videoView.setOnPreparedListener(mp -> mp.setLooping(true));
			videoView.start();
		} else {
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
		}
	}

	public void goToGuideDetail(String guideId) {
		goToGuideDetail(guideId, null);
	}

	public void goToGuideDetail(String guideId, JSONObject guideDetail) {
		goToGuideDetail(guideId, guideDetail, true);
	}

	public void goToGuideDetail(String guideId, JSONObject guideDetail, boolean isUserGuide) {
		goToGuideDetail(guideId, guideDetail, isUserGuide, false);
	}

	public void goToGuideDetail(String guideId, JSONObject guideDetail, boolean isUserGuide, Boolean isFromWishList) {
		GuideDetailFragment fragment = new GuideDetailFragment();
		fragment.setGuideId(guideId);
		fragment.setGuideDetail(guideDetail);
		fragment.isUserGuide = isUserGuide;
		fragment.setIsFromWishList(isFromWishList);
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}

	/**
	 * Opens the log-in screen; its result comes back to onActivityResult with the LoginActivity
	 * request code.
	 */
	public void loginProcess() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NavigationActivity.class);
		intent.putExtra(NavigationActivity.ROOT_FRAGMENT, LoginFragment.class.getName());
		intent.putExtra(NavigationActivity.IS_ACTIONBAR_EXIST, true);
		startActivityForResult(intent, getResources().getInteger(R.integer.LoginActivity));
		DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
	}

	/**
	 * Opens a journal of the local store; isUserJournal tells whether it is the user's own.
	 */
	public void openJournalDetail(String journalId, Bundle bundle) {
		openJournalDetail(journalId, bundle, true);
	}

	public void openJournalDetail(String journalId, Bundle bundle, boolean isUserJournal) {
		JSONArray journals = TBDataManager.getJournalDetailsWithJournalId(journalId).optJSONArray("Journal");
		JSONObject journal = journals == null ? null : journals.optJSONObject(0);
		if (journal == null) {
			Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.General_Alert_DataLoadError));
			return;
		}
		JournalDetailFragment fragment = new JournalDetailFragment();
		fragment.isUserJournal = isUserJournal;
		fragment.setJournalDetail(journal);
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}

	/**
	 * Opens the journal editor; the action picks its page (JournalManageActivity.ACTION_*). The
	 * mode is JournalManageActivity.MODE_CREATE or MODE_EDIT, which the editor does not read yet.
	 */
	public void startManageJournal(int mode, String action) {
		Intent intent = new Intent(getActivity(), JournalManageActivity.class);
		intent.setAction(action);
		startActivityForResult(intent, getResources().getInteger(R.integer.JournalManagerActivity));
	}

	public void goFriendPage(String userId, JSONArray friendList) {
		FriendProfileFragment fragment = new FriendProfileFragment();
		fragment.setUserId(userId);
		fragment.currentUserFriendList = friendList;
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
	}

	public void goCouponDetailsPage(String couponId, boolean fromBasket, boolean fromActivity, boolean fromHome) {
		Global.AppGlobal.openEcouponDetailsActivity(getActivity(), couponId, fromBasket, fromActivity, fromHome);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/* Map screens (TBMapFragment) fill these in; other screens have no map. */

	protected void initTbMapSwitch(int tbGoogleMapResId, int mainPageId, MapCreateCallback callback) {
	}

	protected void initTbMapSwitch(int mapContainerResId, int tbGoogleMapResId, int mainPageId, MapCreateCallback callback) {
	}

	protected void addMapOverlay(View overlayView) {
	}

	protected Boolean isShowingMap() {
		return false;
	}

	protected Boolean toggleGoogleMap(Boolean isShowMap) {
		return false;
	}

	protected Boolean toggleGoogleMap() {
		return false;
	}

	protected void setGoogleMapInteractionEnable(Boolean isUserInteractionEnable) {
	}

	protected GoogleMapManager getMapManger() {
		return null;
	}
}
