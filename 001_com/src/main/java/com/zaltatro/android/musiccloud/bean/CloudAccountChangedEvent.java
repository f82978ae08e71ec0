package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the external disk account of the music cloud changed.
 */
public class CloudAccountChangedEvent {
}
