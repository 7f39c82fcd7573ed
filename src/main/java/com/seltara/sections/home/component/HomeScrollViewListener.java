/*
 * Callback receiving current and previous scroll offsets from a vertical home scroll view.
 */
package com.seltara.sections.home.component;

public interface HomeScrollViewListener {

	void onScrollChanged(int x,
			int y, int oldx, int oldy);
	
}
