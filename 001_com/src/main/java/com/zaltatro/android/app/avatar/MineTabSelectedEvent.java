package com.zaltatro.android.app.avatar;

/** Posted on the event bus when the main screen's "mine" tab is tapped (HiFiMainFragmentContainer). */
public class MineTabSelectedEvent {

    public final boolean selected;

    public MineTabSelectedEvent(boolean selected) {
        this.selected = selected;
    }
}
