package com.zaltatro.android.netmusic.bills.classfication.entity;

/**
 * An ad slot of the music library: the ad's id and its type, as the ad-click statistic reports them.
 */
public class AdEntity {
    private int adId;
    private int adType;

    public AdEntity() {
    }

    public AdEntity(int adId, int adType) {
        this.adId = adId;
        this.adType = adType;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getAdType() {
        return adType;
    }
}
