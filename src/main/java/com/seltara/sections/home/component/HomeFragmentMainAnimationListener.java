/*
 * Callback that lets a home screen start its custom animation.
 */
package com.seltara.sections.home.component;

public interface HomeFragmentMainAnimationListener {
	void startCustomAnimation();
}
