/*
 * Lets the user pick friends from a list and add them to the participants of the guide held by the
 * hosting GuideSettingActivity. setFriendList must be called before viewDidAppear, which reads the
 * array to build the row adapter and the friend-count label. It also builds a selection map with
 * every UserId set to false. Tapping a row flips that friend's entry and redraws the list so the
 * tick follows the map. The right title-bar button appends every selected friend object to the
 * activity's participantList and then backs out.
 */
package com.seltara.sections.guide.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.ui.TBNetworkImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideAddFriendFragment extends AbstractFragment {

	private static final int rBackDrawable = R.drawable.icon_titlebar_back_grey;
	private static final int rTickDrawable = R.drawable.icon_titlebar_ok_grey;
	private static final int rAddFriendListView = R.id.guide_add_friend_fragment_list_view;
	private static final int view_layout = R.layout.guide_add_friend_fragment;

	/**
	 * Set through setFriendList before the fragment appears; each element is a JSON object read
	 * for UserId, FullName and ProfilePhotoUrl.
	 */
	private JSONArray friendList;
	private FriendListAdapter friendListAdapter;
	/**
	 * Maps UserId to whether the friend is ticked; it is rebuilt with all false on every
	 * viewDidAppear, so ticks do not survive leaving and returning.
	 */
	private HashMap<String, Boolean> selectedFriendsHashMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View viewLayout = inflater.inflate(view_layout, container, false);
		return viewLayout;
	}

	@Override
	public void viewDidLoad(View view){
		super.viewDidLoad(view);
		
		DCGlobal.DCLog.logJSONArray(friendList, 0, "Guide Friend List");
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();

		Global.ActionBarUtils.setActionBarTitle(this.getActivity(), this.getString(R.string.MyFriend_Title_FriendList));
		
		//right button
		Global.ActionBarUtils.setRightActionBar(this.getActivity(), new ActionBarDelegate(){

			// Walks friendList in order and appends only the entries whose map value is true, e.g.
			// friends A, B, C with only B ticked appends B alone, then closes the screen.
			@Override
			public void rightActionButtonClicked() {
				//put the selected friends into the Activity's participant list
				GuideSettingActivity activity = (GuideSettingActivity) getActivity();
				
				//add selected friends
				for(int i = 0; i < friendList.length(); i++){
					try {
						// An entry without UserId throws here and is skipped by the catch below,
						// so the other friends are still added.
						String friendId = friendList.getJSONObject(i).getString("UserId");
						Boolean isAdd = selectedFriendsHashMap.get(friendId);
						
						if(isAdd){
							activity.participantList.put(friendList.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
				//close the fragment
				getActivity().onBackPressed();
			}
			
		}, R.drawable.icon_titlebar_ok_grey);
					
		// The back button leaves without touching participantList, so ticked friends are
		// discarded.
		Global.ActionBarUtils.setActionBarLeftButton(this.getActivity(), new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
			
		}, R.drawable.icon_titlebar_back_grey);
		
		
		//friend list
		ListView addFriendListView = (ListView) getActivity().findViewById(rAddFriendListView);
		// The adapter reads the same friendList array and looks up selectedFriendsHashMap, which
		// is filled further down in this method.
		friendListAdapter = new FriendListAdapter(getActivity(), friendList);
		addFriendListView.setAdapter(friendListAdapter);
		
		//friend count
		TextView friendNumberTextView = (TextView) getView().findViewById(R.id.friend_number);
		// With 3 friends the count string is formatted with 3; an empty array shows the no-friends
		// message instead.
		if(friendList.length() > 0)
			friendNumberTextView.setText(String.format(getString(R.string.MyFriends_Msg_FriendCount), friendList.length()));
		else
			friendNumberTextView.setText(getString(R.string.MyFriend_YouHaveNoFriend));
		
		
		//selected friends
		selectedFriendsHashMap = new HashMap<String, Boolean>();
		// Each entry has its own try, so one entry without a UserId leaves only that entry out of
		// the map.
		for(int i = 0; i < friendList.length(); i++){
			try {
				selectedFriendsHashMap.put(friendList.getJSONObject(i).getString("UserId"), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
	}

	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}

	public void setFriendList(JSONArray friendList) {
		this.friendList = friendList;
	}

	/**
	 * Rows show photo, name and a tick driven by the fragment's selection map, which the adapter
	 * reads and toggles directly.
	 */
	public class FriendListAdapter extends BaseAdapter{

		Context context = null;
		JSONArray jsonArray = null;
		
		public FriendListAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when none is given.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.guide_setting_friend_cell, null);
			}
			
			// The listener is set again on every bind so a recycled row toggles the friend at its
			// current position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						String _userId = jsonArray.getJSONObject(position).getString("UserId");
						// Flips the stored flag, e.g. false becomes true, and notifyDataSetChanged
						// redraws the rows so the tick appears or disappears.
						selectedFriendsHashMap.put(_userId, !selectedFriendsHashMap.get(_userId));
						friendListAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
			
			JSONObject friendObject = (JSONObject) this.getItem(position);
			
			TBNetworkImageView iv = (TBNetworkImageView) convertView.findViewById(R.id.profile_image);
			TextView tv = (TextView) convertView.findViewById(R.id.profile_name);
			ImageView tickImageView = (ImageView) convertView.findViewById(R.id.profile_tick);

			try {
				iv.setImageUrl(friendObject.getString("ProfilePhotoUrl"), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				tv.setText(friendObject.getString("FullName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The tick is shown only for selected friends; GONE also removes its space from
				// the row.
				if(selectedFriendsHashMap.get(friendObject.getString("UserId"))){
					tickImageView.setVisibility(View.VISIBLE);
				}else{
					tickImageView.setVisibility(View.GONE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
		
	}
}
