/*
 * Serves a fixed three-page set to a ViewPager: positions 0, 1 and 2 map to the category filter,
 * subcategory filter and search result fragments passed in through the setters. The setters must
 * run before the pager asks for items, because getItem returns whatever is held, including null.
 */
package com.seltara.sections.guide.findplace;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GuideFilterFragmentAdapter extends FragmentPagerAdapter {

	CategoryFilterFragment categoryFilterFragment;
	SubcategoryFilterFragment subcategoryFilterFragment;
	GuideSearchResultFragment searchResultFragment;
	
	public GuideFilterFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if(position == 0 ){fragment = categoryFilterFragment;}
		if(position == 1 ){fragment = subcategoryFilterFragment;}
		if(position == 2 ){fragment = searchResultFragment;}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
	
	public CategoryFilterFragment getCategoryFilterFragment() {
		return categoryFilterFragment;
	}

	public SubcategoryFilterFragment getSubcategoryFilterFragment() {
		return subcategoryFilterFragment;
	}

	public void setCategoryFilterFragment(
			CategoryFilterFragment categoryFilterFragment) {
		this.categoryFilterFragment = categoryFilterFragment;
	}

	public void setSubcategoryFilterFragment(
			SubcategoryFilterFragment subcategoryFilterFragment) {
		this.subcategoryFilterFragment = subcategoryFilterFragment;
	}

	public void setSearchResultFragment(GuideSearchResultFragment searchResultFragment){
		this.searchResultFragment = searchResultFragment;
	}

}
