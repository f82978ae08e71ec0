/*
 * Label for a group of rooms: a display name, an extra text, a selection flag and a numeric code
 * looked up from the name. The name must not be null, since a switch on a null String throws
 * NullPointerException. Each listed name gets a fixed code. Two spellings share code 6, and the
 * first is renamed to the second. Any other name keeps the default code 0, the same code as the
 * first case.
 */
package com.zaltatro.android.app.fanxing.live.model;

public class RoomTag {

    private String extra;
    private String name;
    private boolean selected;
    private int code;

    private final int nameLimit = 7;
    private final int extraLimit = 9;

    public RoomTag(String name, String extra) {
        this.extra = extra;
        this.name = name;

        switch (name) {
            case "我关注的":
                code = 0;
                break;
            case "同城":
                code = 1;
                break;
            case "歌手":
                code = 2;
                break;
            case "女神":
                code = 3;
                break;
            case "男神":
                code = 4;
                break;
            case "新秀":
                code = 5;
                break;
            case "移动直播":
                code = 6;
                this.name = "手机直播";
                break;
            case "手机直播":
                code = 6;
                break;
            case "热门直播":
                code = 8;
                break;
            case "附近":
                code = 7;
                break;
            case "小时榜":
                code = 12;
                break;
            case "点歌广场":
                code = 13;
                break;
            case "推荐":
                code = 11;
                break;
            case "话题合集":
                code = 15;
                break;
        }

        // Truncation reads the parameters, so a 10-character name keeps its first 7 characters and
        // an extra longer than 9 keeps 9.
        if (name != null && name.length() > nameLimit) {
            this.name = name.substring(0, nameLimit);
        }

        if (extra != null && extra.length() > extraLimit) {
            this.extra = extra.substring(0, extraLimit);
        }
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
