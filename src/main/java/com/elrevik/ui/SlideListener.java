/*
 * Base callback for swipe sliders; subclasses override the empty methods.
 */
package com.elrevik.ui;

public class SlideListener {
	public Boolean isWaiting = false;

	public void onResponse(Boolean isComplete) {

	}

	public void onReset() {

	}
}
