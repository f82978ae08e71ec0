package com.zaltatro.common.ad.entity;

/**
 * One entry of a rotating place: the item it shows (for the city live place, a followed star's
 * room) and whether that item is an ad.
 */
public class AdItemWrapper {

    private Object item;
    private boolean ad;

    public void setItem(Object item) {
        this.item = item;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
