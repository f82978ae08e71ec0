package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the music cloud list version was synced.
 */
public class VersionSyncEvent {
}
