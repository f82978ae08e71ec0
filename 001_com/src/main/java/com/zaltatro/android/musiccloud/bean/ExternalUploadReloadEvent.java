package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the external disk upload list has to be loaded anew.
 */
public class ExternalUploadReloadEvent {
}
