/*
 * Shows the signed-in user's friends screen: each time it appears it fetches pending friend
 * requests, then the friend list, and binds both to one list view. The shared friendListJsonArray
 * is built in two steps: the request callback fills it with an optional request header and request
 * rows, then loadFriendList appends an active header and friend rows. Every request-list outcome
 * calls loadFriendList, so friends always follow requests. Tapping a row opens that friend's page,
 * and the unfriend button confirms, calls a remove endpoint and rebuilds the array. Bottom menu
 * buttons open find or invite screens when online, and vertical scrolling shows or hides that
 * menu.
 */
package com.seltara.view.sections;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.sections.friends.FriendListAdapter;
import com.seltara.sections.friends.FriendsFindFriendsFragment;
import com.seltara.sections.friends.FriendsInviteFriendsFragment;
import com.seltara.sections.friends.FriendshipStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsFragment extends AbstractFragment {
	private static final int view_layout = R.layout.my_friends_fragment;
	private static final int rFriendListView = R.id.my_friend_fragment_listview;
	private static final int rFriendNone = R.id.friend_unexist;
	private static final int rBottomMenu = R.id.bottom_menu;

	/**
	 * Both format strings are resolved only when needed; rRemoveFriendFormat has its %s replaced
	 * textually with the friend's FullName rather than passed through String.format.
	 */
	protected static final int rNumFriendFormat = R.string.MyFriends_Msg_FriendCount;
	protected static final int rNumFriendRequestFormat = R.string.MyFriends_Msg_FriendRequestCount;

	protected static final int rRemoveFriendFormat = R.string.MyFriend_Msg_RemovedFriend;

	private final static int BAR_TITLE = R.string.NavMenu_Label_MyFriends;


	/**
	 * Flat list whose index equals the adapter position: header objects carry Type and Total,
	 * person objects carry the server fields plus Type and IsFriended. It is replaced on every
	 * appearance and again after a removal.
	 */
	private JSONArray friendListJsonArray;
	/**
	 * Null until the first successful friend-list response, so the row click and unfriend
	 * listeners are attached only after it is created.
	 */
	FriendListAdapter friendListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// actionBar methods
	//////////////////////////////////////////////////////////////////////////////////////////////////


	public void rightActionButtonClicked(){

	}

	/**
	 * Scrolling down hides the bottom menu and scrolling up shows it; the isAdded check ignores
	 * gestures that arrive while the fragment is not attached to an activity.
	 */
	private GestureDetectorHandler.ScrollGestureListener gestureResponse(){
		return new GestureDetectorHandler.ScrollGestureListener(){
			@Override
			public void scrollVertical(Boolean isScrollDown) {
				if(isAdded()){
					toggleBottomMenu(!isScrollDown,false);
				}
			}

			@Override
			public void scrollHorizontal(Boolean isScrollRight) {
			}
		};
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// View Listeners
	//////////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);

		//toggle bottom menu
		setBottomMenu(rBottomMenu, true);
		initActionBar();

		final TextView noFriendTextView = (TextView)getView().findViewById(rFriendNone);
		// Starts invisible so the empty or error text appears only once a load result decides it.
		noFriendTextView.setVisibility(View.INVISIBLE);
		setupGestureMenu(getActivity().findViewById(rFriendListView), gestureResponse());
	}

	/**
	 * Hides the weather bar, clears the right action button and sets the upper-cased title; it
	 * runs on load and on every appearance so returning from a pushed screen restores the bar.
	 */
	private void initActionBar() {
		Global.AppGlobal.toggleWeatherBar(false,false);
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(BAR_TITLE).toUpperCase());
	}

	/**
	 * The clicked position is used directly as the index into the adapter's data. A section header
	 * has no UserId, so getString throws, the exception is caught and nothing opens.
	 */
	private AdapterView.OnItemClickListener onFriendSelected(){
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				int arrayPosition=position;
				if(arrayPosition>=0){
					try {
						JSONObject friend = friendListAdapter.getObjectByPosition(arrayPosition);

						DCGlobal.DCLog.logJSONObject(friend, "Friend json");
						goFriendPage(friend.getString("UserId"), friendListJsonArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
	}


	/**
	 * The callbacks never hide the loading dialog themselves; each path calls loadFriendList,
	 * whose callbacks hide it.
	 */
	private void loadRequestList(){
		try {
			Global.DCDialog.showLoadingDialog(getActivity());
			TBDataManager.callOnlineAPI("GetFriendRequestList", 
					new JSONObject()
			.put("LoginToken", DCAccountManager.getInstance().getLoginToken())
					,new AbstractResponse(){

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("AbstractFragment", "callOnlineAPI-GetFriendRequestList: "+ error);
					loadFriendList();
				}

				@Override
				public void onResponse(JSONObject response) {

					try{
						JSONArray friendRequestJsonArray = response.getJSONArray("FriendRequestList");
						// Resets the combined list, so rows from an earlier load are not kept.
						friendListJsonArray = new JSONArray();
						// A request header is added only when there are requests. Example: two
						// requests give [header{Type: InactiveRequestReceived, Total: 2},
						// request1, request2], and the friends are appended after them.
						if(friendRequestJsonArray.length()>0){
							JSONObject typeObject = new JSONObject();
							typeObject.put("Type", FriendshipStatus.InactiveRequestReceived);
							typeObject.put("Total", friendRequestJsonArray.length());
							friendListJsonArray.put(typeObject);
							for(int j=0; j< friendRequestJsonArray.length(); j++){
								JSONObject t = (JSONObject)friendRequestJsonArray.get(j);
								t.put("Type", FriendshipStatus.InactiveRequestReceived);
								t.put("IsFriended", false);
								friendListJsonArray.put(t);
							}
						}

					}catch(JSONException e){
						e.printStackTrace();
					}
					loadFriendList();
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					Log.d("AbstractFragment", "callOnlineAPI-GetFriendRequestList: "+ errorCode);
					loadFriendList();
				}
			}, this);

		} catch (Exception e) {
			Log.d("AbstractFragment", e.getMessage(), e);
		} 
	}

	/**
	 * Appends to friendListJsonArray, so it depends on viewDidAppear (or the request callback)
	 * having already created that array.
	 */
	private void loadFriendList() {
		try {
			TBDataManager.callOnlineAPI("GetFriendList", 
					new JSONObject()
			.put("LoginToken", DCAccountManager.getInstance().getLoginToken())
					,new AbstractResponse(){

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure hides the dialog and reuses the no-friend label to show
					// the error text.
					Global.DCDialog.hideLoadingDialog();
					TextView noFriendTextView = (TextView)getView().findViewById(rFriendNone);
					noFriendTextView.setVisibility(View.VISIBLE);
					noFriendTextView.setText(getString(R.string.General_Alert_FriendError));
				}

				@Override
				public void onResponse(JSONObject response) {
					try {
						JSONArray friendJsonArray = response.getJSONArray("FriendList");
						JSONObject typeObject = new JSONObject();
						// The active header is added even when there are no friends, so the array
						// always ends up with at least this one entry.
						typeObject.put("Type", FriendshipStatus.Active);
						typeObject.put("Total", friendJsonArray.length());
						friendListJsonArray.put(typeObject);
						if(friendJsonArray.length()>0){
							for (int i = 0; i < friendJsonArray.length(); i ++){
								JSONObject t = (JSONObject)friendJsonArray.get(i);
								t.put("Type", FriendshipStatus.Active);
								t.put("IsFriended", true);
								friendListJsonArray.put(t);
							}
						}

						final ListView friendListView = (ListView)getActivity().findViewById(rFriendListView);
						RelativeLayout friendListHeaderRelativeLayout = new RelativeLayout(getActivity());

						AbsListView.LayoutParams newParams = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								(int)(getResources().getDimension(R.dimen.guide_setting_fragment_cell_height)*1.2f)
								);
						friendListHeaderRelativeLayout.setLayoutParams(newParams);


						TextView noFriendTextView = (TextView)getView().findViewById(rFriendNone);

						// A length of one or less means only the active header exists. Example: 0
						// requests and 0 friends give [activeHeader{Total: 0}], so the list is
						// hidden and the no-friend label is shown.
						if(friendListJsonArray.length()<=1){
							friendListView.setVisibility(View.INVISIBLE);
							noFriendTextView.setVisibility(View.VISIBLE);
						}else{
							friendListView.setVisibility(View.VISIBLE);
							noFriendTextView.setVisibility(View.INVISIBLE);
						}

						// A new adapter is created on each load, and both listeners are set after
						// it so they read the current data.
						friendListAdapter = new FriendListAdapter(getActivity(), friendListJsonArray);
						friendListView.setAdapter(friendListAdapter);
						friendListAdapter.clickUnfriendListener = clickUnfriendListener();
						friendListView.setOnItemClickListener(onFriendSelected());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the try block, so the dialog also closes when parsing the
					// response fails.
					Global.DCDialog.hideLoadingDialog();
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					Global.DCDialog.hideLoadingDialog();
					Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
					TextView noFriendTextView = (TextView)getView().findViewById(rFriendNone);
					noFriendTextView.setVisibility(View.VISIBLE);
					noFriendTextView.setText(getString(R.string.General_Alert_FriendError));
				}}, this);

		} catch (JSONException e) {
			e.printStackTrace();
			TextView noFriendTextView = (TextView)getView().findViewById(rFriendNone);
			noFriendTextView.setVisibility(View.VISIBLE);
			noFriendTextView.setText(getString(R.string.General_Alert_FriendError));
		}
	}

	/**
	 * Runs on every appearance, so the lists are fetched again after returning from the find or
	 * invite screens.
	 */
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		initActionBar();
		Global.DCDialog.showLoadingDialog(getActivity());
		// start from an empty list so the friend list can be filled even if the request list fails
		friendListJsonArray = new JSONArray();
		loadRequestList();

	}

	/**
	 * Expects the clicked button's tag to hold the row position as text. That position is read
	 * once to build the question and again in the positive callback.
	 */
	private View.OnClickListener clickUnfriendListener(){
		return new View.OnClickListener(){

			@Override
			public void onClick(final View v) {
				CustomDialogCallback callback = new CustomDialogCallback(){
					@Override
					public void positiveButtonClicked(DialogInterface dialog,
							int which) {
						// The position is read again when OK is pressed and used to look up the
						// friend to remove.
						final int position = Integer.parseInt(v.getTag().toString());
						try {
							final JSONObject friend = friendListAdapter.getObjectByPosition(position);
							DCGlobal.DCLog.logJSONObject(friend, "Unfriend");

							JSONObject JSONParams= new JSONObject();
							JSONParams.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
							JSONParams.put("FriendId", friend.getString("UserId"));
							Global.DCDialog.showLoadingDialog(getActivity());

							TBDataManager.callOnlineAPI("RemoveFriend",
									JSONParams, new AbstractResponse(){
										@Override
										public void onErrorResponse(VolleyError error) {
											Global.DCDialog.hideLoadingDialog();
										}

										@Override
										public void onResponse(JSONObject response) {
											// Rebuilds the list without the removed friend.
											// org.json's JSONObject does not override equals, so
											// the comparison is by reference; this works only
											// because friend came from the same adapter.
											JSONArray newFriendList = new JSONArray();
											for (int i=0; i < friendListJsonArray.length();i++){
												try {
													JSONObject object = friendListAdapter.getObjectByPosition(i);
													if (!object.equals(friend)){
														newFriendList.put(object);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}	

											//Minus from "active" 

											try {
												//Find the active section
												JSONObject activeTitle = friendListAdapter.getObjectByPosition(0);
												int position = 0;
												if(!activeTitle.optString("Type").equals("Active")){
													position = activeTitle.optInt("Total")+1;
													activeTitle = friendListAdapter.getObjectByPosition(position);
												}
												// Decrements the active header's Total by one to
												// reflect the removed friend.
												activeTitle.put("Total", activeTitle.optInt("Total")-1);
												friendListAdapter.setObjectAtPosition(activeTitle, position);

											} catch (JSONException e1) {
												e1.printStackTrace();
											}

											// The adapter is given the rebuilt array and then
											// notified so the list view redraws without the
											// removed row.
											friendListJsonArray = newFriendList;

											friendListAdapter.setJsonArray(friendListJsonArray);
											friendListAdapter.notifyDataSetChanged();

											String numFriend = String.format(getString(rNumFriendFormat), friendListJsonArray.length());

											TextView noFriendTextView = (TextView)getView().findViewById(rFriendNone);

											// More than one entry means a person row or a request
											// section is still present beside the active header;
											// otherwise the empty label is shown again.
											if(friendListJsonArray.length()>1){
												noFriendTextView.setVisibility(View.INVISIBLE);
												if(friendListJsonArray.length()==1){
													numFriend.replace("friends", "friend");
												}

											}else{
												noFriendTextView.setVisibility(View.VISIBLE);
											}

											try {
												String removedFriendMessage = getString(rRemoveFriendFormat);
												// Inserts the removed friend's FullName into the
												// confirmation toast text.
												removedFriendMessage = removedFriendMessage.replace("%s", friend.getString("FullName"));
												Global.AppGlobal.showDynamicMessageBox(getActivity(), removedFriendMessage, Toast.LENGTH_SHORT);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Global.DCDialog.hideLoadingDialog();
										}
										@Override
										public void resultFalseHandler(String errorCode) {
											Global.DCDialog.hideLoadingDialog();
										}}, this);

						} catch (JSONException e) {
							e.printStackTrace();
							Global.DCDialog.hideLoadingDialog();
						}
					}

					@Override
					public void negativeButtonClicked(DialogInterface dialog,
							int which) {

					}};
					// Builds the question from the tapped row's FullName. If the lookup throws,
					// the template is shown with %s left in place.
					String questionStr = getView().getResources().getString(R.string.MyFriend_Alert_RemoveFriend);

					final int position = Integer.parseInt(v.getTag().toString());
					try {
						questionStr = questionStr.replace("%s", friendListAdapter.getObjectByPosition(position).getString("FullName"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The dialog runs the callback above when a button is pressed; the cancel
					// button does nothing.
					Dialog dialog = Global.DCDialog.showQuestionDialog(getActivity(), questionStr, R.string.General_Btn_OK, R.string.General_Btn_Cancel, callback);
					dialog.show();
			}

		};
	}

	@Override
	public void onAbstractButtonClicked(View v) {
		super.onAbstractButtonClicked(v);

		// The two bottom menu buttons are identified by comparing each view's tag with the
		// bottom_menu_one and bottom_menu_two strings, ignoring case. Both actions need
		// connectivity; without it a toast is shown and nothing opens.
		if(getResources().getString(R.string.bottom_menu_one).equalsIgnoreCase(v.getTag().toString())){
			if(DCGlobal.DCData.isNetworkConnected(getActivity())){
				goToFindFriends();
			}else{
				Global.DCDialog.showToastMessage(getActivity(), getString(R.string.General_WarningMsg_OnlineRequired));
			}	
		}else if(getResources().getString(R.string.bottom_menu_two).equalsIgnoreCase(v.getTag().toString())){
			if(DCGlobal.DCData.isNetworkConnected(getActivity())){
				goToInviteFriends();
			}else{
				Global.DCDialog.showToastMessage(getActivity(), getString(R.string.General_WarningMsg_OnlineRequired));
			}
		}
	}


	private void goToInviteFriends(){
		FriendsInviteFriendsFragment fragment = new FriendsInviteFriendsFragment();
		// Pushes a new invite-friends screen onto the content stack with the push-from-bottom
		// animation.
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
	}

	private void goToFindFriends(){
		// Pushes a new find-friends screen the same way.
		FriendsFindFriendsFragment fragment = new FriendsFindFriendsFragment();
		DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
	}

}
