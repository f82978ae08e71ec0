/*
 * Immutable holder for a single int count, read through getCount.
 */
package com.zaltatro.hw.app.ui.state;

public class CountState {
    private int count;
    public  CountState(int count){
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
