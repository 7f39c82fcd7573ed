/*
 * Lets the user pick contacts that have email addresses from the device's contacts provider and
 * invite them through the online "SendInvitation" call. viewDidLoad queries the email rows into
 * the shared cursor. viewDidAppear wraps that cursor in ContactListAdapter and wires the
 * select-all toggle and search button. queryContacts swaps in a new cursor and adapter and closes
 * the old cursor. Selection lives in selectedFriendsHashMap, keyed by email address; the row
 * buttons, the select-all toggle and the action-bar tick handler all use it. onDestroy closes
 * whichever cursor is current.
 */
package com.seltara.sections.friends;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.TBNetworkImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInviteFriendsByEmailFragment extends AbstractFragment implements ActionBarDelegate{
	
	/** Resource Integer ID **/
	private final static int view_layout = R.layout.friends_invite_friends_by_email_fragment;
	/**
	 * The add-all and search IDs carry the Facebook find-friends prefix, but initPage looks them
	 * up in the activity's view hierarchy, so this screen's layout must contain them or the
	 * lookups return null.
	 */
	private final static int rAddAllFriendsButtonFrame = R.id.friends_find_friends_facebook_add_all_friends_button_frame;
	private final static int rAddAllFriendsButtonText = R.id.friends_find_friends_facebook_add_all_friends_text;
	private final static int rSearchButtonImage = R.id.friends_find_friends_facebook_search_button_image;
	private final static int rSearchEditText = R.id.friends_find_friends_facebook_search_edit_text;
	private final static int rTitle = R.string.MyFriends_Invite_Title;
	private final static int rTickIcon = R.drawable.icon_titlebar_ok;
	private final static int rContactEmailInvalid = R.string.MyFriend_Alert_ContactEmailInvalid;
	private final static int rDeselectAllString = R.string.MyGuide_Btn_DeselectAll;
	private final static int rInviteAllString = R.string.MyFriends_Label_InviteAll;

	
	/** Class Members **/
	Cursor cursor;
	/**
	 * Replaced by queryContacts, so the select-all handler always notifies the adapter currently
	 * set on the ListView.
	 */
	ContactListAdapter adapter;
	
	/**
	 * Maps email address to its selected flag. Deselecting stores false rather than removing the
	 * key, so readers must check the value, not just the key. Addresses never tapped have no entry
	 * and count as unselected.
	 */
	private HashMap<String,Boolean> selectedFriendsHashMap;
	
	/**
	 * Flipped on every select-all tap; it picks both the button label and whether selectAllItem
	 * marks or clears.
	 */
	private boolean isAddedAllFriend = false;

	/**
	 * Email.CONTENT_URI yields one row per email address, so a contact with two addresses appears
	 * twice. bindView reads DISPLAY_NAME, DATA and PHOTO_ID; selectAllItem reads DATA.
	 */
	private static final String[] PROJECTION = {
	    ContactsContract.Data._ID,
	    ContactsContract.Data.CONTACT_ID,
	    ContactsContract.Data.DISPLAY_NAME,
	    ContactsContract.CommonDataKinds.Email.DATA,
	    ContactsContract.Data.PHOTO_ID,
	};
	
	
	/**================================================================================
	 * Super Class Overridden Methods
	 ==================================================================================*/
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onDestroy() {
		// Only the current cursor is left to close here; queryContacts closes each cursor it
		// replaces.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		super.onDestroy();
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
	 * Abstract Fragment Overridden Methods
	 ==================================================================================*/

	@Override
	public void viewDidLoad (View view) {
		super.viewDidLoad(view);
		initActionBar();
		// This loading dialog is hidden at the end of viewDidAppear, once the list has been bound.
		Global.DCDialog.showLoadingDialog(getActivity());
		
		// Initiate hashmap
		selectedFriendsHashMap = new HashMap<String,Boolean>();
		
		// Prepare data for display
		ContentResolver cr = getActivity().getContentResolver();
        // No selection, so every email row is returned. The cursor must be set here before
        // viewDidAppear builds the adapter from it.
        cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, null);
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// When isInit is false, the title and tick handler are installed again here.
		if ( !isInit )
			initActionBar();
		
		// A fresh adapter is built on each appearance around the current cursor, which may be a
		// search result from queryContacts. Passing false leaves automatic requery off.
		adapter = new ContactListAdapter(getActivity(), cursor, false);
        // Get the reference of the contact ListView
        ListView contactListView = (ListView)getActivity().findViewById(R.id.friends_invite_friends_contact_list_view);
        // Set the ListView adapter
        contactListView.setAdapter(adapter);
        contactListView.setTextFilterEnabled(true);
		
		// Runs after the adapter exists, because the select-all listener calls
		// adapter.notifyDataSetChanged.
		initPage();
		
		Global.DCDialog.hideLoadingDialog();
		
	}
	
	/**================================================================================
	 * End of Abstract Fragment Overridden Methods
	 ==================================================================================*/
	
	
	/**================================================================================
	 * ActionBar
	 ==================================================================================*/
	
	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(), rTitle);
		// This anonymous delegate handles the tick icon, not the fragment's own empty
		// rightActionButtonClicked.
		Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {
			@Override
			public void rightActionButtonClicked() {
				// Collect the selected emails into a JSONArray
				JSONArray inviteList = new JSONArray();
				// Keys set to false by deselection are still in the map, so the value check below
				// decides what gets sent.
				Set<String> keys = selectedFriendsHashMap.keySet();
			    Iterator<String> i = keys.iterator();
			    
			    while(i.hasNext()){
			        String key = i.next();
			        // Validate email
			        // Add valid email to JSONArray
			        if (selectedFriendsHashMap.get(key)) {
			        	 if (!Global.AppGlobal.isEmailValid(key)) {
					        	Global.DCDialog.showAlertDialog(getActivity(), rContactEmailInvalid);
					        	return;
					     } else {
					    	 inviteList.put(key);
					     }
			        } else {
			        	continue;
			        }
			    }
				
				// The request body is LoginToken plus InviteeEmail as a JSON array. With nothing
				// selected, the array is empty and the call is still made.
				JSONObject params = new JSONObject();
				try {
					params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
					params.put("InviteeEmail", inviteList);
					Global.DCDialog.showLoadingDialog(getActivity());
					// The final argument "this" is the anonymous ActionBarDelegate, not the
					// fragment. Each of the three callbacks hides the loading dialog first.
					TBDataManager.callOnlineAPI("SendInvitation", params, new TBResponse() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// The dialog is hidden before the isAdded check so it does not stay
							// open if the user has already left.
							Global.DCDialog.hideLoadingDialog();
							// The reply can come after the user has left this screen.
							if (!isAdded())
								return;
							Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
						}

						@Override
						public void onResponse(JSONObject response) {
							Global.DCDialog.hideLoadingDialog();
							if (!isAdded())
								return;
							// Tapping the success alert's button leaves this screen through the
							// activity's back handling.
							Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.MyFriends_Alert_InviteSuccess), new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Go back to the previous page
									getActivity().onBackPressed();
								}
								
							});
						}

						@Override
						public void resultFalseHandler(String errorCode) {
							Global.DCDialog.hideLoadingDialog();
							if (!isAdded())
								return;
							Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
						}
						
					}, this);
				} catch (JSONException e) {
					// Both puts run before the loading dialog is shown, so if one throws here no
					// dialog is left open.
					e.printStackTrace();
				}

			}

		}, rTickIcon);
	}
	
	/**
	 * Left empty because the tick button uses the delegate passed in initActionBar.
	 */
	@Override
	public void rightActionButtonClicked() {
			
	}
	
	/**================================================================================
	 * End of ActionBar
	 ==================================================================================*/
	
	
	/**================================================================================
	 * Init Page
	 ==================================================================================*/
	
	private void initPage() {
		// Toggle selection of all contacts
		FrameLayout addAllFriendsButtonFrameLayout = (FrameLayout)getActivity().findViewById(rAddAllFriendsButtonFrame);
		
		addAllFriendsButtonFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Worked example: the first tap turns false to true, sets the label to Deselect
				// All and marks every row; the second tap turns it back to false, sets the label
				// to Invite All and clears every stored key.
				isAddedAllFriend = !isAddedAllFriend;
				TextView addAllFriendsTextView = (TextView)getActivity().findViewById(rAddAllFriendsButtonText);
				if (isAddedAllFriend) {
					addAllFriendsTextView.setText(rDeselectAllString);
					// Selecting covers only rows in the current cursor, so after a search only
					// matching addresses are marked. Deselecting clears every stored key,
					// including those outside the search.
					selectAllItem(true);
				}
				else {
					addAllFriendsTextView.setText(rInviteAllString);
					selectAllItem(false);
				}
				// Redraws all rows so each button repaints from the map.
				adapter.notifyDataSetChanged();
			}
		});
		
		// Search contacts and load the result in the listview
		ImageView searchButtonImageView = (ImageView)getActivity().findViewById(rSearchButtonImage);
		
		searchButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText searchEditText = (EditText)getActivity().findViewById(rSearchEditText);
				String searchString = searchEditText.getText().toString();
				// An empty search box re-queries every email row rather than matching on "%%".
				if (TextUtils.isEmpty(searchString)) {
					queryContacts(null);
				} else {
					queryContacts(searchString);
				}
			}
		});
	}
	
	/**
	 * Marking walks the shared cursor from its first row; on an empty cursor moveToFirst is false
	 * and nothing changes. The walk does not disturb the list, because CursorAdapter moves the
	 * cursor to each row's position before binding. Clearing only overwrites existing keys, which
	 * is not a structural change to the HashMap, so iterating keySet at the same time is allowed.
	 */
	private void selectAllItem(Boolean isSelectAll) {
		
		if (isSelectAll) {
			if (cursor.moveToFirst()) {
				do {
					int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
					String email = cursor.getString(index);
					selectedFriendsHashMap.put(email, isSelectAll);
				} while (cursor.moveToNext());
			}
		} else {
			Set<String> keys = selectedFriendsHashMap.keySet();
		    Iterator<String> i = keys.iterator();
		    
		    while(i.hasNext()){
		        String key = i.next();
		        selectedFriendsHashMap.put(key, isSelectAll);
		    }
		}
	}
	
	private void queryContacts(String searchString) {
		ContentResolver cr = getActivity().getContentResolver();
		// The old cursor is kept until the ListView has switched to the new adapter, so the list
		// never reads a closed cursor.
		Cursor oldCursor = cursor;
		if (searchString == null) {
			cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, null);
		} else {
			String pattern = "%" + searchString + "%";
			cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, ContactsContract.Data.DISPLAY_NAME
		    		+" LIKE ? OR "+ContactsContract.CommonDataKinds.Email.DATA+" LIKE ?", new String[] { pattern, pattern }, null);
		}
        adapter = new ContactListAdapter(getActivity(), cursor, false);
        // Get the reference of the contact ListView
        ListView contactListView = (ListView)getActivity().findViewById(R.id.friends_invite_friends_contact_list_view);
        // Set the ListView adapter
        contactListView.setAdapter(adapter);
        // Closed only after setAdapter has dropped it.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
        	oldCursor.close();
        }
	}
	
	/**================================================================================
	 * End of Init Page
	 ==================================================================================*/
	
	
	/**================================================================================
	 * ContactListAdapter
	 ==================================================================================*/
	
	public class ContactListAdapter extends CursorAdapter {

		/**
		 * Reused for every newView call instead of fetching an inflater per row.
		 */
		private final LayoutInflater mInflater;
        public Cursor mCursor;
        private Context mContext;

        public ContactListAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View returnView = null;
	        returnView = mInflater.inflate(R.layout.friend_selection_cell, parent, false);
			return returnView;

		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int displayNameColumn = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			byte[]  photoBytes = null;
			int emailBytes = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			// PHOTO_ID is the _ID of the data row that holds the photo, so appending it to
			// Data.CONTENT_URI addresses that row.
			int photoColumnId = cursor .getInt(cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID));
			Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoColumnId);
			// Final so the click listener captures it. Because setOnClickListener replaces the
			// previous listener, a recycled view always toggles the address it was last bound to.
			final String userEmail = cursor.getString(emailBytes);
			
			// Runs on the UI thread once for every row that is bound.
			Cursor photoCursor = getActivity().getContentResolver().query(
			    uri,
			    new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);

			// Any exception while reading the blob is swallowed, which leaves photoBytes null and
			// shows the default image.
			try {
			    if(photoCursor.moveToFirst())
			        photoBytes = photoCursor.getBlob(0);  
			} catch(Exception e) {

			} finally {
			    // Closed in finally so the per-row cursor is released whether or not the read
			    // succeeded.
			    photoCursor.close();
			}
			
			TextView _friendNameTextView = (TextView)view.findViewById(R.id.user_name);
			TBNetworkImageView _friendImageView = (TBNetworkImageView)view.findViewById(R.id.user_profile);
			final FrameLayout addfriendButtonFrameLayout = (FrameLayout)view.findViewById(R.id.user_delete);
			final TextView addfriendTextView = (TextView)view.findViewById(R.id.user_delete_text);
			
			_friendNameTextView.setText(cursor.getString(displayNameColumn));
			if (photoBytes != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
				
				_friendImageView.setImageBitmap(bmp);
			} else {
				_friendImageView.setImageResource(R.drawable.profile_default);
			}
			
			addfriendButtonFrameLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Toggles the address: no entry becomes true, true becomes false, and false
					// becomes true.
					selectedFriendsHashMap.put(userEmail, selectedFriendsHashMap.get(userEmail) != null ? !selectedFriendsHashMap.get(userEmail) : true);
				    
				    // Redraws the list so this row's button repaints in its new state.
				    ContactListAdapter.this.notifyDataSetChanged();
				}
				
			});
			
			// The null check comes first because unboxing a missing entry would throw.
			if (selectedFriendsHashMap.get(userEmail) != null && selectedFriendsHashMap.get(userEmail)) {
				addfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue_solid);
				addfriendTextView.setText(getResources().getString(R.string.MyFriends_Invite_Btn_Invited));
				addfriendTextView.setTextColor(getResources().getColor(R.color.white));
			} else {
				addfriendButtonFrameLayout.setBackgroundResource(R.drawable.round_corner_button_blue);
				addfriendTextView.setText(getResources().getString(R.string.MyFriends_Invite_Btn_Invite));
				addfriendTextView.setTextColor(getResources().getColor(R.color.tb_blue));
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// CursorAdapter moves the cursor to position, calls newView only when convertView is
			// null, and then calls bindView.
			return super.getView(position, convertView, parent);
								
		}

	}
	
	/**================================================================================
	 * End of ContactListAdapter
	 ==================================================================================*/
}
