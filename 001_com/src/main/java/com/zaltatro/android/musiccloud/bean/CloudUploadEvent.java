package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when an upload to the music cloud started or moved on.
 */
public class CloudUploadEvent {
}
