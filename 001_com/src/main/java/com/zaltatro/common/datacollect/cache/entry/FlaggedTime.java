/*
 * Holds a boolean flag paired with a long time, both set by the constructor and exposed through
 * getters.
 */
package com.zaltatro.common.datacollect.cache.entry;

public class FlaggedTime {
    boolean flag = false;
    long time = 0;

    public FlaggedTime(boolean flag,long time) {
        this.flag = flag;
        this.time = time;
    }

    public boolean getFlag() {
        return flag;
    }

    public long getTime() {
        return time;
    }
}
