package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the upload queue changed.
 */
public class UploadListChangedEvent {
}
