/*
 * Bundles the four fields that postCollectEvent fills and posts on the default EventBus.
 */
package com.zaltatro.android.netmusic.bills.special.superior.event;

public class SpecialCollectEvent {
    public int position;
    public long timestamp;
    public String text;
    public boolean flag;
}
