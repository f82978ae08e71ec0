/*
 * Holds an int queue state, starting at 1, which isNormalState treats as normal.
 */
package com.zaltatro.android.app.additionalui.queue.util;

public class QueueState {

    private int state = 1;

    public void setState(int s) {
        state = s;
    }

    public boolean isNormalState() {
        return (state == 1);
    }
}
