package com.zaltatro.android.concerts.event;

/**
 * 城市选择页选定了一个城市
 */
public class CityChangeEvent {
    private final String city;

    public CityChangeEvent(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
