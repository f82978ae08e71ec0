package com.zaltatro.framework.netmusic.bills.entity;

import java.util.ArrayList;

/**
 * Answer of SingerInteractionApi: status 1 is a success; extra is the tab's text and items its
 * entries.
 */
public class SingerTabResult {
    public int status;
    public int errorCode;
    public String extra;
    public ArrayList<SingerRelatedItem> items;
}
