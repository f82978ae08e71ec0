package com.zaltatro.android.kuqun.main.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One group (kuqun room) of a user as the group info answer lists it; ChildInfoLoader.parseChild
 * fills it.
 */
public class ChildBean {
    public int status;
    public int memberStatus;
    public int djOnline;
    public int liveStatus;
    public int liveMode;
    public int vGroup;
    public int playStatus;
    public int groupId;
    public String name;
    public String introVoice;
    public String song;
    public int onlineCount;
    public int allCount;
    public int capacity;
    public long cyclePlay;
    /** The group's label names, in the server's order. */
    public List<String> labels = new ArrayList<String>();
    private String img;

    public void setImg(String img) {
        this.img = img;
    }
}
