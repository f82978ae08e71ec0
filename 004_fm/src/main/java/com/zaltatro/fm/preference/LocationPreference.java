package com.zaltatro.fm.preference;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * The FM's kept location: the city (or "国家台") the user last chose in the province list, and
 * whether that choice was the same city as the one chosen before it.
 */
public class LocationPreference extends BasePreferences {

    private static final String KEY_CITY = "city";
    private static final String KEY_CITY_MATCHED = "city_matched";

    private static volatile LocationPreference instance;

    public static LocationPreference getInstance() {
        if (instance == null) {
            synchronized (LocationPreference.class) {
                if (instance == null) {
                    instance = new LocationPreference("fm_location");
                }
            }
        }
        return instance;
    }

    private LocationPreference(String prefname) {
        super(prefname);
    }

    /** The chosen city; "" before any choice. */
    public String getCity() {
        return getString(KEY_CITY, "");
    }

    public void setCity(String city) {
        putString(KEY_CITY, city);
    }

    /** The city chosen last time, read before a new choice replaces it. */
    public String getLastCity() {
        return getCity();
    }

    public void setCityMatched(boolean matched) {
        putBoolean(KEY_CITY_MATCHED, matched);
    }
}
