/*
 * Dialog button listener that keeps a FragmentDiscoverHongKong reference but does nothing when its
 * button is clicked.
 */
package com.seltara.sections.usefulinfo;

import android.content.DialogInterface;

class CancelWifiDetailListener implements DialogInterface.OnClickListener {
	
	final FragmentDiscoverHongKong fragment;

	CancelWifiDetailListener(
			final FragmentDiscoverHongKong fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		// no op
	}

};
