/*
 * Lets the user find friends in three ways. Tapping the Facebook or Weibo row makes sure the user
 * is logged in to that network (and, for Facebook, holds the user_friends permission). It then
 * fetches the friend list there and posts those ids with the app login token to the FindUserBySns
 * online API. A non-empty UserList in the reply goes to a new
 * FriendsFindFriendsByFacebookFragment, pushed with the matching page type; an empty one shows an
 * alert. The third row pushes that fragment with TYPE_TB and no list, and all three listeners are
 * attached in viewDidAppear.
 */
package com.seltara.sections.friends;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.weiboaccountmanager.User;
import com.elrevik.core.data.weiboaccountmanager.WeiboRequestListener;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends/Find Friends
 */
public class FriendsFindFriendsFragment extends AbstractFragment
		implements ActionBarDelegate {

	private static final int BAR_TITLE = R.string.MyFriends_Find_Title;
	private static final int view_layout = R.layout.friends_find_friends_fragment;
	/**
	 * These row ids are looked up with getActivity().findViewById rather than on the fragment's
	 * root view, so the rows must be in the activity's current view tree when viewDidAppear runs.
	 */
	private static final int rFacebookButtonRelative = R.id.friends_find_friends_fragment_facebook_button_relative;
	private static final int rWeiboButtonLayout = R.id.friends_find_friends_fragment_weibo_button_relative;
	private static final int rFindFriendTB = R.id.friends_find_tb_layout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Clears the right action button and sets the screen title; it runs from viewDidLoad and again
	 * from viewDidAppear whenever isInit is false.
	 */
	private void initActionBar() {
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        Global.ActionBarUtils.setActionBarTitle(getActivity(), BAR_TITLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself; passing true would add it twice.
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
	}

	/**
	 * Left empty to satisfy ActionBarDelegate, since initActionBar sets up no right button for
	 * this screen.
	 */
	@Override
	public void rightActionButtonClicked() { }


	@Override
	public void viewDidLoad(View fragmentView) {
		super.viewDidLoad(fragmentView);
		initActionBar();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// When the inherited isInit flag is false, only the action bar is refreshed and no click
		// listener is set, so the rows react only after a call made with isInit true. Each such
		// call replaces the earlier listeners, because a view keeps a single OnClickListener.
		if (isInit==false)
		{
			initActionBar();
		}
		else
		{
            { //facebook
                // If the row is absent from the activity, findViewById returns null and the
                // setOnClickListener call below throws a NullPointerException.
                final RelativeLayout facebookButtonRelativeLayout = (RelativeLayout) getActivity().findViewById(rFacebookButtonRelative);
                facebookButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FacebookAccountManager facebookManager = DCAccountManager.getInstance().getFacebookManager();

                        // One callback serves both the fresh-login path and the permission dialog.
                        // onSuccess checks user_friends again and, while it is missing, passes
                        // itself back to the dialog so the same check runs on the next result.
                        FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {

                                if (DCAccountManager.getInstance().checkIsPermission(Arrays.asList("user_friends")) == false) {
                                    Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(),
                                            Arrays.asList("user_friends"), this);
                                } else {
                                    Global.DCDialog.showLoadingDialog(getActivity());
                                    DCAccountManager.getInstance().getFacebookManager().requestFriendList(facebookRequestListener());
                                }
                            }
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(FacebookException error) {

                            }
                        };

                        // There are three paths: logged in with permission shows the loading
                        // dialog and fetches friends; logged in without permission asks for it;
                        // not logged in starts a login. The callback is registered before login()
                        // so the login result reaches it.
                        if (facebookManager.isLoggedIn()) {
                            if (DCAccountManager.getInstance().checkIsPermission(Arrays.asList("user_friends")) == false) {
                                Global.DCDialog.showAskFacebookReadPermissionDialog(getActivity(),
                                        Arrays.asList("user_friends"), loginResultFacebookCallback);

                            } else {
                                Global.DCDialog.showLoadingDialog(getActivity());
                                facebookManager.requestFriendList(facebookRequestListener());
                            }
                        } else {
                            facebookManager.registerLoginCallback(loginResultFacebookCallback);
                            facebookManager.login();
                        }
                    }
                });
            }
            { //sina
                final RelativeLayout wbButtonLayout = (RelativeLayout) getActivity().findViewById(rWeiboButtonLayout);
                wbButtonLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Unlike the Facebook path, no loading dialog is shown here, yet the Weibo
                        // listener and onCancel still call hideLoadingDialog.
                        boolean isWeiboLogin = DCAccountManager.getInstance().getWeiboManager().isWeiboLoggedIn();
                        if (isWeiboLogin) {
                            DCAccountManager.getInstance().getWeiboManager().requestFriendList(weiboRequestListener(),50,0);
                        } else {
                            DCAccountManager.getInstance().getWeiboManager().login(new WeiboAuthListener() {
                                @Override
                                public void onWeiboException(WeiboException e) {
                                    // A fresh listener is created only to reuse its onError, which
                                    // hides the loading dialog; no error message is shown.
                                    weiboRequestListener().onError(e);
                                }
                                @Override
                                public void onComplete(Bundle bundle) {
                                    // After a successful login the fetch runs with the same
                                    // arguments (50, 0) as the already-logged-in branch, so both
                                    // paths feed the same listener code.
                                    DCAccountManager.getInstance().getWeiboManager().requestFriendList(weiboRequestListener(),50,0);
                                }
                                @Override
                                public void onCancel() {
                                    Global.DCDialog.hideLoadingDialog();
                                }
                            });
                        }
                    }
                });
            }

            { //hktb
                final RelativeLayout tbButtonLayout = (RelativeLayout) getActivity().findViewById(rFindFriendTB);
                tbButtonLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // This row makes no network call and sets no friend list; only the page
                        // type tells the pushed fragment which mode to use.
                        FriendsFindFriendsByFacebookFragment DCFragment = new FriendsFindFriendsByFacebookFragment();
                        DCFragment.pageType = FriendsFindFriendsByFacebookFragment.PAGE_TYPE.TYPE_TB;
                        DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
                                DCFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
                    }
                });
            }
        }
	}

    /**
     * Returns a new listener on every call, so each one is independent and keeps no state between
     * requests.
     */
    private WeiboRequestListener weiboRequestListener()
    {
        return new WeiboRequestListener() {
            @Override
            public void onComplete(Object result, Class<?> clz) {
                Log.i("AbstractFragment", "Class:" + clz.getName());
                Log.i("AbstractFragment", "wb friend:" + result.toString());

                // The cast is unchecked: result must be an ArrayList of User, or this line throws
                // ClassCastException. For two users whose idstr values are "11" and "22", the loop
                // builds ["11","22"].
                ArrayList<User> userList = (ArrayList<User>) result;
                JSONArray weiboIdJsonArray = new JSONArray();
                for (int i = 0; i < userList.size(); i++) {
                    weiboIdJsonArray.put(userList.get(i).idstr);
                }
                JSONObject para = new JSONObject();
                try {
                    para.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                    para.put("WeiboIdList", weiboIdJsonArray);
                    // The last argument is this anonymous WeiboRequestListener, not the fragment,
                    // because `this` here refers to the enclosing anonymous class.
                    TBDataManager.callOnlineAPI("FindUserBySns", para, new TBResponse() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
                        }
                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply can arrive after the fragment has left its activity. In
                            // that case getActivity() is null and getString would throw, so the
                            // reply is dropped.
                            if (isAdded()) {
                                try {
                                    // A reply without a UserList key throws JSONException, which
                                    // is only printed, so the user sees nothing.
                                    JSONArray userList = response.getJSONArray("UserList");
                                    DCGlobal.DCLog.logJSONArray(userList, 0, "TB FB friendList");
                                    // For example, if three Weibo ids are sent and UserList comes
                                    // back empty, the "Weibo empty" alert shows and no page is
                                    // pushed.
                                    if (userList.length() > 0) {
                                        FriendsFindFriendsByFacebookFragment DCFragment = new FriendsFindFriendsByFacebookFragment();
                                        DCFragment.pageType = FriendsFindFriendsByFacebookFragment.PAGE_TYPE.TYPE_WB;
                                        DCFragment.setFriendList(userList);
                                        DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
                                                DCFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
                                    } else {
                                        Global.DCDialog.showAlertDialog(getActivity(),
                                                getString(R.string.MyFriend_FindFirendWeiboEmpty));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void resultFalseHandler(String errorCode) {
                            Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
                        }
                    }, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached both after the request is issued and after a JSONException while
                // building para. The loading dialog is hidden here, not in the response handlers,
                // which only show result or error dialogs.
                Global.DCDialog.hideLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                Global.DCDialog.hideLoadingDialog();
            }
        };
    }

    private GraphRequest.GraphJSONArrayCallback facebookRequestListener() {
        return new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
                // A Graph error only hides the loading dialog; no message is shown and no server
                // call is made.
                if (response.getError() != null) {
                    Global.DCDialog.hideLoadingDialog();
                } else {
                    JSONObject para = new JSONObject();
                    try {
                        para.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                        // The Graph array is put as received, with no per-item id extraction,
                        // unlike the Weibo path, which collects idstr from each User.
                        para.put("FbIdList", array);
                        TBDataManager.callOnlineAPI("FindUserBySns", para, new TBResponse() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
                            }
                            @Override
                            public void onResponse(JSONObject response) {
                                // This guard works as in the Weibo handler: a reply that arrives
                                // after the fragment is detached is ignored, so getActivity() and
                                // getString are never used without an activity.
                                if (isAdded()) {
                                    try {
                                        JSONArray userList = response.getJSONArray("UserList");
                                        DCGlobal.DCLog.logJSONArray(userList, 0, "TB FB friendList");
                                        // A non-empty list opens the result page with TYPE_FB. An
                                        // empty one shows the Facebook-specific empty alert, which
                                        // keeps the two networks' messages distinct.
                                        if (userList.length() > 0) {
                                            FriendsFindFriendsByFacebookFragment DCFragment = new FriendsFindFriendsByFacebookFragment();
                                            DCFragment.pageType = FriendsFindFriendsByFacebookFragment.PAGE_TYPE.TYPE_FB;
                                            DCFragment.setFriendList(userList);
                                            DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
                                                    DCFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
                                        } else {
                                            Global.DCDialog.showAlertDialog(getActivity(),
                                                    getString(R.string.MyFriend_FindFirendFacebookEmpty));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void resultFalseHandler(String errorCode) {
                                Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
                            }
                        }, this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As in the Weibo listener, this runs once the request is issued or para
                    // building fails; the error branch above hides the dialog itself.
                    Global.DCDialog.hideLoadingDialog();
                }
            }
        };
    }

}
