/*
 * Builds the home screen and keeps it in step with the user's session. The home payload comes
 * either from HomeCacheHelper, while its cache is still within refreshDiff, or from the
 * GetHomePage request; both paths end in initDataWithView. That method rebuilds the section lists
 * in _mainContainer through the AsyncTask subclasses below, counting each section in
 * _viewCounting. Each viewInitializeEnd callback decrements the count, and when it reaches zero
 * the refresh ends, staggered animations start and one-time syncs run. Alongside this, the bottom
 * menu is rebuilt from login state, the notification badge is refreshed, and returning activities
 * are routed in onActivityResult. dataLoadedChecker is created only in loadData, so renewStencil
 * and the section tasks depend on loadData having run first.
 */
package com.seltara.view.sections;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.DCGlobal.DCData;
import com.elrevik.core.DCGlobal.DCLog;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.Global.ActionBarUtils;
import com.elrevik.core.Global.AppGlobal;
import com.elrevik.core.Global.DCDialog;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.SmartTipsDialog;
import com.elrevik.ui.TouchEventScrollView;
import com.elrevik.utils.DataLoadedChecker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seltara.mobileapp.dao.Guide;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.permission.PermissionHelper;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.ecoupon.EcouponCallBack;
import com.seltara.sections.ecoupon.EcouponManager;
import com.seltara.sections.guide.setting.GuideSettingActivity;
import com.seltara.sections.home.HomeCacheHelper;
import com.seltara.sections.home.HomeGreetingCell;
import com.seltara.sections.home.HomeGuideScrollList;
import com.seltara.sections.home.HomeNotificationActivity;
import com.seltara.sections.home.HomePOIScrollList;
import com.seltara.sections.home.HomePlannedPOIScrollList;
import com.seltara.sections.home.component.HomeFragmentMainAnimationListener;
import com.seltara.sections.home.component.HomeResponseListener;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ActionBarDelegate, so the notification button in the action bar calls
 * rightActionButtonClicked. It also acts as the HomeResponseListener handed to every section list,
 * whose callbacks land in onScrollItemClick and viewInitializeEnd.
 */
public class HomeFragment extends AbstractFragment implements ActionBarDelegate, HomeResponseListener, FragmentCompat.OnRequestPermissionsResultCallback {
    /**
     * Home payload from the last successful load, either parsed from the cache string or taken
     * from the GetHomePage response. initDataWithView, createNewScrollListSwitch and
     * addPOIListTask read section objects from it by key.
     */
    private JSONObject _loadedData;
    /**
     * _notificationData holds the NotificationList object from the last good response and is set
     * to null on any error, false result or parse failure; rightActionButtonClicked uses that null
     * to choose the offline path. The other two are sub-objects of _loadedData taken with
     * optJSONObject, so they are null when the payload lacks the key.
     */
    private JSONObject _notificationData, _onlineMyGuideList, _onlinePlannedPoiList;
    /**
     * Receives one view per section; it is emptied at the start of every initDataWithView, so a
     * refresh never stacks old sections under new ones.
     */
    private LinearLayout _mainContainer;
	/**
	 * Pull-to-refresh scroll view; its refresh listener and the gesture listener from
	 * gestureResponse are both attached to it.
	 */
	private TouchEventScrollView _mainScrollView;
    /**
     * Greeting cell fills the screen only when there is neither weather nor planned content;
     * otherwise initDataWithView hides it and the planned list uses its title and message.
     */
    private HomeGreetingCell _greetingCell;

	/**
	 * Set to this in viewDidLoad and passed into each section list built by the tasks below.
	 */
	private HomeResponseListener _Listener;
	
	public HomeFragment(){
		// Required empty public constructor
	}

	/**
	 * Number of sections started in the current build. It is reset to 0 in initDataWithView and
	 * incremented once per section started. Each viewInitializeEnd decrements it, and the
	 * finishing work runs once it is zero or below. Example: a planned list plus promotions plus
	 * attractions gives 3, so the third callback finishes the build.
	 */
	private int _viewCounting;
	/**
	 * Empty array when the payload has no WeatherWarnings or holds null there. initDataWithView
	 * appends the planned entries into this same array object, so after a build it can hold both.
	 */
	private JSONArray _weatherWarningData;
	/**
	 * Tracks named pending jobs: addObject registers a name and setObjectLoaded clears it.
	 * isAllSectionLoaded is checked after each POI section to hide the loading dialog. A fresh
	 * instance replaces this one on every loadData.
	 */
	private DataLoadedChecker dataLoadedChecker;
	/**
	 * Message returned by _greetingCell.initData; it must be set before addPlannedPOIListTask
	 * runs, which initDataWithView guarantees by computing it first.
	 */
	private String greetingMsg;
	/**
	 * Baseline for the timing logs; it is reset in initDataWithView and again each time an
	 * addPOIListTask is constructed.
	 */
	private long startTime;

    /**
     * Becomes true only when AppGlobal.reloadWeatherBar accepts a GetWeather response. Until then,
     * every online startView requests the weather again.
     */
    private Boolean isLoadedWeather = false;
	/**
	 * Age limit handed to HomeCacheHelper.isCacheDataValid in onResume and startView; the unit is
	 * whatever that helper applies.
	 */
	private static final int refreshDiff = 30;
	private static final int view_layout = R.layout.home_fragment;
    /**
     * Unread notification count shown on the action bar badge; it stays 0 until the first
     * successful GetNotificationList and is not reset when a later request fails.
     */
    private int readCount = 0;
    private static final int rVideoBackground = R.id.background_view;
    private static final int rStaticBackground = R.id.background_static_image;
    protected static final int rTutorialRequestCode = R.integer.TutorialActivity;

    /**
     * Set to true when the roaming alert is shown and back to false by RoamingChoiceListener;
     * viewDidLoad checks it so a second alert is not stacked on an open one.
     */
    public Boolean isShowingRoamingAlert = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AbstractFragment", "onCreate()");
        // Pushes an openScreen event into the Tag Manager data layer once for each fragment
        // instance created.
        TagManager tagManager = TagManager.getInstance(getActivity());
        DataLayer dl = tagManager.getDataLayer();
        dl.pushEvent("openScreen", DataLayer.mapOf("screenName", "Home Screen"));
    }

    /**
     * Request codes are resource integers, so each branch compares against
     * getResources().getInteger(...) rather than a constant. The RESULT_OK branches read extras
     * from data without a null check, so callers returning OK must supply an Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        Log.i("AbstractFragment", "Fragment onActivityResult");

        if (resultCode == Activity.RESULT_OK) {
            Log.i("TAG", "RequestCode:" +requestCode);
            // Guide settings returns OK with GuideIdKey after a guide is created. The whole extras
            // bundle becomes the GuideFragment arguments, and the switch happens only when the
            // host is a CoreActivity.
            if(requestCode == getResources().getInteger(R.integer.guideSettingActivity)) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("GuideIdKey") ) {
                    GuideFragment fragment = new GuideFragment();
                    fragment.setArguments(bundle);
                    if (getActivity() instanceof CoreActivity) {
                        CoreActivity activity = (CoreActivity) getActivity();
                        activity.switchFragment(fragment);
                    }
                }
            } else if(requestCode == getResources().getInteger(R.integer.JournalManagerActivity)) {
                String journalId = data.getStringExtra("JournalId");
                Bundle bundle = data.getExtras();
                // Copies JournalId into the extras under JournalFragment.JOURNAL_ID, so the detail
                // screen finds it under the key it expects while still getting the other extras.
                bundle.putString(JournalFragment.JOURNAL_ID, journalId);
                openJournalDetail(journalId, bundle);
            } else if (requestCode == getResources().getInteger(R.integer.LoginActivity) ||
                    requestCode == getResources().getInteger(R.integer.SignupActivity)) {
                // After login or signup, loadData runs 100 ms later on this thread's looper
                // instead of inside the result callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("AbstractFragment", "HomeFragment from LoginFragment");
                        loadData();
                    }
                }, 100);
            } else if(requestCode == getResources().getInteger(R.integer.notificationRequestAnswer)) {
                // The template starts as a bare "%s", so for a Type other than the two known ones
                // the message is just the FullName. Example: Type AcceptRequest with FullName
                // "Ann" formats the MyFriend_AddedFriend string with "Ann" in place of its %s.
                String msg = "%s";

                if(data.getExtras().getString("Type").equals("AcceptRequest"))
                    msg = getResources().getString(R.string.MyFriend_AddedFriend);
                else if(data.getExtras().getString("Type").equals("RejectRequest"))
                    msg = getResources().getString(R.string.MyFriend_Msg_RejectRequest);

                msg = String.format(msg, data.getExtras().getString("FullName"));
                AppGlobal.showDynamicMessageBox(getActivity(), msg, Toast.LENGTH_SHORT);
                // Reloads notifications so the badge count drops once a request has been answered.
                loadNotificationData();
            }
        }

        // Checked independently of RESULT_OK because the terms screen uses its own result code.
        // isInit is refreshed from the login state before the delayed loadData.
        if (resultCode == TBConstant.ACTIVITY_RESULT_FROMTAC) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.d("AbstractFragment", "HomeFragment from T and C");
                    isInit = DCAccountManager.getInstance().getIsLoggedIn();
                    Log.d("LoginTest", "IsInit:" + String.valueOf(isInit));
                    loadData();
                }
            }, 100);
        }

        // The check-star list returning OK opens the journal screen; the host is cast to
        // CoreActivity without an instanceof check, unlike the guide branch above.
        if (requestCode == getResources().getInteger(R.integer.CheckStarListFragment) &&
                resultCode == Activity.RESULT_OK) {
            CoreActivity activity = (CoreActivity) getActivity();
            activity.switchFragment(new JournalFragment());
        }

        // The tutorial reloads the home data whatever result code it returns.
        if (requestCode == getResources().getInteger(R.integer.TutorialActivity)) {
            loadData();
        }
    }

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle)
	{

		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return paramLayoutInflater.inflate(view_layout, paramViewGroup, false);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Covers only the case where isInit is false; when it is true, viewDidAppear calls
		// loadData. With a fresh cache nothing is reloaded here, and the existing views stay.
		if(!isInit) {
			if (!HomeCacheHelper.isCacheDataValid(getActivity(), refreshDiff)) {
				loadData();
			}
		}
	}

	/**
	 * Online with loaded data, a snapshot of Items is saved under a per-user key and the
	 * notification screen is started for a result, so answering a friend request comes back to
	 * onActivityResult. Otherwise that snapshot, or an empty array if none was saved, is wrapped
	 * as {"Items": [...]} and started without a result.
	 */
	@Override
	public void rightActionButtonClicked() {
		if(DCData.isNetworkConnected(getActivity()) && _notificationData != null) {
			Intent intent = new Intent(getActivity(), HomeNotificationActivity.class);
			intent.putExtra("dataObject", _notificationData.toString());
			// The key embeds the user id, so one account never sees another account's cached
			// notifications offline.
			DCSharedPreferences.saveJSONArray("OfflineNotificationListKey-" + DCAccountManager.getInstance().getUserId(),_notificationData.optJSONArray("Items"));
			startActivityForResult(intent, getResources().getInteger(R.integer.notificationRequestAnswer));
			getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
		} else {
			JSONArray lastShowNotificationList = DCSharedPreferences.loadJSONArray("OfflineNotificationListKey-" + DCAccountManager.getInstance().getUserId());
			if(lastShowNotificationList== null)
				lastShowNotificationList = new JSONArray();
			Intent intent = new Intent(getActivity(), HomeNotificationActivity.class);
			JSONObject obj = new JSONObject();
			try {
				obj.put("Items", lastShowNotificationList);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			intent.putExtra("dataObject", obj.toString());
			startActivity(intent);

			getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);

		}

	}


    private void initActionBar() {
        Log.d("Home","Home - initActionBar");
        AppGlobal.toggleWeatherBar(true, false);
        ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.NavMenu_Label_Home).toUpperCase());
        // Uses the current readCount, which is 0 until loadNotificationData succeeds and updates
        // the badge itself.
        ActionBarUtils.setRightActionBarBadgeNumber(getActivity(), "" + readCount, this,R.drawable.icon_titlebar_notice);
    }

	/**
	 * One-time view setup: tracking, listeners, view lookups and backgrounds. The bottom menu is
	 * made invisible here and only shown again when initBottomMenu runs.
	 */
	@Override
	public void viewDidLoad(View paramView) {
		super.viewDidLoad(paramView);
        Log.i("HomeFragment", "Home: viewDidLoad");


        // The usage value sent with the page view is "User" when logged in, otherwise "Guest".
        String uType = "Guest";
        if(DCAccountManager.getInstance().getIsLoggedIn())
            uType = "User";

        try {
            Map<String, String> customData = new HashMap<String, String>();
            customData.put("TB.usage", uType);
            Log.d("AppGlobal", "AppGlobal - setWTAdImpression:" + "homepage" + " Instance:" + WebtrendsDataCollector.getInstance());
            WebtrendsDataCollector.getInstance().onScreenView("homepage", "Page View", "Pageview", customData, "Pageview");
        } catch (IllegalWebtrendsParameterValueException e) {
            Log.d("Home Fragement", "addWTEventTracking - Exception");
            e.printStackTrace();
        }

		// The home page view is reported twice, once directly through WebtrendsDataCollector with
		// the usage value and once through AppGlobal.setWTScreenView without it.
		AppGlobal.setWTScreenView("homepage", "Page View", "Pageview", "Pageview");

		_Listener = this;
		setBottomMenu(R.id.home_bottom_menu, true);

        initActionBar();
		
		_mainScrollView =  (TouchEventScrollView)getView().findViewById(R.id.homeMainScrollView);

		// Offline, the spinner is stopped at once and an alert shown. Online, the cache is cleared
		// first, so the cache check in startView fails and the network path runs.
		_mainScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				if (!DCData.isNetworkConnected(getActivity()))
				{
					_mainScrollView.onRefreshComplete();
					Global.DCDialog.showAlertDialog(getActivity(), R.string.General_WarningMsg_OnlineRequired);
				} else {
					HomeCacheHelper.clear(getActivity());
					Log.i("AbstractFragment", "HomeFragment refresh");
                    AppGlobal.toggleWeatherBar(false,true);
					startView();
				}
			}
		});
		
		_mainContainer = (LinearLayout)getView().findViewById(R.id.homeScrollListContainer);
        _greetingCell = (HomeGreetingCell)getView().findViewById(R.id.homeGreetingCell);
        // The greeting cell starts fully transparent; viewInitializeEnd later calls its
        // startCustomAnimation.
        _greetingCell.setAlpha(0);

        initVideoBackground(rVideoBackground,rStaticBackground);
        ((BottomMenuView)getBottomMenu()).setVisibility(View.INVISIBLE);
        
        // The alert appears only when the setting is on, no roaming alert is already open, and the
        // FirstTimeLaunchApp flag has been stored as false. The flag defaults to true, so a device
        // that never stored it gets no alert.
        if (AppSetting.getInstance().getIsShowDataRoamingAlert() && !isShowingRoamingAlert && !DCSharedPreferences.getSharedPreferences().getBoolean("FirstTimeLaunchApp",true)) {
            showDataRoamingAlert();
        }

	}


    /**
     * Scrolling down hides the weather bar and bottom menu, and scrolling up shows them;
     * horizontal scrolls are ignored.
     */
    private GestureDetectorHandler.ScrollGestureListener gestureResponse() {
        GestureDetectorHandler.ScrollGestureListener rtn = new GestureDetectorHandler.ScrollGestureListener() {
            @Override
            public void scrollVertical(Boolean isScrollDown) {
                // isAdded guards against gestures that arrive after the fragment is detached, when
                // the bars can no longer be toggled for it.
                if (isAdded()) {
                    AppGlobal.toggleWeatherBar(!isScrollDown, true);
                    toggleBottomMenu(!isScrollDown, false);
                }
            }

            @Override
            public void scrollHorizontal(Boolean isLeft) {
            }
        };

        return  rtn;
    }

    private void showDataRoamingAlert() {

        // The alert needs a live connection, a mobile NetworkInfo entry, and that mobile link
        // connected or connecting; Wi-Fi alone shows nothing.
        if (DCData.isNetworkConnected(getActivity())) {
            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo is3gAvaliable = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (is3gAvaliable != null){
                boolean is3g = cm.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE)
                        .isConnectedOrConnecting();
                if (is3g) {
                    isShowingRoamingAlert = true;
                    Global.DCDialog.showAlertDialog(getActivity(), this.getString(R.string.Home_Alert_DataRoamingContent), new DialogInterface.OnClickListener() {
                        // Per-alert flag so repeated clicks on the alert open the roaming choice
                        // dialog only once.
                        Boolean isShowingSelection = false;
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (!isShowingSelection) {
                                isShowingSelection = true;

                                // Offers turning roaming alerts off or being reminded next time;
                                // RoamingChoiceListener receives the choice.
                                DCDialog.showSelectionDialog(R.string.Home_Title_DataRoaming, new CharSequence[]{HomeFragment.this.getString(R.string.Home_Btn_TurnOffRoaming), HomeFragment.this.getString(R.string.Home_Btn_RemindMeNextTime)}, R.string.General_Btn_OK, getActivity(), new RoamingChoiceListener(),0);
                            }

                        }
                    });
                }

            }

        }

    }

	@Override
	public void viewDidAppear() {

		JSONObject profile = DCAccountManager.getInstance().getUserProfile();
		Log.d("Home", "Home viewDidAppear:" + profile);
		// optBoolean defaults to true, so only a profile that explicitly holds ReadTandC false
		// triggers the startup flow; a missing profile or key does not.
		if(profile!= null && !profile.optBoolean("ReadTandC", true)) {
			if(SignupData.savedInstance ==null)
				SignupData.savedInstance =  new SignupData();
			SignupData.savedInstance.loginToken = DCAccountManager.getInstance().getLoginToken();
			CoreActivity.getInstance().callStartupActivity();

		}
        Log.i("HomeFragment", "Home: " + " viewDidAppear");
		// The terms redirect above is started before the base class appearance handling and the
		// menu setup below.
		super.viewDidAppear();
        // Attaches the scroll gesture handling on every appearance together with the action bar,
        // bottom menu and background.
        setupGestureMenu((PullToRefreshScrollView) _mainScrollView,gestureResponse());
        initActionBar();
        defineBottomMenu();
        initVideoBackground(rVideoBackground,rStaticBackground);
        // Reloads on every appearance while isInit is true; onResume covers the false case.
        if(isInit)
            loadData();

    }

    public void loadData() {
        // A new checker replaces the old one, so pending names from an earlier load are dropped
        // before startView registers new ones.
        dataLoadedChecker = new DataLoadedChecker(getActivity());
        dataLoadedChecker.addObject("loadData");
        startView();


    }


    /**
     * Only delegates to the base class; the home data is not reloaded when returning from the
     * background.
     */
    @Override
    public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
        super.onBackFromBackground(isNetworkConnected,isNetworkStateChange);

    }

    /**
     * Maps the clicked view's tag to a slot index 0 to 5 by comparing it, ignoring case, with the
     * bottom_menu_* strings. It then dispatches the label stored in that slot. The tag must be
     * non-null.
     */
    @Override
    public void onAbstractButtonClicked(View view) {
        super.onAbstractButtonClicked(view);
        Log.i("AbstractFragment","onButtonClicked:" + view.getTag().toString());
        BottomMenuView menuView = (BottomMenuView) getBottomMenu();

        if(view.getTag().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.bottom_menu_one))) {
            performActionbarAction(menuView.getBottomString(0));
        }

        if(view.getTag().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.bottom_menu_two))) {
            performActionbarAction(menuView.getBottomString(1));
        }

        if(view.getTag().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.bottom_menu_three))) {
            performActionbarAction(menuView.getBottomString(2));
        }

        if(view.getTag().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.bottom_menu_four))) {
            performActionbarAction(menuView.getBottomString(3));
        }

        if(view.getTag().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.bottom_menu_five))) {
            performActionbarAction(menuView.getBottomString(4));
        }
        if(view.getTag().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.bottom_menu_six))) {
            performActionbarAction(menuView.getBottomString(5));
        }

    }

    /**
     * Dispatches on the localized label text that initBottomMenu wrote into each slot, so the
     * labels here and there must come from the same string resources. A label with no match does
     * nothing.
     */
    public void performActionbarAction(String btnType){
        Log.i("AbstractFragment", "btnType:" + btnType);
        if (btnType.equals(getResources().getString(R.string.General_Button_CreateGuide))) {
            Log.d("HomeFragment", "On action Buton Click Create Guide");
            AppGlobal.setWTEventTracking("/TB/Home", "Home Event", "homepage_event_createguide");

            Intent intent = new Intent();
            intent.setClass(getActivity(),GuideSettingActivity.class);
            intent.putExtra("EditMode",false);
            startActivityForResult(intent, getResources().getInteger(R.integer.guideSettingActivity));
            DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
        } else if (btnType.equals(getResources().getString(R.string.General_Button_FindPlace))) {
            Log.d("HomeFragment", "On action Buton Click Find Place");
            AppGlobal.setWTEventTracking("/TB/Home", "Home Event", "homepage_event_findaplace");
            CoreActivity activity = CoreActivity.getInstance();
            activity.switchFragment(new FindPlaceFragment());
        } else if (btnType.equals(getResources().getString(R.string.General_Button_Ecoupons))) {
            Log.d("HomeFragment", "On action Buton Click Get Ecoupon");
            // The tracking event gets a login or guest suffix depending on the current session.
            AppGlobal.setWTEventTracking("/TB/Home", "Home Event", "homepage_event_ecoupon_" + ((DCAccountManager.getInstance().getIsLoggedIn().booleanValue() == true)?"login":"guest"));
            CoreActivity activity = CoreActivity.getInstance();
            activity.switchFragment(new EcouponFragment());
        } else if (btnType.equals(getResources().getString(R.string.General_Button_CheckStar))) {
            Log.d("HomeFragment", "On action Buton Click Check Star");
            // Check star needs, in order, a known location, a logged-in user and a network
            // connection; each missing one shows its own alert.
            Location location = TBLocationHelper.getLocation();
            if (location==null) {
                Global.DCDialog.showAlertDialog(getActivity(), R.string.CheckStar_Alert_GPSOff);
            } else {
                AppGlobal.setWTEventTracking("/TB/Home", "Home Event", "homepage_event_collectstar");

                if (DCAccountManager.getInstance().getIsLoggedIn()) {
                    if (!DCData.isNetworkConnected(getActivity())) {
                        Global.DCDialog.showAlertDialog(getActivity(), getActivity().getString(R.string.CheckStar_Alert_Offline));
                    } else {
                        AppGlobal.pushCheckStarList(getActivity());
                    }
                } else  {
                    Global.DCDialog.showAlertDialog(getActivity(), getActivity().getString(R.string.CheckStar_Alert_Nologin));
                }
            }

        } else if (btnType.equals(getResources().getString(R.string.General_Button_MyGuide))) {
            Log.d("HomeFragment", "On action Buton Click My Guide");
            AppGlobal.setWTEventTracking("/TB/Home", "Home Event", "homepage_event_viewguide");
            // Opens the nearest upcoming guide; when none exists the tap is tracked but nothing
            // opens.
            JSONObject upcomingGuide = TBDataManager.getNearestUpcomingGuide();
            if (upcomingGuide != null) {
                Log.d("AbstractFragment", "Have upcoming Guide - " + upcomingGuide);
                goToGuideDetail(upcomingGuide.optString("GuideId"), upcomingGuide);
            }
        } else if(btnType.equals(getResources().getString(R.string.General_Button_Photo))) {
            // From Android M on, camera permission is checked before storage and the first missing
            // one shows an explanation and aborts; below M no check runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionHelper.hasCameraPermission(getActivity())) {
                    Global.DCDialog.showAlertDialog(getActivity(), R.string.request_camera_permission);
                    return;
                } else if (!PermissionHelper.hasExternalStoragePermission(getActivity())) {
                    Global.DCDialog.showAlertDialog(getActivity(), R.string.request_storage_permission);
                    return;
                }
            }
            renewStencil();

        }
    }

    /**
     * Refreshes the user's stencil list before opening the journal editor in create mode. On
     * success the list is stored under "StencilList_" plus the user id. Error, false result and
     * success all clear the reNewStencil job and open the editor, so only success changes the
     * stored list.
     */
    private void renewStencil() {
        dataLoadedChecker.addObject("reNewStencil");
        JSONObject getParam = new JSONObject();
        try {
            // Falls back to "guest" when the login token is null or empty, so a signed-out user's
            // stencils are stored under StencilList_guest; it is final so the response callback
            // can use it.
            final String userId = DCAccountManager.getInstance().getLoginToken() != null && !DCAccountManager.getInstance().getLoginToken().isEmpty() ? DCAccountManager.getInstance().getUserId() : "guest";
            getParam.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            Location loc = TBLocationHelper.getLocation();

            if (loc!=null) {
                getParam.put("Latitude", loc.getLatitude());
                getParam.put("Longitude", loc.getLongitude());
            }
            Log.d("CameraFlow", "Param:"+ getParam.toString());
            TBDataManager.callOnlineAPI("GetUserStencilList", getParam, new TBResponse() {
                @Override
                public void onErrorResponse(VolleyError voleyError) {
                    dataLoadedChecker.setObjectLoaded("reNewStencil");
                    startManageJournal(JournalManageActivity.MODE_CREATE,"PhotoPage");
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    dataLoadedChecker.setObjectLoaded("reNewStencil");
                    DCLog.logJSONObject(jsonObject,"Stencil");
                    try {
                        Log.d("PhotoPicker", "[Set]UserId:" + userId);
                        DCSharedPreferences.saveJSONArray("StencilList_" + userId, jsonObject.getJSONArray("StencilList"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startManageJournal(JournalManageActivity.MODE_CREATE,"PhotoPage");
                }

                @Override
                public void resultFalseHandler(String s) {
                    dataLoadedChecker.setObjectLoaded("reNewStencil");
                    startManageJournal(JournalManageActivity.MODE_CREATE,"PhotoPage");
                }
            },this);
        } catch (JSONException e) {
            // If building the parameters fails, an error dialog is shown and the editor is not
            // opened.
            e.printStackTrace();
            Global.DCDialog.showErrorAlertDialog(e, getActivity(),null);
        }
    }

    /**
     * Guests get find-a-place, eCoupons and check star; logging in adds create-guide. My Guide is
     * added only when today's planned list exists offline and an upcoming guide is found.
     */
    public void defineBottomMenu(){
        Boolean bWriteGuide = false;
        Boolean bFindAttraction =true;
        Boolean bGetEcoupon = true;
        Boolean bCheckStar = true;
        Boolean bMyGuideList = false;
        if(DCAccountManager.getInstance().getIsLoggedIn()){
            bWriteGuide = true;
            JSONObject offlineData = TBDataManager.getTodayPlannedPoiList();
            if(offlineData==null){
                Log.d("Offline","no Offline Data");
            }else
            {
                bMyGuideList    =   (TBDataManager.getNearestUpcomingGuide()==null) ? false : true;
            }
        }
        initBottomMenu(bWriteGuide,bFindAttraction,bGetEcoupon,bCheckStar,bMyGuideList);
    }
    /**
     * Clears all six slots and then fills them from slot 0 in a fixed order: create guide, find
     * place, eCoupons, my guide, photo, check star. Photo is always added. Example: a guest gets
     * find, eCoupons, photo and check star in slots 0 to 3, with slots 4 and 5 left empty.
     */
    private void initBottomMenu(Boolean writeGuide, Boolean findAttraction,Boolean getEcoupon,Boolean checkStar, Boolean myGuideList){
        BottomMenuView menuView = (BottomMenuView) getBottomMenu();
        menuView.setVisibility(View.VISIBLE);
        menuView.setButton(0,0);
        menuView.setButton(1,0);
        menuView.setButton(2,0);
        menuView.setButton(3,0);
        menuView.setButton(4,0);
        menuView.setButton(5,0);
        int count = 0;
        Boolean bTakePhoto = true;


        // When all six flags are true, create-guide is left out and five buttons are shown.
        // Example: a logged-in user with an upcoming guide gets find, eCoupons, my guide, photo
        // and check star in slots 0 to 4.
        Boolean all = false;
        if(writeGuide&&findAttraction&&getEcoupon&&myGuideList&&checkStar&&bTakePhoto){
            all = true;
        }
        if(writeGuide==true&&all==false){
            menuView.setButton(count, R.drawable.icon_actionbar_createguide, getResources().getString(R.string.General_Button_CreateGuide));
            count++;
        }

        if(findAttraction ==true) {
            menuView.setButton(count,R.drawable.icon_actionbar_findaplace, getResources().getString(R.string.General_Button_FindPlace));
            count++;
        }

        if(getEcoupon ==true) {
            menuView.setButton(count,R.drawable.icon_actionbar_ecoupon, getResources().getString(R.string.General_Button_Ecoupons));
            count++;
        }
        if(myGuideList ==true) {
            menuView.setButton(count,R.drawable.icon_actionbar_favoriteguide, getResources().getString(R.string.General_Button_MyGuide));
            count++;
        }
        if(bTakePhoto){
            menuView.setButton(count,R.drawable.icon_actionbar_takephoto, getResources().getString(R.string.General_Button_Photo));
            count++;
        }

        if(checkStar ==true) {
            menuView.setButton(count,R.drawable.icon_actionbar_check_star, getResources().getString(R.string.General_Button_CheckStar));
            count++;
        }

    }

	/**
	 * Runs on the view's message queue, so it executes on the UI thread after pending layout. A
	 * valid cache is parsed and rendered with no network use. A parse failure falls through to the
	 * network path, just as a stale cache does.
	 */
	public void startView(){
		HomeFragment.this.getView().post(new Runnable(){
						public void run() {

			if ( HomeCacheHelper.isCacheDataValid(getActivity(), refreshDiff)) {
				Log.d("HomePageTest","Lets load local!");
                String cacheResult = HomeCacheHelper.getCacheResult(getActivity());
                try {
                    _loadedData = new JSONObject(cacheResult);
                    _onlinePlannedPoiList = _loadedData.optJSONObject("PlannedPoiList");
                    _onlineMyGuideList = _loadedData.optJSONObject("MyGuideInitList");
                    finishGettingOnlineData();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

			// Offline with no usable cache, a retry dialog is shown; its positive button calls
			// startView again, which re-checks the cache before the network.
			if(DCData.isNetworkConnected(getActivity()) == false){
                CustomDialogCallback cancel = new CustomDialogCallback() {

                    @Override
                    public void positiveButtonClicked(DialogInterface dialog, int which) {
                        startView();
                    }

                    @Override
                    public void negativeButtonClicked(DialogInterface dialog, int which) {

                    }
                };
                Global.DCDialog.showNetworkRetryDialog(getActivity(), cancel).show();
			}else {
				// The loading dialog shown here is hidden by the error paths in initData, by
				// addPOIListTask once all jobs are done, or by viewInitializeEnd.
				DCDialog.showLoadingDialog(getActivity());
				// initData returns true once GetHomePage is queued, so syncData runs on each
				// online start; the else branch syncs only when the cached category or district
				// list is empty.
				if (initData()) {
					syncData();
				} else {
					if (TBDataManager.getCategoryList().length()==0 || TBDataManager.getDistrictList().length()==0) {
						syncData();
					}
				}
                // Notifications and weather are requested alongside the home payload rather than
                // after it.
                loadNotificationData();
                if(!isLoadedWeather) {
                    initWeatherData();
                }
			}
		}
		});
	}

    /**
     * GetWeather is sent without parameters. Errors and false results are ignored, leaving
     * isLoadedWeather false so the next online startView tries again.
     */
    public void initWeatherData(){
        TBDataManager.callOnlineAPI("GetWeather", null,new TBResponse() {
            @Override
            public void onErrorResponse(VolleyError voleyError) {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                DCLog.logJSONObject(jsonObject,"WeatherWarnings");
                Log.d("WeatherWarnings",jsonObject.toString());
                if (AppGlobal.reloadWeatherBar(jsonObject)) {
                    isLoadedWeather = true;
                }
            }

            @Override
            public void resultFalseHandler(String s) {
            }
        });
    }

	/**
	 * On success the response is cached before it is rendered, so the next startView within
	 * refreshDiff can skip the network. Both failure paths hide the loading dialog and show a
	 * retry dialog.
	 */
	public boolean initData(){
        Log.d("ReloadTesting", "[InitData]");
        CustomDialogCallback cancel;
        cancel = new CustomDialogCallback() {

            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which) {
                // Retry calls initData directly, skipping the cache check, the loading dialog and
                // the notification and weather requests that startView adds.
                initData();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which) {

            }
        };

		Log.d("HomePageTest","Lets reload!");
        TBDataManager.callOnlineAPI("GetHomePage", getPostData(), new AbstractResponse() {
            @Override
            public void onErrorResponse(VolleyError voleyError) {
                DCDialog.hideLoadingDialog();
                Global.DCDialog.showTimeoutRetryDialog(getActivity(), cancel).show();
            }

            @Override
            public void onResponse(JSONObject dataObject) {
                HomeCacheHelper.cacheData(getActivity(), dataObject);
                _loadedData = dataObject;
                _onlinePlannedPoiList = _loadedData.optJSONObject("PlannedPoiList");
                _onlineMyGuideList = _loadedData.optJSONObject("MyGuideInitList");
                finishGettingOnlineData();
            }

            @Override
            public void resultFalseHandler(String code) {
                DCDialog.hideLoadingDialog();
                Global.DCDialog.showNetworkRetryDialog(getActivity(), cancel).show();

            }
        },this);
        // Returns true once the request is queued, before any response arrives; the result says
        // nothing about whether the load succeeded.
        return true;
	}

    /**
     * Runs only for logged-in users, so guests keep a null _notificationData and a badge of 0.
     */
    public void loadNotificationData() {
        if (DCAccountManager.getInstance().getIsLoggedIn()) {

            TBDataManager.callOnlineAPI("GetNotificationList", getNotificationPostData(),new AbstractResponse() {
                @Override
                public void onErrorResponse(VolleyError voleyError) {
                    Log.d("HomePageFragment", "onErrorResponse");
                    _notificationData = null;
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("HomePageFragment", jsonObject.toString());
                    try {
                        _notificationData = jsonObject.getJSONObject("NotificationList");
                        JSONArray items = _notificationData.getJSONArray("Items");
                        readCount= 0;
                        for(int i = 0 ; i < items.length(); i++)
                        {
                            // optBoolean treats a missing IsRead as false, so such items count as
                            // unread. Example: three items with IsRead true, false and missing
                            // give readCount 2.
                            if(items.getJSONObject(i).optBoolean("IsRead")==false)
                                readCount++;
                        }
                        ActionBarUtils.setRightActionBarBadgeNumber(getActivity(), "" + readCount, HomeFragment.this,R.drawable.icon_titlebar_notice);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        _notificationData = null;

                    }
                }

                @Override
                public void resultFalseHandler(String s) {
                    Log.d("HomePageFragment", "resultFalseHandler");
                    _notificationData = null;
                }
            },this);
        }

    }

	/**
	 * The cache path in startView and the network path in initData both end here.
	 */
	public void finishGettingOnlineData(){
        Log.d("Home", "finishGettingOnlineData");
        Log.d("ReloadTesting", "[finishGettingOnlineData]");
		initDataWithView();
	}
	
	/**
	 * Requests up to 10 entries per section. Nearby POIs and coordinates are added only when a
	 * location is known, and journals are requested with size 0.
	 */
	public JSONObject getPostData(){
		JSONObject obj = new JSONObject();
		int widgetCount = 10;
		try {
			obj.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			Location location = TBLocationHelper.getLocation();
			
			if(location!= null)
			{
				obj.put("NearbyPoiList",widgetCount );
		    	obj.put("Latitude", location.getLatitude());
		    	obj.put("Longitude", location.getLongitude());
			}
			obj.put("PromotionListSize", widgetCount);
			obj.put("MyGuideListSize", widgetCount);
			obj.put("PlannedPoiListSize", widgetCount);
			obj.put("GuideListSize", widgetCount);
			obj.put("EventListSize",  widgetCount);
			obj.put("AttractionListSize", widgetCount);
			obj.put("JournalListSize", 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

    public JSONObject getNotificationPostData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            // Asks for the 12 newest notifications, counting back from the current time and
            // starting at index 0.
            obj.put("ListSize", 12);
            obj.put("ListFromTimeStamp", DCData.convertDateToJSONDateString(new Date().getTime()));
            obj.put("ListFromIndex", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
	
	/**
	 * Rebuilds every section from _loadedData and resets the build counters; the order of the
	 * steps matters because later steps read values set by earlier ones.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initDataWithView(){
        Log.d("ReloadTesting","[initDataWithView]");
        _mainContainer.removeAllViews();
        _mainScrollView.setVisibility(View.VISIBLE);
        // The bottom menu is rebuilt here because whether My Guide appears depends on guide data
        // that may have changed with this load.
        defineBottomMenu();
        if(_loadedData.isNull("WeatherWarnings"))
            _weatherWarningData = new JSONArray();
        else
            _weatherWarningData = _loadedData.optJSONArray("WeatherWarnings");


        // greetingMsg must be set before the planned task is created, since that task passes it
        // on.
        greetingMsg=_greetingCell.initData(getActivity(), _weatherWarningData, _onlineMyGuideList, _onlinePlannedPoiList);


        // One-shot layout listener: it removes itself on the first layout pass, using the removal
        // method name available on the running API level.
        ViewTreeObserver vto = _greetingCell.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                ViewTreeObserver obs = _greetingCell.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }


            }
        });
        // The counter is reset before any section is started, so counts from an earlier build
        // cannot leak into this one.
        _viewCounting = 0;
        startTime = new Date().getTime();


        if(!DCAccountManager.getInstance().getIsLoggedIn()) {

        }
        JSONArray plannedList = null ;

        try {
            // The server's planned list wins; without it the list is computed from today's locally
            // stored active guides.
            if(_onlinePlannedPoiList!=null) {
                plannedList = getPlannedSectionList(_onlinePlannedPoiList);
            }
            else {
                List<Guide> todayGuides = TBDataManager.getTodayActiveGuideList();
                plannedList = getPlannedListFromGuideList(todayGuides);
            }

            JSONArray tempJsonArray = null;
            if (_weatherWarningData.length() > 0) {
                tempJsonArray = _weatherWarningData;
            }
            // Weather warnings come first and planned items are appended after them in the same
            // array. When there are no warnings, the planned array is used as is, or null when
            // there is none.
            if(tempJsonArray == null)
                tempJsonArray = plannedList;
             else if (plannedList != null){
                for (int i = 0; i < plannedList.length(); i++) {
                    tempJsonArray.put(plannedList.getJSONObject(i));
                }
            }


            // Any combined content hides the greeting cell, and the planned list takes the
            // greeting cell's title. With neither warnings nor planned items the greeting cell is
            // shown instead.
            if(tempJsonArray != null) {
                _greetingCell.setVisibility(View.GONE);
                String title = getResources().getString(R.string.MyJournal_Title_Planned_Poi);
                title = _greetingCell.greetingTitle;
                _viewCounting++;
                new addPlannedPOIListTask(title,tempJsonArray).execute();
            } else {
                _greetingCell.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Each optional section is started only when its list object exists, is not JSON null
            // and reports ListTotal above 0. Each one increments _viewCounting before its task is
            // created.
            if(!_loadedData.isNull("PromotionList") && _loadedData.getJSONObject("PromotionList").optInt("ListTotal") > 0) {
                _viewCounting++;
                createNewScrollListSwitch(0);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // Type 1 has no case of its own in createNewScrollListSwitch and falls to the default
            // branch, which builds the guide list.
            if(!_loadedData.isNull("GuideList") && _loadedData.getJSONObject("GuideList").optInt("ListTotal") > 0) {
                _viewCounting++;
                createNewScrollListSwitch(1);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            if(!_loadedData.isNull("EventList") && _loadedData.getJSONObject("EventList").optInt("ListTotal") > 0) {
                _viewCounting++;
                createNewScrollListSwitch(2);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            if(!_loadedData.isNull("AttractionList") && _loadedData.getJSONObject("AttractionList").optInt("ListTotal") > 0) {
                _viewCounting++;
                createNewScrollListSwitch(3);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

	}

	// 0: promotions, 2: events, 3: attractions, 4: journals, anything else: guides
	private void createNewScrollListSwitch(int listType) throws Resources.NotFoundException, JSONException {
		// The title is pluralised by replacing the first %s with "s" when the list object's
		// length() exceeds 1, and by removing it otherwise. A template such as "Event%s" would
		// become "Events".
		String title;
		switch (listType) {
			case 0:
				Log.d("PerformanceTesting","[Promotion]Start at:"+(new Date().getTime()-startTime)/1000.0);
				title = getActivity().getResources().getString(R.string.Home_title_Promotions);
				if(_loadedData.getJSONObject("PromotionList").length() > 1)
					title = title.replaceFirst("%s", "s");
				else
					title = title.replaceFirst("%s", "");
				new addPromotionListTask(title, _loadedData.getJSONObject("PromotionList")).execute();
				break;
			case 2:
				Log.d("PerformanceTesting","[Event]Start at:"+(new Date().getTime()-startTime)/1000.0);
				title = getActivity().getResources().getString(R.string.Home_title_Event);
				if(_loadedData.getJSONObject("EventList").length() > 1)
					title = title.replaceFirst("%s", "s");
				else
					title = title.replaceFirst("%s", "");
				new addPOIListTask(title, _loadedData.getJSONObject("EventList")).execute();
				break;
			case 3:
				Log.d("PerformanceTesting","[POI]Start at:"+(new Date().getTime()-startTime)/1000.0);
				title = getActivity().getResources().getString(R.string.Home_title_Attraction);
				if(_loadedData.getJSONObject("AttractionList").length() > 1)
					title = title.replaceFirst("%s", "s");
				else
					title = title.replaceFirst("%s", "");
				new addPOIListTask(title, _loadedData.getJSONObject("AttractionList")).execute();
				break;
			case 4:
				Log.d("PerformanceTesting","[JOURNAL]Start at:"+(new Date().getTime()-startTime)/1000.0);
				title = getActivity().getResources().getString(R.string.Home_title_Journal);
				if(_loadedData.getJSONObject("JournalList").length() > 1)
					title = title.replaceFirst("%s", "s");
				else
					title = title.replaceFirst("%s", "");
				new addPromotionListTask(title, _loadedData.getJSONObject("JournalList")).execute();
				break;
			default:
				Log.d("PerformanceTesting","[Guide]Start at:"+(new Date().getTime()-startTime)/1000.0);
				title = getActivity().getResources().getString(R.string.Home_title_Guides);
				if(_loadedData.getJSONObject("GuideList").length() > 1)
					title = title.replaceFirst("%s", "s");
				else
					title = title.replaceFirst("%s", "");
				// Guides are built with the type "MyFriends", which is passed through unchanged to
				// HomeGuideScrollList.
				new addGuideListTask("MyFriends", title, _loadedData.getJSONObject("GuideList")).execute();
				break;
		}
	}
	
    /**
     * Builds a promotion-style HomePOIScrollList in doInBackground and hands it through
     * publishProgress to onProgressUpdate, which runs on the UI thread and adds it to the
     * container. The job is registered in the constructor and cleared in onPostExecute.
     */
    private class addPromotionListTask extends AsyncTask<Object, View, Object> {
    	String gtitle;
		JSONObject glistObject;
		public addPromotionListTask(String title, JSONObject listObject) {
			dataLoadedChecker.addObject("addPromotionListTask");
			gtitle = title;
			glistObject = listObject;
		}
		protected Object doInBackground(Object... args) {
			HomePOIScrollList tempList = new HomePOIScrollList(getActivity());
			tempList.initData(gtitle, glistObject, getActivity(),_Listener);
			try {
				tempList.setTitleCellBackground(getResources().getDrawable(R.drawable.bg_promotion_tap));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			publishProgress(tempList);

			return null;
		}

		protected void onProgressUpdate(View... progress) { // update ui item.

			_mainContainer.addView(progress[0]);
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dataLoadedChecker.setObjectLoaded("addPromotionListTask");

		}
	}

    /**
     * Same build-and-publish flow as the promotion task, but it takes a JSON array and passes
     * greetingMsg to the list.
     */
    private class addPlannedPOIListTask extends AsyncTask<Object, View, Object> {
        String gtitle;
        JSONArray glistObject;
        public addPlannedPOIListTask(String title, JSONArray listObject) {
            dataLoadedChecker.addObject("addPlannedPOIListTask");
            gtitle = title;
            glistObject = listObject;

        }
        protected Object doInBackground(Object... args) {
            HomePlannedPOIScrollList tempList = new HomePlannedPOIScrollList(getActivity());
            tempList.initData(gtitle, glistObject, getActivity(),_Listener);
            tempList.setGreetingMsg(greetingMsg);
            publishProgress(tempList);

            return null;
        }

        protected void onProgressUpdate(View... progress) { // update ui item.

            _mainContainer.addView(progress[0]);
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dataLoadedChecker.setObjectLoaded("addPlannedPOIListTask");

        }
    }

	/**
	 * Same flow for the guide section; it is the only task that also passes a network flag and a
	 * list type to its list.
	 */
	private class addGuideListTask extends AsyncTask<Object, View, Object> {
		String gtype, gtitle;
		JSONObject glistObject;
		public addGuideListTask(String type, String title, JSONObject listObject) {
			gtype = type;
			gtitle = title;
			glistObject = listObject;
			dataLoadedChecker.addObject("addGuideListTask");
		}
		protected Object doInBackground(Object... args) {
			boolean isOnline = DCData.isNetworkConnected(getActivity()) == false;
			HomeGuideScrollList tempList = new HomeGuideScrollList(getActivity());
			tempList.initData(gtype, gtitle, glistObject, getActivity(), isOnline,_Listener);
			tempList.setTitleCellBackground(getResources().getDrawable(R.drawable.bg_guide_tap));

			publishProgress(tempList);
			return null;
		}
		
		protected void onProgressUpdate(View... progress) { // update ui item.

			_mainContainer.addView(progress[0]);
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dataLoadedChecker.setObjectLoaded("addGuideListTask");

		}
	}
	
	/**
	 * Same flow for the event and attraction sections. Of the section tasks, it is the only one
	 * that checks isAllSectionLoaded in onPostExecute and hides the loading dialog when nothing is
	 * pending.
	 */
	private class addPOIListTask extends AsyncTask<Object, View, Object> {
		String  gtitle;
		JSONObject glistObject;
		public addPOIListTask(String title, JSONObject listObject) {
			dataLoadedChecker.addObject("addPOIListTask");
			gtitle = title;
			glistObject = listObject;
			// Constructing this task resets startTime, so later timing logs measure from the most
			// recent POI section.
			startTime = new Date().getTime();
		}
		protected Object doInBackground(Object... args) {
			HomePOIScrollList tempList = new HomePOIScrollList(getActivity());
			tempList.initData(gtitle, glistObject, getActivity(),_Listener);
			try {
				// Identity comparison works because getJSONObject returns the stored object
				// itself; the event list therefore matches and gets the event background. Any
				// other list, or a payload without EventList, which throws here, gets the
				// attraction background.
				if( _loadedData.getJSONObject("EventList") == glistObject)
					tempList.setTitleCellBackground(getResources().getDrawable(R.drawable.bg_even_tap));
				else 
					tempList.setTitleCellBackground(getResources().getDrawable(R.drawable.bg_ettraction_tap));
			} catch (JSONException e) {
				e.printStackTrace();
				tempList.setTitleCellBackground(getResources().getDrawable(R.drawable.bg_ettraction_tap));
			}
			
			publishProgress(tempList);
			return null;
		}
		
		protected void onProgressUpdate(View... progress) { // update ui item.
			_mainContainer.addView(progress[0]);
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dataLoadedChecker.setObjectLoaded("addPOIListTask");
            if (dataLoadedChecker.isAllSectionLoaded()) {
                Global.DCDialog.hideLoadingDialog();
            }
		}
	}
	
	/**
	 * Sends independent district and category requests and then triggers the badge and wish-list
	 * syncs; nothing orders their completion. Each list is stored only when the response contains
	 * it, so a failed or empty reply keeps the previous list.
	 */
	public void syncData() {
		TBDataManager.callOnlineAPI("GetDistrictList",new JSONObject(), new AbstractResponse() {
			
			@Override
			public void onErrorResponse(VolleyError voleyError) {

				Log.d("Home Fragment","Get District List error");
			}
			
			@Override
			public void onResponse(JSONObject dataObject) {
				if (dataObject.optJSONArray("DistrictList")!=null) {
					Log.d("Home Fragment","Get District List success");
					TBDataManager.setDistrictList(dataObject.optJSONArray("DistrictList"));
				} 
				
			}
			
			@Override
			public void resultFalseHandler(String code) {
				Log.d("Home Fragment","Get District List Result false");
			}
		});
		
		TBDataManager.callOnlineAPI("GetCategoryList",new JSONObject(), new AbstractResponse() {
					
					@Override
					public void onErrorResponse(VolleyError voleyError) {

						
					}
					
					@Override
					public void onResponse(JSONObject dataObject) {
						JSONArray catArray = dataObject.optJSONArray("CategoryList");
						if (catArray!=null) {
							TBDataManager.setCategoryList(catArray);
						}
					}
					@Override
					public void resultFalseHandler(String code) {
						
					}
				},this);
		
        TBDataManager.getOnlineBadgeList();
        TBDataManager.syncWishList();

	}
	
	@Override
	public void onScrollItemClick(JSONObject dataOjb) {
		Log.d("HomeFragment", "onClick");
		// No item opens anything without a connection.
		if (Global.DCDialog.isNetworkConnected(getActivity(),true)) {
			// Keys are tested in a fixed priority: GuideId, PoiAddressId, JournalId, PromotionId,
			// ShowLoginAlertBox. An item carrying several of them takes the first match.
			if (!dataOjb.isNull("GuideId")) {	//Guide
				try {
					goToGuideDetail(dataOjb.getString("GuideId"), dataOjb, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (!dataOjb.isNull("PoiAddressId")) { //POI List
				try {
					// A POI item needs PoiId as well as PoiAddressId; if PoiId is missing,
					// getString throws and the click is only logged.
					Global.AppGlobal.openPoiActivity(getActivity(), dataOjb.getString("PoiId"), dataOjb.getString("PoiAddressId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//Journal List
			else if (!dataOjb.isNull("JournalId")) {
				Log.d("HomePageTest", "This is Journal");
				try {
					String journalId = dataOjb.getString("JournalId");
					openJournalDetail(journalId, null, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (!dataOjb.isNull("PromotionId")) {
                // Every promotion click is tracked with its id and session type, but only a
                // TargetData of eCoupon navigates anywhere.
                String userStatus = ((DCAccountManager.getInstance().getIsLoggedIn().booleanValue()) == true)?"login":"guest";
                AppGlobal.setWTEventTracking("/TB/Home", "Home Event", "homepage_event_" + dataOjb.optString("PromotionId") + "_" + userStatus);
				if (dataOjb.optString("TargetData").equals("eCoupon")){
					CoreActivity activity = CoreActivity.getInstance();
					activity.switchFragment(new EcouponFragment());
				}
			} else if(!dataOjb.isNull("ShowLoginAlertBox")) {
                // Items flagged ShowLoginAlertBox start the login flow instead of opening content.
                Log.d("HomeFragment", "ShowLoginAlertBox - hit");
                loginProcess();
            }
		}
	}

	@Override
	public void viewInitializeEnd() {
		Log.d("PerformanceTesting","[viewInitializeEnd]ViewLeft:"+_viewCounting + " TakeTime:"+(new Date().getTime()-startTime)/1000.0);
		// A callback arriving after detachment is ignored and does not change the count.
		if(getActivity() != null)
		{
			
			_viewCounting--;
			// Runs the finishing work once every started section has reported. With zero sections
			// started, the first callback makes the count -1 and still finishes.
			if(_viewCounting<=0){
				
				Log.d("PerformanceTesting","[ViewInit] view count:"+_viewCounting );
				AppGlobal.toggleWeatherBar(true,true);
				 	PullToRefreshScrollView s = _mainScrollView;
				 	// Pull-to-refresh is re-enabled and any refresh spinner stopped only after all
				 	// sections have reported.
				 	s.setPullToRefreshEnabled(true);
					s.onRefreshComplete();
                Global.DCDialog.hideLoadingDialog();
				 	final Rect rect = new Rect(0,1750,0,1750);
				    final SmartTipsDialog dialog = new SmartTipsDialog(getActivity());
                // The tips dialog opens with the st_02 image; a click switches it to st_01.
                dialog.initSmartTips(true, rect,R.drawable.st_02, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        dialog.initSmartTips(false, rect,  R.drawable.st_01,null,true);
                        }
                    }, false);

                    dialog.show();

                    _greetingCell.startCustomAnimation();

                // The first section animates after 500 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if(((HomeFragmentMainAnimationListener)_mainContainer.getChildAt(0)) != null) {
                            ((HomeFragmentMainAnimationListener)_mainContainer.getChildAt(0)).startCustomAnimation();
                        }
                    }
                }, 500);


                // The remaining children animate at i*500 + 1000 ms: child 1 at 1500 ms and child
                // 2 at 2000 ms. Each delayed run re-reads the child and skips it if it is gone by
                // then.
                for (int i=1;i<_mainContainer.getChildCount();i++)
				 {
                    final int index = i;
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        public void run() {
                            if(((HomeFragmentMainAnimationListener)_mainContainer.getChildAt(index)) != null) {
                                ((HomeFragmentMainAnimationListener)_mainContainer.getChildAt(index)).startCustomAnimation();

                            }
                        }
                    }, i*500 + 1000);
				}

				// Runs for logged-in users while the first-time guide sync flag is unset, which
				// defaults to true. The flag is cleared only on a successful sync, so an error or
				// false result retries on the next finished build.
				if(DCAccountManager.getInstance().getIsLoggedIn() && DCSharedPreferences.getSharedPreferences().getBoolean(TBConstant.FIRST_TIME_SYNCGUIDE_KEY, true)){
					Log.d("PerformanceTesting","[HomeFragment]Sync Guide");
					TBDataManager.syncMyGuide(new TBResponse() {
						@Override
						public void onErrorResponse(VolleyError voleyError) {
							voleyError.printStackTrace();
							Log.d("PerformanceTesting","Sync Guide Error:"+voleyError);
						}
						
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.d("PerformanceTesting","Sync Guide Response");
							DCSharedPreferences.getSharedPreferences().edit().putBoolean(TBConstant.FIRST_TIME_SYNCGUIDE_KEY, false).commit();
							
						}
						
						@Override
						public void resultFalseHandler(String s) {
							Log.d("PerformanceTesting","Sync Guide Error:"+s);
							
						}
					});
					
					Log.d("PerformanceTesting","[HomeFragment]Sync Basket");
					// The eCoupon basket loads under the same condition; on error its sync status
					// is recorded as false.
					EcouponManager.loadBasket(getActivity(), new EcouponCallBack() {
						@Override
						public void onErrorResponse(Context context, String error,
								Boolean showDialog) {
							EcouponManager.updateBasketSyncStatus(context, false, null);					
						}
					});
				}
			}
		}
	}
	
	/**
	 * Returns the planned list of the first guide whose stay contains the current time, or null
	 * when none does. A guide whose POI list fails to parse, or has no entry for today's index, is
	 * skipped and the next one is tried.
	 */
	private JSONArray getPlannedListFromGuideList(List<Guide> todayGuides){
		for(Guide currentGuide: todayGuides){
			Date arrivalDate = currentGuide.getArrivalDate();
			long arrTime = arrivalDate.getTime();
			Date curDate = new Date();
			long curTime = curDate.getTime();
			int days = currentGuide.getDuration();
			// 24L forces long arithmetic. Example: a 30-day guide ends 30 × 86,400,000 =
			// 2,592,000,000 ms after arrival, which exceeds the int range.
			long endTime =  arrTime + days * 24L*3600*1000;
			// Both ends are inclusive, so the exact arrival and end instants count as inside the
			// stay.
			if(curTime >= arrTime && curTime <= endTime){
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(arrTime);
				Calendar curTimeCal = Calendar.getInstance();
				curTimeCal.setTimeInMillis(curTime);
				// Counts calendar days from the arrival day to today. For a guide arriving on the 3rd, the 4th
				// gives index 1, which selects the second entry of the guide's POI list.
				int index = 0;
				while (time.get(Calendar.YEAR) != curTimeCal.get(Calendar.YEAR) || time.get(Calendar.DAY_OF_YEAR) != curTimeCal.get(Calendar.DAY_OF_YEAR)) {
					time.add(Calendar.DATE, 1);
					index++;
				}
				try {
					JSONArray poiList = new JSONArray(currentGuide.getPoiList());
					JSONObject targetPlannedList = poiList.getJSONObject(index);
					return getPlannedSectionList(targetPlannedList);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		return null;
	}
	
	/**
	 * Selects one time-of-day bucket from the current hour. Hours 5 to 11 select Morning, 12 to 17
	 * Afternoon, and all others, 18 to 23 and 0 to 4, Evening. Example: 04:30 gives hour 4 and
	 * therefore Evening.
	 */
	private JSONArray getPlannedSectionList(JSONObject targetPlannedList){
		JSONArray result = null;
		int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		try {
			// An empty bucket leaves the result null; a missing key throws, is caught, and also
			// returns null. No other bucket is tried as a fallback.
			if (nowHour >4 && nowHour<12){
				if(targetPlannedList.getJSONArray("Morning").length()!=0){
					result =  targetPlannedList.getJSONArray("Morning"); 
				}else
					Log.d("TESTING", "Morning:  0");
			}else if(nowHour >=12 && nowHour<18){
				if(targetPlannedList.getJSONArray("Afternoon").length()!=0){
					result =  targetPlannedList.getJSONArray("Afternoon"); 
				}else
					Log.d("TESTING", "Afternoon:  0");
	    	}else{
	    		if(targetPlannedList.getJSONArray("Evening").length()!=0){
					result =  targetPlannedList.getJSONArray("Evening"); 
				}else
					Log.d("TESTING", "Evening:  0");
	   		 }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Stores the user's roaming choice and clears isShowingRoamingAlert so a later viewDidLoad can
     * show the alert again.
     */
    private class RoamingChoiceListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int whichButton) {
            Log.i("AbstractFragment", "which:" + whichButton);
            // A value of 0 turns the roaming alert setting off; any other value leaves it on.
            if (whichButton == 0) {
                AppSetting.getInstance().setShowDataRoamingAlert(false);

            } else {
                AppSetting.getInstance().setShowDataRoamingAlert(true);

            }
            isShowingRoamingAlert = false;
        }
    }
}
