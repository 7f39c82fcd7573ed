/*
 * Feeds a list view from one JSONArray that mixes header rows (rows with no UserId, carrying Type
 * and Total) with friend rows and friend-request rows. getView picks which frame of the shared
 * friend_cell layout to show and wires each row's buttons from the row's Type and
 * FriendshipStatus. A button either calls the server directly through callServerResponse, or first
 * asks for confirmation in questionBeforeCallingServer and then does the same. The request runs
 * behind a loading dialog, and the handler built by serverResponse edits jsonArray to match the
 * result, shows a message and calls notifyDataSetChanged so the rows redraw.
 */
package com.seltara.sections.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read strings and colours and show dialogs; message boxes cast it to
	 * Activity, so it must be one.
	 */
	Context context = null;
	/**
	 * Backing data for every row; serverResponse may replace this reference with the array that
	 * RemoveJSONArray returns.
	 */
	JSONArray jsonArray = null;
	public Boolean isRemoveButtonNeeded = true;
	
	// Resource for displaying # of friends
	protected final static int rNumFriendFormat = R.string.MyFriends_Msg_FriendCount;
	protected final static int rNumFriendRequestFormat = R.string.MyFriends_Msg_FriendRequestCount;
	/**
	 * When set, it takes over the button of every Active row, and the status-driven button logic
	 * in getView is skipped.
	 */
	public View.OnClickListener clickUnfriendListener;
	
	/**
	 * Swaps the data without notifying; the rows change on the next notifyDataSetChanged.
	 */
	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
	public FriendListAdapter(Context context, JSONArray _jsonArray) {
		this.context = context;
		this.jsonArray = _jsonArray;
	}
	
	public JSONObject getObjectByPosition(int position) throws JSONException {
		return jsonArray.getJSONObject(position);
	}
	
	public void setObjectAtPosition(JSONObject obj, int position) throws JSONException {
		// org.json replaces the element at position, padding with nulls when position is past the
		// end.
		jsonArray.put(position, obj);
	}
	
	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An out-of-range position is logged and gives null.
			obj = jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("AddFriend", "Get View: " + position);
		Log.d("AddFriend", jsonArray.optJSONObject(position).toString());
		
		// convertView may be a recycled row, so the code below resets the visibility, text and
		// images that an earlier row may have left behind.
		View view = convertView;
		
        if (view == null) {
        	LayoutInflater inflater = LayoutInflater.from(this.context);
        	view = inflater.inflate(R.layout.friend_cell, null);
		}

        JSONObject friendData = jsonArray.optJSONObject(position);
        // Rows without a Type key count as Active; a present Type must equal a FriendshipStatus
        // constant name, because valueOf rejects anything else.
        FriendshipStatus type = FriendshipStatus.Active;
        if (friendData.opt("Type")!=null){
        	type = FriendshipStatus.valueOf(friendData.optString("Type"));
        }
        
        // Header rows are recognised by having no UserId; their Total is the count shown in the
        // header, and serverResponse also uses it to find the next header.
        if (friendData.opt("UserId")==null) { // Header
        	showFrame(view, type, true);
        	type = FriendshipStatus.valueOf(friendData.optString("Type"));
        	int total = friendData.optInt("Total");
        	TextView headerTitle = (TextView)view.findViewById(R.id.header_title);

        	String msg = null;
        	switch (type) {
			case InactiveRequestReceived:
				msg = context.getString(rNumFriendRequestFormat);
				break;
			case Active:
				msg = context.getString(rNumFriendFormat);
				break;
			default:
				
				break;
			}
        	
        	// if # of friends > 1 , show "friends" instead of "friend"
        	if (total > 1 && msg.contains("friend")) {
        		msg += "s";
        	}
        	
        	headerTitle.setText(String.format(msg, total));
        	
		}else{
			showFrame(view, type, false);
			
			String userId = friendData.optString("UserId");
			
			DCGlobal.DCLog.logJSONObject(friendData, friendData.optString("FullName"));

			//// Init
			String friendshipStatus = null;
			TextView _friendNameTextView = (TextView) view.findViewById(R.id.friend_name);
			TBNetworkImageView _friendImageView = (TBNetworkImageView) view.findViewById(R.id.friend_profile);

			// Request rows live in request_frame with their own name and photo views, so those
			// replace the friend_frame ones.
			if (type==FriendshipStatus.InactiveRequestReceived) {
				_friendNameTextView = (TextView) view.findViewById(R.id.request_name);
				_friendImageView = (TBNetworkImageView) view.findViewById(R.id.request_profile);
			}

			_friendImageView.setDefaultImageResId(R.drawable.profile_default);
			try {
				_friendNameTextView.setText(friendData.getString("FullName"));
				
				// A missing ProfilePhotoUrl makes getString throw, and the catch then sets the
				// same empty URL as the else branch.
				if (friendData.getString("ProfilePhotoUrl")!=null && !friendData.getString("ProfilePhotoUrl").isEmpty()) {
					_friendImageView.setImageUrl(friendData.getString("ProfilePhotoUrl"), null);
				}else{
					_friendImageView.setImageUrl("", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				_friendImageView.setImageUrl("", null);
			}
			
               

			if (type==FriendshipStatus.Active) {
				FrameLayout unfriendButtonFrameLayout = (FrameLayout) view.findViewById(R.id.user_delete);
				IconTextView icon = (IconTextView) view.findViewById(R.id.user_right_icon);
				TextView pendingRequestTextView = (TextView)view.findViewById(R.id.pending_request);
				// Hidden each time because only the received-request case below shows it, and the
				// row may be recycled.
				pendingRequestTextView.setVisibility(View.GONE);
				
				// The position is stored as a string tag so clickUnfriendListener can tell which
				// row's button was clicked.
				unfriendButtonFrameLayout.setTag(""+position);
				Boolean isHiddenRightLabel = false;
				if (clickUnfriendListener!=null) {
					unfriendButtonFrameLayout.setOnClickListener(clickUnfriendListener);
					icon.setVisibility(View.VISIBLE);
				}else{
					// The signed-in user's own row gets no action button.
					if (DCAccountManager.getInstance().getUserId().equals(userId)) {
						isHiddenRightLabel = true;
					}

					friendshipStatus = friendData.optString("FriendshipStatus");
		        	// Status is compared by constant name; a missing FriendshipStatus gives an
		        	// empty string, which matches none of the branches below.
		        	Boolean isFriended = friendshipStatus.equals(FriendshipStatus.Active.name());
		        	
		        	
		        	if (isHiddenRightLabel) {
		        		icon.setVisibility(View.GONE);
					}else{
						icon.setVisibility(View.VISIBLE);
					}
		        	// Unfriending and cancelling a request ask for confirmation first; sending and
		        	// accepting a request call the server at once.
		        	if (isFriended) {
		        		icon.setIconImageRes(R.drawable.icon_content_selected);
			        	icon.setOnClickListener(questionBeforeCallingServer(position, RESPONSE_TYPE.UNFRIEND_API));
			        	icon.setText(R.string.MyFriends_Btn_Friend);
			        	icon.getIconImageView().setVisibility(View.VISIBLE);
			        	icon.getIconTextView().setTextColor(context.getResources().getColor(R.color.tb_blue));
			        	unfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid_white);
					}else {
						icon.setIconImageRes(0);
						if (friendshipStatus.equals(FriendshipStatus.Inactive.name())) {
				        	icon.setOnClickListener(callServerResponse(position, RESPONSE_TYPE.SEND_REQUEST_API));
				        	icon.setText(R.string.MyFriend_Btn_AddFriend);
				        	icon.getIconImageView().setVisibility(View.GONE);
				        	unfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid_white);
				        	icon.getIconTextView().setTextColor(context.getResources().getColor(R.color.tb_blue));
		
						}else if (friendshipStatus.equals(FriendshipStatus.InactiveRequestSent.name())) {
				        	icon.setOnClickListener(questionBeforeCallingServer(position, RESPONSE_TYPE.CANCEL_REQUEST_API));
				        	icon.setText(R.string.MyFriend_Btn_RequestSent); 
				        	unfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid);
				        	icon.getIconTextView().setTextColor(context.getResources().getColor(R.color.tb_white));
				        	icon.getIconImageView().setVisibility(View.GONE);
						}else if (friendshipStatus.equals(FriendshipStatus.InactiveRequestReceived.name())) {
				        	
				        	unfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid);
				        	icon.setText(R.string.MyFriend_Btn_AcceptFriend); 
				        	icon.getIconTextView().setTextColor(context.getResources().getColor(R.color.tb_white));
				        	icon.setOnClickListener(callServerResponse(position, RESPONSE_TYPE.ACCEPT_REQUEST_API));
				        	icon.getIconImageView().setVisibility(View.GONE);
				        	pendingRequestTextView.setVisibility(View.VISIBLE);
						}
						
					}
				}
				
				
			}else if (type==FriendshipStatus.InactiveRequestReceived) {
				TextView acceptRequestBtn = (TextView) view.findViewById(R.id.confirm_request_btn);
				TextView deleteRequestBtn = (TextView) view.findViewById(R.id.delete_request_btn);
				
				String tmpText = context.getResources().getString(R.string.MyFriend_Btn_AcceptFriend); 
				acceptRequestBtn.setText(tmpText);
				
				tmpText = context.getResources().getString(R.string.MyFriend_Btn_RejectFriend); 
				deleteRequestBtn.setText(tmpText);
				
				acceptRequestBtn.setOnClickListener(callServerResponse(position, RESPONSE_TYPE.ACCEPT_REQUEST_API));
				deleteRequestBtn.setOnClickListener(callServerResponse(position, RESPONSE_TYPE.REJECT_REQUEST_API));
				
			}
		}

        return view;
	}

	
	/**
	 * Each constant selects an API name in callServerResponse, a question in
	 * questionBeforeCallingServer and a data update in serverResponse.
	 */
	enum RESPONSE_TYPE{
		ACCEPT_REQUEST_API, REJECT_REQUEST_API, SEND_REQUEST_API, CANCEL_REQUEST_API, UNFRIEND_API
	}
	
	/**Builds the server response handler for the given request type
	 */
	protected AbstractResponse serverResponse(final RESPONSE_TYPE type, final int listPosition) {
		// listPosition is the row index captured when the button was bound; the handler applies it
		// to jsonArray as the array stands when the response arrives.
		return new AbstractResponse() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					String msg = null;
					switch (type) {
						case ACCEPT_REQUEST_API:{
							JSONObject obj = (JSONObject) jsonArray.get(listPosition);
							// A null FriendshipStatus marks a row from the received-requests
							// section: it is removed there, retagged Active and appended at the
							// end, among the friends.
							if(obj.isNull("FriendshipStatus")) {
								obj.put("IsFriended", true);
								obj.putOpt("Type", "Active");
								
								jsonArray = Global.AppGlobal.RemoveJSONArray(jsonArray, listPosition);
								jsonArray.put(obj);
							} else {
								obj.putOpt("FriendshipStatus", FriendshipStatus.Active);
							}
							
							// Check if all friend request is accepted, delete the header
							if (!obj.isNull("FriendshipStatus")) {
								// Edited in place inside the friend rows: the header counts stay as they are.
							} else if (jsonArray.optJSONObject(0).optInt("Total")- 1 == 0) {
								// Last pending request accepted: the requests header at index 0 is
								// removed, and the friends header, now at index 0, counts one
								// more.
								jsonArray = Global.AppGlobal.RemoveJSONArray(jsonArray, 0);
								jsonArray.optJSONObject(0).put("Total", jsonArray.optJSONObject(0).optInt("Total") + 1);
							}else {
								// Example: requests header at index 0 with Total 2, friends header
								// at index 3. After the accepted row at index 1 is removed, Total
								// becomes 1 and friendsPosition is 1 + 1 = 2, where the friends
								// header now sits, so its Total rises by one.
								jsonArray.optJSONObject(0).put("Total", jsonArray.optJSONObject(0).optInt("Total") - 1);
								int friendsPosition = jsonArray.optJSONObject(0).optInt("Total")+1;
								jsonArray.optJSONObject(friendsPosition).put("Total", jsonArray.optJSONObject(friendsPosition).optInt("Total")+1);
							}
							
							msg = context.getResources().getString(R.string.AcceptFriendRequst);
							msg = msg.replace("{FULL_NAME}", obj.optString("FullName"));
							
							break;
						}
						case CANCEL_REQUEST_API:{
							jsonArray.getJSONObject(listPosition).putOpt("FriendshipStatus", FriendshipStatus.Inactive);
							jsonArray.getJSONObject(listPosition).put("IsFriended", false);
							msg = context.getString(R.string.MyFriend_Msg_CancelRequest);
							break;
						}
						case REJECT_REQUEST_API:{
							JSONObject obj = (JSONObject) jsonArray.get(listPosition);
							// The rejected row leaves the list; the requests header drops by one,
							// or is removed when this was its last request.
							jsonArray = Global.AppGlobal.RemoveJSONArray(jsonArray, listPosition);
							if (jsonArray.optJSONObject(0).optInt("Total")-1 == 0) {
								jsonArray = Global.AppGlobal.RemoveJSONArray(jsonArray, 0);
							} else {
								jsonArray.optJSONObject(0).put("Total", jsonArray.optJSONObject(0).optInt("Total") - 1);
							}
							// obj is already out of the array; it is updated here and read only
							// for the name in the message.
							obj.putOpt("FriendshipStatus", FriendshipStatus.Inactive);
							obj.put("IsFriended", false);
							msg = context.getResources().getString(R.string.MyFriend_Msg_RejectRequest);
							// Each message template takes the name its own way: {FULL_NAME} for
							// accept, String.format for reject, a literal %s replacement for
							// unfriend.
							msg = String.format(msg, obj.optString("FullName"));
							break;
						}
						case SEND_REQUEST_API:{
							jsonArray.getJSONObject(listPosition).putOpt("FriendshipStatus", FriendshipStatus.InactiveRequestSent);
							jsonArray.getJSONObject(listPosition).put("IsFriended", false);
							// No message for a sent request; the redraw shows the row's new
							// status.
							break;
						}
						case UNFRIEND_API:{
							jsonArray.getJSONObject(listPosition).putOpt("FriendshipStatus", FriendshipStatus.Inactive);
							jsonArray.getJSONObject(listPosition).put("IsFriended", false);
							msg = context.getString(R.string.MyFriend_Msg_RemovedFriend).replace("%s", jsonArray.getJSONObject(listPosition).optString("FullName"));
							break;
						}
							
						default:
							break;
					}
					if (msg!=null) {
						Global.AppGlobal.showDynamicMessageBox((Activity)context, msg, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on every successful response, even after a JSONException, so the loading
				// dialog opened in callServerResponse closes and the list redraws with whatever
				// changes were made.
				Global.DCDialog.hideLoadingDialog();
				notifyDataSetChanged();
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors leave jsonArray untouched; only the alert is shown and the loading dialog
				// closed.
				Global.DCDialog.showErrorAlertDialog(error, context, null);
				Global.DCDialog.hideLoadingDialog();
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.showErrorAlertDialog(errorCode, context, null);
				Global.DCDialog.hideLoadingDialog();
			}
		};
	}

	/**Return a button listener that calls the server after question dialog clicked "OK"
	 */
	private View.OnClickListener questionBeforeCallingServer(final int listPosition, final RESPONSE_TYPE type) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only CANCEL_REQUEST_API and UNFRIEND_API have question texts; other types keep
				// an empty one.
				String questionStr = "";
				switch (type) {
					case CANCEL_REQUEST_API:
						questionStr = context.getString(R.string.MyFriend_Alert_CancelFriendRequest);
						break;
					case UNFRIEND_API:
						questionStr = context.getString(R.string.MyFriend_Alert_RemoveFriend);
						break;
					default:
						break;
				}
				
				try {
					JSONObject friend = jsonArray.getJSONObject(listPosition);
					
					// The friend's name is substituted only when the template contains %s.
					if(questionStr.contains("%s"))
						questionStr = String.format(questionStr, friend.getString("FullName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Dialog dialog = Global.DCDialog.showQuestionDialog(context, questionStr, R.string.General_Btn_OK, R.string.General_Btn_Cancel, new CustomDialogCallback(){
					@Override
					public void positiveButtonClicked(DialogInterface dialog, int which) {
						// OK runs the same listener a direct tap would; its onClick does not use
						// the view, so null is passed.
						callServerResponse(listPosition, type).onClick(null);
					}

					@Override
					public void negativeButtonClicked(DialogInterface dialog, int which) {
						
					}});
				dialog.show();
				
			}
		};
	}


	
	
	/**The button listener that calls the server
	 */
	private View.OnClickListener callServerResponse(final int listPosition, final RESPONSE_TYPE type) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Server API name for each type; the server is told which other user is meant by
				// this row's UserId.
				String apiString = null;
				switch (type) {
				case ACCEPT_REQUEST_API:
					apiString = "AcceptFriendRequest";
					break;
				case CANCEL_REQUEST_API:
					apiString = "CancelFriendRequest";
					break;
				case REJECT_REQUEST_API:
					apiString = "RejectFriendRequest";
					break;
				case SEND_REQUEST_API:
					apiString = "SendFriendRequest";
					break;
				case UNFRIEND_API:
					apiString = "RemoveFriend";
					break;
				default:
					break;
				}
				
				
				JSONObject params = new JSONObject();
				try {
					params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
					params.put("FriendId", jsonArray.getJSONObject(listPosition).optString("UserId"));
					// The loading dialog opened here is closed by each callback of the handler
					// from serverResponse.
					Global.DCDialog.showLoadingDialog(context);
					TBDataManager.callOnlineAPI(apiString, params, serverResponse(type, listPosition), this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
	}


	public void setClickUnfriendListener(View.OnClickListener listener) {
		this.clickUnfriendListener = listener;
	}


	/**
	 * Header rows show only header_frame. Other rows show friend_frame for Active and
	 * request_frame for InactiveRequestReceived, while any other type leaves both frames as the
	 * recycled view had them.
	 */
	private void showFrame(View view, FriendshipStatus type, boolean isHeader) {
		if (isHeader) {
			view.findViewById(R.id.header_frame).setVisibility(View.VISIBLE);
			view.findViewById(R.id.friend_frame).setVisibility(View.GONE);
			view.findViewById(R.id.request_frame).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.header_frame).setVisibility(View.GONE);
			
			switch (type) {
			case InactiveRequestReceived:
				view.findViewById(R.id.friend_frame).setVisibility(View.GONE);
				view.findViewById(R.id.request_frame).setVisibility(View.VISIBLE);
				break;
			case Active:
				view.findViewById(R.id.friend_frame).setVisibility(View.VISIBLE);
				view.findViewById(R.id.request_frame).setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}

	}
	
}
