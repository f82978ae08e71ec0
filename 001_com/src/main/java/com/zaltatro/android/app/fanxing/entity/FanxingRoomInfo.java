/*
 * Public-field holder for a room's name, type id, link, title and key; getters exist only for the
 * first three.
 */
package com.zaltatro.android.app.fanxing.entity;

public class FanxingRoomInfo {
    public String name;
    public int typeId;
    public String link;
    public String title;
    public String key;

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getLink() {
        return link;
    }
}
