package com.zaltatro.android.app.eq.privilege;

/** The outcome of a Hi-Fi claim: 1 given and usable, 2 given but not yet usable, 3 refused. */
public class HifiPrivilegeEvent {

    public final int type;

    public HifiPrivilegeEvent(int type) {
        this.type = type;
    }
}
