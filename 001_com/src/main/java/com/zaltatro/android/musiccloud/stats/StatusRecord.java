/*
 * Adds level, status, count and cached values to TaskTiming, which are only written here; setting
 * status also sets position to "2" for status 2 and "1" for any other value.
 */
package com.zaltatro.android.musiccloud.stats;

public class StatusRecord extends TaskTiming {

    private int level;
    private int status;
    private int count;
    private boolean cached;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
        if (this.status == 2) {
            setPosition("2");
        } else {
            setPosition("1");
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
