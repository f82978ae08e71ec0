package com.zaltatro.dto.sing.rank;

/**
 * The province and city list of the KTV city switch; its cityVersion tells a cached copy from a
 * newer one (AppInitResponse gives the current version).
 */
public class SLBSProvince {
    private int cityVersion;

    public int getCityVersion() {
        return cityVersion;
    }
}
