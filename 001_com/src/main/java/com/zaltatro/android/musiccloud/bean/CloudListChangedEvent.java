package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the music cloud's song list changed.
 */
public class CloudListChangedEvent {
}
