package com.zaltatro.android.musiccircle.event;

/** The recommendation page's banner changed. */
public class MusicZoneBannerEvent {
}
