package com.zaltatro.fanxing.main.entity;

/** The side menu's only-wifi switch was turned on or off (ListenSlideFragment). */
public class WifiCheckOnlyEvent {

    public final boolean onlyWifi;

    public WifiCheckOnlyEvent(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }
}
