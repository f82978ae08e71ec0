package com.zaltatro.android.app.event;

/** The app went to the background (true) or came back to the foreground (false); AppForegroundTracker posts it. */
public class AppBackgroundEvent {

    public final boolean background;

    public AppBackgroundEvent(boolean background) {
        this.background = background;
    }
}
