// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps.model;

/**
 * An image laid over a box of the map.
 */
public class GroundOverlayOptions {
	private float transparency;
	private float zIndex;
	private LatLngBounds bounds;
	private BitmapDescriptor image;

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}
}
