// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line drawn on the map.
 */
public class Polyline {
	private List<LatLng> points;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
	}
}
