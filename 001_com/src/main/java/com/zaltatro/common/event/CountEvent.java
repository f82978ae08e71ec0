/*
 * Event carrying one count, fixed at construction and read through getCount.
 */
package com.zaltatro.common.event;

public class CountEvent {
    private int count = 0;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

}
