package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the number of songs in the music cloud changed.
 */
public class CloudCountChangedEvent {
}
