package com.zaltatro.android.mymusic.event;

/**
 * Posted when the recent-play list changed, so that My Music counts its songs again.
 */
public class RecentPlayChangedEvent {
}
