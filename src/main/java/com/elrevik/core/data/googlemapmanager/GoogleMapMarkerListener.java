package com.elrevik.core.data.googlemapmanager;

import com.google.android.gms.maps.model.Marker;

/**
 * All four callbacks are forwarded from GoogleMapManager once a listener is set.
 */
public interface GoogleMapMarkerListener {

	public void onClick(Marker marker);
	public void onDrag(Marker marker);
	public void onDragEnd(Marker marker);
	public void onDragStart(Marker marker);
}
