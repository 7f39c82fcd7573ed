/*
 * Hub screen with three ways to invite friends: open the contact picker, run Facebook's invite
 * flow, or send to one typed email address. viewDidAppear attaches all three click handlers. The
 * contacts route checks the read-contacts permission before pushing
 * FriendsInviteFriendsByEmailFragment. The Facebook route logs in first if needed. The email route
 * validates the address and posts it to "SendInvitation" in the same shape the contact picker
 * uses.
 */
package com.seltara.sections.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.seltara.mobileapp.permission.PermissionHelper;
import com.prisavex.socialmedialibrary.facebook.FacebookAccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInviteFriendsFragment extends AbstractFragment implements ActionBarDelegate {
	
	/** Resource Integer ID **/
	private final static int view_layout = R.layout.friends_invite_friends_fragment;
	private final static int rActionBarTitle = R.string.General_Button_InviteFriends;
	private final static int rInviteContactButton = R.id.friends_invite_friends_contacts_button_relative;
	private final static int rFacebookButton = R.id.friends_invite_facebook_button;
	private final static int rInviteButton = R.id.friends_invite_email_button;
	protected final static int rEmail = R.id.email_edittext;
	private final static int rInviteSuccessMessage = R.string.MyFriends_Invite_Btn_Invited;
	private final static int rEmailInvaildMessage = R.string.Registration_Flow3_Alert_WrongEmail;
	
	/** Class Members **/
	Boolean flag = false;
	
	/**================================================================================
	 * Super Class Overridden Methods
	 ==================================================================================*/
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**================================================================================
	 * End of Super Class Overridden Methods
	 ==================================================================================*/
	
	
	/**================================================================================
	 * ActionBar
	 ==================================================================================*/
	
	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(), rActionBarTitle);
		// Passes no delegate and icon 0 for the right slot, so this screen installs no tick
		// handler.
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
	}

	@Override
	public void rightActionButtonClicked() {
		
	}
	
	/**================================================================================
	 * End of ActionBar
	 ==================================================================================*/
	
	
	/**================================================================================
	 * Abstract Fragment Overridden Methods
	 ==================================================================================*/

	@Override
	public void viewDidLoad (View view) {
		super.viewDidLoad(view);
		initActionBar();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// When isInit is false, the title and right slot are set again here.
		if ( !isInit )
			initActionBar();
		
		// Looked up through the activity's whole view hierarchy, while the other two buttons are
		// found within this fragment's own view.
		RelativeLayout inviteContactButtonRelativeLayout = (RelativeLayout) getActivity().findViewById(rInviteContactButton);
		inviteContactButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contact list needs the read contacts permission
				if (!PermissionHelper.hasReadContactListPermission(getActivity())) {
					// Only an alert is shown; no permission request is made from here.
					Global.DCDialog.showAlertDialog(getActivity(), R.string.request_contacts_permission);
			    } else {
			    	// A new picker fragment is created on each tap and slides in from the right.
			    	FriendsInviteFriendsByEmailFragment inviteByEmailFragment = new FriendsInviteFriendsByEmailFragment();
			    	DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), inviteByEmailFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
			    }		

			}
		});
		
		RelativeLayout facebookButtonLayout = (RelativeLayout)getView().findViewById(rFacebookButton);
		facebookButtonLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FacebookAccountManager manger =  DCAccountManager.getInstance().getFacebookManager();
				// Already logged in means the invite runs at once. Otherwise a callback is
				// registered before login() so the invite runs from onSuccess; cancel and error do
				// nothing.
				if (manger.isLoggedIn()){
					DCAccountManager.getInstance().inviteFriendByFacebook(getActivity());
				}else{
					manger.registerLoginCallback(new FacebookCallback<LoginResult>() {

						@Override
						public void onSuccess(LoginResult loginResult) {
							DCAccountManager.getInstance().inviteFriendByFacebook(getActivity());
						}

						@Override
						public void onCancel() {
							
						}

						@Override
						public void onError(FacebookException error) {
							
						}
						
					});
					manger.login();
				}
				
			}
			
		});
		
		View inviteButton = getView().findViewById(rInviteButton);
		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = (EditText)getView().findViewById(rEmail);
				
				String email = editText.getText().toString();
				
				// The emptiness test comes before format validation; either failure shows the same
				// alert and sends nothing.
				if (TextUtils.isEmpty(email) || !Global.AppGlobal.isEmailValid(email)) {
					Global.DCDialog.showAlertDialog(getActivity(), rEmailInvaildMessage);
					return;
				} 

				Global.DCDialog.showLoadingDialog(getActivity());
				JSONObject params = new JSONObject();
				try {
					params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
					// A one-element array gives the same InviteeEmail shape the contact picker
					// sends.
					JSONArray invitees = new JSONArray();
					invitees.put(email);
					
					params.put("InviteeEmail", invitees);
					// The final argument "this" is the click listener, not the fragment.
					TBDataManager.callOnlineAPI("SendInvitation", params, new TBResponse() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// The dialog is hidden before the isAdded check so it closes even if
							// the user has left.
							Global.DCDialog.hideLoadingDialog();
							// The reply can come after the user has left this screen.
							if (!isAdded())
								return;
							Log.d("AbstractFragment", "onErrorResponse ");
							Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
						}

						@Override
						public void onResponse(JSONObject response) {
							Global.DCDialog.hideLoadingDialog();
							if (!isAdded())
								return;
							// Shows the invited message and then clears the field, ready for
							// another address.
							Global.AppGlobal.showDynamicMessageBox(getActivity(), getString(rInviteSuccessMessage), 0);
							EditText editText = (EditText)getView().findViewById(rEmail);
							editText.setText("");
							Log.d("AbstractFragment", "onResponse ");
						}

						@Override
						public void resultFalseHandler(String errorCode) {
							Global.DCDialog.hideLoadingDialog();
							if (!isAdded())
								return;
							Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
							Log.d("AbstractFragment", "resultFalseHandler errorCode:"+errorCode);
						}
						
					}, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			}

		});
	}
	
}
