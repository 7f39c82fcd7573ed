/*
 * A tappable row for one sub-category in a filter list. handleCatJson reads the category id, the
 * name in the current language and whether the category has an external site. The select button
 * flips the selected state and icon, then notifies the custom listener. The link button opens the
 * stored URL in a browser.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.CategoryData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection cell for a sub-category.
 */
public class SubCategorySelectionCell extends LinearLayout {
	private static final int view_layout = R.layout.category_sub_selection_cell;
	private static final int rCatContent = R.id.cat_content;
	private static final int rCatIcon = R.id.cat_icon;
	private static final int rTitle = R.id.cat_text;
	private static final int rPressButton = R.id.select_button;
	private static final int rCatLink = R.id.cat_link;

	private ImageButton catLink;
	public RelativeLayout catContent;
	public ImageView catImageView;
	private TextView catTextView;
	private Button selectButton;
	/**
	 * Public so a caller can swap either icon before calling setSelectOn.
	 */
	public int rSelectAllIcon = R.drawable.icon_filter_square_select_all;
	public int rSelectNoneIcon = R.drawable.icon_filter_square_select_none;
	private Boolean isCatSelected = false;
	private Boolean isGroup = false;
	public String catId;
	private View.OnClickListener customSubfilterListener;
	String websiteUrl;

	public SubCategorySelectionCell(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		this.initView();
	}

	public SubCategorySelectionCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		this.initView();

	}

	private void initView() {
		this.catContent = (RelativeLayout) this.findViewById(rCatContent);
		this.catImageView = (ImageView) this.findViewById(rCatIcon);
		this.catTextView = (TextView) this.findViewById(rTitle);
		this.catLink = (ImageButton) this.findViewById(rCatLink);
		
		// The URL is read at tap time, so the value from the latest handleCatJson call is used.
		this.catLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(websiteUrl));
				getContext().startActivity(browserIntent);				
			}
		});
		this.selectButton = (Button) this.findViewById(rPressButton);
		this.selectButton.setOnClickListener(this.clickCellListener());
	}

	public void setSelectOn(Boolean isOn) {

		this.isCatSelected = isOn;
		if (this.isCatSelected) {
			this.catImageView.setImageResource(this.rSelectAllIcon);
		} else {
			this.catImageView.setImageResource(this.rSelectNoneIcon);
		}
	}

	/**
	 * The state flips before the listener runs, so getIsCatSelected already returns the new value
	 * inside it, and the listener receives this cell as its view.
	 */
	private View.OnClickListener clickCellListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubCategorySelectionCell.this
						.setSelectOn(!SubCategorySelectionCell.this.isCatSelected);

				if (customSubfilterListener != null) {
					customSubfilterListener.onClick(SubCategorySelectionCell.this);
				}
			}
		};
	}

	public void handleCatJson(JSONObject catJson) {
		try {
			// A missing key makes getString throw; the catch only logs, so the later steps are
			// skipped while catId may already hold the new id.
			this.catId = catJson.getString("CategoryId");

			final JSONObject displayName = catJson.getJSONObject("DisplayName");
			String name = "";
			// Preferences 0, 1 and 2 pick the en-US, zh-HK and zh-CN names; any other value leaves
			// the name empty.
			switch (DCGlobal.DCLanguage.getLanguagePref(getContext())) {
			case 0:
				name = displayName.getString("en-US");
				break;
			case 1:
				name = displayName.getString("zh-HK");
				break;
			case 2:
				name = displayName.getString("zh-CN");
				break;
			}
			this.catTextView.setText(name);
			
			Boolean hasLink = false;
			// The match ignores case, and only these two ids get a link; for other ids websiteUrl
			// keeps any earlier value, but the link button is hidden.
			if(catId.equalsIgnoreCase(CategoryData.CAT_ID_BOB)) 
			{
				hasLink = true;
				websiteUrl = getContext().getString(R.string.MyGuide_Link_BOB);
			}else if (catId.equalsIgnoreCase(CategoryData.CAT_ID_OPENRICE)) 
			{
				hasLink = true;
				websiteUrl = getContext().getString(R.string.MyGuide_Link_OpenRice);
			}
			if(hasLink)
			this.catLink.setVisibility(View.VISIBLE);
			else
				this.catLink.setVisibility(View.GONE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setCustomSubfilterListener(
			View.OnClickListener customSubfilterListener) {
		this.customSubfilterListener = customSubfilterListener;
	}

	public Boolean getIsCatSelected() {
		return this.isCatSelected;
	}

	/**
	 * The value is only stored and returned; this class never changes its look because of it.
	 */
	public void setIsGroup(Boolean isGroup) {
		this.isGroup = isGroup;
	}

	public Boolean getIsGroup() {
		return this.isGroup;
	}

	enum SelectStatus {
		ALL, NONE, PART
	}
}
