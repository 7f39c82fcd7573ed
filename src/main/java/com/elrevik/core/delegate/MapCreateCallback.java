/*
 * Callback invoked with the GoogleMap once a map has been created.
 */
package com.elrevik.core.delegate;

import com.google.android.gms.maps.GoogleMap;

public interface MapCreateCallback {
	
	/**
	 * 地图创建完成触发回调
	 * @param _map
	 */
	public void mapCreated(GoogleMap _map);

}
