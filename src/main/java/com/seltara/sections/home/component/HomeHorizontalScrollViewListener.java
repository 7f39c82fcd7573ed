/*
 * Callbacks for horizontal scroll offset changes and for scroll end, flagged by fling.
 */
package com.seltara.sections.home.component;

public interface HomeHorizontalScrollViewListener {

	void onScrollChanged(HomeResponsiveHorizontalScrollView scrollView, int x,
						 int y, int oldx, int oldy);
	
	void onScrollEnd(Boolean isFling);
}
