/*
 * Dialog click listener that opens a Wi-Fi detail link in an external viewer, started from the
 * owning FragmentDiscoverHongKong's _context.
 */
package com.seltara.sections.usefulinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenWifiDetailUrlListener implements DialogInterface.OnClickListener {

	final FragmentDiscoverHongKong fragment;
	final String url;

	OpenWifiDetailUrlListener(
			final FragmentDiscoverHongKong fragment, final String url) {
		super();
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		String _sURL = this.url;

		if (!_sURL.startsWith("http://") && !_sURL.startsWith("https://"))
			_sURL = "http://" + _sURL;
		final Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(_sURL));
		this.fragment._context.startActivity(browse);
	}

};
