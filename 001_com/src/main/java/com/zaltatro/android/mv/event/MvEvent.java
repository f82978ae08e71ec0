package com.zaltatro.android.mv.event;

/**
 * An MV change for the screens that show it: its type and the song it belongs to.
 */
public class MvEvent {
    public int type;
    public long songId;
}
