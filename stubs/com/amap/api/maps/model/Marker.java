// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps.model;

/**
 * A marker placed on the map.
 */
public class Marker {
	private LatLng position;
	private boolean removed;

	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void destroy() {
		removed = true;
	}
}
