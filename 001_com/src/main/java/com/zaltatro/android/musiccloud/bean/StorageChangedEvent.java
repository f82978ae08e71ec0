package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the music cloud's storage space changed.
 */
public class StorageChangedEvent {
}
