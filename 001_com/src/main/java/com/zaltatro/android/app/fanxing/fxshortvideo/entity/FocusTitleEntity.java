package com.zaltatro.android.app.fanxing.fxshortvideo.entity;

/**
 * A title row of the follow feed: its text and what it heads (1 the live rooms, 2 the short
 * videos, 3 the "show more" row).
 */
public class FocusTitleEntity {

    public final String title;
    public final int type;

    public FocusTitleEntity(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
