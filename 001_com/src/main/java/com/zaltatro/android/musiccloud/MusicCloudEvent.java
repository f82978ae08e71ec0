package com.zaltatro.android.musiccloud;

/**
 * Posted when the music cloud's upload queue changed, so that its screens refresh their
 * one-key upload bar.
 */
public class MusicCloudEvent {
}
