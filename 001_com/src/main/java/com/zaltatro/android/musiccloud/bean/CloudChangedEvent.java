package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the music cloud's files or its space changed.
 */
public class CloudChangedEvent {
}
