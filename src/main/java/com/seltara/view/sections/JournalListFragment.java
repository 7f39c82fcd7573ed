/*
 * Displays journals in a pull-to-refresh list, with a row of tag buttons above it that filter the
 * list. The host calls setListRefreshListener, then loadJournalList once the main view exists,
 * which binds a fresh adapter and the item-click handler. setJournalListObjects stores the data
 * and sorts it newest first. reloadJournalList then rebuilds the tag buttons from that data, hands
 * the data to the adapter and ends the refresh animation. reloadJournalList reads the adapter,
 * list view and object list, so both earlier calls must have run before it.
 */
package com.seltara.view.sections;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.ui.TextColorButton;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.sections.journal.JournalDetailFragment;
import com.seltara.sections.journal.JournalListAdapter;
import com.seltara.sections.journal.JournalListObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import org.json.JSONArray;

/**
 * Shows a pull-to-refresh list of journals with a row of tag filter buttons.
 */
public class JournalListFragment extends AbstractFragment {
	
	/**
	 * Optional callback, fired from viewDidLoad with the fragment's root view, so the host can act
	 * once the layout exists.
	 */
	public View.OnClickListener onCreateListener ;
	private static final int journal_list_view = R.id.journal_listview;
	private static final int tag_list_view		= R.id.taglist_view;
	private static final int view_layout 		= R.layout.journal_list_fragment;
	
	private static final int textcolor_button_afterdrawable = R.drawable.rounded_red_button;
	private static final int textcolor_button_beforedrawable = R.drawable.rounded_button;
	private static final int textcolor_button_before_textcolor = R.color.tb_dark_grey;
	private static final int textcolor_button_after_textcolor = R.color.tb_white;
	private static final int textcolor_button_textsize		= R.dimen.taglist_font_size;
	
	PullToRefreshListView listView;
	
	/**
	 * Kept in a field so it can be attached now if the list view already exists, or later by
	 * loadJournalList.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView>  onListRefreshListener;
	private JournalListAdapter listAdapter;
	private ArrayList<JournalListObject> journalListObjects;

	public JSONArray mJournalList = null;
	public JSONArray mCheckStarHistoryList = null;
	
	/**
	 * Chooses between an editable header and a hidden header with blank loading labels in
	 * loadJournalList, and is copied into each detail fragment opened from the list.
	 */
	public Boolean isUserJournal = true; //when it is user's journal list, user can edit the journal
	
	/**
	 * set initial launch pull list to refresh
	 */
	public void setListRefreshListener( PullToRefreshBase.OnRefreshListener<ListView> refreshListener ){
		// Stored before the null check so that loadJournalList can still apply it when the list
		// view has not been looked up yet.
		onListRefreshListener = refreshListener;
		if ( listView != null )
			listView.setOnRefreshListener(onListRefreshListener);
	}
	
	public PullToRefreshListView getListView(){
		return this.listView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(view_layout, container, false);
		return view;
	}
	
	@Override
	public void viewDidLoad( View view) {
		super.viewDidLoad(view);
		
		if (onCreateListener != null)
			onCreateListener.onClick(getView());
		
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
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
	 * Clear the labels and drawable of the loading layout
	 */
	private void clearLoadingView(){
		// Empty labels and a null drawable leave the pull indicator with no text or icon; the cast
		// assumes the list returns a LoadingLayoutProxy.
		LoadingLayoutProxy loadingLayoutProxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy();
		loadingLayoutProxy.setReleaseLabel("");
		loadingLayoutProxy.setRefreshingLabel("");
		loadingLayoutProxy.setLastUpdatedLabel("");
		loadingLayoutProxy.setPullLabel("");
		loadingLayoutProxy.setLoadingDrawable(null);
	}

	/**
	 * load the journal list 
	 */
	public void loadJournalList(){
		// Looks the list up in mainView, so the fragment's view must exist first; each call
		// creates a new adapter and drops any rows the previous one held.
		listView = (PullToRefreshListView) mainView.findViewById(journal_list_view);
		
		listView.setOnRefreshListener(onListRefreshListener);
		listAdapter = new JournalListAdapter(getActivity(), null);
		// Lists that are not the user's own get a hidden header and a silent pull indicator; the
		// user's own list requires the header row.
		if(!isUserJournal)
		{
			clearLoadingView();
			listAdapter.isHeaderHidden = true;
		}
		else
		{
			listAdapter.setIsHeaderRequired(true);
		}
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(getJournalClickListener());
		
	}
	
	/**
	 * Refresh the journal list
	 */
	public void reloadJournalList(){

		//set tag list
		LinkedHashSet<String> tList = new LinkedHashSet<String>();
		// The LinkedHashSet removes duplicate tags across journals but keeps first-seen order, so
		// journals tagged [a,b] and [b,c] give a, b, c.
		ArrayList<String> tagList = new ArrayList<String>();
		for(int i=0;i<journalListObjects.size();i++){
			tList.addAll(journalListObjects.get(i).getTagList());		
		}
		tagList.addAll(tList);
		setTagList(tagList);

		final JournalListAdapter adapter  = listAdapter;		
		// With no journals, one placeholder object built from nulls is shown so the adapter draws
		// a blank-page row instead of an empty list.
		if(journalListObjects.size()>0){
			adapter.setListObjects(journalListObjects);
		}else{
			Log.d("DD","Blank page");
			ArrayList<JournalListObject> tmp=new ArrayList<JournalListObject>();
			JournalListObject tmpObj= new JournalListObject(null, null);
			tmp.add(tmpObj);
			adapter.setListObjects(tmp);
		}

		adapter.notifyDataSetChanged();

		// Stops the refresh indicator started by a pull, whether or not any data came back.
		listView.onRefreshComplete();
	}

	public ArrayList<JournalListObject> getJournalListObjects() {
		return journalListObjects;
	}

	public void setJournalListObjects(ArrayList<JournalListObject> journalListObjects) {
		// Calling toString on the argument means a null list throws here, before anything is
		// stored.
		Log.d("AbstractFragment","JournalListObjects:"+ journalListObjects.toString());
		this.journalListObjects = journalListObjects;
		
		// Sorts the caller's own list in place by createDate, newest first. The sign of the long
		// difference is used instead of casting it to int. Example: lhs 100, rhs 200 gives 100,
		// which returns 1, so lhs is placed after rhs.
		Collections.sort(this.journalListObjects, new Comparator<JournalListObject>() {

			@Override
			public int compare(JournalListObject lhs, JournalListObject rhs) {
				long result = rhs.getCreateDate() - lhs.getCreateDate();
				return result>0?1:(result<0?-1:0);
			}			
		});
	}
	private void setTagList(ArrayList<String> tags){
		final LinearLayout tagLayout = (LinearLayout) mainView.findViewById(tag_list_view);
		tagLayout.removeAllViews();

		// Runs tags.size()+1 times. Index 0 is the selected "All" button and index i shows
		// tags.get(i-1), so tags [a,b] give #All, #a, #b. Only the tag buttons get the 5dp left
		// margin.
		for(int i=0;i<tags.size()+1;i++){
			TextColorButton tagButton = new TextColorButton(CoreActivity.getInstance());
			if(i==0){
				tagButton.setText("#"+getString(R.string.MyFriends_Btn_TagAll));
				tagButton.setSelected(true);
			}else{
				tagButton.setText("#"+tags.get(i-1));
				tagButton.setSelected(false);		
				int marginLeft = DCGlobal.DCData.getDp(5, getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(marginLeft, 0, 0, 0);
				tagButton.setLayoutParams(params);
			}
			tagButton.setTextColor(getResources().getColor(textcolor_button_before_textcolor), mainView.getResources().getColor(textcolor_button_after_textcolor));
			tagButton.setBackgroundDrawable(textcolor_button_beforedrawable, textcolor_button_afterdrawable);
			// The index is stored as both tag and id. The click handler parses the tag to find the
			// child at that position, which matches because removeAllViews ran first and buttons
			// are added in index order.
			tagButton.setTag(i);
			tagButton.setId(i);
			tagButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			
			tagButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					TextColorButton b = (TextColorButton) tagLayout.getChildAt(pos);			
					String buttonText = b.getText().toString();					
					// Drops the leading "#" added above, so the adapter gets the bare tag or the
					// localized All label.
					String reloadText = buttonText.substring(1, b.getText().length());									
					Log.i("AbstractFragment","Text :"+ reloadText);	
					JournalListAdapter adapter = listAdapter;
					adapter.reloadByTag(reloadText);
					adapter.notifyDataSetChanged();
					
					// Only the clicked button stays selected; every other button is cleared.
					for(int i=0;i<tagLayout.getChildCount();i++){
						TextColorButton b2= (TextColorButton) tagLayout.getChildAt(i);
						if(pos==i){
							b2.setSelected(true);
						}else{
							b2.setSelected(false);
						}
					}
				}				
			});
			tagLayout.addView(tagButton);
		}
		// The All button is always added, so the strip's parent always becomes visible after this
		// call.
		if(tagLayout.getChildCount()>0){
			((View)tagLayout.getParent()).setVisibility(View.VISIBLE);			
		}
	}
	
	private AdapterView.OnItemClickListener getJournalClickListener(){
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	//due to listview added header view, need to minus one         	
            	JournalListObject object = (JournalListObject) listAdapter.getItem(position-1);
            	// Only rows of type JOURNAL open a detail screen; rows of any other type do
            	// nothing. The detail inherits isUserJournal, so edit rights follow the list.
            	if(object.getType()== JournalListObject.JournalObjectType.JOURNAL){
            		JournalDetailFragment detailFragment = new JournalDetailFragment();
            		detailFragment.isUserJournal = isUserJournal;
            		detailFragment.setJournalDetail(object.getDataObject());
        			DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), detailFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
            	}                             
            }
        };
    }

}
