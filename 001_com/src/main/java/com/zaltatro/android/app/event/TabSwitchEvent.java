package com.zaltatro.android.app.event;

/** The music library page switched away from its first tab (ViperRepoFragment). */
public class TabSwitchEvent {

    public final boolean switched;

    public TabSwitchEvent(boolean switched) {
        this.switched = switched;
    }
}
