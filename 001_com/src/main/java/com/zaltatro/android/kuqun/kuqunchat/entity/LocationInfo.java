package com.zaltatro.android.kuqun.kuqunchat.entity;

import java.io.Serializable;

/**
 * A shared chat location: a readable address plus its coordinates. Passed to LocationMapFragment
 * as the "info" argument.
 */
public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
    private double latitude;
    private double longitude;

    /** No place known yet: address null, both coordinates 0. */
    public LocationInfo() {
    }

    public LocationInfo(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
