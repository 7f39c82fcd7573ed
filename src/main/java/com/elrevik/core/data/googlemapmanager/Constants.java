/*
 * Shared values for offline map tiles: a zoom ceiling and a folder name.
 */
package com.elrevik.core.data.googlemapmanager;

public class Constants {
	public static final float OFFLINE_MAP_MAX_ZOOM = 14;
	public static final String OFFLINE_MAP_FOLDER = "defaultOfflineMap";
}
