package com.zaltatro.android.musiccircle.event;

/**
 * The music zone has news: the follow tab reloads when needRefresh is set, and the tab shows a dot
 * when showDot is set.
 */
public class MusicZoneRefreshEvent {
    public static boolean needRefresh;
    public static boolean showDot;
}
