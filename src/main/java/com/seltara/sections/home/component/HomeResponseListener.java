/*
 * Callbacks a home cell uses to report item taps and initialization end.
 */
package com.seltara.sections.home.component;

import org.json.JSONObject;

public interface HomeResponseListener {
	void onScrollItemClick(JSONObject dataObj);

	void viewInitializeEnd();
}
