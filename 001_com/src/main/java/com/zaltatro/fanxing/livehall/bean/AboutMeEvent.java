package com.zaltatro.fanxing.livehall.bean;

/**
 * A live room became related to the user (isAboutme, e.g. followed) or stopped being so; the live
 * lists update their recent rooms and follow lists.
 */
public class AboutMeEvent {

    public int roomid;

    public boolean isAboutme;
}
