/*
 * Builds a list of category selection cells from the category JSON stored in preferences and keeps
 * a select-all control in step with them. setSubcategoryList rebuilds the cells and counts how
 * many are fully selected. Each cell's full-select click then moves that count through
 * selectedACell, and refreshSelectStatus turns the count into NONE, PART or ALL and sets the icon.
 * The host's onCreateListener runs inside viewDidLoad, so the host can fill the list.
 * getSubcatgoryCurrentList and getCategoryListCurrentStatus read the selection back out of the
 * cells.
 */
package com.seltara.sections.guide.findplace;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.ui.CategorySelectionCell;
import com.elrevik.ui.CategorySelectionCell.SelectStatus;
import com.elrevik.ui.SmartTipsDialog;
import com.seltara.mobileapp.setting.DCSharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFilterFragment extends AbstractFragment{
	
	private static final int view_layout = R.layout.category_filter_fragment;

	protected static final int rCatContainer = R.id.categories_container;
	private static final int rFilterAllIcon = R.id.filter_allcategory_icon;
	private static final int rSelectAll = R.id.filter_subcat_selectall_button;
	private static final int rSearchButton = R.id.sub_search_button;
	
	/**
	 * Static, so the number of cells built by the last setSubcategoryList call is shared by every
	 * instance of this fragment; refreshSelectStatus compares the running count against it.
	 */
	private static int catListTotal = 0;
	
	public OnClickListener onCreateListener;

	// variables
	private LinearLayout containerLayout;
	
	private SelectStatus currentSelectAllStatus = SelectStatus.ALL;
	/**
	 * Number of cells believed fully selected, kept up to date by cell clicks rather than
	 * recounted from the cells.
	 */
	private int currentSelectAllCount = 0;
	private OnClickListener subcatClickListener;
	
	public OnClickListener searchListener;
	
	//views
	private Button selectAllButton;
	private ImageView selectAllImageView;
	private View searchButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
	      return inflater.inflate(
	              view_layout, container, false);
	}
	
	@Override
	public void viewDidLoad(View v) {
		super.viewDidLoad(v);
		selectAllButton = (Button)mainView.findViewById(rSelectAll);
		// Looked up through the activity rather than the fragment's own view, so this icon must
		// exist in the host activity's layout.
		selectAllImageView = (ImageView)getActivity().findViewById(rFilterAllIcon);
		containerLayout = (LinearLayout)mainView.findViewById(rCatContainer);
		searchButton = getView().findViewById(rSearchButton);
		
		// Runs after containerLayout is assigned, because the host's listener may call
		// setSubcategoryList, which fills that container.
		if(onCreateListener != null){
			onCreateListener.onClick(getView());
		}
		
		selectAllButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				toggleSelectAll();
			}
		});
		searchButton.setOnClickListener(searchListener);
		
		// Show/Hide the Btn_Search
		if(getActivity().getClass().getName().equalsIgnoreCase(GuideFindPlaceActivity.class.getName())){
			searchButton.setVisibility(View.VISIBLE);
		}else{
			searchButton.setVisibility(View.GONE);
		}
		
		//smart tips
		if(getActivity() instanceof GuideFindPlaceActivity){
			Rect imageRect = new Rect(355, 300, 355, 300);
			SmartTipsDialog dialog = new SmartTipsDialog(getActivity());

			dialog.initSmartTips(false, imageRect, R.drawable.st_05, null, false);
			
			dialog.show();
		}
		
	}
	
	@SuppressWarnings("incomplete-switch")
	public void toggleSelectAll(){
		// NONE and PART both select every cell, and ALL clears every cell; selectAll then
		// overwrites the count in every case.
		switch (currentSelectAllStatus) {
		case NONE:
			currentSelectAllCount = 0;
			selectAll(true);
			break;
		case PART:
			selectAll(true);
			break;
		case ALL:
			currentSelectAllCount = catListTotal;
			selectAll(false);
			break;
		}
	}
	
	public void selectAll(Boolean isOn){
		// Every child of containerLayout must be a CategorySelectionCell or the cast throws.
		for(int i = 0; i < containerLayout.getChildCount(); i++){
			CategorySelectionCell cell = (CategorySelectionCell)containerLayout.getChildAt(i);
			cell.toggleSelection(isOn);
		}
		
		// The count is set straight to the total or to 0 instead of being counted cell by cell.
		if(isOn){
			currentSelectAllStatus = SelectStatus.ALL;
			currentSelectAllCount = catListTotal;
		}else{
			currentSelectAllStatus = SelectStatus.NONE;
			currentSelectAllCount = 0;
		}
		
		setSelectAllButtonImage(currentSelectAllStatus);
	}
	
	@SuppressWarnings("incomplete-switch")
	public void setSelectAllButtonImage(SelectStatus newStatus){
		// ALL gets one icon, while NONE and PART share the other.
		switch (newStatus) {
		case ALL:
			selectAllImageView.setImageResource(R.drawable.icon_filter_square_select_someone);
			break;
		case NONE:
		case PART:
			selectAllImageView.setImageResource(R.drawable.icon_filter_square_select_none);
			break;
		}
	}
	
	private void selectedACell(Boolean isSelectedAll) {
		if(isSelectedAll){
			currentSelectAllCount ++;
		}else{
			currentSelectAllCount --;
		}
		
		refreshSelectStatus();
	}
	
	/**
	 * Example: with catListTotal 5, a count of 3 gives PART, 5 gives ALL and 0 gives NONE. The >=
	 * and <= also put counts that drift past 0 or 5 on NONE or ALL. With no cells, both values are
	 * 0, so the first test wins and the state is ALL.
	 */
	private void refreshSelectStatus(){
		if(currentSelectAllCount >= catListTotal){
			currentSelectAllStatus = SelectStatus.ALL;
		}else if(currentSelectAllCount <= 0){
			currentSelectAllStatus = SelectStatus.NONE;
		}else{
			currentSelectAllStatus = SelectStatus.PART;
		}
		setSelectAllButtonImage(currentSelectAllStatus);
	}
	
	public void setSubcatClickListener(View.OnClickListener subcatClickListener){
		this.subcatClickListener = subcatClickListener;
	}
	
	public void setCellSelection(String catId){
		// The id must match a tag set in setSubcategoryList, since a miss leaves cell null.
		CategorySelectionCell cell = (CategorySelectionCell)mainView.findViewWithTag(catId);
		cell.reloadStatus();
	}
	
	public void setSubcategoryList(HashMap<String, 
			HashMap<String, Boolean>> list){
		
		// Rebuilds from scratch: existing cells are removed and the total restarts at zero.
		JSONArray catArray = DCSharedPreferences.loadJSONArray(TBConstant.CATEGORY_LIST_KEY);
		containerLayout.removeAllViews();
		catListTotal = 0;
		for(int i = 0; i< catArray.length();i ++){
			CategorySelectionCell cell = new CategorySelectionCell(getActivity());
			
			// A JSONException skips the rest of that entry, so catListTotal counts only entries
			// that got as far as their CategoryId tag.
			try {
				JSONObject object = catArray.getJSONObject(i);
				cell.handleCatJson(object);
				containerLayout.addView(cell);
				cell.setCustomSubfilterListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(subcatClickListener != null){
							subcatClickListener.onClick(v);
						}
					}
				});
				cell.setCustomFullSelectListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A clicked view whose tag is SelectStatus.ALL counts as one more fully
						// selected cell; any other tag counts as one fewer.
						selectedACell((v.getTag() == SelectStatus.ALL));
					}
				});
				// This tag is the key setCellSelection searches by.
				cell.setTag(object.getString("CategoryId"));
				catListTotal ++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The count is rebuilt from the cells after their subcategory maps are applied; a category
		// missing from list gets null from list.get.
		currentSelectAllCount = 0;
		for(int i = 0; i < containerLayout.getChildCount(); i++){
			CategorySelectionCell cell = (CategorySelectionCell)containerLayout.getChildAt(i);
			cell.setSubCategoryList((list.get(cell.categoryId)));
			if(cell.reloadStatus() == SelectStatus.ALL){
				currentSelectAllCount ++;
			}
		}
		
		refreshSelectStatus();
	}
	
	public HashMap<String, HashMap<String, Boolean>> getSubcatgoryCurrentList(){
		HashMap<String, HashMap<String, Boolean>> resultMap = new HashMap<String, HashMap<String,Boolean>>();
		for(int i = 0; i < containerLayout.getChildCount(); i++){
			CategorySelectionCell cell = (CategorySelectionCell)containerLayout.getChildAt(i);
			resultMap.put(cell.categoryId, cell.getSubCategoryList());
		}
		return resultMap;
	}
	
	/**
	 * Flattens the selection into ids. An ALL cell with grouping adds its subcategory keys mapped
	 * to true, an ALL cell without grouping adds its own category id, a PART cell adds its true
	 * subcategory keys, and a NONE cell adds nothing. FilterActivity treats an empty result as no
	 * selection and refuses it.
	 */
	public JSONArray getCategoryListCurrentStatus(){
		JSONArray list = new JSONArray();
		for(int i = 0;i < containerLayout.getChildCount();i++){
			CategorySelectionCell cell = (CategorySelectionCell)containerLayout.getChildAt(i);
			SelectStatus status = cell.checkStatus();
			if(status == SelectStatus.ALL){
				
				if(TBDataManager.hasGrouping(cell.categoryId)){
					HashMap<String, Boolean> map = cell.getSubCategoryList();			
					Iterator<String> keys = map.keySet().iterator();				
					while(keys.hasNext()){
						String key = keys.next();
						if(map.get(key)){
							list.put(key);
						}
					}
				}else{
					list.put(cell.categoryId);
				}
				
			}else if(status == SelectStatus.PART){
				HashMap<String, Boolean> map = cell.getSubCategoryList();			
				Iterator<String> keys = map.keySet().iterator();				
				while(keys.hasNext()){
					String key = keys.next();
					if(map.get(key)){
						list.put(key);
					}
				}
			}
		}
		
		return list;
	}

}
