/*
 * Shows a searchable list of users who are not yet active friends and lets the user send, cancel
 * or accept a friend request from each row. For TYPE_FB and TYPE_WB, the list comes from
 * setFriendList and the search filters it locally by name. For TYPE_TB, the list starts empty and
 * each search asks the server through FindUser. initPage builds the filtered rows, the status map
 * and the adapter, and filterArrayList refreshes the result-count line. Each row takes its button
 * state from selectedFriendsHashMap, which request callbacks update before calling
 * notifyDataSetChanged.
 */
package com.seltara.sections.friends;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFindFriendsByFacebookFragment extends AbstractFragment {
	private static final String TAG = "FriendsFindFriendsByFacebookFragment";

	/**
	 * Selects both the title and the search behaviour: TYPE_FB and TYPE_WB filter friendList
	 * locally, while TYPE_TB queries the server.
	 */
	enum PAGE_TYPE { TYPE_FB, TYPE_WB,  TYPE_TB }

	// div view id
	private static final int rSearchEditText = R.id.friends_find_friends_facebook_search_edit_text;
	private static final int rSearchButtonImage = R.id.friends_find_friends_facebook_search_button_image;
	private static final int rAddAllFriendsButtonFrame = R.id.friends_find_friends_facebook_add_all_friends_button_frame;
	private static final int rAddAllFriendsButtonText = R.id.friends_find_friends_facebook_add_all_friends_text;
	
	// string resources
	protected static final int rAddAll = R.string.MyFriends_Label_AddAll;
	protected static final int rRemoveAll = R.string.MyGuide_Btn_DeselectAll;
	protected static final int rAddFdSuccessMsg = R.string.MyFriends_Alert_AddSuccess;

	// view basic info
	private static final int view_layout = R.layout.friends_find_friends_by_facebook_fragment;
	private static final String rActionBarTitle = null;

	// global parameter
	private JSONArray friendList;
	/**
	 * The rows on screen, shared by reference with the adapter as friendArrayList; filterArrayList
	 * refills it with clear() so the adapter keeps seeing the same list.
	 */
	private ArrayList<HashMap<String, String>> filteredArrayList;
	/**
	 * The current status for each UserId; getView and the button handlers read status from here
	 * rather than from the row map, so request callbacks only need to update this map.
	 */
	private HashMap<String, String> selectedFriendsHashMap;
	private FriendListAdapter friendListAdapter;
	int titleString = 0;

	private boolean isAddedAllFriend = false;
	/**
	 * Starts empty, so the first filter keeps every non-Active entry; only the TYPE_FB/TYPE_WB
	 * search branch ever changes it.
	 */
	private String searchString = "";
	/**
	 * Must be set before viewDidLoad, because the title is chosen there and the search mode is
	 * read on every search click.
	 */
	public PAGE_TYPE pageType = PAGE_TYPE.TYPE_TB; // default value

	/**
	 * For TYPE_FB and TYPE_WB this must be called before viewDidAppear, since initPage then calls
	 * friendList.length() on it.
	 */
	public void setFriendList(JSONArray friendList) {
		this.friendList = friendList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);

		// titleString stays 0 only if pageType is null, and in that case the switch throws before
		// reaching this point.
		switch (pageType) {
		case TYPE_FB:
			titleString = R.string.MyFriends_Find_Title_Facebook;
			break;
		case TYPE_TB:
			titleString = R.string.MyFriends_Find_Title;
			break;
		case TYPE_WB:
			titleString = R.string.MyFriends_Find_Title_Weibo;
			break;
		}
		
		initActionBar();
	}
	
	private void initActionBar(){
		Global.ActionBarUtils.setActionBarTitle(getActivity(), titleString);
	}

	/**
	 * Can run more than once (again after each FindUser response); each run makes a new row list,
	 * status map and adapter and re-registers the listeners.
	 */
	private void initPage() {

		// Must be created before filterArrayList, which clears and fills it and then calls
		// determineNoResultTextView, and that call needs getView() to be non-null.
		filteredArrayList = new ArrayList<HashMap<String, String>>();

		// init filtered list
		filterArrayList();

		// init selectedList
		selectedFriendsHashMap = new HashMap<String, String>();
		// Maps each UserId to its status string, and a duplicate UserId keeps the last status.
		// getView reads this map with no null check, so it must hold every UserId that can appear
		// in a row. Each entry has its own try, so a malformed entry leaves out only itself.
		for (int i = 0; i < friendList.length(); i++) {
			try {
				selectedFriendsHashMap.put(friendList.getJSONObject(i).getString("UserId"), friendList.getJSONObject(i).getString("FriendshipStatus"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// ListView
		ListView facebookFriendListView = (ListView) getActivity().findViewById(R.id.friends_find_friends_facebook_list_view);
		// The adapter is given the same list object that filterArrayList later refills.
		friendListAdapter = new FriendListAdapter(getActivity(), filteredArrayList);
		facebookFriendListView.setAdapter(friendListAdapter);

		EditText searchEditText = (EditText) getActivity().findViewById(R.id.friends_find_friends_facebook_search_edit_text);
		// The keyboard search action is routed through the search button, so both paths run the
		// same click code.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {	
					// Search key on the keyboard triggers the search button
					if (((ViewGroup)v.getParent()).findViewById(R.id.friends_find_friends_facebook_search_button_image) != null) {
						((ViewGroup)v.getParent()).findViewById(R.id.friends_find_friends_facebook_search_button_image).performClick();
					}
				}
				// Returning false lets the editor go on with its default action handling.
				return false;
			}
		});

		// Search button
		ImageView searchButtonImageView = (ImageView) getActivity().findViewById(R.id.friends_find_friends_facebook_search_button_image);
		searchButtonImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch(pageType){
				case TYPE_FB : // fall into case type_wb
				case TYPE_WB :
					// init all friend in searchString
					EditText searchEditText = (EditText) getActivity().findViewById(R.id.friends_find_friends_facebook_search_edit_text);
					// Copies the typed text into searchString before filtering, because
					// filterArrayList reads the field and not the EditText.
					searchString = searchEditText.getText().toString();
					filterArrayList();
					friendListAdapter.notifyDataSetChanged();

					// init all friend in selectedHashMap
					((TextView) getActivity().findViewById(R.id.friends_find_friends_facebook_add_all_friends_text)).setText("Add all friends");
					isAddedAllFriend = false;
					// Entries that the new search hides get their status reset to the value in
					// friendList, dropping any change made while they were shown; a JSONException
					// stops the loop at that entry.
					try {
						for (int i = 0; i < friendList.length(); i++) {
							String friendNameString = friendList.getJSONObject(i).getString("FullName");
							if ((searchString.length() == 0 || friendNameString.toLowerCase().contains(searchString.toLowerCase())) == false) {
								selectedFriendsHashMap.put(friendList.getJSONObject(i).getString("UserId"), friendList.getJSONObject(i).getString("FriendshipStatus"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case TYPE_TB :
					EditText _searchEditText = (EditText) getActivity().findViewById(R.id.friends_find_friends_facebook_search_edit_text);
					// An empty keyword sends no request and only refreshes the count line for the
					// current rows.
					if (TextUtils.isEmpty(_searchEditText.getText().toString())){
						determineNoResultTextView();
						return;
					}

					JSONObject params = new JSONObject();
					try {
						params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());						
						params.put("Keyword", _searchEditText.getText().toString());
						Global.DCDialog.showLoadingDialog(getActivity());

						// The loading dialog is shown before the call, and each of the three
						// callbacks hides it.
						TBDataManager.callOnlineAPI("FindUser", params, new AbstractResponse() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Global.DCDialog.hideLoadingDialog();
							}
							@Override
							public void onResponse(JSONObject response) {
								Global.DCDialog.hideLoadingDialog();
								DCGlobal.DCLog.logJSONObject(response, "user list");
								try {
									// Replaces friendList with the server items and rebuilds the
									// page; searchString is still empty on this path, so every
									// result that is not Active is listed.
									friendList = response.getJSONObject("UserList").getJSONArray("Items");
									initPage();
									determineNoResultTextView();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void resultFalseHandler(String errorCode) {
								Global.DCDialog.hideLoadingDialog();
							}							
						}, this);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					break;
				}
			}
		});
	}
	
	/**
	 * Needs the fragment's view and a non-null filteredArrayList; it shows either the no-result
	 * text or the count text with its line, never both.
	 */
	private void determineNoResultTextView(){
		TextView noResultTextView 		= (TextView) getView().findViewById(R.id.no_result_text);
		TextView resultFoundTextView 	= (TextView) getView().findViewById(R.id.result_found_text);
		RelativeLayout resultFoundTextLine 		= (RelativeLayout) getView().findViewById(R.id.result_found_text_line);
		
		if (filteredArrayList.size() == 0) {
			noResultTextView.setVisibility(View.VISIBLE);
			resultFoundTextView.setVisibility(View.GONE);
			resultFoundTextLine.setVisibility(View.GONE);
		} else {
			noResultTextView.setVisibility(View.GONE);
			// For example, with 3 rows the count 3 is formatted into the MyFriend_Text_ResultFound
			// string.
			final String msg = String.format(getString(R.string.MyFriend_Text_ResultFound), filteredArrayList.size());
			resultFoundTextView.setText(msg);
			resultFoundTextView.setVisibility(View.VISIBLE);
			resultFoundTextLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();

		// Without isInit nothing is loaded, and only the action bar title is set again.
		if(isInit) {
			switch(pageType){
			case TYPE_FB :
				Log.i(TAG, "Find friend list:" + friendList.toString());
				loadTBData();
				break;
			case TYPE_TB:
				// TYPE_TB starts with an empty list, so the page shows no results until a FindUser
				// search returns.
				friendList = new JSONArray();
				loadTBData();
				break;
			case TYPE_WB:
				loadTBData();
				break;
			default : break;
			}
			
		}
		initActionBar();
	}
	
	private void loadTBData() {
		initPage();
	}

	/**
	 * Rebuilds the rows from friendList, keeping entries whose FullName matches searchString and
	 * whose status is not Active.
	 */
	private void filterArrayList() {
		filteredArrayList.clear();
		Log.i(TAG, "friend list length:" + friendList.length());
		Log.d(TAG, "friend Data:" + friendList.toString());

		// The try wraps the whole loop, so an entry missing one of the four keys ends filtering
		// there and keeps only the rows collected before it.
		try {
			for (int i = 0; i < friendList.length(); i++) {
				String friendNameString = (friendList.getJSONObject(i)).getString("FullName");
				String friendShipStatus = (friendList.getJSONObject(i)).getString("FriendshipStatus");
				Boolean isFriended = friendShipStatus.equals(FriendshipStatus.Active.name());
				
				// The match ignores case and looks for a substring: with searchString "an", the
				// name "Ann Lee" becomes "ann lee", which contains "an", so the entry is kept; an
				// empty searchString keeps every name.
				if ((searchString.length() == 0 || friendNameString.toLowerCase().contains(searchString.toLowerCase())) == false) {
					continue;
				}

				// Users already marked Active are left out, so only people who can still be
				// requested or accepted appear.
				if(isFriended)
					continue;
				
				HashMap<String, String> friendEntry = new HashMap<String, String>();
				friendEntry.put("UserId", (friendList.getJSONObject(i)).getString("UserId"));
				friendEntry.put("ProfilePhotoUrl", (friendList.getJSONObject(i)).getString("ProfilePhotoUrl"));
				friendEntry.put("FullName", friendNameString);
				friendEntry.put("FriendshipStatus", friendShipStatus);

				filteredArrayList.add(friendEntry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("Search", "Filter: " + filteredArrayList);
		
		determineNoResultTextView();
	}

	/**
	 * Binds each row from friendArrayList, but reads the status of each row from
	 * selectedFriendsHashMap in the outer fragment.
	 */
	public class FriendListAdapter extends BaseAdapter {

		Context context = null;
		ArrayList<HashMap<String, String>> friendArrayList = null;

		public FriendListAdapter(Context context, ArrayList<HashMap<String, String>> friends) {
			this.context = context;
			friendArrayList = friends;
		}

		@Override
		public int getCount() {
			return friendArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			friendArrayList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled convertView keeps the text, visibility and styling of its last row, so
			// every field below is set again for the current row.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);
				view = li.inflate(R.layout.friend_selection_cell, null);
			} else
				view = convertView;
			
			final TextView pendingRequestTextView = (TextView) view.findViewById(R.id.pending_request);
			final String _userId = friendArrayList.get(position).get("UserId");
			// The status is looked up with no null check, so each UserId in the rows must be
			// present in selectedFriendsHashMap.
			if(selectedFriendsHashMap.get(_userId).equals(FriendshipStatus.InactiveRequestReceived.name())) {
				pendingRequestTextView.setVisibility(View.VISIBLE);
			} else {
				pendingRequestTextView.setVisibility(View.GONE);
			}
			
			TextView _friendNameTextView = (TextView) view.findViewById(R.id.user_name);
			TBNetworkImageView _friendImageView = (TBNetworkImageView) view.findViewById(R.id.user_profile);
			final FrameLayout addfriendButtonFrameLayout = (FrameLayout) view.findViewById(R.id.user_delete);
			final TextView addfriendTextView = (TextView) view.findViewById(R.id.user_delete_text);

			String friendNameString = friendArrayList.get(position).get("FullName");
			_friendNameTextView.setText(friendNameString);
			
			_friendImageView.setDefaultImageResId(R.drawable.profile_default);
			// A photo URL that is null or empty falls back to the default image set just above,
			// and no loader is used.
			if (friendArrayList.get(position).get("ProfilePhotoUrl") != null && !friendArrayList.get(position).get("ProfilePhotoUrl").isEmpty()) {
				_friendImageView.setImageUrl(friendArrayList.get(position).get("ProfilePhotoUrl"), VolleyImageCache.getInstance().getImageLoader());
			} else {
				_friendImageView.setImageUrl("", null);
			}

			
			// Tapping the photo passes this row's UserId and the whole friendList to goFriendPage.
			_friendImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Load user profile
					goFriendPage(friendArrayList.get(position).get("UserId"), friendList);
				}
			});

			
			// Each tap sends a request chosen by the row's current status, using the LoginToken
			// and FriendId built below.
			addfriendButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String _userId = friendArrayList.get(position).get("UserId");

					JSONObject params = new JSONObject();
					try {
						params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
						params.put("FriendId", _userId);
					} catch (JSONException e1) {
						Log.d(TAG, e1.getMessage(), e1);
					}
					
					// The loading dialog goes up before the status check, so every branch below
					// must hide it, including the plain else and the cancel button of the question
					// dialog.
					Global.DCDialog.showLoadingDialog(getActivity());
					
					// Inactive means no request exists yet, so a friend request is sent.
					if(selectedFriendsHashMap.get(_userId).equals(FriendshipStatus.Inactive.name())){ 
						// Purpose: Send friend request
						TBDataManager.callOnlineAPI("SendFriendRequest", params, new AbstractResponse() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d(TAG, "callOnlineAPI-SendFriendRequest: " + error);
								Global.DCDialog.hideLoadingDialog();
							}
							
							@Override
							public void onResponse(JSONObject response) {
								// On success the status becomes InactiveRequestSent, and the
								// refresh turns this button into the solid "request sent" style.
								selectedFriendsHashMap.put(friendArrayList.get(position).get("UserId"), FriendshipStatus.InactiveRequestSent.name());
								friendListAdapter.notifyDataSetChanged();
								Global.DCDialog.hideLoadingDialog();
							}

							@Override
							public void resultFalseHandler(String errorCode) {
								Log.d(TAG, "callOnlineAPI-SendFriendRequest: " + errorCode);
								Global.DCDialog.hideLoadingDialog();
							}
						}, this);						
					} else if (selectedFriendsHashMap.get(_userId).equals(FriendshipStatus.InactiveRequestSent.name())) {
						// Cancel Friend Request
						Dialog dialog = Global.DCDialog.showQuestionDialog(context, 
								String.format(context.getString(R.string.MyFriend_Alert_CancelFriendRequest), 
										friendArrayList.get(position).get("FullName")), 
										R.string.General_Btn_OK, R.string.General_Btn_Cancel, new CustomDialogCallback() {
									
									@Override
									public void positiveButtonClicked(DialogInterface dialog, int which) {
										// Cancelling runs only after the user confirms in the
										// question dialog; on success the status goes back to
										// Inactive and a short message is shown.
										TBDataManager.callOnlineAPI("CancelFriendRequest", params, new AbstractResponse() {
											@Override
											public void onErrorResponse(VolleyError error) {
												Log.d(TAG, "callOnlineAPI-CancelFriendRequest: " + error);
												Global.DCDialog.hideLoadingDialog();
											}
										
											@Override
											public void onResponse(JSONObject response) {
												selectedFriendsHashMap.put(friendArrayList.get(position).get("UserId"), FriendshipStatus.Inactive.name());
												friendListAdapter.notifyDataSetChanged();
												Global.DCDialog.hideLoadingDialog();
												Global.AppGlobal.showDynamicMessageBox(getActivity(), 
														getString(R.string.MyFriend_Msg_CancelRequest), Toast.LENGTH_SHORT);
											}

											@Override
											public void resultFalseHandler(String errorCode) {
												Log.d(TAG, "callOnlineAPI-CancelFriendRequest: " + errorCode);
												Global.DCDialog.hideLoadingDialog();
											}
										}, this);
									}
									
									@Override
									public void negativeButtonClicked(DialogInterface dialog, int which) {
										// Declining the question still has to hide the loading
										// dialog that was shown before it.
										Global.DCDialog.hideLoadingDialog();
									}
						});
						dialog.show();
					} else if (selectedFriendsHashMap.get(_userId).equals(FriendshipStatus.InactiveRequestReceived.name())) {
						
						// Accept Friend Request
						TBDataManager.callOnlineAPI("AcceptFriendRequest", params, new AbstractResponse() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d(TAG, "callOnlineAPI-AcceptFriendRequest: " + error);
								Global.DCDialog.hideLoadingDialog();
							}
							
							@Override
							public void onResponse(JSONObject response) {
								// The accepted user becomes Active and leaves the list: removing
								// the row from friendArrayList also removes it from
								// filteredArrayList, because both names refer to the same list,
								// and the count line is then updated.
								selectedFriendsHashMap.put(friendArrayList.get(position).get("UserId"), FriendshipStatus.Active.name());
								Global.DCDialog.hideLoadingDialog();
								Global.AppGlobal.showDynamicMessageBox(getActivity(), 
										String.format(context.getString(R.string.MyFriend_AddedFriend), friendArrayList.get(position).get("FullName")), 
										Toast.LENGTH_SHORT);
								
								friendArrayList.remove(position);
								friendListAdapter.notifyDataSetChanged();
								determineNoResultTextView();
							}

							@Override
							public void resultFalseHandler(String errorCode) {
								Log.d(TAG, "callOnlineAPI-AcceptFriendRequest: " + errorCode);
								Global.DCDialog.hideLoadingDialog();
							}
						}, this);						
					} else {
						// Any other status sends no request, so the loading dialog is hidden
						// straight away.
						Global.DCDialog.hideLoadingDialog();
					}
				}
			});
			
			// Friend request status
			if(selectedFriendsHashMap.get(friendArrayList.get(position).get("UserId")).equals(FriendshipStatus.InactiveRequestSent.name())){
				// The three handled statuses each set their own button background, label and text
				// colour.
				addfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid);
				addfriendTextView.setText(getResources().getString(R.string.MyFriend_Btn_RequestSent));
				addfriendTextView.setTextColor(getResources().getColor(R.color.white));
			} else if (selectedFriendsHashMap.get(friendArrayList.get(position).get("UserId")).equals(FriendshipStatus.Inactive.name())){ 
				addfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue);
				addfriendTextView.setText(getResources().getString(R.string.MyFriend_Btn_AddFriend));
				addfriendTextView.setTextColor(getResources().getColor(R.color.text_blue));
			} else if (selectedFriendsHashMap.get(friendArrayList.get(position).get("UserId")).equals(FriendshipStatus.InactiveRequestReceived.name())) {
				addfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid);
				addfriendTextView.setText(getString(R.string.MyFriend_Btn_AcceptFriend));
				addfriendTextView.setTextColor(getResources().getColor(R.color.white));
			}

			return view;
		}
	}
}
