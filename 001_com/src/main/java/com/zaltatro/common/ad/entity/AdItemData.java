package com.zaltatro.common.ad.entity;

/**
 * An item that an ad place shows, told apart by its key: the places pick and route their items
 * by it.
 */
public abstract class AdItemData {

    public abstract String getKey();
}
