/*
 * Shows another user's profile: a header with cover photo, avatar, name and a
 * friends/mutual-friends line, above a two-page pager listing that user's guides (page 0) and
 * friends (page 1). The caller sets userId and currentUserFriendList first. viewDidLoad blanks the
 * header and wires the pager to a row of tab views tagged "0" and "1". When the inherited isInit
 * flag holds, viewDidAppear posts GetUserProfile and fills the header and both lists from the
 * reply. The tab selection, the pager page and the no-content label are kept in step, and any
 * request failure shows an alert whose button navigates back.
 */
package com.seltara.sections.friends;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.sections.guide.GuideListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendProfileFragment extends AbstractFragment {
    
    private static final int view_layout = R.layout.friends_profile_fragment;
    private static final int rDefaultUserBackground = R.drawable.default_user_background;
    private static final int rDefaultUserProfile = R.drawable.profile_default;
    
    private static final int rUsername = R.id.username;
    private static final int rFriendCount = R.id.friend_number;
    private static final int rUserBackground = R.id.user_background;
    private static final int rUserProfile = R.id.setting_account_fragment_profile_image;
    private static final int rViewPager = R.id.view_pager;
    private static final int rCategoryContainer = R.id.category_container;
    
    private ViewGroup categoryContainer;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Plain ListFragments built in viewDidLoad and handed out by the pager adapter; they get their
     * list adapters only once the profile response arrives, so they start empty.
     */
    private ListFragment friendListFragment;
    private ListFragment guideListFragment;
    
    private FriendListAdapter friendAdapter;
    private GuideListAdapter guideAdapter;
    
    private String userId;
    
    private JSONObject userProfile;
    /**
     * The viewing user's own friend list, assigned from outside. updateProfile reads its length
     * with no null check, so it must be set before the profile response comes back; it is also
     * passed on when a friend row is tapped.
     */
    public JSONArray currentUserFriendList;
    /**
     * Hard-coded alert text shown by clickedItem when there is no connection.
     */
    protected static final String rNoNetworkMessage = "Please connect to internet.";

    
    /**
     * The view is only inflated here, without attaching it to the container; all view lookups and
     * wiring happen in viewDidLoad.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }
    
    /**
     * Sets the placeholder drawables and clears the image URLs and text, so stale header content
     * is not shown while the profile request runs.
     */
    private void initProfile() {
        
        TBNetworkImageView background = (TBNetworkImageView)getView().findViewById(rUserBackground);
        TBNetworkImageView profile = (TBNetworkImageView)getView().findViewById(rUserProfile);
        background.setDefaultImageResId(rDefaultUserBackground);
        profile.setDefaultImageResId(rDefaultUserProfile);
        
        TextView username = ((TextView)getView().findViewById(rUsername));
        TextView friendTextView = ((TextView)getView().findViewById(rFriendCount));
        
        background.setImageUrl("", null);
        profile.setImageUrl("", null);
        username.setText("");
        friendTextView.setText("");
        
    }
    
    public void viewDidLoad(View view) {
        super.viewDidLoad(view);

        initProfile();
        
        mViewPager = (ViewPager)getView().findViewById(rViewPager);
        // The pager has exactly two pages, so a limit of 2 keeps both list fragments alive while
        // swiping between them.
        mViewPager.setOffscreenPageLimit(2);
        // Both lists must exist before the adapter is attached, because getItem returns these
        // fields and would return null for an unset one.
        friendListFragment = new ListFragment();
        guideListFragment = new ListFragment();
        mPagerAdapter = getCategoryAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(changeCategoryListener());

        categoryContainer = (ViewGroup)getView().findViewById(rCategoryContainer);
        // Tabs are found by tag, not by child index: each index i needs a child tagged with the
        // string form of i, or findViewWithTag returns null.
        for (int i = 0; i < categoryContainer.getChildCount(); i++) {
            View child = categoryContainer.findViewWithTag("" + i);
            // Tab 0 starts selected to match the pager's initial page, which is the guide list.
            if (i == 0) {
                child.setSelected(true);
            }
            
            // A final copy of i is needed so the anonymous click listener can capture it.
            final int offset = i;
            child.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (int j = 0; j < categoryContainer.getChildCount(); j++) {
                        View child = categoryContainer.findViewWithTag("" + j);
                        if (j == offset) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }
                    // Changing the page smoothly also fires onPageSelected, which repeats the tab
                    // selection and refreshes the no-content label for the new page.
                    mViewPager.setCurrentItem(offset, true);
                }
            });
        }
        
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.NavMenu_Label_OtherUsers).toUpperCase());
        

        
        // The profile is fetched only when the inherited isInit flag is set; otherwise the views
        // keep whatever they already show.
        if (isInit) {
            JSONObject params = new JSONObject();
            try {
                params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
                params.put("Uid", userId);
                // Journal data is not requested, but the wish list is.
                params.put("GetJournal", false);
                params.put("GetWishList", true);
                // The loading dialog is shown before the call; every callback below hides it on
                // each of its paths.
                Global.DCDialog.showLoadingDialog(this.getActivity());
                TBDataManager.callOnlineAPI("GetUserProfile", params, new AbstractResponse(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Global.DCDialog.hideLoadingDialog();
                        Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.MyFriends_Alert_ServerConnectionFail), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        DCGlobal.DCLog.logJSONObject(response, "Friend profile");
                        try {
                            userProfile = response.getJSONObject("UserProfile");
                            // Pending friendships are removed and written back under the same key
                            // before updateProfile and the friend adapter read it, so the count
                            // and the list exclude them.
                            userProfile.put("FriendList", filterPendingObject(userProfile.getJSONArray("FriendList")));
                            updateProfile();

                            // Reads the same array updateProfile may have appended the viewer to,
                            // so an active friend sees themself in this list too.
                            friendAdapter = new FriendListAdapter(getActivity(), userProfile.getJSONArray("FriendList"));
                            // Friend rows hide the remove button because this is someone else's
                            // friend list.
                            friendAdapter.isRemoveButtonNeeded = false;
                            friendListFragment.setListAdapter(friendAdapter);
                            friendListFragment.getListView().setOnItemClickListener(onFriendSelected());
                            
                            guideAdapter = new GuideListAdapter(getActivity(), userProfile.getJSONArray("GuideList"), null);
                            guideAdapter.isHeaderRequired = false;
                            guideListFragment.setListAdapter(guideAdapter);
                            // An empty StateListDrawable as selector removes any pressed
                            // highlight, and the transparent background lets the layout behind
                            // show through.
                            guideListFragment.getListView().setSelector(new StateListDrawable());
                            guideListFragment.getListView().setBackgroundColor(Color.TRANSPARENT);
                            guideListFragment.getListView().setOnItemClickListener(clickedItem());
                            
                            // The pager opens on page 0 (guides), so the empty label is checked
                            // for guides right after loading.
                            determineIfPageHaveNoContent(0);
                            
                            
                        } catch (JSONException e) {
                            // A missing key here, for example no GuideList, leaves the earlier
                            // steps applied, then shows the alert and navigates back.
                            e.printStackTrace();
                            Global.DCDialog.hideLoadingDialog();
                            Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.MyFriends_Alert_ServerConnectionFail), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                        Global.DCDialog.hideLoadingDialog();
                    }

                    @Override
                    public void resultFalseHandler(String errorCode) {
                        Global.DCDialog.hideLoadingDialog();
                        Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.MyFriends_Alert_ServerConnectionFail), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();
                            }
                        });
                    }
                    
                }, this);

                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Counts friends and mutual friends, then fills the header. Example: the profile lists A, B
     * and C, and the viewer's list has A with IsFriended true and B with IsFriended false; the
     * result is 3 friends and 1 mutual. If the friendship is Active, the viewer is appended first,
     * giving 4 friends.
     */
    private void updateProfile() {
        int mutualFriendCount = 0;
        int friendCount = 0;

        // Compares against the enum constant's name, so the status string must match its spelling
        // exactly.
        Boolean isFriend = userProfile.optString("FriendshipStatus").equals(FriendshipStatus.Active.name());
        
        try {
            JSONArray friendList = userProfile.getJSONArray("FriendList");
            if (isFriend) {
                // org.json returns the stored array, so this append changes userProfile's
                // FriendList itself, not a copy.
                friendList.put(DCAccountManager.getInstance().getUserProfile());
            }
            
            friendCount = friendList.length();
            for (int i = 0; i < friendList.length(); i++) {
                JSONObject friendObject = friendList.getJSONObject(i);
                // The inner scan stops at the first match, so each profile friend adds at most one
                // to the mutual count, even if the viewer's list repeats an id.
                for (int j = 0; j < currentUserFriendList.length(); j++) {
                    JSONObject currentUserObject = currentUserFriendList.getJSONObject(j);
                    // getString throws if a friend has no UserId, which ends the whole count
                    // early; friendCount is already set, and the mutual count keeps what it
                    // reached.
                    if (friendObject.getString("UserId").equals(currentUserObject.optString("UserId"))
                            && currentUserObject.optBoolean("IsFriended")) {
                        mutualFriendCount ++;
                        break;
                    }
                }
                
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        TBNetworkImageView background = (TBNetworkImageView)getView().findViewById(rUserBackground);
        TBNetworkImageView profile = (TBNetworkImageView)getView().findViewById(rUserProfile);
        
        TextView username = ((TextView)getView().findViewById(rUsername));
        TextView friendTextView = ((TextView)getView().findViewById(rFriendCount));
        
        try {
            // A missing CoverPhotoUrl makes getString throw, and the catch falls back to clearing
            // the image.
            background.setImageUrl(userProfile.getString("CoverPhotoUrl"), null);
        } catch (JSONException e) {
            e.printStackTrace();
            background.setImageUrl("", null);
        }
        
        try {
            profile.setImageUrl(userProfile.getString("ProfilePhotoUrl"), null);
        } catch (JSONException e) {
            e.printStackTrace();
            profile.setImageUrl("", null);
        }
        
        try {
            // A missing FullName leaves the name blank, as initProfile set it.
            username.setText(userProfile.getString("FullName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String friendtxt = getActivity().getResources().getString(R.string.MyFriends_Msg_X_Friends_Y_MutualFriends);
        
        // The two %d placeholders are filled in order with plain replaceFirst, not String.format:
        // the first takes the friend count and the second the mutual count, so a template such as
        // "%d friends, %d mutual" becomes "4 friends, 1 mutual".
        friendtxt = friendtxt.replaceFirst("%d", "" + friendCount);
        friendtxt = friendtxt.replaceFirst("%d", "" + mutualFriendCount);
        
        friendTextView.setText(friendtxt);
    }
    
    public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
        super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
    }

    /**
     * Position 0 checks the guide adapter and position 1 the friend adapter. A null adapter,
     * before the response arrives, counts as 0, so the label shows. Any other position leaves the
     * count at 0 and the old label text visible.
     */
    private void determineIfPageHaveNoContent(int position) {
        TextView noContentTextView = ((TextView)getView().findViewById(R.id.no_content_text));
        
        int numberValue = 0;
        
        if (position == 0) {
            numberValue = guideAdapter == null ? 0 : guideAdapter.getCount();
            noContentTextView.setText(R.string.MyFriends_NoGuides);
        }
        if (position == 1) {
            numberValue = friendAdapter == null ? 0 : friendAdapter.getCount();
            noContentTextView.setText(R.string.MyFriends_NoFriends);
        }
        if (numberValue == 0) {
            noContentTextView.setVisibility(TextView.VISIBLE);    
        } else {
            noContentTextView.setVisibility(TextView.INVISIBLE);
        }
        
    }

    /**
     * Hides the label as soon as a drag starts; onPageSelected shows it again if the new page is
     * empty.
     */
    private void fadeOutNoContent() {
        TextView noContentTextView = ((TextView)getView().findViewById(R.id.no_content_text));
        noContentTextView.setVisibility(TextView.INVISIBLE);
    }
    
    private ViewPager.OnPageChangeListener changeCategoryListener() {
        return new ViewPager.OnPageChangeListener() {
            
            public void onPageSelected(int position) {
                // Same tab loop as the click handler, so a swipe and a tab tap leave the tabs in
                // the same state.
                for (int i = 0; i < categoryContainer.getChildCount(); i++) {
                    View child = categoryContainer.findViewWithTag("" + i);
                    if (i == position) {
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }
                    
                }
                determineIfPageHaveNoContent(position);
            }
            
            // Scroll offsets are not used.
            public void onPageScrolled(int position, float arg1, int arg2) {

            }
    
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    fadeOutNoContent();
                }
            }
        };
    }
    
    public void onAbstractButtonClicked(View view) {
        super.onAbstractButtonClicked(view);
    }
    
    /**
     * The id sent as Uid in GetUserProfile; it must be set before viewDidAppear issues the
     * request.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    private FragmentPagerAdapter getCategoryAdapter() {
        
        // Uses the child fragment manager because the pages are nested inside this fragment.
        return new FragmentPagerAdapter(getChildFragmentManager()){

            
            public int getCount() {
                // Fixed at two pages, matching the two tabs and the offscreen limit.
                return 2;
            }
    
            
            public Fragment getItem(int position) {

                if (position == 0) {
                    return guideListFragment;
                }
                if (position == 1) {
                    return friendListFragment;
                }
                
                // Not reached while getCount is 2.
                return null;
            }
        };
    }

    
    private AdapterView.OnItemClickListener onFriendSelected() {
        return new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int arrayPosition = position;
                // Guards against negative positions before the row is read.
                if (arrayPosition >= 0) {
                    try {
                        // The cast relies on the friend adapter returning a JSONObject for each
                        // row.
                        JSONObject friend = (JSONObject)parent.getItemAtPosition(position);
                        DCGlobal.DCLog.logJSONObject(friend, "Friend json");
                        // The viewer's own list is passed on, so the next profile page can count
                        // mutual friends as well.
                        goFriendPage(friend.getString("UserId"), currentUserFriendList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    

    
    private AdapterView.OnItemClickListener clickedItem() {
        return new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                JSONObject guide = (JSONObject)adapterView.getItemAtPosition(position);
                DCGlobal.DCLog.logJSONObject(guide, "clicked guide:");
                // Opening a guide needs a connection; offline, only the alert is shown and no
                // navigation happens.
                if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
                    try {
                        goToGuideDetail(guide.getString("GuideId"), null, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Global.DCDialog.showAlertDialog(getActivity(), rNoNetworkMessage);
                }
            }
        };
    }
    
    /**
     * Builds a new array holding each entry whose FriendshipStatus is not "Pending". A missing
     * status reads as an empty string and is kept, and an entry that is not an object throws and
     * is skipped. Example: entries with Active, Pending and no status give Active and the one with
     * no status.
     */
    private JSONArray filterPendingObject(JSONArray array) {
        JSONArray newArr = new JSONArray();
        
        for (int i = 0; i < array.length(); i++) {
            try {
                if (!array.getJSONObject(i).optString("FriendshipStatus").equals("Pending")) {
                    newArr.put(array.getJSONObject(i));    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        
        return newArr;
    }


}
