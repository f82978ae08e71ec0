package com.zaltatro.android.musiccloud;

/**
 * Posted when a backup setting of the music cloud was switched.
 */
public class AttrChangedEvent {
}
