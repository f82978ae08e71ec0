package com.zaltatro.android.musiccircle.event;

/** A feed item's counts changed on its detail page: the lists redraw. */
public class MusicZoneRefreshEvent2 {
}
