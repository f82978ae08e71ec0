package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when a file of the upload queue changed.
 */
public class UploadFileChangedEvent {
}
