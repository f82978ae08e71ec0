// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows a map view. Its map exists from creation, before the view.
 */
public class SupportMapFragment extends Fragment {
	private TextureMapView mapView;
	private AMap map;
	private AMapOptions options;

	public static SupportMapFragment newInstance(AMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(null);
			if (options != null) {
				options.applyTo(map.getUiSettings());
			}
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new TextureMapView(inflater.getContext(), getMap());
		mapView.onCreate(savedInstanceState);
		return mapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
	}
}
