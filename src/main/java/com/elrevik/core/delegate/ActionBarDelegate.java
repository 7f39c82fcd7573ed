package com.elrevik.core.delegate;

/**
 * Implemented by screens that react to the action bar's right button.
 */
public interface ActionBarDelegate {

	/**
	 * Rightbutton clicked callback
	 */
	public void rightActionButtonClicked();
	
}
