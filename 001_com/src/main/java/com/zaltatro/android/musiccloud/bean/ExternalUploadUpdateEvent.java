package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the external disk upload list changed.
 */
public class ExternalUploadUpdateEvent {
}
