/*
 * Callback that receives the marker whose info window was clicked.
 */
package com.elrevik.core.data.googlemapmanager;

import com.google.android.gms.maps.model.Marker;

public interface GoogleMapInfoWindowListener {

    public void onClick(Marker marker);
}
