package com.zaltatro.android.app.slide.event;

/**
 * Tells the side menus that something they show changed: eventWhat names what (0 rebuild the menu,
 * 1 skin seen, 2 offline switch, 3 desktop lyric switch, 4 lock screen switch, 5 traffic red dot,
 * 10 desktop lyric lock) and eventFlag carries a switch's new state.
 */
public class ListenSlideEvent {

    public final int eventWhat;
    public final boolean eventFlag;

    public ListenSlideEvent(int eventWhat) {
        this(eventWhat, false);
    }

    public ListenSlideEvent(int eventWhat, boolean eventFlag) {
        this.eventWhat = eventWhat;
        this.eventFlag = eventFlag;
    }
}
