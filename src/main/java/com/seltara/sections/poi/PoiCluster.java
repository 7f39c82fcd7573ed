/*
 * Wraps one point of interest as a map cluster item holding its position, category id, raw JSON
 * and a marker icon resource looked up from the category id at construction.
 */
package com.seltara.sections.poi;

import com.elrevik.core.Global;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import org.json.JSONObject;

public class PoiCluster implements ClusterItem {
	private final LatLng mPosition;
	public final String catId;
	public final JSONObject data;
	public final int iconResource;

	public PoiCluster(LatLng latLng, String id, JSONObject json) {
		this.catId = id;
		int iconId = Global.AppGlobal.getMapTap(id);
		this.iconResource = iconId;
		mPosition = latLng;
		data = json;
	}

	@Override
	public LatLng getPosition() {
		return mPosition;
	}
	
	public String getCatId() {
		return catId;
	}
	
	public JSONObject getData() {
		return data;
	}
}
