package com.elrevik.core;

/**
 * Replaces what the action bar's back button does in CoreActivity, set through
 * Global.AppGlobal.setCustomActionbarBackListener.
 */
public interface CoreBackButtonListener {
	public void onBackButtonPressed();
}
