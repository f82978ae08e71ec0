package com.zaltatro.android.musiccloud;

/**
 * Posted when a song reached the music cloud, so that the cloud lists reload.
 */
public class MusicCloudRefreshEvent {
}
