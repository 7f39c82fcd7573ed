/*
 * A notification row that shows a formatted time, a message built from a localized template, and
 * the actor's profile photo. messageDicMap turns the API "Action" into an index into the
 * actionMessages array built in initData, so the map values and array slots must stay in step. For
 * a received friend request it shows accept and reject buttons, which call the online API and
 * report through OnAnswerRequestListener. That listener must be set before either button is
 * pressed. Any JSON error stops initData partway, leaving the remaining views as they were.
 */
package com.seltara.sections.home.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.sections.usefulinfo.component.AutoAdjustFontSizeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNotificationCell extends LinearLayout {
	
	private TBNetworkImageView _ivMainImageView;
	private AutoAdjustFontSizeTextView _tvTitle;
	private TextView _tvContent;
	private LinearLayout _llActionCotainer;
	private TextView _btnConfirm;
	private TextView _btnCancel;
	/**
	 * Its size (nine) also sizes actionMessages, so a new action needs both a key here and a
	 * string at the matching index.
	 */
	Map<String, Integer> messageDicMap = new HashMap<String, Integer>();//key: Action from API,  value:index of the ActionMessage array.
	/**
	 * Null until setOnAnswerRequestListener is called. The button handlers call it without a
	 * check.
	 */
	private HomeNotificationCell.OnAnswerRequestListener onAnswerRequestListener;

	public HomeNotificationCell(Context context) {
		super(context);
		inflateLayout(context);
	}
	
	
	public HomeNotificationCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public HomeNotificationCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	/**
	 * The action map is filled here because every constructor calls this method.
	 */
	private void inflateLayout(Context context) {
		//action message dictionary to translate api action to index which specific to actionMessages array.
		messageDicMap.put("InviteToGuide", 0);
		messageDicMap.put("AddFriend", 1);
		messageDicMap.put("UpdateGuide", 2);
		messageDicMap.put("ShareGuide", 3);
		messageDicMap.put("FaveGuide", 4);
		messageDicMap.put("FbJoinHKGuide", 5);
		messageDicMap.put("WeiboJoinHKGuide", 6);
		messageDicMap.put("ReceiveFriendRequest", 7);
		messageDicMap.put("AcceptFriendRequest", 8);
		
		// Inflate the layout
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			// Inflated with attachToRoot true, so the row's children belong to this cell.
			View mView = mInflater.inflate(R.layout.home_notification_cell,
					this, true);
			
			_tvTitle = (AutoAdjustFontSizeTextView) mView.findViewById(R.id.home_notification_title);
			_tvContent = (TextView) mView.findViewById(R.id.home_notification_content);
			_ivMainImageView = (TBNetworkImageView) mView.findViewById(R.id.home_notification_network_imageview);
			_llActionCotainer = (LinearLayout) mView.findViewById(R.id.notification_action_cotainer);
			_btnConfirm = (TextView) mView.findViewById(R.id.notification_action_confirm);
			_btnCancel = (TextView) mView.findViewById(R.id.notification_action_cancel);
		}

		
	}
	/**
	 * initialize home notification cell content object.
	 * @param dataObj notification data from the API
	 */
	public void initData(final JSONObject dataObj) {
		
		// A JSONException from any missing field skips every later step, so views set earlier keep
		// their new values and the rest keep their old ones.
		try {
			
			//date format
			Date msgDate = DCGlobal.DCData.getDateFromJSONDate(dataObj.getString("Time"));
			// Example output: "05 March 14:30". HH is the 24-hour clock.
			SimpleDateFormat formatter = new SimpleDateFormat( "dd MMMM HH:mm", Locale.ENGLISH);
			String dateText = formatter.format(msgDate);
			_tvContent.setText(dateText);
			
			
			//Action Message
			final String actionMessages[] = new String[messageDicMap.size()]; 
			// Slots follow the map values. For example, "AddFriend" maps to 1, so its text is
			// actionMessages[1].
			actionMessages[0] = getResources().getString(R.string.InviteToGuide);
			actionMessages[1] = getResources().getString(R.string.AddFriend);
			actionMessages[2] = getResources().getString(R.string.UpdateGuide);
			actionMessages[3] = getResources().getString(R.string.ShareGuide);
			actionMessages[4] = getResources().getString(R.string.FaveGuide);
			actionMessages[5] = getResources().getString(R.string.FbJoinHKGuide);
			actionMessages[6] = getResources().getString(R.string.WeiboJoinHKGuide);
			actionMessages[7] = getResources().getString(R.string.ReceiveFriendRequst);
			actionMessages[8] = getResources().getString(R.string.AcceptFriendRequst);

			// The actor object is required, since its name, id and photo are read below.
			final JSONObject actor = dataObj.getJSONObject("Actor");
			// An "Action" that is not a key in messageDicMap is treated like a missing key.
			Integer actionIndex = messageDicMap.get(dataObj.getString("Action"));
			if (actionIndex == null) {
				throw new JSONException("Unknown Action");
			}
			String message = actionMessages[actionIndex];
			
			// String.replace substitutes every occurrence of the placeholder, not only the first.
			message = message.replace("{FULL_NAME}", actor.getString("FullName"));
			// Index 7 is "ReceiveFriendRequest", the only action that gets answer buttons in place
			// of the date line.
			if (messageDicMap.get(dataObj.getString("Action")) == 7){
				_llActionCotainer.setVisibility(View.VISIBLE);
				_tvContent.setVisibility(View.GONE);
				_btnConfirm.setText(getResources().getString(R.string.MyFriend_Btn_AcceptFriend));
				_btnCancel.setText(getResources().getString(R.string.MyFriend_Btn_RejectFriend));
				
				// Child 0 of the container acts as accept. The listener hears of the tap and a
				// loading dialog is shown before the request is sent.
				_llActionCotainer.getChildAt(0).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("AddFriend", "Accept press!");
						// This is reported even if building or sending the request later fails.
						onAnswerRequestListener.userAnswerRequest();
						Global.DCDialog.showLoadingDialog(getContext());
						//send request to accept the request. 
						try {
							JSONObject params = new JSONObject();
							params.put("LoginToken",DCAccountManager.getInstance().getLoginToken());
							// If the actor has no "UserId", getString throws here and no request
							// is sent, though the loading dialog is already showing.
							params.put("FriendId",actor.getString("UserId"));
							
							TBDataManager.callOnlineAPI("AcceptFriendRequest",params,
									new AbstractResponse() {

										@Override
										public void onResponse(
												JSONObject response) {
											Log.d("AddFriend", "Request ACCEPT!");	
											onAnswerRequestListener.userAcceptRequest(actor);
										}

										@Override
										public void onErrorResponse(
												VolleyError error) {
											Global.DCDialog.showErrorAlertDialog(error, getContext(), null);
											Global.DCDialog.hideLoadingDialog();											
										}

										@Override
										public void resultFalseHandler(
												String toastText) {
											Global.DCDialog.showErrorAlertDialog(toastText, getContext(), null);
											Global.DCDialog.hideLoadingDialog();
										}										
									});
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
				});
				
				// Child 1 acts as reject. No loading dialog is shown on this path, yet its error
				// handlers still call hideLoadingDialog.
				_llActionCotainer.getChildAt(1).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("AddFriend", "Reject press!");
						onAnswerRequestListener.userAnswerRequest();
						//send request to reject the request. 
						try {
							JSONObject params = new JSONObject();
							params.put("LoginToken",DCAccountManager.getInstance().getLoginToken());
							params.put("FriendId",actor.getString("UserId"));
							
							TBDataManager.callOnlineAPI("RejectFriendRequest",params,
									new AbstractResponse() {

										@Override
										public void onResponse(
												JSONObject response) {
											Log.d("AddFriend", "Request REJECT!");	
											onAnswerRequestListener.userRejectRequest(actor);
										}

										@Override
										public void onErrorResponse(
												VolleyError error) {
											Global.DCDialog.showErrorAlertDialog(error, getContext(), null);
											Global.DCDialog.hideLoadingDialog();
										}

										@Override
										public void resultFalseHandler(
												String toastText) {
											Global.DCDialog.showErrorAlertDialog(toastText, getContext(), null);
											Global.DCDialog.hideLoadingDialog();
										}										
									});
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}else{
				// Other actions hide the buttons and show the date again, which resets a cell that
				// earlier showed a friend request.
				_llActionCotainer.setVisibility(View.GONE);
				_tvContent.setVisibility(View.VISIBLE);
			}
			
			
			// The same "Details" text fills both the guide-name and guide placeholders. If
			// "Details" is missing, the exception skips the title and photo.
			if (dataObj.getString("Details") != null){
				message  = message.replace("{GUIDE_NAME}", dataObj.getString("Details"));
				message  = message.replace("{HKGuide}", dataObj.getString("Details"));
			}

			_tvTitle.setText(message);			
			_ivMainImageView.setImageUrl(actor.getString("ProfilePhotoUrl"), VolleyImageCache.getInstance().getImageLoader());
			
		} catch (JSONException e) {
			e.printStackTrace();	
		}
	}
	
	public void setOnAnswerRequestListener(OnAnswerRequestListener listener){
		this.onAnswerRequestListener = listener;
	}
	
	/**
	 * userAnswerRequest fires on either tap. userAcceptRequest and userRejectRequest fire only
	 * after the server replies successfully, and both receive the actor object.
	 */
	public interface OnAnswerRequestListener {
		void userAnswerRequest();
		void userAcceptRequest(JSONObject actor);
		void userRejectRequest(JSONObject actor);
	}
}
