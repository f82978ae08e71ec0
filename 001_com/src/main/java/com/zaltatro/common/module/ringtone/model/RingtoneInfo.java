package com.zaltatro.common.module.ringtone.model;

/**
 * What the ringtone server reports for the user's number: the id and name of its ring, and the
 * state the app gives it (1 once it is fetched and kept for this number).
 */
public class RingtoneInfo {
    private String ringId;
    private String name;
    private int state;

    public String getRingId() {
        return ringId;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
