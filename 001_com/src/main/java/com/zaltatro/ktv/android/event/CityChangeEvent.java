package com.zaltatro.ktv.android.event;

/**
 * The city chosen for the karaoke home page's nearby ranks.
 */
public class CityChangeEvent {
    private final int cityCode;
    private final String cityName;

    public CityChangeEvent(int cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }
}
