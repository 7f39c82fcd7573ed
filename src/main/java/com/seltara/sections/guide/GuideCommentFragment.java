/*
 * Shows the comments of one guide in a paged list and lets the user post new ones. On load it
 * records a fixed timestamp, then either asks the online API for the first page or reads a stored
 * list when there is no network. Further pages are requested from that same timestamp when the
 * list is overscrolled, with the count of server comments already held as the start index. The
 * isLocked flag allows one page request at a time. Posted comments go into the adapter's local
 * list without a refetch, and setGuideId has to be called before the view loads.
 */
package com.seltara.sections.guide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.OverScrollListener;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.OverscrollListView;
import com.seltara.sections.journal.JournalCommentBox;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideCommentFragment extends AbstractFragment{
	private ListView mListView;
	private JournalCommentBox commentBox;
	private JSONArray mCommentList = null;
	private String mGuideId;
	/**
	 * Total comment count reported for the guide; paging stops once the adapter holds this many
	 * server comments.
	 */
	private int listTotal = 0;
	/**
	 * True while a page request is outstanding; set in getCommentList and cleared by every
	 * response callback.
	 */
	private Boolean isLocked = false;
        private long timestamp;

	private static final int view_layout = R.layout.guide_comment_fragment;
	private static final int rListView = R.id.comment_listview;	
	private static final int rCommentBox = R.id.comment_box;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}
	
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		Global.AppGlobal.setCustomActionbarBackListener(null);
		Calendar calendar = Calendar.getInstance();
		// Taken once per load and reused for each page request, so every page is asked for from
		// the same point in time.
		timestamp = calendar.getTimeInMillis(); 
		initListView();
		
		if (DCGlobal.DCData.isNetworkConnected(getActivity())){
		    getCommentList(DCGlobal.DCData.convertDateToJSONDateString(timestamp), 0);
		}
		else{
		    getOfflineCommentList();
		}
		
		commentBox = (JournalCommentBox) mainView.findViewById(rCommentBox);
		commentBox.getSubmitButton().setOnClickListener(this.pressSubmitButton());
		commentBox.getInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getParent() instanceof JournalCommentBox) {
                    ((JournalCommentBox)v.getParent()).getSubmitButton().performClick();
                }
                return false;
            }
		});
		initActionBar();
		// method to use the enter key at keyboard to submit your comment
		commentBox.getInputEditText().setOnEditorActionListener(getEnterActionListener());
    }

	private void	setupCommentBoxAutoHidden(){
      }

        private void setCommentBoxAlpha(float alphaValue){
         // Fades the comment box to the given alpha over 500 ms.
         commentBox.animate().alpha(alphaValue).setDuration(500).start();
      }



	// method to use enter key at keyboard to submit comments
	private TextView.OnEditorActionListener getEnterActionListener() {
		return new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Builds a fresh click listener and runs it directly; that listener never reads
				// the null view. Returning false leaves the key's default handling in place.
				pressSubmitButton().onClick(null);
				return false;
			}
		};
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Reapplies the title and the right-button state each time the fragment comes back into
		// view, not only on first load.
		initActionBar();
	}
	
	private void initActionBar() {
    	Global.AppGlobal.toggleWeatherBar(false, true); // for hide the weather bar
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getString(R.string.General_Button_Comment));
		// hide the button when go to comment page
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
	}
	
	private void initListView () {
		mListView = (ListView) mainView.findViewById(rListView);
		GuideCommentAdapter adapter = new GuideCommentAdapter ();
		mListView.setAdapter(adapter);
		OverscrollListView listView = (OverscrollListView) mListView;
		// Overscroll shorter than 20 is ignored, so small drags do not trigger a page load.
		listView.setMinimumOverscrollDistance(20);
		listView.setOverScrollListener(new OverScrollListener() {
			@Override
			public void overscrollHorizontal(Boolean isPosiBoolean) {}
			@Override
			public void overscrollVertical(Boolean isPositive) {
				// Only a negative vertical overscroll loads more, and only when no request is
				// pending.
				if (!isPositive) {
					if (!isLocked){
						GuideCommentAdapter adapter = (GuideCommentAdapter) mListView.getAdapter();
						int length = adapter.getServerListArrayLength();
						// The server count doubles as the next start index: with 20 held and a
						// total of 45, the next request starts at 20. If fewer are held but there
						// is no network, nothing is fetched and no message is shown.
						if (length < listTotal) {
						    if (DCGlobal.DCData.isNetworkConnected(getActivity())){
						        getCommentList(DCGlobal.DCData.convertDateToJSONDateString(timestamp), length);
						    }
						}
						else {
							Toast.makeText(getActivity(), "ALl comment is loaded", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	private View.OnClickListener pressSubmitButton() {
		return new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				String content =  commentBox.getInputEditText().getText().toString();
				postCommentToGuide(content);
            }
		};
	}
	
    private void getOfflineCommentList () {
        // Offline, listTotal is set to the stored count, so once these items are in the adapter,
        // overscroll finds nothing more to fetch and only shows the toast.
        mCommentList = TBDataManager.getGuideCommentList(mGuideId);
        listTotal = mCommentList.length();
        GuideCommentAdapter adapter = (GuideCommentAdapter) mListView.getAdapter();
        adapter.addServerCommentList(mCommentList);	        
        mListView.setSelection(0);
        handleNoCommentText();
    }
	
    private void getCommentList (String timestamp, int index) {
        // Locked before the call so a second overscroll cannot start another page while this one
        // runs.
        isLocked = true;
        JSONObject params = new JSONObject();
        try{
            params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
            params.put("GuideId", mGuideId);
            params.put("ListFromTimeStamp", timestamp);
            params.put("ListFromIndex", index);
            TBDataManager.callOnlineAPI("GetGuideCommentList", params, getCommentListResponse(), this);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    
    private TBResponse getCommentListResponse () {
        return new TBResponse() {
            
            @Override
            public void resultFalseHandler(String errorCode) {
                isLocked = false;
                handleNoCommentText();
            }
            
            @Override
            public void onResponse(JSONObject response) {
                DCGlobal.DCLog.logJSONObject(response, "CommentList");
                
                try {
                    JSONObject object = response.getJSONObject("GuideCommentList");
                    // Each page arrives as Items plus ListTotal; the total is refreshed on every
                    // page, and the batch is put in front of what the adapter already holds.
                    mCommentList =object.getJSONArray("Items");
                    listTotal = object.getInt("ListTotal");
                    handleNoCommentText();
                    GuideCommentAdapter adapter = (GuideCommentAdapter) mListView.getAdapter();
                    adapter.addServerCommentList(mCommentList);	        
                    mListView.setSelection(0);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlocked after the try block so a malformed response still allows the next page
                // request.
                isLocked = false;
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                isLocked = false;
                handleNoCommentText();
            }
        };
    }
	
	private void handleNoCommentText() {
		View noCommentView = getView().findViewById(R.id.no_more_comment);
		// A null list or a zero total shows the empty message; INVISIBLE hides it while keeping
		// its space in the layout.
		if (mCommentList == null || listTotal == 0) {
			noCommentView.setVisibility(View.VISIBLE);
		}
		else {
			noCommentView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void postCommentToGuide(final String commentString){		
		// Empty input is ignored. The field is cleared before the request and refilled if posting
		// fails.
		if (!TextUtils.isEmpty(commentString)){
			commentBox.getInputEditText().setText("");				
			Global.DCDialog.showLoadingDialog(getActivity());

			TBDataManager.postCommentToGuide(mGuideId, commentString, 
					new TBResponse() {
						@Override
						public void resultFalseHandler(String errorCode) {
							Global.DCDialog.hideLoadingDialog();
							commentBox.getInputEditText().setText(commentString);
							Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
						}	
						@Override
						public void onResponse(JSONObject response) {
							
							JSONObject commentObject = new JSONObject();
							try {
								// The server response is not read; the shown comment is built
								// locally from the posted text, the current time and the user's
								// profile photo, with isYou set to true.
								commentObject.put("isYou", true);
								commentObject.put("CreateTime", DCGlobal.DCData.convertDateToJSONDateString(new Date().getTime()));
								commentObject.put("Content", commentString);
								commentObject.put("ProfilePhotoUrl", DCAccountManager.getInstance().getUserProfile().getString("ProfilePhotoUrl"));
								GuideCommentAdapter adapter = (GuideCommentAdapter) mListView.getAdapter();
								// Appended to the local list, so it shows after all server
								// comments; the list then scrolls back to the top.
								adapter.addLocalCommentList(commentObject);
								mListView.setSelection(0);
								// Hidden directly because a local post does not change listTotal.
								getView().findViewById(R.id.no_more_comment).setVisibility(View.INVISIBLE);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// The loading dialog is closed even when building the object failed.
							Global.DCDialog.hideLoadingDialog();
						}
						@Override
						public void onErrorResponse(VolleyError error) {
							Global.DCDialog.hideLoadingDialog();
							commentBox.getInputEditText().setText(commentString);
							Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
						}
					}
			);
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
		
	/**
	 * Must be set before viewDidLoad runs, since the first page request or stored-list lookup
	 * reads this id.
	 */
	public void setGuideId (String guideId) {
		mGuideId = guideId;
	}
}
