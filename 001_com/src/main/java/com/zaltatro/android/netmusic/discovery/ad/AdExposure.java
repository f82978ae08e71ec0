package com.zaltatro.android.netmusic.discovery.ad;

/** One showing of an ad: its id and title. */
public class AdExposure {
    public int adId;
    public String title;
}
