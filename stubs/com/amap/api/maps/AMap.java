// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a map view: its camera, markers and overlays. No tiles are drawn.
 */
public class AMap {
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);

		void onMapScreenShot(Bitmap bitmap, int status);
	}

	private View mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<GroundOverlayOptions> groundOverlays = new ArrayList<GroundOverlayOptions>();
	private OnMapLoadedListener onMapLoadedListener;
	private boolean loaded;
	private boolean myLocationEnabled;
	private LatLng cameraTarget;
	private float cameraZoom = 10f;

	AMap(View mapView) {
		this.mapView = mapView;
	}

	void attach(View mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
		if (loaded && listener != null) {
			listener.onMapLoaded();
		}
	}

	void onLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (update.zoom >= 0) {
			cameraZoom = update.zoom;
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void addGroundOverlay(GroundOverlayOptions options) {
		groundOverlays.add(options);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		groundOverlays.clear();
	}

	/**
	 * Captures the map view as it is drawn now and hands the picture to the listener, with status
	 * 1 when captured and 0 (and no picture) while the view has no size yet.
	 */
	public void getMapScreenShot(OnMapScreenShotListener listener) {
		if (listener == null) {
			return;
		}
		Bitmap bitmap = null;
		if (mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
			bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
			mapView.draw(new android.graphics.Canvas(bitmap));
		}
		listener.onMapScreenShot(bitmap);
		listener.onMapScreenShot(bitmap, bitmap != null ? 1 : 0);
	}
}
