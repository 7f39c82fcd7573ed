/*
 * A category row in a filter list. handleCatJson fills the icon, the localized title and a map
 * from each subcategory id to a selected flag, all false at first. reloadStatus then counts the
 * selected entries, shows the count and picks the status icon. Tapping the full-select area turns
 * every subcategory on or off through toggleSelection, then passes the view, tagged with the
 * resulting status, to an optional listener; tapping the next-level button passes the cell itself
 * to another listener. Grouped categories, as reported by TBDataManager, switch on only their
 * first option. handleCatJson or setSubCategoryList must run before any status check, since those
 * read subCategoryList.
 */
package com.elrevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.TBDataManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySelectionCell extends LinearLayout {

    public static enum SelectStatus {
        ALL, NONE, PART
    };

    private static final int view_layout = R.layout.category_selection_cell;
    private static final int rStatusIcon = R.id.status_icon;
    private static final int rCatIcon = R.id.cat_icon;
    private static final int rTitle = R.id.cat_text;
    private static final int rFullSelectButton = R.id.full_select_button;
    private static final int rSelectNoneIcon = R.drawable.icon_filter_square_select_none;
    private static final int rSelectPartIcon = R.drawable.icon_filter_square_select_someone;
    private static final int rPressButton = R.id.next_level;
    private static final int rSelectedNumber = R.id.selected_number;

    // parent object
    public String categoryId;

    // GUI
    private ImageView statusImageView, catImageView;
    private TextView catTextView;
    private ImageButton nextFilterButton;
    private View fullSelectionButton;
    private NumberValueIcon selectedNumberIconTextView;

    // button / click
    private View.OnClickListener customSubfilterListener, customFullSelectListener;

    // default selection of each subcategory
    private static final Boolean isOnDefault = false;

    // subcategory part
    private JSONArray subCatListArray;
    /**
     * Keyed by subcategory CategoryId. getSubCategoryList and setSubCategoryList hand over this
     * same map object, so outside edits show on the next reloadStatus.
     */
    private HashMap<String, Boolean> subCategoryList;

    // number of selected subcategories
    private int currentCount = 0;

    public CategorySelectionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(view_layout, this, true);
        initView();
    }

    public CategorySelectionCell(Context context) {
        super(context);
        // inflate
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(view_layout, this, true);
        initView();
    }

    private void initView() {
        // GUI
        statusImageView = (ImageView) findViewById(rStatusIcon);
        catImageView = (ImageView) findViewById(rCatIcon);
        catTextView = (TextView) findViewById(rTitle);
        fullSelectionButton = (findViewById(rFullSelectButton));
        selectedNumberIconTextView = (NumberValueIcon) findViewById(rSelectedNumber);
        nextFilterButton = (ImageButton) findViewById(rPressButton);

        // set listener
        nextFilterButton.setOnClickListener(clickSubfilterListener());
        fullSelectionButton.setOnClickListener(clickFullSelectListener());
    }

    /**
     * The toggle runs before the tag is set, so the tag carries the new status, taken from
     * getCurrentStatus and therefore only ALL or NONE.
     */
    private OnClickListener clickFullSelectListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection();
                if (customFullSelectListener != null) {
                    v.setTag(getCurrentStatus());
                    customFullSelectListener.onClick(v);
                }
            }
        };
    }

    private OnClickListener clickSubfilterListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customSubfilterListener != null)
                    customSubfilterListener.onClick(CategorySelectionCell.this);
            }
        };
    }

    /**
     * NONE and PART both lead to selecting all; only ALL clears everything.
     */
    private void toggleSelection() {
        // already select...
        Boolean isOnBoolean = false;
        if (checkStatus() == SelectStatus.ALL) {
            // turn off all
            isOnBoolean = false;
        } else {
            // select all
            isOnBoolean = true;
        }
        toggleSelection(isOnBoolean);
    }

    /**
     * Also caches the selected count in currentCount. With three subcategories and one selected,
     * the result is PART for an ungrouped category and ALL for a grouped one. An empty map gives
     * ALL when ungrouped (0 == 0) and NONE when grouped.
     */
    public SelectStatus checkStatus() {
        int count = 0;
        Iterator<String> i = subCategoryList.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            if (subCategoryList.get(key)) {

                count++;
            }
        }
        currentCount = count;
        if (TBDataManager.hasGrouping(categoryId)) {
            return (count > 0) ? SelectStatus.ALL : SelectStatus.NONE;
        } else {
            return (count == subCategoryList.size()) ? SelectStatus.ALL : ((count == 0) ? SelectStatus.NONE : SelectStatus.PART);
        }
    }

    /**
     * Turning on starts each key at true. It then rescans TBDataManager's whole category list for
     * this categoryId and sets the key to false if the key is a subcategory of a grouped list and
     * neither its id nor its Grouping equals the first option. For example, with grouped A, B, C
     * and first option A, B ends up off unless its Grouping is A.
     */
    public void toggleSelection(Boolean isOn) {
    	
        Iterator<String> i = subCategoryList.keySet().iterator();

        while (i.hasNext()) {
            String key = i.next();
            
            if (isOn) {
                Boolean isSelected = isOn; 
                JSONArray storeCat = TBDataManager.getCategoryList();
                for (int j = 0; j < storeCat.length(); j++) {
                    JSONObject configObject;
                    try {
                        configObject = storeCat.getJSONObject(j);
                        // retrive each part
                        String catId	= configObject.getString("CategoryId");

                        if (catId.equalsIgnoreCase(categoryId)) {

                            JSONArray subCatArray = configObject.getJSONArray("SubCategoryList");
                            for (int k = 0; k < subCatArray.length(); k++){
                                // A JSONException for one entry is printed and skipped, so the key
                                // keeps the value worked out so far.
                                try {
                                        JSONObject subCatObject = subCatArray.getJSONObject(k);
                                        String subCatId 		= subCatObject.getString("CategoryId");
                                        String grouping 		= subCatObject.getString("Grouping");
                                        	                                       
                                        // Both values are computed over the whole subcategory
                                        // array, so they are the same on every pass of k.
                                        Boolean hasGrouping 	= TBDataManager.hasGrouping(subCatArray);
                                        String firstOption 		= TBDataManager.getFirstOption(subCatArray);
                                        
                                        // in grouped categories only the first option is selected
                                        if(key.equalsIgnoreCase(subCatId) && hasGrouping) {
                                        	if (subCatId.equalsIgnoreCase(firstOption) == false && grouping.equalsIgnoreCase(firstOption) == false) {
                                        		isSelected = false;
                                        	}
                                        }
                                       
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Stores the flag worked out above, which may be false even though the request was
                // to turn on.
                subCategoryList.put(key, isSelected);
            } else {
                // Turning off needs no lookup; every key simply becomes false.
                subCategoryList.put(key, isOn);
            }
        }
        reloadStatus();
    }

    /**
     * Recounts, updates the number badge, and returns the status. ALL and PART share the "some
     * selected" icon; only NONE gets the empty-square icon.
     */
    public SelectStatus reloadStatus() {
        // current status
        SelectStatus status = checkStatus();

        // reload GUI
        selectedNumberIconTextView.setText("" + currentCount);
        int drawableResource;
        
        if (status == SelectStatus.ALL) {
            drawableResource = rSelectPartIcon;
        }
        else if (status == SelectStatus.NONE ){
            drawableResource = rSelectNoneIcon;
        } else {
            drawableResource = rSelectPartIcon;
        }
        statusImageView.setImageResource(drawableResource);

       
        
        return status;
    }

    /**
     * Uses the count cached by the last checkStatus and never returns PART: any count above 0
     * reports ALL.
     */
    public SelectStatus getCurrentStatus() {
        return (currentCount>0)?SelectStatus.ALL:SelectStatus.NONE;
    }

    public void setCustomSubfilterListener(View.OnClickListener customSubfilterListener) {
        this.customSubfilterListener = customSubfilterListener;
    }

    public void setCustomFullSelectListener(View.OnClickListener fullSelectListener) {
        this.customFullSelectListener = fullSelectListener;
    }

    public HashMap<String, Boolean> getSubCategoryList() {
        return subCategoryList;
    }

    public void setSubCategoryList(HashMap<String, Boolean> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    /**
     * Each of the three sections has its own try, so a failure in one, such as a missing
     * DisplayName, still lets the others run.
     */
    public void handleCatJson(JSONObject configObject) {
        try {
            this.categoryId = configObject.getString("CategoryId");
 
            CategoryData catInfo = new CategoryData(categoryId);
            if(catInfo.isInitSuccess){
                catImageView.setImageResource(catInfo.imageId);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            JSONObject stringObject = configObject.getJSONObject("DisplayName");
            String changeString = "";
            // Language preferences 0, 1 and 2 pick en-US, zh-HK and zh-CN; any other value leaves
            // the title as an empty string.
            switch (DCGlobal.DCLanguage.getLanguagePref(this.getContext())) {
            case 0:
                changeString = stringObject.getString("en-US");
                break;
            case 1:
                changeString = stringObject.getString("zh-HK");
                break;
            case 2:
                changeString = stringObject.getString("zh-CN");
                break;
            }
            catTextView.setText(changeString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            // initialize hash map
            this.subCatListArray = configObject.getJSONArray("SubCategoryList");
            // A new map replaces any earlier selection, and every entry starts false, so the first
            // status is NONE unless the list is empty and the category ungrouped.
            this.subCategoryList = new HashMap<String, Boolean>();
            for (int i = 0; i < subCatListArray.length(); i++) {
                JSONObject configObject1 = subCatListArray.getJSONObject(i);
                
                String catId = configObject1.getString("CategoryId");
                this.subCategoryList.put(catId, isOnDefault);

            }

            reloadStatus();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
