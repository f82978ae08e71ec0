// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
	/**
	 * Readies the map SDK; the stand-in draws no map, so there is nothing to load.
	 */
	public static void initialize(Context context) {
	}
}
