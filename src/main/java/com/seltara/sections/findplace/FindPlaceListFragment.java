/*
 * Builds a vertical list of tappable category tiles from the category list saved in shared
 * preferences and reports taps to a listener. Once the view exists, initView finds the container
 * and copies each stored entry's CategoryId string into categoriesArray. initCategories then
 * inflates one tile per id, fills its image and title from CategoryData, stores the id as the
 * tile's tag and appends the tile. A tap reads the tag back and passes that id to itemListener.
 */
package com.seltara.sections.findplace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.CategoryData;
import com.elrevik.ui.RecyclingImageView;
import com.seltara.mobileapp.setting.DCSharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class FindPlaceListFragment extends AbstractFragment {
	/**
	 * Callback for tile taps; categoryID is the CategoryId string that was stored as the tapped
	 * tile's tag.
	 */
	public interface CatItemListener {
		void onCatItemClicked(String categoryID);
	}
	
	/**
	 * Read when a tile is tapped, not when tiles are built, so it can be assigned after
	 * viewDidLoad; while it is null, taps do nothing.
	 */
	public CatItemListener itemListener = null;
	
    private static final int view_layout = R.layout.findplace_list_fragment;
    private static final int rContainer = R.id.category_container;
    private static final int rCategoryItem = R.layout.findplace_category_item;
    private static final int rCatName = R.id.cat_icon_text;
    private static final int rCatBackground = R.id.cat_image;
    
    private LinearLayout container = null;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void viewDidLoad(View savedInstanceState) {
		super.viewDidLoad(savedInstanceState);
		
		// initView must run first: it sets container and fills categoriesArray, and initCategories
		// reads both.
		initView();
		initCategories();
	}

    public JSONArray categoriesArray;

    private void initView() {
        container = (LinearLayout) getView().findViewById(rContainer);
        
        categoriesArray = new JSONArray();
        JSONArray catArray = DCSharedPreferences.loadJSONArray(TBConstant.CATEGORY_LIST_KEY);
        // An entry that is not an object or lacks CategoryId throws; it is logged and skipped, so
        // categoriesArray can hold fewer ids than catArray has entries.
        for (int i = 0; i < catArray.length(); i++) {
            try {
                categoriesArray.put(catArray.getJSONObject(i).getString("CategoryId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }

    private void initCategories() {
        for (int i = 0; i < categoriesArray.length(); i++) {
            try {
                String catIdString = categoriesArray.getString(i);
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(rCategoryItem, null);            

                CategoryData data = new CategoryData(catIdString);
                RecyclingImageView backgroundImageView = (RecyclingImageView) viewGroup.findViewById(rCatBackground);
                TextView catIconTextView = (TextView) viewGroup.findViewById(rCatName);
                backgroundImageView.setImageResource(data.bigImageId);
                catIconTextView.setText(data.catTitleId);
                // The id is kept on the tile so the click handler can recover it from the clicked
                // view.
                viewGroup.setTag(catIdString);
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                        	itemListener.onCatItemClicked(view.getTag().toString());
                        }
                    }
                });
                container.addView(viewGroup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
