package com.zaltatro.common.module.fm.model;

/** One program of a radio channel's schedule: its name and start time ("07:30"). */
public class ProgramEntry {

    private int channelId;
    private String time;
    private String name;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
