// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps;

/**
 * Settings for a map made by SupportMapFragment.
 */
public class AMapOptions {
	private boolean zoomGesturesEnabled = true;
	private boolean scrollGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	public AMapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		return this;
	}

	public AMapOptions scrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
		return this;
	}

	public AMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	void applyTo(UiSettings settings) {
		settings.setZoomGesturesEnabled(zoomGesturesEnabled);
		settings.setScrollGesturesEnabled(scrollGesturesEnabled);
		settings.setZoomControlsEnabled(zoomControlsEnabled);
	}
}
