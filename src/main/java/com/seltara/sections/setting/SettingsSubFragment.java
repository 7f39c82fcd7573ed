/*
 * Single-choice list screen. The caller sets the item strings, data key, title, optional right
 * action bar button and selection before the view loads. viewDidLoad then builds one white row per
 * item, each with a tick that is visible only on the selected row. Tapping a row updates
 * selectedItem, reports the data key, index and text to listener, and shows only that row's tick.
 * setItemArrayList must be called before setSelectedItem(String) and before the view loads,
 * because both iterate over the list.
 */
package com.seltara.sections.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;

import java.util.ArrayList;

public class SettingsSubFragment extends AbstractFragment implements ActionBarDelegate{
	
	
	private final static int view_layout = R.layout.settings_sub_fragment;
	private final static int rSettingSubLinearLayout = R.id.setting_sub_fragment_linear;
	

	private String actionBarTitleString = "";
	/**
	 * Defaults to 0, so the first row is ticked unless the caller sets a selection.
	 */
	public int selectedItem = 0;
	private int actionBarRightButtonIcon = 0;
	/**
	 * When left null, initActionBar passes null to the action bar helper along with icon 0.
	 */
	private ActionBarDelegate actionBarRightButtonListener = null;


	
	public interface ItemSelectDelegate
	{
		/**
		 * The data key passed back lets one listener serve several lists and tell which setting
		 * changed.
		 */
		void onSelectedItem(String dataKeyString, int selection, String selectionString);
	}


	
	private ArrayList<String> itemStringsArrayList;
	/**
	 * Kept in step with itemStringsArrayList by index: tick i belongs to row i.
	 */
	private ArrayList<ImageView> ticksArrayList;
	private String dataKeyString;
	public ItemSelectDelegate listener = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the title early; initActionBar sets the real one once the view loads or appears.
		Global.ActionBarUtils.setActionBarTitle(getActivity(), "");
	}

	/**
	 * Only stores the values; they take effect the next time initActionBar runs, in viewDidLoad or
	 * viewDidAppear.
	 */
	public void setActionBarRightButton(int icon, ActionBarDelegate listener)
	{
		actionBarRightButtonIcon = icon;
		actionBarRightButtonListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);

	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Reapplied on every appearance so the title and button are restored when returning to
		// this screen.
		initActionBar();
	}

	private void initActionBar()
	{
		//Set title
		Global.ActionBarUtils.setActionBarTitle(getActivity(), actionBarTitleString);
		Global.ActionBarUtils.setRightActionBar(getActivity(), actionBarRightButtonListener, actionBarRightButtonIcon);
	}
	public void setItemArrayList(ArrayList<String> itemStrings)
	{

		this.itemStringsArrayList = itemStrings;
	}
	
	public void setDataKey(String key)
	{
		dataKeyString = key;
	}
	
	public void setActionBarTitle(String title)
	{
		actionBarTitleString = title;
	}
	
	/**
	 * Linear scan with no early exit, so with duplicate strings the last match wins; with no
	 * match, selectedItem keeps its previous value.
	 */
	public void setSelectedItem(String data)
	{
		for (int i=0; i < itemStringsArrayList.size(); i++)
		{
			if (itemStringsArrayList.get(i).equals(data))
			{
				selectedItem = i;
			}
		}
	}
	
	public int getSelectedItem()
	{
		return selectedItem;
	}
	
	/**
	 * No range check: an index outside the list leaves every tick hidden when the rows are built.
	 */
	public void setSelectedItem(int index)
	{
		selectedItem = index;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		initActionBar();
		
		// Recreated on each view load so the tick indices match the freshly built rows.
		ticksArrayList = new ArrayList<ImageView>();
		
		// Found through the activity rather than the fragment's view.
		LinearLayout settingSubLinearLayout = (LinearLayout) getActivity().findViewById(rSettingSubLinearLayout);
		for (int i=0; i<itemStringsArrayList.size(); i++ )
		{
			final int index = i;
			
			//for each sub cell
			//Set outer relative layout
			final RelativeLayout settingSubRelativeLayout = new RelativeLayout(getActivity());
			settingSubRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.guide_setting_fragment_cell_height)));
			settingSubRelativeLayout.setBackgroundColor(Color.WHITE);
			int settingCellHorizontalPadding = (int) getResources().getDimension(R.dimen.setting_fragment_cell_horizontal_padding);
			settingSubRelativeLayout.setPadding(settingCellHorizontalPadding, 0, settingCellHorizontalPadding , 0);
			
			//Add inner TextView
			TextView settingSubTextView = new TextView(getActivity());
			RelativeLayout.LayoutParams languageTextLayoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			languageTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			settingSubTextView.setLayoutParams(languageTextLayoutParams);
			// The color resource is read in its string form and then parsed into a color int.
			settingSubTextView.setTextColor(Color.parseColor(getActivity().getResources().getString(R.color.tb_dark_grey)));
			// The font dimension's string form has "sp" stripped before parsing; for example,
			// "16.0sp" becomes 16.0 and is applied in SP units.
			settingSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getActivity().getResources().getString(R.dimen.font32).replace("sp", "")));
			settingSubTextView.setText(itemStringsArrayList.get(i));
			settingSubRelativeLayout.addView(settingSubTextView);

			//Add image
			ImageView itemSelectedImageView = new ImageView(getActivity());
			int itemSelectedImageSize = (int) getResources().getDimension(R.dimen.setting_fragment_arrow_size);
			RelativeLayout.LayoutParams itemSeletedImageLayoutParams = new RelativeLayout.LayoutParams(itemSelectedImageSize, itemSelectedImageSize);
			itemSeletedImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			itemSeletedImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			itemSelectedImageView.setLayoutParams(itemSeletedImageLayoutParams);
			itemSelectedImageView.setImageResource(R.drawable.icon_content_selected);
			// The tick is hidden on every row except the one at selectedItem.
			if(i!=selectedItem){
				itemSelectedImageView.setVisibility(View.GONE);
			}
			ticksArrayList.add(itemSelectedImageView);
			
			settingSubRelativeLayout.addView(itemSelectedImageView);
			//Add the cell to the linear layout


			RelativeLayout separator = new RelativeLayout(getActivity());
			// A 2-pixel bar added before each row, so every row has a separator above it and none
			// follows the last row.
			RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			separator.setLayoutParams(separatorParams);
			separator.setBackgroundColor(getResources().getColor(R.color.black));
			settingSubLinearLayout.addView(separator);
			settingSubLinearLayout.addView(settingSubRelativeLayout);
			settingSubRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View arg0) {
					// selectedItem is updated before the listener runs, so getSelectedItem already
					// returns the new index inside the callback.
					selectedItem = index;
					if (listener != null)
					{
						listener.onSelectedItem(dataKeyString, index, itemStringsArrayList.get(index));
					}
					
					// Makes exactly the tapped row's tick visible and hides all others.
					for(int i=0;i<ticksArrayList.size();i++){
						if(index==i){
							ticksArrayList.get(i).setVisibility(View.VISIBLE);
						}else{
							ticksArrayList.get(i).setVisibility(View.GONE);
						}
					}
					
				}
			});
			
		}
		
	}

	@Override
	public void rightActionButtonClicked() {

	}

}
