package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when songs were added to the music cloud.
 */
public class CloudChangeEvent {
}
