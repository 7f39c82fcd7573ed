// Stand-in for the Google Maps SDK's TileProvider (not served by any registry).
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}
