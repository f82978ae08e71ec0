package com.zaltatro.framework.match;

public abstract class StatefulTask {
    private int state = 0;

    // the state only changes while it is still 0 or 2
    protected void updateState(int state) {
        if (this.state == 0 || this.state == 2) {
            this.state = state;
        }
    }

    public int getState() {
        return this.state;
    }

    public abstract void execute();
}
