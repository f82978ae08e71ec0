package com.zaltatro.android.musiccloud;

/**
 * Posted when the music cloud was switched on or off, so that its screens show the new state.
 */
public class MusicCloudStateEvent {
}
