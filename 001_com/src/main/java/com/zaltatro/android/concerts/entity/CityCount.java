package com.zaltatro.android.concerts.entity;

/**
 * 附近城市及其线下演出场数
 */
public class CityCount {
    private String city;
    private int count;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
