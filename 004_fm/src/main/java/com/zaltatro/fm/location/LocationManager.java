package com.zaltatro.fm.location;

import com.zaltatro.fm.preference.LocationPreference;

/**
 * The FM's current city, as the user chose it in the province list ("android.kugou.fm.locatinchange"
 * tells of a change); "" before any choice, which the pages read as their default city.
 */
public class LocationManager {

    private static final LocationManager INSTANCE = new LocationManager();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public String getCity() {
        return LocationPreference.getInstance().getCity();
    }

    public String getCurrentCity() {
        return getCity();
    }
}
