/*
 * Shows one shared location on an AMap map inside a titled screen. When the view is created, it
 * starts the maps SDK, sets up the title bar and embeds a child map fragment at once. It then
 * reads a serialized LocationInfo from the arguments under key "info" and uses it to set the
 * title, the caption text, a marker and a camera at zoom 15. While the screen is resumed, the
 * embedded map's view is registered as an ignored view, which relies on onViewCreated having
 * already set mapFragment.
 */
package com.zaltatro.android.kuqun.kuqunchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.kuqunchat.entity.LocationInfo;
import com.zaltatro.common.R;

public class LocationMapFragment extends DelegateFragment {

    private SupportMapFragment mapFragment;
    private AMap map;
    private TextView locationText;
    private LocationInfo locationInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Initialization failures are only printed, and setup carries on regardless.
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupTitleDelegate();
        mapFragment = SupportMapFragment.newInstance(new AMapOptions()
                .zoomGesturesEnabled(true).scrollGesturesEnabled(true).zoomControlsEnabled(false));
        getChildFragmentManager().beginTransaction().add(R.id.mapLayout, mapFragment).commit();
        // Running the pending transaction right away attaches the child map fragment before getMap
        // is called on the next line, instead of after a later commit.
        getChildFragmentManager().executePendingTransactions();
        map = mapFragment.getMap();
        if (getArguments() != null) {
            locationInfo = (LocationInfo) getArguments().getSerializable("info");
        }
        locationText = (TextView) view.findViewById(R.id.textviewLoca);
        // With no arguments or no info, the map keeps its default view with no marker, and the
        // title and caption are left unset.
        if (locationInfo != null) {
            // A null or empty address leaves the title and caption untouched, but the marker and
            // camera are still set from the coordinates.
            if (!TextUtils.isEmpty(locationInfo.getAddress())) {
                getTitleDelegate().setTitle(locationInfo.getAddress());
                locationText.setText(locationInfo.getAddress());
            }

            LatLng latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.kg_map_poi_icon));
            map.addMarker(options);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * The title delegate must be enabled and initialized before getTitleDelegate is used to hide
     * the menu, search and share controls.
     */
    private void setupTitleDelegate() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Paired with removeIgnoredView in onFragmentPause, so the map view is registered only
        // while the fragment is resumed.
        addIgnoredView(mapFragment.getView());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        removeIgnoredView(mapFragment.getView());
    }
}
