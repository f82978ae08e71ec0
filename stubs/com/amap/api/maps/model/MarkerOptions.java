// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
